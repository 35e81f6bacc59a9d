/*
 * Talks to the reading-level test server over HTTP. It fetches practice questions, initializes a
 * formal test with the user's profile, draws further questions and submits answers. Each request
 * builds a LinkedHashMap of parameters, signs it with SignUtils and hands it to HttpClient with a
 * Gson TypeToken, so the reply arrives as a typed ReadLevelResult. The constructor reads userId
 * from prefs and derives examId once, so the formal, extraction and answer calls made through one
 * instance share that examId. Each reply is mapped onto the caller's callback: status "0" with
 * data is success, and anything else becomes an error message or, for extraction, onEmpty.
 */
package com.mp.phone.module.logic.readlevel;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.logic.bean.Subject;
import com.mp.phone.module.logic.bean.SubjectFormal;
import com.mp.phone.module.logic.bean.SubjectList;
import com.mp.shared.util.PasswordEncoder;
import com.mp.shared.common.ReadLevelResult;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.PrefsUtil;
import com.mp.sharedandroid.util.SignUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

// 阅读水平测试的网络请求
public class ReadLevelService extends BaseBindable {
    /**
     * Read from PrefsUtil key "user_id" in the constructor, falling back to the literal "userId".
     * It is sent in every signed request except the mock one and is also embedded in userInfo.
     */
    private String userId;
    /**
     * Set once in the constructor from userId and the current time. It is public, so a caller can
     * replace it, and each later formal, extraction or answer request signs and sends whatever
     * value it holds at that moment.
     */
    public String examId;

