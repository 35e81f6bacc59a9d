/*
 * Loads the stored reading-test history as a list of ReadTestSaveModule records with one GET
 * request. The request carries the stored loginId in a sessionId cookie header and is queued with
 * HttpClient.enqueue. The reply handler reports a null parse or a transport failure as a failure
 * message, and hands the list to the caller only when the server's error code is the string "200".
 */
package com.mp.phone.module.logic.readlevel;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.logic.bean.ReadTestSaveModule;
import com.mp.shared.common.NetworkResult;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.PrefsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ReadTestHistoryApi extends BaseBindable {

    public ReadTestHistoryApi(Context context) {
        super(context);
    }

    /**
     * The callback may be null; every path checks it before calling it.
     */
    public void fetchExamHistory(final HistoryCallback callback) {
        // The anonymous subclass keeps the ArrayList element type at runtime, so Gson builds
        // ReadTestSaveModule objects rather than maps.
        Type type = new TypeToken<NetworkResult<ArrayList<ReadTestSaveModule>>>(){
        }.getType();
        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest.create(Request.Method.GET, HttpRequest.RequestFormat.JSON_FORMAT, "https://api.app.example/v1/user/book?action=getExamDetail", null, responseType, null, new RequestCallback() {
            @Override
            public void onFinish(HttpRequest httpRequest) {
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, Object data, String body) {
                NetworkResult<ArrayList<ReadTestSaveModule>> result = (NetworkResult<ArrayList<ReadTestSaveModule>>) data;
                // A reply that parsed to null gets its own fixed message, separate from the
                // server's errorMsg.
                if (result == null) {
                    if (null != callback) {
                        callback.onFailure("获取测试历史记录失败！");
                    }
                } else {
                    // Success is decided by errorCode equal to the string "200", not by isGood as
                    // in ReadLevelApi. Any other code passes on the server's errorMsg.
                    if ("200".equals(result.getErrorCode())) {
                        ArrayList<ReadTestSaveModule> history = result.getData();
                        if (null != callback) {
                            callback.onHistoryLoaded(history);
                        }
                    } else {
                        if (null != callback) {
                            callback.onFailure(result.getErrorMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, String content, ErrorType errorType, String message) {
                // Any transport failure is reported as the noNetwork string, whatever its
                // errorType.
                if (null != callback) {
                    callback.onFailure(context.getString(R.string.noNetwork));
                }
            }
        });
        // A missing loginId falls back to the empty string, so the header is always set, possibly
        // with an empty loginId.
        String loginId = (String) PrefsUtil.get("loginId", "");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("cookie", "sessionId={\"loginId\":\"" + loginId + "\"}");
        request.setHeaders(headers);
        HttpClient.enqueue(request);
    }

    /**
     * Receives the outcome of fetchExamHistory; onHistoryLoaded gets whatever list the result
     * holds.
     */
    public interface HistoryCallback {

        void onHistoryLoaded(ArrayList<ReadTestSaveModule> history);

        void onFailure(String message);
    }

}
