/*
 * Builds and sends the study-time, book-content, goods-detail and weekly-report requests through
 * one shared instance. Each public method fills an HttpRequest with the HTTP verb, body format,
 * URL, optional parameter map, a response parser and the caller's callback. It then hands the
 * request to one of HttpClient's send methods, so the result arrives later through that callback
 * and not as a return value. Two methods read the book id from static fields on the book
 * activities instead of taking it as an argument, so those fields must be set before either method
 * is called.
 */
package com.mp.phone.module.base.api;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.module.logic.booklearning.BookLearningActivity;
import com.mp.phone.module.logic.bookstatistics.BookStatisticsActivity;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.BaseModelParse;
import com.mp.shared.common.bean.ShopGoodDetailsModel;
import com.mp.shared.common.bean.StudyNewsListModel;
import com.mp.shared.common.bean.StudyWeekDetailsModel;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.HttpRequest.RequestFormat;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.RequestUtils;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.PrefsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookStudyApi {
    /**
     * Created on the first getInstance call and kept in this static field; the class holds no
     * other state.
     */
    private static BookStudyApi instance;

    public static BookStudyApi getInstance() {
        if (instance == null)
            instance = new BookStudyApi();
        return instance;
    }

    /**
     * 获取单个用户每日学习时间
     */
    public void getDailyStudyTime(String date, RequestCallback requestCallback) {
        BaseModelParse responseBase = new BaseModelParse();
        // The date is appended as given, without encoding, so callers must pass it in the form the
        // server expects.
        String url = "https://api.readingapp.example/v1/user/book?action=userDateStudyTime&date=" + date;
        HttpRequest request = HttpRequest
                .create(Request.Method.GET,
                        RequestFormat.JSON_FORMAT, url, null, responseBase, null, requestCallback);
        HttpClient.sendStudyRequest(request);
    }


    /**
     * 总结学习情况
     */
    public void getCompleteStudyInfo(RequestCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        String url = "https://api.readingapp.example/v1/user/book?action=completeUserStudyInfo";
        HttpRequest request = HttpRequest
                .create(Request.Method.GET,
                        RequestFormat.JSON_FORMAT, url, map, new BaseModelParse(), null, callback);
        HttpClient.sendStudyRequest(request);
    }

    /**
     * 获取书的学习时间
     */
    public void getBookStudyInfo(RequestCallback requestCallback) {
        // Reads the static BookStatisticsActivity.bookId at call time, so whatever value it holds
        // then is the book that is queried.
        String url = "https://api.readingapp.example/v1/user/book?action=bookStudyInfo&bookId=" + BookStatisticsActivity.bookId;
        HttpRequest request = HttpRequest
                .create(Request.Method.GET,
                        RequestFormat.STRING_FORMAT, url, null, null, null, requestCallback);
        HttpClient.sendRequest(request);
    }

    /**
     * 单本书下具体学习内容
     */
    public void getBookContentDetail(RequestCallback requestCallback, String type) {
        // Only the exact string "book" selects the study-detail action; any other value, null
        // included, selects the spoken-detail action.
        String url = "book".equals(type) ? "https://api.readingapp.example/v1/user/book?action=bookContentStudyDetail&bookId=" :
                "https://api.readingapp.example/v1/user/book?action=bookContentSpokenDetail&bookId=";
        url = url + BookLearningActivity.bookId;
        HttpRequest request = HttpRequest
                .create(Request.Method.GET,
                        RequestFormat.STRING_FORMAT, url, null, null, null, requestCallback);
        // The cookie carries the saved loginId, or an empty value if none is stored, plus fixed
        // ucenterKey and pen entries.
        String cookie = "loginId=" + PrefsUtil.get("loginId", "") + ";ucenterKey=;pen=mypen;";
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("cookie", cookie);
        // The headers are set after create and before sendCookieRequest, which is what makes them
        // travel with this request.
        request.setHeaders(header);
        HttpClient.sendCookieRequest(request);
    }

    /**
     * 商品详情
     */
    public void getShopGoodDetails(String id, RequestCallback callback) {
        // The anonymous TypeToken subclass keeps the full generic type that erasure would
        // otherwise drop, so Gson can parse the reply into a NetworkResult holding a list of
        // ShopGoodDetailsModel.
        Type type = new TypeToken<NetworkResult<List<ShopGoodDetailsModel>>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest
                .create(Request.Method.GET,
                        RequestFormat.STRING_FORMAT, RequestUtils.getBooksPhotoUrl(id), null, responseType, null, callback);
        HttpClient.sendStudyRequest(request);
    }


    /**
     * 获取学习周报list列表
     */

    public void getWeeklyList(RequestCallback callback) {

        Type type = new TypeToken<NetworkResult<ArrayList<StudyNewsListModel>>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest
                .create(Request.Method.GET,
                        RequestFormat.JSON_FORMAT, "https://api.readingapp.example/v1//user/weekly?action=getWeeklyList", null, responseType, null, callback);
        HttpClient.sendStudyRequest(request);
    }
    /**
     * 获取学习周报
     */
    public void getWeeklyDetails(String time,String userId,RequestCallback callback) {

        // The weekly detail parses into a single StudyWeekDetailsModel, while getWeeklyList parses
        // into a list of StudyNewsListModel.
        Type type = new TypeToken<NetworkResult<StudyWeekDetailsModel>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest
                .create(Request.Method.GET,
                        RequestFormat.JSON_FORMAT, RequestUtils.getWeeklyUrl(time,userId), null, responseType, null, callback);
        HttpClient.sendStudyRequest(request);
    }
}
