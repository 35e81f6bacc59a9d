/*
 * Combines a book's learning summary with its day-by-day study traces, both read from the data
 * object of a JSON response. modelWithData hands data to OneBookStudyInfo.modelWithData and
 * converts each studyTrace element through BookStudyTrace.modelWithData. Traces are collected in
 * the receiver's own list, which is then shared with the returned model.
 */
package com.mp.shared.common.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneBookDetailModel {
    /** studyTrace **/
   private ArrayList<BookStudyTrace> studyTraceList = new ArrayList<>();
   /** bookStudyInfo **/
   private OneBookStudyInfo bookStudyInfo;

    public ArrayList<BookStudyTrace> getStudyTrace() {
        return studyTraceList;
    }

    public void setStudyTrace(ArrayList<BookStudyTrace> studyTraceList) {
        this.studyTraceList = studyTraceList;
    }

    public OneBookStudyInfo getBookStudyInfo() {
        return bookStudyInfo;
    }

    public void setBookStudyInfo(OneBookStudyInfo bookStudyInfo) {
        this.bookStudyInfo = bookStudyInfo;
    }

    //将json分析在实体类中
    public OneBookDetailModel modelWithData(Object jsonArray){
        OneBookDetailModel model = new OneBookDetailModel();
        JSONObject json = null;
        try {
            OneBookStudyInfo  studyInfo = new OneBookStudyInfo ();
            json = new JSONObject(jsonArray.toString());
            // A missing data object throws here. The returned model then has a null bookStudyInfo
            // and its own empty list.
            JSONObject js = json.getJSONObject("data");
            // OneBookStudyInfo looks for bookLearningInfo inside data, so that key must be nested
            // one level below data.
            model.setBookStudyInfo(studyInfo.modelWithData(js));
            JSONArray array = js.getJSONArray("studyTrace");
            for(int i = 0 ; i < array.length(); i++)
            {
                JSONObject one = array.getJSONObject(i);
                BookStudyTrace m =new BookStudyTrace();
                // The receiver's list is never cleared, so repeated calls on the same instance
                // accumulate the traces from every call.
                studyTraceList.add(m.modelWithData(one));
            }
            model.setStudyTrace(studyTraceList);
        } catch (JSONException e) {
            // When studyTrace is missing, the summary is already set but the trace list is not
            // attached to the returned model.
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Always returns null.
     */
    public String getId() {
        return null;
    }

    @Override
    public String toString() {
        return "DDBOneBookDetailModel{" +
                "studyTrace=" + studyTraceList +
                ", bookStudyInfo=" + bookStudyInfo +
                '}';
    }
}
