/*
 * Fetches one oral-test paper's details for a book page over HTTP and reports the outcome through
 * a PaperDetailCallback. loadPaperDetail builds the URL, sends a GET request, and parses the JSON
 * body into a NetworkResult<PaperDetailModule>. The anonymous RequestCallback sorts every response
 * into exactly one callback call. It either delivers the data or sends a Chinese or
 * string-resource error message, and it skips the call when the caller passed a null callback.
 */
package com.mp.phone.module.logic.oralexam;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.logic.bean.PaperDetailModule;
import com.mp.shared.common.NetworkResult;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.RequestUtils;
import com.mp.sharedandroid.net.ResponseType;

import java.lang.reflect.Type;

/**
 * Class Info: 试卷详情信息 VM
 */
public class PaperDetailLoader extends BaseBindable {

    public PaperDetailLoader(Context context) {
        super(context);
    }

    /**
     * The request is asynchronous, so this returns before any callback fires; onFinish does
     * nothing, so all reporting happens in onSuccess or onFailure.
     */
    public void loadPaperDetail(String bookId, String pageId, final PaperDetailCallback callback) {

        // The anonymous TypeToken subclass keeps the full generic type, so the parser builds
        // NetworkResult<PaperDetailModule> rather than a raw type; the unchecked cast in onSuccess
        // depends on this.
        Type type = new TypeToken<NetworkResult<PaperDetailModule>>() {
        }.getType();

        ResponseType responseType = new ResponseType(type);
        String url = RequestUtils.getOralTestInfoUrl(bookId, pageId);

        HttpRequest request = HttpRequest.create(Request.Method.GET, HttpRequest.RequestFormat.JSON_FORMAT, url,
                null, responseType, null, new RequestCallback() {

                    @Override
                    public void onFinish(HttpRequest request) {
                    }

                    @Override
                    public void onSuccess(HttpRequest request, Object parsedResult, String strResponse) {
                        NetworkResult<PaperDetailModule> result = (NetworkResult<PaperDetailModule>) parsedResult;
                        // A null parse result reports the fixed "get details failed" text instead
                        // of throwing on the calls below.
                        if (result == null) {
                            if (callback != null) {
                                callback.onDetailFailed("获取试卷详情失败！");
                            }
                        } else {
                            // A result that is not good passes the server's own error message
                            // through; a good result with null data reports "no such paper".
                            if (result.isGood()) {
                                PaperDetailModule data = result.getData();
                                if (data != null) {
                                    if (callback != null) {
                                        callback.onDetailLoaded(data);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onDetailFailed("无此试卷信息");
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onDetailFailed(result.getErrorMsg());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, String strResponse, ErrorType errorType, String
                            errorMessage) {
                        if (callback != null) {
                            // Any transport failure is reported as the noNetwork string resource,
                            // whatever errorType or errorMessage say; context is the one inherited
                            // from BaseBindable.
                            callback.onDetailFailed(context.getString(R.string.noNetwork));
                        }
                    }
                });
        HttpClient.send(request, "UTF-8");

    }

    /**
     * Callers implement this to receive either the loaded module or a message that can be shown to
     * the user.
     */
    public interface PaperDetailCallback {

        public void onDetailLoaded(PaperDetailModule module);

        public void onDetailFailed(String msg);
    }
}
