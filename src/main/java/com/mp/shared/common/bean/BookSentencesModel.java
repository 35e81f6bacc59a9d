/*
 * Turns one sentence object of a JSON answer into a model. The model holds the text, the score,
 * how many times the sentence was said, and the recognised words in their order.
 */
package com.mp.shared.common.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One practised sentence: its text, how often and how well it was said, and the words recognised.
 */
public class BookSentencesModel {

    private String title;
    private String score;
    private String number;
    /**
     * Starts empty, so getRecognizeInfos never returns null.
     */
    private ArrayList<RecognizeInfo> recognizeInfos = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getScore() {
        return score;
    }

    public String getNumber() {
        return number;
    }

    public ArrayList<RecognizeInfo> getRecognizeInfos() {
        return recognizeInfos;
    }

    //将json分析在实体类中
    public BookSentencesModel modelWithData(JSONObject json) {
        BookSentencesModel sentence = new BookSentencesModel();
        sentence.title = json.optString("title");
        sentence.score = json.optString("score");
        sentence.number = json.optString("number");
        JSONArray infos = json.optJSONArray("recognizeInfos");
        if (infos != null) {
            for (int i = 0; i < infos.length(); i++) {
                JSONObject info = infos.optJSONObject(i);
                if (info != null) {
                    sentence.recognizeInfos.add(new RecognizeInfo(info.optString("text"), info.optString("score")));
                }
            }
        }
        return sentence;
    }
}