    // 加载模拟题
    public void loadMockSubjects(final SubjectResultCallback callback) {

        String appKey = "YOUR_APP_KEY";
        // Fourteen-digit local time down to the second. It is one of the signed parameters, so
        // each call signs a fresh value.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        // LinkedHashMap keeps insertion order, so signParams receives the parameters in exactly
        // the order they are put here.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appKey", appKey);
        params.put("timestamp", timestamp);

        // Here the map only feeds the signature, and the same values are then written by hand into
        // the query string. Any parameter added to the map must therefore also be appended to the
        // URL.
        String sign = SignUtils.signParams(params);
        String url = "https://levels.example/api/mocks/questions?" +
                "appKey=" + appKey + "&sign=" + sign + "&timestamp=" + timestamp;

        // The anonymous TypeToken subclass captures the full parameterized type
        // ReadLevelResult<SubjectList>, which a plain class literal would erase, so ResponseType
        // carries the complete generic type.
        Type type = new com.google.gson.reflect.TypeToken<ReadLevelResult<SubjectList>>() {}.getType();
        ResponseType responseType = new ResponseType(type);

        // 0 = GET
        HttpClient.enqueue(HttpRequest.create(Request.Method.GET, HttpRequest.RequestFormat.JSON_FORMAT,
                url, false, null, responseType, null,
                new RequestCallback() {

                    @Override
                    public void onSuccess(HttpRequest req, Object resp, String msg) {
                        // This unchecked cast relies on the ResponseType above being
                        // ReadLevelResult<SubjectList>. The checks run in order: a null reply,
                        // then a status other than "0" (the server's msg is forwarded), then
                        // missing data. Only a reply passing all three reaches onSuccess.
                        ReadLevelResult<SubjectList> readLevelResult = (ReadLevelResult<SubjectList>) resp;
                        if (readLevelResult == null) {
                            if (callback != null) {
                                callback.onError("获取模拟题失败！");
                            }
                        } else if (!"0".equals(readLevelResult.getStatus())) {
                            if (callback != null) {
                                callback.onError(readLevelResult.getMsg());
                            }
                        } else if (readLevelResult.getData() == null) {
                            if (callback != null) {
                                callback.onError("获取模拟题失败！");
                            }
                        } else {
                            SubjectList subjectList = readLevelResult.getData();
                            // getItems may itself be null; it is handed to onSuccess unchecked,
                            // whereas loadExtractedSubjects turns that case into onEmpty.
                            ArrayList<Subject> subjects = subjectList.getItems();

                            if (callback != null) {
                                callback.onSuccess(subjects);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, String statusDesc,
                                          RequestCallback.ErrorType errorType, String msg) {
                        // Every transport-level failure collapses into one localized no-network
                        // message, and statusDesc, errorType and msg are ignored. context is not
                        // declared in this class and comes from BaseBindable.
                        if (callback != null) {
                            callback.onError(context.getString(R.string.noNetwork));
                        }
                    }

                    @Override
                    public void onFinish(HttpRequest request) {
                    }
                }));
    }

    // 初始化正式测试题目
    public void loadFormalSubjects(final SubjectResultCallback callback) {

        String appKey   = "YOUR_APP_KEY";
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        // The formal and extraction replies share the SubjectFormal payload type.
        Type type = new com.google.gson.reflect.TypeToken<ReadLevelResult<SubjectFormal>>() {}.getType();
        ResponseType responseType = new ResponseType(type);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appKey", appKey);   // 应用标识
        params.put("examId", examId);   // 考试ID
        params.put("timestamp", timestamp);

        // userId and userInfo are put before signing, so both are covered by the signature.
        params.put("userId", userId);
        params.put("userInfo", buildUserInfoJson());

        String sign = SignUtils.signParams(params);
        // sign is computed over the map before it is added, so it never signs itself. The map then
        // goes out as the POST body with sign included.
        params.put("sign", sign);

        // 1 = POST
        HttpRequest req = HttpRequest.create(Request.Method.POST, HttpRequest.RequestFormat.STRING_FORMAT, "https://levels.example/api/tests/questions/initialization",
                false, params, responseType,
                null,
                new RequestCallback() {

                    @Override
                    public void onSuccess(HttpRequest req, Object resp, String msg) {
                        ReadLevelResult<SubjectFormal> readLevelResult = (ReadLevelResult<SubjectFormal>) resp;
                        if (readLevelResult == null) {
                            if (callback != null) {
                                callback.onError("获取模拟题失败！");
                            }
                        } else if (!"0".equals(readLevelResult.getStatus())) {
                            if (callback != null) {
                                callback.onError(readLevelResult.getMsg());
                            }
                        } else if (readLevelResult.getData() == null) {
                            if (callback != null) {
                                callback.onError("获取模拟题失败！");
                            }
                        } else {
                            SubjectFormal subjectFormal = readLevelResult.getData();

                            // As in the mock path, a null item list inside non-null data is passed
                            // to onSuccess as is.
                            ArrayList<Subject> subjects = subjectFormal.getItems();
                            if (callback != null) {
                                callback.onSuccess(subjects);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, String statusDesc,
                                          RequestCallback.ErrorType errorType, String msg) {
                        if (callback != null) {
                            callback.onError(context.getString(R.string.noNetwork));
                        }
                    }

                    @Override
                    public void onFinish(HttpRequest request) {
                    }
                });

        // Headers are attached after create and before send, declaring the string body as
        // form-urlencoded.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        req.setHeaders(headers);

        // Here the prepared request object goes to HttpClient.send, whereas the mock load passes a
        // freshly created request to enqueue.
        HttpClient.send(req);
    }

    private String buildUserInfoJson() {
        // A stored sex of "男" maps to "1". Any other value, including the default "女" used when
        // the key is absent, maps to "0".
        String sexStr = "男".equals((String) PrefsUtil.get("sex", "女")) ? "1" : "0";
        // Each profile field falls back to a fixed default when its preference key is missing, so
        // the JSON still has a value for every field when no profile has been stored.
        String realName = (String) PrefsUtil.get("trueName", "小明");
        String gradeStr = (String) PrefsUtil.get("grade", "小学一年级");
        String ageStr = (String) PrefsUtil.get("age", "10");

        // The constructor order is age, sex, grade, userId, trueName, which differs from the field
        // order, so the arguments must be passed in exactly this sequence.
        UserProfile userProfile = new UserProfile(ageStr, sexStr, gradeStr, userId, realName);
        // The result of Gson().toJson(userProfile) is sent as userInfo and is covered by the sign.
        return new Gson().toJson(userProfile);
    }

    // 抽题
    public void loadExtractedSubjects(final SubjectFetchCallback callback) {

        String appKey   = "YOUR_APP_KEY";
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        Type type = new com.google.gson.reflect.TypeToken<ReadLevelResult<SubjectFormal>>() {}.getType();
        ResponseType responseType = new ResponseType(type);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appKey", appKey);   // 应用标识
        params.put("examId", examId);   // 考试ID
        params.put("timestamp", timestamp);
        // Unlike initialization, no userInfo is sent here. The signed set is appKey, examId,
        // timestamp and userId.
        params.put("userId", userId);

        String sign = SignUtils.signParams(params);
        params.put("sign", sign);

        // 1 = POST
        HttpRequest req = HttpRequest.create(Request.Method.POST, HttpRequest.RequestFormat.STRING_FORMAT,
                "https://levels.example/api/tests/questions/extraction",
                false, params, responseType,
                null,
                new RequestCallback() {

                    @Override
                    public void onSuccess(HttpRequest req, Object resp, String msg) {
                        // A null reply or a non-"0" status is an error. A successful status with
                        // no data or no items is reported through onEmpty rather than onError.
                        ReadLevelResult<SubjectFormal> readLevelResult = (ReadLevelResult<SubjectFormal>) resp;
                        if (readLevelResult == null) {
                            if (callback != null) {
                                callback.onError("获取模拟题失败！");
                            }
                        } else if (!"0".equals(readLevelResult.getStatus())) {
                            if (callback != null) {
                                callback.onError(readLevelResult.getMsg());
                            }
                        } else {
                            SubjectFormal subjectFormal = readLevelResult.getData();

                            if (subjectFormal != null) {
                                ArrayList<Subject> subjects = subjectFormal.getItems();
                                if (subjects != null) {
                                    if (callback != null) {
                                        callback.onSuccess(subjects);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onEmpty();
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onEmpty();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, String statusDesc,
                                          RequestCallback.ErrorType errorType, String msg) {
                        if (callback != null) {
                            callback.onError(context.getString(R.string.noNetwork));
                        }
                    }

                    @Override
                    public void onFinish(HttpRequest request) {
                    }
                });

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        req.setHeaders(headers);

        HttpClient.send(req);
    }

    /**
     * Sends the caller's answer string for the current examId and userId. The reply carries no
     * questions.
     */
    public void submitAnswers(String answers, final SubjectResultCallback callback) {

        String appKey   = "YOUR_APP_KEY";
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        // The response data is typed as a plain String and is never read; only the status decides
        // the outcome.
        Type type = new com.google.gson.reflect.TypeToken<ReadLevelResult<String>>() {}.getType();
        ResponseType responseType = new ResponseType(type);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appKey", appKey);   // 应用标识
        params.put("examId", examId);   // 考试ID
        params.put("timestamp", timestamp);
        // answers is sent verbatim in whatever format the caller built, and it is signed along
        // with the other parameters.
        params.put("userAnswers", answers);
        params.put("userId", userId);

        String sign = SignUtils.signParams(params);
        params.put("sign", sign);

        // 1 = POST
        HttpRequest req = HttpRequest.create(Request.Method.POST, HttpRequest.RequestFormat.STRING_FORMAT,
                "https://levels.example/api/tests/questions/answers",
                false, params, responseType,
                null,
                new RequestCallback() {

                    @Override
                    public void onSuccess(HttpRequest req, Object resp, String msg) {
                        ReadLevelResult<String> readLevelResult = (ReadLevelResult<String>) resp;
                        if (readLevelResult == null) {
                            if (callback != null) {
                                callback.onError("提交答案失败！");
                            }
                        } else if ("0".equals(readLevelResult.getStatus())) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } else if ("-1".equals(readLevelResult.getStatus())) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(readLevelResult.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, String statusDesc,
                                          RequestCallback.ErrorType errorType, String msg) {
                        if (callback != null) {
                            callback.onError(context.getString(R.string.noNetwork));
                        }
                    }

                    @Override
                    public void onFinish(HttpRequest request) {
                    }
                });

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        req.setHeaders(headers);

        HttpClient.send(req);
    }


    /**
     * Shared by the mock, formal and answer calls. onError receives either the server's msg or a
     * fixed local message, and for submitAnswers onSuccess gets null.
     */
    public interface SubjectResultCallback {
        void onSuccess(ArrayList<Subject> subjects);
        void onError(String msg);
    }

    /**
     * Used only by loadExtractedSubjects, which separates a successful reply without questions
     * (onEmpty) from a failed one (onError).
     */
    public interface SubjectFetchCallback {
        void onSuccess(ArrayList<Subject> subjects);
        void onEmpty();
        void onError(String msg);
    }

    public ReadLevelService(Context context) {
        super(context);
        this.userId = (String) PrefsUtil.get("user_id", "userId");
        // userId must be assigned before this call, because the exam id is derived from it.
        this.examId = generateExamId();
    }

    private String generateExamId() {
        // Concatenates userId with the current epoch milliseconds and encodes the result, so the
        // encoded input changes from one millisecond to the next.
        String origin = userId + System.currentTimeMillis();
        return PasswordEncoder.encode(origin);
    }

    /**
     * Serialized by Gson in buildUserInfoJson. The field names sex, trueName, grade, age and
     * userId become the JSON keys, so renaming a field changes what the server receives and what
     * is signed.
     */
    class UserProfile {
        private String sex;
        private String trueName;
        private String grade;
        private String age;
        private String userId;

        public UserProfile(String age, String sex, String grade, String userId, String trueName) {
            this.sex = sex;
            this.trueName = trueName;
            this.grade = grade;
            this.age = age;
            this.userId = userId;
        }
    }
}
