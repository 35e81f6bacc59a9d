/*
 * Sends the verification-SMS request for password recovery as a form POST and turns the reply into
 * a VerifySmsCallback call: onSuccess with the phone number it was given, or onError with a
 * message.
 */
package com.mp.phone.module.logic.findpassword;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.shared.common.NetworkResult;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.ApiParams;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PasswordCheckPresenter extends BaseBindable {

	public PasswordCheckPresenter(Context context) {
		super(context);
	}

	public void sendVerifySms(String phone, VerifySmsCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("mobile", phone);
		params.put("uex", ApiParams.encryptAndUpper(phone));
		params.put("type", "1");

		Type type = new TypeToken<NetworkResult>() {
		}.getType();
		ResponseType responseType = new ResponseType(type);
		HttpRequest request = HttpRequest.create(
			Request.Method.POST,
			HttpRequest.RequestFormat.STRING_FORMAT,
			"https://manager.example/auth_sms/sms/verify",
			params,
			responseType,
			null,
			new RequestCallback() {
				@Override
				public void onFinish(HttpRequest request) {
				}

				@Override
				public void onSuccess(HttpRequest request, Object result, String httpMessage) {
					NetworkResult networkResult = (NetworkResult) result;
					// Success needs a parsed result that passes pepIsGood. Otherwise the server's
					// err_desc is shown, or the result_null string when nothing was parsed. Any
					// transport failure maps to the noNetwork string, whatever its error type.
					if (networkResult != null && networkResult.pepIsGood()) {
						if (callback != null) {
							callback.onSuccess(phone);
						}
					} else {
						if (callback != null) {
							String errorMessage = networkResult == null ? context.getString(R.string.result_null) : networkResult.getErr_desc();
							callback.onError(errorMessage);
						}
					}
				}

				@Override
				public void onFailure(HttpRequest request, String rawResult, RequestCallback.ErrorType error, String details) {
					if (callback != null) {
						callback.onError(context.getString(R.string.noNetwork));
					}
				}
			}
		);
		// Uses HttpClient.execute, where PasswordResetPresenter.sendResetSms uses executeAsync.
		HttpClient.execute(request);
	}

	/**
	 * With a null callback, neither method is called.
	 */
	public interface VerifySmsCallback {
		void onSuccess(String phone);

		void onError(String errorMessage);
	}
}
