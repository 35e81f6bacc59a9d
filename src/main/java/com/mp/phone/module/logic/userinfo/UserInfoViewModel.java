/*
 * A view model that links the user API with the PrefsUtil preference store: it sends profile,
 * photo, grade-list and profile-update requests and reports each result through its own small
 * callback interface. fetchUserInfo and loadPhoto write returned fields into preferences,
 * updateGrade and updateUserInfo read stored values back to fill the full profile that
 * changeUserInfo needs, and clearCache resets those keys. Every network method is asynchronous and
 * answers only through its callback, so callers must read preferences after onSuccess rather than
 * right after the call returns. Transport failures and non-good server results end in the same
 * failure method, except where an error text is passed on.
 */
package com.mp.phone.module.logic.userinfo;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.api.UserApi;
import com.mp.phone.module.logic.bean.UserInfo;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.GradeModel;
import com.mp.shared.common.bean.UpdateUserInfoModel;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.util.PrefsUtil;

import java.io.IOException;
import java.util.ArrayList;

public class UserInfoViewModel extends BaseBindable
{

    /**
     * Log tag used by the photo-upload and update-response debug lines.
     */
    private final String TAG = "UserInfoVM";

    public UserInfoViewModel(Context context)
    {
        super(context);
    }

    /**
     * Removes "ucenterKey" outright and overwrites the other profile keys with empty strings.
     * "trueName" is set to "User" instead, so a later PrefsUtil.get("trueName", "nickname") in
     * updateGrade returns "User" rather than its default.
     */
    public void clearCache()
    {
        PrefsUtil.put("false", false);
        PrefsUtil.remove("ucenterKey");
        PrefsUtil.put("macAddress","");
        PrefsUtil.put("pentype","");
        PrefsUtil.put("trueName", "User");
        PrefsUtil.put("","");
        PrefsUtil.put("grade","");
        PrefsUtil.put("email","");

        PrefsUtil.put("","");


        PrefsUtil.put("age","");

        PrefsUtil.put("user_id","");
        PrefsUtil.put("nickname","");

    }
    /**
     * Carries no data; on onSuccess the caller reads email, photo or mobile back from PrefsUtil.
     */
    public interface UserInfoCallback
    {
        void onSuccess();
        void onFailure();
    }
    /**
     * Fetches the profile but stores only email, photo and mobile; other response fields are not kept
     * here. A null callback is allowed, since every branch checks it.
     */
    public void fetchUserInfo(UserInfoCallback callback)
    {

        UserApi.getInstance().getUserInfo(new RequestCallback()
        {
            @Override public void onFinish(HttpRequest httpRequest)
            {
            }
            @Override public void onSuccess(HttpRequest request, Object object, String body)
            {
                // The request framework hands over the parsed body as a plain Object; this
                // unchecked cast assumes getUserInfo registered NetworkResult<UserInfo> as its
                // response type, and a mismatch would only fail when the data is used.
                NetworkResult<UserInfo> result = (NetworkResult<UserInfo>)object;
                if (result.isGood())
                {
                    UserInfo info = result.getData();
                    // Null fields are skipped rather than written, so a reply that lacks, say, the
                    // photo keeps the previously stored "photo" value.
                    if(info.getEmail() != null)
                    {
                        PrefsUtil.put("email",info.getEmail());
                    }
                    if(info.getPhoto() != null)
                    {
                        PrefsUtil.put("photo",info.getPhoto());
                    }
                    if(info.getMobile() != null)
                    {
                        PrefsUtil.put("mobile",info.getMobile());
                    }

                    if(callback != null)
                    {
                        callback.onSuccess();
                    }
                }
                else
                {
                    if(callback != null)
                    {
                        callback.onFailure();
                    }

                }
            }
            // A transport failure reaches the same onFailure as a non-good result, so the caller
            // cannot tell the two apart.
            @Override public void onFailure(HttpRequest httpRequest, String content, RequestCallback.ErrorType errorType, String detail) {
                if(callback != null)
                {
                    callback.onFailure();
                }

            }
        });


    }

    /**
     * onSuccess receives the photo URL that has already been stored under "photo".
     */
    public interface PhotoCallback
    {
        void onFailure();
        void onSuccess(String url);
    }

