/*
 * Asks the login service whether a mobile number may be registered and turns the reply into
 * onSuccess or onError with a message for display. The number is POSTed as "account" with a raw
 * NetworkResult response type, and the request runs through HttpClient.execute. A pepIsGood()
 * result means success; a null result, a failing status or a transport error each become an error
 * string. UserRegisterActivity compares that string with a fixed phrase to decide between a toast
 * and its already-registered dialog.
 */
package com.mp.phone.module.logic.userregister;

import android.content.Context;

import com.android.volley.Request;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.shared.common.NetworkResult;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.ResponseType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PhoneCheckViewModel extends BaseBindable
{
    public PhoneCheckViewModel(Context context)
    {
        super(context);
    }

    public interface PhoneCheckCallback
    {
        void onSuccess();
        void onError(String err);
    }

    /**
     * The callback may be null, in which case the reply is received but nothing is reported.
     */
    public void checkMobile(String mobile,final PhoneCheckCallback callback)
    {
        Map<String,Object> map = new HashMap<>();
        map.put("account",mobile);


        // The raw NetworkResult type leaves the data untyped; only pepIsGood() and getErr_desc()
        // are read.
        Type type = new com.google.gson.reflect.TypeToken<NetworkResult>() {}.getType();
        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest.create(Request.Method.POST, HttpRequest.RequestFormat.STRING_FORMAT, "https://manager.example/pep_login/pep/api/login/checkMobile", map, responseType, null, new RequestCallback()
        {
            @Override public void onFinish(HttpRequest httpRequest)
            {
            }

            @Override public void onSuccess(HttpRequest httpRequest, Object result, String body)
            {
                NetworkResult responseNetworkResult = (NetworkResult)result;
                if(responseNetworkResult != null && responseNetworkResult.pepIsGood())
                {
                    if(callback != null)
                    {
                        callback.onSuccess();
                    }
                }
                else
                {
                    if(callback != null)
                    {
                        // A null result maps to the result_null resource; otherwise the server's
                        // err_desc is passed through unchanged, because the caller matches its
                        // exact text.
                        callback.onError(responseNetworkResult == null ? context.getString(R.string.result_null) : responseNetworkResult.getErr_desc());
                    }
                }
            }

            @Override public void onFailure(HttpRequest httpRequest, String content, RequestCallback.ErrorType errorType, String message) {
                if(callback != null)
                {
                    callback.onError(context.getString(R.string.noNetwork));
                }
            }
        });
        // Nothing is sent until this call, and the callback travels inside the request object.
        HttpClient.execute(request);
    }
}
