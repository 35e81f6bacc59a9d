/*
 * Wraps the server calls of sign-up: sending a code by SMS or voice, requesting a code from the
 * verify endpoint, and creating the account. Each method builds a POST HttpRequest with a raw
 * NetworkResult response type, a parameter map and a RequestCallback, hands it to HttpClient, and
 * maps the outcome to RegisterCallback.onSuccess with a user-facing message or to onError.
 * sendSmsCode judges replies with isGood(), while verifyCode and register use pepIsGood().
 * register also records the phone under "loginId" in PrefsUtil on success.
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
import com.mp.sharedandroid.util.ApiParams;
import com.mp.sharedandroid.util.PrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RegisterViewModel extends BaseBindable
{
    public RegisterViewModel(Context context)
    {
        super(context);
    }

    public interface RegisterCallback
    {
        void onSuccess(String message);

        void onError(String errMsg);
    }


    /**
     * The phone goes into the URL path and type is sent as "smsType". onSuccess fires even when
     * the server reports failure: a good reply with "voice" gives the answer-the-call message,
     * another good reply gives the check-your-SMS message, and a non-good or null reply still
     * calls onSuccess, with "发送失败" as the message.
     */
    public void sendSmsCode(String phone, String type, final RegisterCallback callback)
    {
        Type t = new com.google.gson.reflect.TypeToken<NetworkResult>() {}.getType();
        ResponseType responseType = new ResponseType(t);

        Map<String, Object> params = new HashMap<>();
        params.put("type", "register");
        params.put("smsType", type);
        HttpRequest request = HttpRequest.create(Request.Method.POST, HttpRequest.RequestFormat.STRING_FORMAT, "https://www.example/uc/sms/" + phone,
                params, responseType, null, new RequestCallback()
                {
                    @Override public void onFinish(HttpRequest httpRequest)
                    {
                    }

                    @Override public void onSuccess(HttpRequest httpRequest, Object result, String body)
                    {
                        final NetworkResult networkResult = (NetworkResult)result;
                        String msg = "发送失败";
                        if(networkResult != null && networkResult.isGood())
                        {
                            // Reads the channel back from the request's parameter map, which holds
                            // the "smsType" value put above.
                            Object smsType = httpRequest.getParams().get("smsType");
                            if ("voice".equals(smsType))
                            {
                                msg = "请注意接听来电";
                            }
                            else
                            {
                                msg = "请注意查收短信";
                            }
                        }

                        if(callback != null)
                        {
                            callback.onSuccess(msg);
                        }
                    }

                    @Override public void onFailure(HttpRequest httpRequest, String content, RequestCallback.ErrorType errorType, String message)
                    {
                        if(callback != null)
                        {
                            callback.onError(context.getString(R.string.noNetwork));
                        }
                    }
                });
        // Sent with executeAsync, while verifyCode and register use HttpClient.execute.
        HttpClient.executeAsync(request);
    }

    /**
     * Sends the mobile number, a value derived from it by ApiParams.encryptAndUpper as "uex", and
     * "0" as type. On a pepIsGood() reply it reports a fixed code-sent message; VerifyCodeActivity
     * uses this call for the first code and for resends.
     */
    public void verifyCode(String phone, final RegisterCallback callback)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("uex", ApiParams.encryptAndUpper(phone));
        params.put("type", "0");
        Type type = new com.google.gson.reflect.TypeToken<NetworkResult>() {}.getType();
        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest.create(Request.Method.POST, HttpRequest.RequestFormat.STRING_FORMAT, "https://manager.example/pep_sms/sms/verify", params, responseType, null,
                new RequestCallback()
                {
                    @Override public void onFinish(HttpRequest httpRequest)
                    {
                    }

                    @Override public void onSuccess(HttpRequest httpRequest, Object result, String body)
                    {
                        NetworkResult networkResult = (NetworkResult)result;

                        if(networkResult != null && networkResult.pepIsGood())
                        {
                            if(callback != null)
                            {
                                callback.onSuccess("验证码发送成功，注意查收短信");
                            }

                        }
                        else
                        {
                            if(callback != null)
                            {
                                // A null result maps to the result_null resource; otherwise the
                                // server's err_desc is shown.
                                callback.onError(networkResult == null ? context.getString(R.string.result_null) : networkResult.getErr_desc());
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
        HttpClient.execute(request);

    }

    /**
     * The body comes from ApiParams.buildParams, which takes phone, password and code in that
     * order, unlike this method's phone, code, password order.
     */
    public void register(final String phone, String code, String password, final RegisterCallback callback)
    {
        Type type = new com.google.gson.reflect.TypeToken<NetworkResult>() {}.getType();
        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest.create(Request.Method.POST, HttpRequest.RequestFormat.STRING_FORMAT, "https://manager.example/pep_login/pep/api/login/register", ApiParams.buildParams(phone, password, code), responseType, null, new RequestCallback()
        {
            @Override public void onFinish(HttpRequest httpRequest)
            {
            }

            @Override public void onSuccess(HttpRequest httpRequest, Object result, String body)
            {
                NetworkResult responseNetworkResult =  (NetworkResult)result;
                if(responseNetworkResult != null && responseNetworkResult.pepIsGood())
                {
                    // Stored before the callback runs, so anything reached from onSuccess already
                    // finds the new "loginId".
                    PrefsUtil.put("loginId",phone);
                    if(callback != null)
                    {
                        // The message passed on is the server's err_desc; VerifyCodeActivity shows
                        // its own text instead.
                        callback.onSuccess(responseNetworkResult.getErr_desc());
                    }
                }
                else
                {
                    if(callback != null)
                    {
                        callback.onError(responseNetworkResult == null ? context.getString(R.string.result_null) : responseNetworkResult.getErr_desc());
                    }
                }
            }

            @Override public void onFailure(HttpRequest httpRequest, String content, RequestCallback.ErrorType errorType, String message)
            {
                if(callback != null)
                {
                    callback.onError(context.getString(R.string.noNetwork));
                }
            }
        });

        HttpClient.execute(request);
    }
}