    /**
     * Uploads with a raw okhttp Callback instead of RequestCallback, so the reply is parsed here
     * with Gson. The callback methods run on whatever thread delivers that okhttp Callback,
     * because nothing here switches threads. The callback must be non-null, since every branch
     * calls it without a check.
     */
    public void loadPhoto(String filePath, final PhotoCallback callback)
    {

        UserApi.getInstance().uploadPhoto(filePath,new Callback()
        {
            @Override public void onFailure(Call call, IOException e)
            {
                callback.onFailure();
            }

            @Override public void onResponse(Call call, Response response) throws IOException
            {
                // An okhttp response body can be read only once, so it is captured here and only
                // responseStr is used below.
                final String responseStr = response.body().string();
                // Gives this thread a Looper if it has none, so code in the callbacks that needs
                // one on a non-main thread, such as creating a Handler, does not throw.
                if (Looper.myLooper() == null) Looper.prepare();
                if (response != null && response.isSuccessful())
                {
                    Log.d(TAG, "photo responseStr" + responseStr);
                    if (TextUtils.isEmpty(responseStr))
                    {
                        callback.onFailure();
                        return;
                    }
                    // A TypeToken keeps the generic UserInfo type for Gson. Success here depends
                    // only on a non-empty photo URL in data, not on the result's status.
                    NetworkResult<UserInfo> result = (NetworkResult<UserInfo>) new com.google.gson.Gson().fromJson(responseStr,
                            new com.google.gson.reflect.TypeToken<NetworkResult<UserInfo>>()
                            {
                            }.getType());

                    // Worked cases: data null, or data with a null or "" photo, leaves photoUrl
                    // empty and leads to onFailure. A non-empty URL is stored first and then
                    // passed to onSuccess.
                    String photoUrl = "";
                    if (result.getData() != null)
                    {
                        photoUrl = result.getData().getPhoto();
                    }
                    if (TextUtils.isEmpty(photoUrl))
                    {
                        callback.onFailure();
                        return;
                    }
                    PrefsUtil.put("photo", photoUrl);
                    callback.onSuccess(photoUrl);
                }
                else
                {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * onSuccess receives the whole NetworkResult, not just the list, so callers can still read
     * status fields.
     */
    public interface GradeListCallback
    {
        void onSuccess(NetworkResult<ArrayList<GradeModel>> listNetworkResult);
        void onError(String tip);
    }
    /**
     * Uses the getUserLabels endpoint. The callback must not be null because it is called without
     * a check, and both failure paths send the same fixed error text.
     */
    public void fetchGradeList(final GradeListCallback callback)
    {

        UserApi.getInstance().getUserLabels(new RequestCallback()
        {
            @Override public void onFinish(HttpRequest httpRequest)
            {

            }
            @Override public void onSuccess(HttpRequest request, Object object, String body)
            {
                NetworkResult<ArrayList<GradeModel>> listNetworkResult = (NetworkResult<ArrayList<GradeModel>>)object;
                // A good status with null data counts as failure, so onSuccess always receives a
                // non-null list.
                if (listNetworkResult.isGood() && listNetworkResult.getData() != null)
                {
                    callback.onSuccess(listNetworkResult);
                }
                else
                {
                    callback.onError("获取年级列表失败!");
                }
            }
            @Override public void onFailure(HttpRequest httpRequest, String content, RequestCallback.ErrorType errorType, String detail)
            {
                callback.onError("获取年级列表失败!");
            }
        });
    }

    public interface UpdateCallback
    {
        void onSuccess();
        void onError(String tip);
    }
    /**
     * The server update takes the whole profile. Fields other than the grade come from
     * preferences, with defaults of "nickname" for the name, "0" for the age and "男" for the sex
     * when a key is absent.
     */
    public void updateGrade(String grade,final UpdateCallback callback)
    {

        Log.d(TAG,"UpdateUserGrade: " + grade);
        UserApi.getInstance().changeUserInfo(
                PrefsUtil.get("trueName","nickname").toString(),
                PrefsUtil.get("age","0").toString(),
                grade,
                PrefsUtil.get("","address").toString(),
                PrefsUtil.get("sex","男").toString(),
                new RequestCallback()
                {
                    @Override public void onFinish(HttpRequest httpRequest)
                    {

                    }
                    @Override public void onSuccess(HttpRequest request, Object object, String body)
                    {
                        NetworkResult<UpdateUserInfoModel> networkResult = (NetworkResult<UpdateUserInfoModel>)object;
                        Log.d(TAG,"onResponse: " + networkResult.toString());
                        if(networkResult.isGood() && networkResult.getData() != null)
                        {
                            // Success needs a good status, non-null data and data.success
                            // evaluating to true through Boolean.valueOf; anything else sends the
                            // server's error message to onError.
                            if(Boolean.valueOf(networkResult.getData().success))
                            {
                                callback.onSuccess();
                            }
                            else
                            {
                                callback.onError(networkResult.getErrorMsg());
                            }
                        }
                        else
                        {
                            callback.onError(networkResult.getErrorMsg());
                        }
                    }
                    @Override public void onFailure(HttpRequest httpRequest, String content, RequestCallback.ErrorType errorType, String detail)
                    {
                        // A transport failure passes the framework's detail text, whereas
                        // updateUserInfo shows the no-network string instead.
                        callback.onError(detail);
                    }
                });
    }

    /**
     * Same request and reply handling as updateGrade, but info fills the fifth argument, where
     * updateGrade passes the stored "sex" value. The grade position is read from preferences with
     * a fixed default.
     */
    public void updateUserInfo(String info,final UpdateCallback callback)
    {
        UserApi.getInstance().changeUserInfo(PrefsUtil.get("trueName","nickname").toString(),
                PrefsUtil.get("age","0").toString(),
                PrefsUtil.get("","8b191772-fd87-11e6-9f75-c81f66dbee68").toString(),
                PrefsUtil.get("","address").toString(),
                info, new RequestCallback()
                {
                    @Override public void onFinish(HttpRequest httpRequest)
                    {

                    }
                    @Override public void onSuccess(HttpRequest request, Object object, String body)
                    {
                        NetworkResult<UpdateUserInfoModel> networkResult = (NetworkResult<UpdateUserInfoModel>)object;
                        Log.d(TAG,"onResponse: " + networkResult.toString());
                        if(networkResult.isGood() && networkResult.getData() != null)
                        {
                            if(Boolean.valueOf(networkResult.getData().success))
                            {
                                callback.onSuccess();
                            }
                            else
                            {
                                callback.onError(networkResult.getErrorMsg());
                            }
                        }
                        else
                        {
                            callback.onError(networkResult.getErrorMsg());
                        }
                    }

                    @Override public void onFailure(HttpRequest httpRequest, String content, RequestCallback.ErrorType errorType, String detail)
                    {
                        // Every transport failure, whatever its errorType, is reported as the
                        // no-network string resource.
                        callback.onError(context.getString(R.string.noNetwork));
                    }
                });
    }
}
