/*
 * Builds the account and pen requests: binding and unbinding a pen, reading and changing profile
 * data and labels, changing the password, and uploading a profile photo. Most methods put their
 * parameters in a map or in the URL, choose a Gson target type through TypeToken and ResponseType,
 * and send one HttpRequest through HttpClient. The outcome then reaches the caller's callback. The
 * only shared state is the singleton and the three fields that bindPen overwrites on every call.
 * Calls that need the signed-in user read user_id from PrefsUtil at the moment they run.
 */
package com.mp.phone.module.base.api;

import okhttp3.Callback;

import android.util.Log;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.module.logic.bean.ModifyUserInfo;
import com.mp.phone.module.logic.bean.UserInfo;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.BaseModelParse;
import com.mp.shared.common.bean.GradeModel;
import com.mp.shared.common.bean.UnBindPenModel;
import com.mp.shared.common.bean.UpdateUserInfoModel;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.HttpRequest.RequestFormat;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.PrefsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a single instance that builds HttpRequests for the user and pen endpoints. In this class,
 * calls that send a parameter map are POSTs, and calls that carry everything in the URL are GETs.
 */
public class UserApi {
    /**
     * identifier, macAddress and callback hold the arguments of the most recent bindPen call;
     * because the instance is shared, each new call replaces them.
     */
    private String identifier;
    private String macAddress;
    private RequestCallback callback;
    private static UserApi instance;

    public static UserApi getInstance() {
        if (instance == null)
            instance = new UserApi();
        return instance;
    }


    /**
     * 绑定点读笔
     */
    public void bindPen(String identi, String address, RequestCallback cb) {
        // The arguments are stored in the fields first, and the map and request below read them
        // back from those fields rather than from the parameters.
        identifier = identi;
        macAddress = address;
        callback = cb;
        Map<String, String> map = new HashMap<>();
        map.put("action", "saveBindRelationship");
        map.put("identifiaction", identifier);
        map.put("macAddress", macAddress);
        BaseModelParse model = new BaseModelParse();
        HttpRequest request = HttpRequest
                .create(Request.Method.POST,
                        RequestFormat.JSON_FORMAT, "https://api.readingapp.example/v1/user/pen", map, model, null, callback);
        HttpClient.sendRequest(request);
    }

    /**
     * 解绑
     */
    public void unbindPen(String address, RequestCallback cb) {
        // The reply is parsed as a list of UnBindPenModel inside a NetworkResult.
        Type type = new TypeToken<NetworkResult<ArrayList<UnBindPenModel>>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);
        // Unbinding needs only the MAC address, appended as given; unlike bindPen, it leaves the
        // stored fields untouched.
        String url = "https://api.readingapp.example/v1/pens/?action=unBindPen&macAddress=" + address;
        HttpRequest request = HttpRequest
                .create(Request.Method.GET,
                        RequestFormat.JSON_FORMAT, url, null, responseType, null, cb);
        HttpClient.sendRequest(request);
    }


    /**
     * Takes an OkHttp Callback instead of a RequestCallback, because the upload goes through
     * HttpClient.uploadFile rather than through an HttpRequest.
     */
    public void uploadPhoto(String path, Callback requestCallback) {
        // The user id is read from PrefsUtil at call time; with none stored, the path gets an
        // empty segment before /photo.
        String url = "https://www.readingapp.example/uc/v2/user/" + PrefsUtil.get("user_id", "") + "/photo";//路径
        HttpClient.uploadFile(url, null, path, requestCallback);

    }

    /**
     * 修改用户信息
     */
    public void changeUserInfo(String nickName, String age, String grade, String school, String sex, RequestCallback callback) {
        Type type = new TypeToken<NetworkResult<UpdateUserInfoModel>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "changeUserInfo");
        map.put("nickName", nickName);
        map.put("age", age);
        map.put("grade", grade);
        map.put("school", school);
        map.put("sex", sex);
        Log.d("tag", "map   " + new Gson().toJson(map));
        HttpRequest request = HttpRequest
                .create(Request.Method.POST,
                        RequestFormat.JSON_FORMAT, "https://api.readingapp.example/v1/user/", map, responseType, null, callback);
        HttpClient.sendRequest(request);
    }

    /**
     * 学生的标签&年级修改
     */
    public void modifyEpnInfo(String code, String label, RequestCallback callback) {
        Type type = new TypeToken<NetworkResult<ModifyUserInfo>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);
        Map<String, String> map = new HashMap<>();
        // The server keys differ from the argument names: code is sent as type and label as name,
        // next to a fixed MTerminal value.
        map.put("MTerminal", "mobile");
        map.put("type", code);
        map.put("name", label);
        HttpRequest request = HttpRequest
                .create(Request.Method.POST,
                        RequestFormat.STRING_FORMAT, "https://www.readingapp.example/uc/user/modifyEPN.do?", map, responseType, null, callback);
        HttpClient.sendRequest(request);
    }

    /**
     * 获取学生信息
     */
    public void getUserInfo(RequestCallback callBack) {
        Type type = new TypeToken<NetworkResult<UserInfo>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);
        // user_id is the same key uploadPhoto uses.
        String userId = (String) PrefsUtil.get("user_id", "");
        HttpRequest request = HttpRequest
                .create(Request.Method.GET,
                        RequestFormat.STRING_FORMAT, "https://www.readingapp.example/uc/v2/user/" + userId, null, responseType, null, callBack);
        HttpClient.sendRequest(request);
    }

    /**
     * 用户修改密码
     */
    public void changePassword(String password, String newpassword, RequestCallback requestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("MTerminal", "mobile");
        map.put("password", password);
        map.put("newpassword", newpassword);
        HttpRequest request = HttpRequest
                .create(Request.Method.POST,
                        RequestFormat.STRING_FORMAT, "https://www.readingapp.example/uc/user/modifyPassword.do?", map, null, null, requestCallback);
        HttpClient.sendPasswordRequest(request);
    }

    /**
     * 获取标签
     */
    public void getUserLabels(RequestCallback requestCallback) {
        // The reply is parsed as a list of GradeModel; the query string fixes both action and
        // code, so the call takes no arguments beyond the callback.
        Type type = new TypeToken<NetworkResult<ArrayList<GradeModel>>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest
                .create(Request.Method.GET,
                        RequestFormat.JSON_FORMAT, "https://api.readingapp.example/v1/user/?action=getUserLabels&code=2", null, responseType, null, requestCallback);
        HttpClient.sendRequest(request);
    }
}
