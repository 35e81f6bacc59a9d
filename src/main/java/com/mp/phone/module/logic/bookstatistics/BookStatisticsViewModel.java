/*
 * Fetches study statistics through BookStudyApi.getBookStudyInfo, which takes no book id argument
 * here. It parses the response string into a OneBookDetailModel for StatisticsCallback.onLoaded,
 * and request failures go to onError.
 */
package com.mp.phone.module.logic.bookstatistics;

import android.content.Context;
import android.util.Log;

import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.api.BookStudyApi;
import com.mp.shared.common.bean.OneBookDetailModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;

/**
 * 统计信息页面的视图模型
 */

public class BookStatisticsViewModel extends BaseBindable {

    public BookStatisticsViewModel(Context context) {
        super(context);
    }

    public interface StatisticsCallback {
        void onLoaded(OneBookDetailModel model);

        void onError();
    }

    public void loadBookDetail(final StatisticsCallback callback) {
        BookStudyApi.getInstance().getBookStudyInfo(new RequestCallback() {
            @Override
            public void onFinish(HttpRequest request) {

            }

            @Override
            public void onSuccess(HttpRequest request, Object data, String responseString) {
                // Logs the raw response before parsing.
                Log.d("BookStatisticsVM", "onResponse: "+responseString);
                // A null response string produces no callback at all, unlike
                // BookLearningViewModel, which reports it through onError.
                if(responseString!=null) {
                    OneBookDetailModel model = new OneBookDetailModel().modelWithData
                            (responseString);
                    callback.onLoaded(model);
                }
            }

            @Override
            public void onFailure(HttpRequest request, String content, ErrorType errorType, String
                    message) {
                callback.onError();
            }
        });
    }


}
