/*
 * Sends an activation code to a remote endpoint and reports the outcome through a two-method
 * callback. validate builds the request parameters, including an identifier read from preferences.
 * It expects a NetworkResult wrapping a Boolean and maps each response or network failure to
 * exactly one callback call. A null callback is tolerated.
 */
package com.mp.phone.module.logic.activation;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.shared.common.NetworkResult;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.PrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ActivationRequest extends BaseBindable {

    public ActivationRequest(Context context) {
        super(context);
    }

    public interface ActivationCallback {
        void onSuccess();

        void onFailure(String msg);
    }

    public void validate(String activationCode, final ActivationCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "validateActivation");
        params.put("activationCode", activationCode);
        // The stored penId is sent under the key exactly as spelled here; an empty string is sent
        // when no penId has been saved.
        params.put("identifiaction", (String) PrefsUtil.get("penId", ""));

        // The anonymous TypeToken subclass keeps the generic argument, so the response can be
        // parsed as NetworkResult<Boolean>.
        Type type = new TypeToken<NetworkResult<Boolean>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);

        HttpClient.execute(HttpRequest.create(1, HttpRequest.RequestFormat.JSON_FORMAT, "https://api.activation.example/v1/penActivationCode/", params, responseType, null, new RequestCallback() {
            @Override
            public void onFinish(HttpRequest request) {

            }

            @Override
            public void onSuccess(HttpRequest request, Object result, String message) {
                NetworkResult<Boolean> bought = (NetworkResult<Boolean>) result;
                // Activation succeeds only when a result exists, reports good and carries true. A
                // good result whose data is false fails with the result's own error message.
                if (bought == null || !bought.isGood() || !bought.getData()) {
                    String errorMsg;
                    if (bought == null) {
                        errorMsg = context.getString(R.string.result_null);
                    } else {
                        errorMsg = bought.getErrorMsg();
                    }
                    if (callback != null) {
                        callback.onFailure(errorMsg);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(HttpRequest request, String cause, RequestCallback.ErrorType errorType, String exMessage) {
                if (callback != null) {
                    // Transport failures discard the cause and report a fixed retry message.
                    callback.onFailure("网络错误请重试");
                }
            }
        }));

    }
}
