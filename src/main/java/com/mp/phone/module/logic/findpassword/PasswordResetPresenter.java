/*
 * Holds the server calls for the code-entry screen: sending a verification SMS, sending a reset
 * code by text or voice, and submitting the new password. Each is a form POST whose reply becomes
 * a ResetPasswordCallback call. A successful reset also stores the phone as loginId in shared
 * preferences, which FeedBackScriptBuilder later reads. clearLoginData overwrites stored profile
 * preferences and reports the pen device as disconnected.
 */
package com.mp.phone.module.logic.findpassword;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.shared.common.NetworkResult;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.ApiParams;
import com.mp.sharedandroid.util.GlobalFlags;
import com.mp.sharedandroid.util.PrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PasswordResetPresenter extends BaseBindable {

	public PasswordResetPresenter(Context context) {
		super(context);
	}

	/**
	 * Same request as PasswordCheckPresenter.sendVerifySms, but on success the server's err_desc
	 * is passed as the notice that the screen shows as a toast.
	 */
	public void sendVerifySms(String phone, ResetPasswordCallback callback) {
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
					if (networkResult != null && networkResult.pepIsGood()) {
						if (callback != null) {
							callback.onSuccess(networkResult.getErr_desc());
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
		HttpClient.execute(request);
	}

	/**
	 * Only a reply that passes pepIsGood counts as success, and onSuccess then receives an empty
	 * string.
	 */
	public void resetPassword(String phone, String newPassword, String verifyCode, ResetPasswordCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("account", phone);
		params.put("pwd", newPassword);
		params.put("verify", verifyCode);

		Type type = new TypeToken<NetworkResult>() {
		}.getType();
		ResponseType responseType = new ResponseType(type);
		HttpRequest request = HttpRequest.create(
			Request.Method.POST,
			HttpRequest.RequestFormat.STRING_FORMAT,
			"https://manager.example/auth_login/api/login/newpwd",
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
					if (networkResult != null && networkResult.pepIsGood()) {
						//成功后保存loginId
						PrefsUtil.put("loginId", phone);
						if (callback != null) {
							callback.onSuccess("");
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
		HttpClient.execute(request);
	}

	/**
	 * Here the phone goes into the URL path, and success is judged by isGood, not pepIsGood. A
	 * reply that is not good still reaches onSuccess, carrying the failure text, so onError fires
	 * only when the request itself fails.
	 */
	public void sendResetSms(String phone, String smsType, ResetPasswordCallback callback) {
		Type type = new TypeToken<NetworkResult>() {
		}.getType();
		ResponseType responseType = new ResponseType(type);
		Map<String, String> params = new HashMap<>();
		params.put("type", "reset_password");
		params.put("smsType", smsType);
		HttpRequest request = HttpRequest.create(
			Request.Method.POST,
			HttpRequest.RequestFormat.STRING_FORMAT,
			"https://www.example/uc/sms/" + phone,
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
					// The notice follows smsType as read back from the request's params: "voice"
					// gives the answer-the-call text, and any other type gives the check-SMS text.
					String notice = networkResult != null && networkResult.isGood()
							? ("voice".equals(request.getParams().get("smsType")) ? "请注意接听来电" : "请注意查收短信")
							: "发送失败";
					if (callback != null) {
						callback.onSuccess(notice);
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
		// Sent with executeAsync, where the other two requests use execute.
		HttpClient.executeAsync(request);
	}

	public void clearLoginData() {
		// Removes ucenterKey, blanks several profile keys, and sets trueName to "User". It then
		// tells BluetoothManager the device is gone and turns GlobalFlags.enabled off.
		PrefsUtil.put("false", false);
		PrefsUtil.remove("ucenterKey");
		PrefsUtil.put("macAddress", "");
		PrefsUtil.put("pentype", "");
		PrefsUtil.put("trueName", "User");
		PrefsUtil.put("", "");
		PrefsUtil.put("grade", "");
		PrefsUtil.put("email", "");
		PrefsUtil.put("", "");
		PrefsUtil.put("age", "");
		BluetoothManager.getInstance().onDeviceDisconnected();
		GlobalFlags.enabled = false;
	}

	/**
	 * What onSuccess gets depends on the call: server text from sendVerifySms, a fixed notice from
	 * sendResetSms, and an empty string from resetPassword.
	 */
	public interface ResetPasswordCallback {
		void onSuccess(String notice);

		void onError(String errorMessage);
	}
}
