/*
 * A read-only pair of recognised text and its score. BookSentencesModel builds these while it
 * parses a sentence's recognised words.
 */
package com.mp.shared.common.bean;

/**
 * One recognised word and its score (0 to 10, as text).
 */
public class RecognizeInfo {

    private String text;
    private String score;

    public RecognizeInfo(String text, String score) {
        this.text = text;
        this.score = score;
    }

    public String getText() {
        return text;
    }

    public String getScore() {
        return score;
    }
}
