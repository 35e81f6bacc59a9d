/*
 * Fetches the list of all oral-test papers for a book over HTTP and hands the result to a
 * PaperListCallback. loadPaperList builds the URL from the book id and sends an asynchronous GET
 * request. The JSON body is parsed into a NetworkResult<PaperListModel>. Every outcome ends in
 * exactly one callback call, unless the callback is null. Unlike the detail loader, failures pass
 * the raw response body rather than a readable message.
 */
package com.mp.phone.module.logic.oralexam;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.module.base.BaseBindable;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.PaperListModel;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.RequestUtils;
import com.mp.sharedandroid.net.ResponseType;

import java.lang.reflect.Type;

/**
 * Class Info: 试卷信息列表 VM
 */
public class PaperListLoader extends BaseBindable {

    public PaperListLoader(Context context) {
        super(context);
    }

    /**
     * Returns at once; the outcome arrives later through the RequestCallback below, and its
     * onFinish does nothing.
     */
    public void loadPaperList(String bookId, final PaperListCallback callback) {

        Log.v("PaperListVM", "getPaperList");
        // Captures the full generic type through an anonymous TypeToken subclass, so the parser
        // yields the type the cast in onSuccess expects.
        Type type = new TypeToken<NetworkResult<PaperListModel>>() {
        }.getType();

        String url = RequestUtils.getAllOralTestInfoUrl(bookId);

        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest.create(Request.Method.GET, HttpRequest.RequestFormat.JSON_FORMAT, url,
                null, responseType, null, new RequestCallback() {

                    @Override
                    public void onFinish(HttpRequest request) {
                    }

                    @Override
                    public void onSuccess(HttpRequest request, Object parsedResult, String strResponse) {
                        Log.v("PaperListVM", "strResponse:" + strResponse);
                        NetworkResult<PaperListModel> result = (NetworkResult<PaperListModel>) parsedResult;
                        // A null result and a result that is not good share one branch, and both
                        // report the raw response text.
                        if (result != null && result.isGood()) {
                            PaperListModel data = result.getData();
                            // Even a good result is treated as a failure when it carries no data.
                            if (data != null) {
                                if (callback != null) {
                                    callback.onListLoaded(data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onListFailed(strResponse);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onListFailed(strResponse);
                            }
                        }
                        Log.v("PaperListVM", "strResponse end");
                    }

                    @Override
                    public void onFailure(HttpRequest request, String strResponse, ErrorType errorType, String
                            errorMessage) {
                        // On transport failure errorType and errorMessage are ignored; the
                        // callback gets strResponse, whatever the client passed for it.
                        Log.v("PaperListVM", "onFailed strResponse:" + strResponse);
                        if (callback != null) {
                            callback.onListFailed(strResponse);
                        }

                    }
                });
        HttpClient.send(request, "UTF-8");

    }

    /**
     * Callers implement this to receive either the list model or the raw failure text.
     */
    public interface PaperListCallback {

        public void onListLoaded(PaperListModel module);

        public void onListFailed(String msg);

    }

}
