/*
 * Wraps the weekly report list request and passes the server's answer to a two-method callback.
 */
package com.mp.phone.module.logic.study;

import android.content.Context;
import android.util.Log;

import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.api.BookStudyApi;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.StudyNewsListModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;

import java.util.ArrayList;

public class StudyListsViewModel extends BaseBindable {
  public StudyListsViewModel(Context context) {
    super(context);
  }

  public interface StudyListsCallback {
    /**
     * May receive null or a result the server marked as failed; the caller checks both with
     * isGood.
     */
    void onSuccess(NetworkResult<ArrayList<StudyNewsListModel>> result);
    void onError();
  }


  public void loadStudyNews(final StudyListsCallback callback) {
    BookStudyApi.getInstance().getWeeklyList(new RequestCallback() {
      @Override
      public void onStart(HttpRequest request) {
      }

      @Override
      public void onSuccess(HttpRequest request, Object data, String body) {
        Log.d("StudyListsVM","body "+body);
        // Unchecked cast to the generic result type the weekly list request produces; no
        // validation happens here.
        NetworkResult<ArrayList<StudyNewsListModel>> result = (NetworkResult<ArrayList<StudyNewsListModel>>) data;
        callback.onSuccess(result);
      }

      @Override
      public void onFailure(HttpRequest request, String strResponse, ErrorType reason, String failMsg) {
        callback.onError();
      }
    });
  }
}
