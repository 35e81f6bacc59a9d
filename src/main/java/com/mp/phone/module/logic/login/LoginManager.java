/*
 * Logs a user in by checking that the username and password are non-empty, then posting them as
 * JSON to the login endpoint through HttpClient. The reply is parsed into NetworkResult of
 * UserLoginModel and turned into either a failure message or a success call on the LoginCallback.
 * On success it saves the credentials, an auto-login flag under the key "false", and the profile
 * and token fields to PrefsUtil; UserLoginActivity and BridgeWebActivity read these keys later.
 * Network errors always give the noNetwork string.
 */
package com.mp.phone.module.logic.login;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.logic.main.MainActivity;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.UserLoginModel;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.DeviceBindUtil;
import com.mp.sharedandroid.util.PrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LoginManager extends BaseBindable {
    public LoginManager(Context context) {
        super(context);
    }

    /**
     * Empty-input checks run first and report through the callback without any request; only
     * non-empty pairs reach the network.
     */
    public void login(final String username, final String password, final LoginCallback callback) {
        if (TextUtils.isEmpty(username)) {
            callback.onLoginFailed("您填的用户名是空的!");
        } else if (TextUtils.isEmpty(password)) {
            callback.onLoginFailed("您填的密码是空的!");
        } else {
            // The anonymous TypeToken subclass keeps the generic type NetworkResult of
            // UserLoginModel, so the response parser can build the data object and not a raw map.
            Type type = new TypeToken<NetworkResult<UserLoginModel>>() {
            }.getType();
            ResponseType responseType = new ResponseType(type);
            Map<String, String> params = new HashMap<>();
            // The fixed "type" value "RJS" is sent together with the typed username and password.
            params.put("type", "RJS");
            params.put("userName", username);
            params.put("password", password);
            HttpClient.enqueue(HttpRequest.create(Request.Method.POST, HttpRequest.RequestFormat.JSON_FORMAT, "https://api.vendor.example/v1/user/login", params, responseType, null, new RequestCallback() {
                @Override
                public void onSuccess(HttpRequest req, Object result, String originResult) {
                    NetworkResult<UserLoginModel> loginResult = (NetworkResult) result;
                    // Any of three cases counts as failure: no result, a result that is not good,
                    // or a good result with no data.
                    if (loginResult == null || !loginResult.isGood() || loginResult.getData() == null) {
                        String errorMsg = "登录失败,请稍后重试";
                        // A null result and a good result without data each get a fixed message;
                        // only a result that is not good passes the server's getErrorMsg to the
                        // user.
                        if (loginResult == null) {
                            errorMsg = "登录失败,请稍后重试";
                        } else if (loginResult.isGood()) {
                            errorMsg = "请稍后重试";
                        } else {
                            errorMsg = loginResult.getErrorMsg();
                        }
                        if (callback != null) {
                            callback.onLoginFailed(errorMsg);
                            return;
                        }
                        return;
                    }
                    UserLoginModel loginModel = loginResult.getData();
                    boolean isSkip = false;
                    // An empty or null bindDevice clears the local binding info and leaves isSkip
                    // false; any non-empty value sets isSkip to true instead.
                    if (TextUtils.isEmpty(loginModel.getBindDevice())) {
                        DeviceBindUtil.clearBindInfo();
                    } else {
                        isSkip = true;
                    }
                    // The callback fires before the prefs below are written, so anything it reads
                    // from PrefsUtil synchronously still sees the values from before this login.
                    if (callback != null) {
                        callback.onLoginSuccess(MainActivity.class, isSkip);
                    }
                    // Username and password are saved as typed; saveLoginInfo may then replace
                    // "loginId" with the server's login id.
                    PrefsUtil.put("loginId", username);
                    PrefsUtil.put("password", password);
                    // This flag under key "false" is what UserLoginActivity.autoLogin checks to
                    // log in again on the next launch.
                    PrefsUtil.put("false", true);
                    LoginManager.this.saveLoginInfo(loginModel);
                }

                @Override
                public void onError(HttpRequest req, String url, RequestCallback.ErrorType errorType, String exceptionInfo) {
                    if (callback != null) {
                        callback.onLoginFailed(LoginManager.this.context.getString(R.string.noNetwork));
                    }
                }

                @Override
                public void onStart(HttpRequest req) {
                }
            }));
        }
    }

    /**
     * Each field is written only when non-null, so a missing field keeps the value stored by an
     * earlier login.
     */
    private void saveLoginInfo(UserLoginModel loginModel) {
        if (loginModel.getLoginId() != null) {
            PrefsUtil.put("loginId", loginModel.getLoginId());
        }
        if (loginModel.getTrueName() != null) {
            PrefsUtil.put("trueName", loginModel.getTrueName());
        }
        if (loginModel.getMacAddress() != null) {
            PrefsUtil.put("macAddress", loginModel.getMacAddress());
        }
        if (loginModel.getType() != null) {
            PrefsUtil.put("pentype", loginModel.getType());
        }
        if (loginModel.getPhoto() != null) {
            PrefsUtil.put("photo", loginModel.getPhoto());
        }
        if (loginModel.getSex() != null) {
            PrefsUtil.put("sex", loginModel.getSex());
        }
        if (loginModel.getGrade() != null) {
            PrefsUtil.put("grade", loginModel.getGrade());
        }
        if (loginModel.getAge() != null) {
            PrefsUtil.put("age", loginModel.getAge());
        }
        if (loginModel.getBindDevice() != null) {
            PrefsUtil.put("bindDevice", loginModel.getBindDevice());
        }
        UserLoginModel.Token token = loginModel.getToken();
        if (token != null) {
            if (token.getAccess_token() != null) {
                PrefsUtil.put("access_token", token.getAccess_token());
            }
            if (token.getToken_type() != null) {
                PrefsUtil.put("token_type", token.getToken_type());
            }
            if (token.getRefresh_token() != null) {
                PrefsUtil.put("refresh_token", token.getRefresh_token());
            }
            if (token.getUserId() != null) {
                PrefsUtil.put("user_id", token.getUserId());
            }
            // Written only when both parts exist; a token_type "Bearer" and access_token "abc"
            // give "Bearer abc", which BridgeWebActivity sends as Authorization.
            if (!(token.getAccess_token() == null || token.getToken_type() == null)) {
                PrefsUtil.put("Authorization", token.getToken_type() + " " + token.getAccess_token());
            }
        }
        // Unlike the fields above, these two flags are written on every login and so never keep an
        // older value.
        PrefsUtil.put("hasBoundAndroidPen", loginModel.isHasBoundAndroidPen());
        // only_v8 is true only for type "LINUX" with no bound Android pen; any other type, or a
        // bound pen, stores false.
        if (loginModel.getType() != null && "LINUX".equals(loginModel.getType()) && !loginModel.isHasBoundAndroidPen()) {
            PrefsUtil.put("only_v8", true);
        } else {
            PrefsUtil.put("only_v8", false);
        }
    }

    /**
     * Results are delivered through the HttpClient callbacks, except for the empty-input failures,
     * which are delivered before login returns.
     */
    public interface LoginCallback {
        void onLoginFailed(String message);

        void onLoginSuccess(Class activityClass, boolean isSkip);
    }
}
