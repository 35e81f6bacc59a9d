/*
 * Requests the complete study info through BookStudyApi and turns a successful response into a
 * LocalReadModel. It parses the data JSON of the returned BaseModel and hands the model to the
 * caller's ResultCallback. Any failure is passed on as a bare onFailure with no message or type.
 */
package com.mp.phone.module.logic.morelocalread;

import android.content.Context;
import android.util.Log;

import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.api.BookStudyApi;
import com.mp.shared.common.bean.BaseModel;
import com.mp.shared.common.bean.LocalReadModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;

public class MoreLocalReadViewModel extends BaseBindable {

    public MoreLocalReadViewModel(Context context) {
        super(context);
    }

    //获取阅读列表
    public void loadLocalReadList(final ResultCallback callback){
        BookStudyApi.getInstance().getCompleteStudyInfo(new RequestCallback() {
            // Left empty: all work happens in onSuccess or onFailure.
            @Override
            public void onFinish(HttpRequest httpRequest) {
            }
            @Override
            public void onSuccess(HttpRequest httpRequest, Object result, String responseStr) {
                Log.d("MoreLocalReadVM", "onResponse: " + responseStr);
                // Assumes the API delivers a BaseModel as the parsed result; any other type would
                // throw a ClassCastException here.
                BaseModel baseModel = (BaseModel) result;
                LocalReadModel localReadModel = new LocalReadModel().modelWithData(baseModel.getDataJson());
                callback.onSuccess(localReadModel);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, String errorMsg, ErrorType errorType, String responseStr) {
                // The error message, type and response text are dropped, so callers cannot tell
                // failures apart.
                callback.onFailure();
            }
        });
   }

    /**
     * Callback for the single result of loadLocalReadList, with the parsed model on success and
     * nothing on failure.
     */
    public interface ResultCallback {
        void onSuccess(LocalReadModel model);
        void onFailure();
    }
}
