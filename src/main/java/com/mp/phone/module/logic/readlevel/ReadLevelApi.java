/*
 * Wraps four HTTP calls for the reading-level feature. Each one builds an HttpRequest with a Gson
 * TypeToken for the expected result shape, plus an anonymous RequestCallback that turns the reply
 * into a callback or a toast. fetchReports signs its query parameters with SignUtils and, like
 * fetchShopGoods, is sent with HttpClient.enqueueDirect. saveExamRecord and
 * fetchReadingRecommendations add a cookie header built from the stored loginId and go through
 * HttpClient.enqueue. The only shared state is userId, which is read once in the constructor and
 * used by fetchReports. Callers get a transport failure as the noNetwork string and a server
 * refusal as the server's own message, while saveExamRecord has no callback and only toasts on
 * failure.
 */
package com.mp.phone.module.logic.readlevel;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.StudentReports;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.ReadLevelResult;
import com.mp.shared.common.bean.ReadingRecommendation;
import com.mp.shared.common.bean.ShopGoodDetailsModel;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.RequestUtils;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.PrefsUtil;
import com.mp.sharedandroid.util.SignUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReadLevelApi extends BaseBindable {

    /**
     * Assigned only in the constructor, so a user id stored after this object is built is not seen
     * by fetchReports.
     */
    private String userId;

    /**
     * The stored user id is read here once and cast to String, so the stored value must be a
     * String or the cast throws.
     */
    public ReadLevelApi(Context context) {
        super(context);
        this.userId = (String) PrefsUtil.get("user_id", "userId");
    }

    /**
     * Loads the reports for one exam. The reports go to onReportsLoaded only when the reply parses
     * and its status is the string "0". A null parse gives a fixed message, and any other status
     * passes on the server's msg.
     */
    public void fetchReports(String id, final ReportCallback callback) {
        // Local time with no separators, so a clock time of 14:09:05 makes the string end in
        // 140905.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = sdf.format(new Date());

        // Insertion order is kept, so signParams sees appKey, examId, timestamp, userId in that
        // order, which is not the order the URL lists them in.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("examId", id);
        params.put("timestamp", timestamp);
        params.put("userId", userId);

        String sign = SignUtils.signParams(params);

        // The URL reuses the same timestamp, userId and id variables that were signed, so the
        // values sent match the values behind sign.
        String urlString = "https://readtest.example/api/users/reports?appKey=YOUR_APP_KEY"
                + "&sign=" + sign + "&timestamp=" + timestamp + "&userId=" + userId + "&examId=" + id;

        // The anonymous TypeToken subclass keeps the full generic type at runtime, so the reply
        // can be parsed into ReadLevelResult<StudentReports> rather than a raw type.
        Type type = new TypeToken<ReadLevelResult<StudentReports>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest.create(Request.Method.GET, HttpRequest.RequestFormat.JSON_FORMAT, urlString, false, null, responseType, null, new RequestCallback() {
            @Override
            public void onFinish(HttpRequest httpRequest) {
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, Object data, String body) {
                ReadLevelResult<StudentReports> result = (ReadLevelResult<StudentReports>) data;
                if (result == null) {
                    if (null != callback) {
                        callback.onFailure("获取个人成绩失败！");
                    }
                } else {
                    // Status is compared as a string, so only exactly "0" counts as success.
                    if ("0".equals(result.getStatus())) {
                        StudentReports reports = result.getData();
                        if (null != callback) {
                            callback.onReportsLoaded(reports);
                        }
                    } else {
                        if (null != callback) {
                            callback.onFailure(result.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, String content, ErrorType errorType, String message) {
                if (null != callback) {
                    // Every transport failure, whatever its errorType or message, reaches the
                    // caller as the noNetwork string resource.
                    callback.onFailure(context.getString(R.string.noNetwork));
                }
            }
        });
        HttpClient.enqueueDirect(request);
    }

    /**
     * Receives the outcome of fetchReports. Each reply path calls at most one of these, and none
     * when the callback passed in is null.
     */
    public interface ReportCallback {

        void onReportsLoaded(StudentReports reports);

        void onFailure(String message);
    }

    /**
     * A record the server does not keep is told to the user. createTime is in milliseconds and is
     * sent as local time with dashes in the time part,
     * for example 09-05-30.
     */
    public void saveExamRecord(String examId, long createTime, String duration, int level) {
        // A clock time of 14:07:03 is sent as 14-07-03 after the dashed date part.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String timestamp = sdf.format(new Date(createTime));

        Type type = new TypeToken<NetworkResult<String>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);

        // Sent as the JSON body. The action key selects the save operation, and level stays an int
        // rather than a string.
        Map<String, Object> bodyParam = new HashMap<>();
        bodyParam.put("action", "saveExamDetail");
        bodyParam.put("examId", examId);
        bodyParam.put("createTime", timestamp);
        bodyParam.put("duration", duration);
        bodyParam.put("level", level);

        HttpRequest request = HttpRequest.create(Request.Method.POST, HttpRequest.RequestFormat.JSON_FORMAT, "https://api.app.example/v1/user/exam", bodyParam, responseType, null, new RequestCallback() {
            @Override
            public void onFinish(HttpRequest httpRequest) {
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, Object data, String body) {
                // Success is silent. A null parse and a result whose isGood is false both show the
                // same toast as a transport failure.
                if (data == null || !((NetworkResult) data).isGood()) {
                    ToastUtil.show("测试记录保存失败");
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, String content, ErrorType errorType, String message) {
                ToastUtil.show("测试记录保存失败");
            }
        });
        // With no stored loginId the default empty string is used, so the cookie is still sent but
        // with an empty loginId.
        String loginId = (String) PrefsUtil.get("loginId", "");
        HashMap<String, String> headers = new HashMap<>();
        // The cookie value embeds a small JSON object, for example loginId abc gives
        // sessionId={"loginId":"abc"}.
        headers.put("cookie", "sessionId={\"loginId\":\"" + loginId + "\"}");
        request.setHeaders(headers);
        HttpClient.enqueue(request);
    }

    /**
     * Fetches reading suggestions for a level. The level is appended to the query as a plain int,
     * so level 3 ends the query with level=3.
     */
    public void fetchReadingRecommendations(int level, final RecommendationCallback callback) {
        Type type = new TypeToken<NetworkResult<ReadingRecommendation>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest.create(Request.Method.GET, HttpRequest.RequestFormat.JSON_FORMAT, "https://api.app.example/v1/user/book?action=getReadingResource&level=" + level, null, responseType, null, new RequestCallback() {
            @Override
            public void onFinish(HttpRequest httpRequest) {
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, Object data, String body) {
                NetworkResult<ReadingRecommendation> result = (NetworkResult<ReadingRecommendation>) data;
                // Success is judged by isGood here, not by a status string as in fetchReports. A
                // failing result passes on getErrorMsg.
                if (result.isGood()) {
                    if (null != callback) {
                        callback.onRecommendationLoaded(result.getData());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(result.getErrorMsg());
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, String content, ErrorType errorType, String message) {
                if (null != callback) {
                    callback.onFailure(context.getString(R.string.noNetwork));
                }
            }
        });
        // Same loginId cookie as saveExamRecord. It is attached before the request is queued.
        String loginId = (String) PrefsUtil.get("loginId", "");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("cookie", "sessionId={\"loginId\":\"" + loginId + "\"}");
        request.setHeaders(headers);
        HttpClient.enqueue(request);
    }

    /**
     * Receives the outcome of fetchReadingRecommendations; every call into it is guarded by a null
     * check.
     */
    public interface RecommendationCallback {

        void onRecommendationLoaded(ReadingRecommendation result);

        void onFailure(String message);
    }

    /**
     * The URL is built from the id by RequestUtils.getBooksPhotoUrl. The request uses string format and,
     * like fetchReports, carries no cookie header.
     */
    public void fetchShopGoods(String id, final GoodsCallback callback) {
        Type type = new TypeToken<NetworkResult<List<ShopGoodDetailsModel>>>() {
        }.getType();
        ResponseType responseType = new ResponseType(type);
        HttpRequest request = HttpRequest.create(Request.Method.GET, HttpRequest.RequestFormat.STRING_FORMAT, RequestUtils.getBooksPhotoUrl(id),
                null, responseType, null, new RequestCallback() {
                    @Override
                    public void onFinish(HttpRequest httpRequest) {
                    }

                    @Override
                    public void onSuccess(HttpRequest httpRequest, Object data, String body) {
                        NetworkResult<List<ShopGoodDetailsModel>> result = (NetworkResult<List<ShopGoodDetailsModel>>) data;
                        // Whatever getData returns, an empty list included, is handed to
                        // onGoodsLoaded.
                        if (result.isGood()) {
                            if (null != callback) {
                                callback.onGoodsLoaded(result.getData());
                            }
                        } else {
                            if (null != callback) {
                                callback.onFailure(result.getErrorMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest httpRequest, String content, ErrorType errorType, String message) {
                        if (null != callback) {
                            // As in the other fetch methods, the transport error details are
                            // dropped in favour of the noNetwork string.
                            callback.onFailure(context.getString(R.string.noNetwork));
                        }
                    }
                });
        HttpClient.enqueueDirect(request);
    }

    /**
     * Receives the outcome of fetchShopGoods, either the goods list or a message string.
     */
    public interface GoodsCallback {
        void onGoodsLoaded(List<ShopGoodDetailsModel> result);
        void onFailure(String message);
    }

}
