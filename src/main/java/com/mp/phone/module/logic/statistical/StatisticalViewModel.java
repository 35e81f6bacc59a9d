/*
 * Backs the statistics screen with network calls and date helpers. Each load method starts a
 * request through the shared HTTP layer and reports back only through the callback interface
 * declared here. The update check can lead to downloadUpdate, which hands the chosen package to
 * the app updater. Daily study time is fetched as a raw body and parsed here into a list of
 * per-day models. Exam history builds its own GET request with a login cookie instead of going
 * through the API singleton.
 */
package com.mp.phone.module.logic.statistical;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.api.BookStudyApi;
import com.mp.phone.module.base.update.AppUpdater;
import com.mp.phone.module.logic.bean.DataStudyTimeOneDayModel;
import com.mp.phone.module.logic.bean.DataStudyTimesModel;
import com.mp.phone.module.logic.bean.ReadTestSaveModule;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.UpdateResultModel;
import com.mp.shared.common.bean.BaseModel;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.AppInfo;
import com.mp.sharedandroid.util.PrefsUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticalViewModel extends BaseBindable {

  /**
   * Receives the response the HTTP layer already turned into a BaseModel; failures carry no
   * detail.
   */
  public interface StudyInfoCallback {
    void onSuccess(BaseModel baseModel);

    void onFailure();
  }

  /**
   * onSuccess can receive null when the response body is not valid JSON, because parseStudyTimes
   * returns null in that case.
   */
  public interface StudyTimeCallback {

    void onSuccess(DataStudyTimesModel dataStudyTimesModel);

    void onError();
  }

  /**
   * onUpdateAvailable fires only for a strictly newer version; when the app is current, neither
   * method is called.
   */
  public interface UpdateCallback {
    void onUpdateAvailable(UpdateResultModel updateResultModel);

    void onError(RequestCallback.ErrorType reason);
  }

  /**
   * onError gets one of three texts: the server's own error message, a fixed message when nothing
   * was parsed, or the no-network string.
   */
  public interface ExamHistoryCallback {

    void onError(String failedMsg);

    void onSuccess(
      ArrayList<ReadTestSaveModule> moduleArrayList
    );
  }

  /**
   * One log tag shared by every request in this class.
   */
  private final String tag = "StatisticalFragmentVM";


  public StatisticalViewModel(Context context) {
    super(context);
  }

  /**
   * 检查更新
   */
  public void checkUpdate(final UpdateCallback callback) {
    AppUpdater.getInstance().checkUpdate(context, new RequestCallback() {
      @Override
      public void onStart(HttpRequest request) {
      }

      @Override
      public void onSuccess(HttpRequest request, Object data, String body) {
        Log.d(tag, "升级信息" + body);
        NetworkResult result = (NetworkResult) data;
        if (result == null) {
          return;
        }
        UpdateResultModel updateResultModel = (UpdateResultModel) result.getData();
        // Reports an update only when the server's version code is greater than the installed one.
        // For example, server 12 against installed "11" notifies, while 11 against "11" stays
        // silent. The installed code must parse as an integer.
        if (updateResultModel != null && updateResultModel.getVersionCode() > Integer.valueOf(AppInfo.getVersionCode()) && callback != null) {
          callback.onUpdateAvailable(updateResultModel);
        }
      }

      @Override
      public void onFailure(HttpRequest request, String strResponse, ErrorType reason, String failMsg) {
        callback.onError(reason);
      }
    });


  }

  /**
   * Passes the package URL, item and MD5 from an update result to the updater, which does the
   * download.
   */
  public void downloadUpdate(UpdateResultModel updateResultModel) {
    AppUpdater.getInstance().downloadApk(context, Uri.parse(updateResultModel.getFileUrl()), updateResultModel.getItem(), updateResultModel.getMd5());
  }

  /**
   * Parses a yyyy-MM-dd string, shifts it by a whole number of days and returns it as MM-dd. A
   * negative day moves backwards.
   */
  public String formatMonthDay(String time, int day) {
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    Date today = null;
    try {
      today = sf.parse(time);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Casting to long keeps the product from overflowing int. For example, day 7 adds 7 ×
    // 86,400,000 = 604,800,000 ms.
    Date otherDay = new Date(today.getTime() + day * 24L * 60L * 60L * 1000L);
    sf = new SimpleDateFormat("MM-dd");
    String str = sf.format(otherDay);
    return str;
  }

  /**
   * Fetches study time for the given date and hands the parsed model to the callback.
   */
  public void loadStudyTimes(String date, final StudyTimeCallback callback) {
    BookStudyApi.getInstance().getDailyStudyTime(date, new RequestCallback() {
      @Override
      public void onStart(HttpRequest request) {
      }

      @Override
      public void onSuccess(HttpRequest request, Object data, String body) {
        // An empty body produces neither onSuccess nor onError, so the caller gets no reply at
        // all.
        if (!TextUtils.isEmpty(body)) {
          Log.d(tag, "strResponse  " + body);
          DataStudyTimesModel dataStudyTimesModel = parseStudyTimes(body);
          callback.onSuccess(dataStudyTimesModel);
        }
      }

      @Override
      public void onFailure(HttpRequest request, String strResponse, ErrorType reason, String failMsg) {
        Log.e(tag, "strResponse" + strResponse + " reason " + reason + " failMsg " + failMsg);
        callback.onError();
      }
    });
  }

  /**
   * parse data json to DataStudyTimesModel
   *
   * @param dataJson server data json
   * @return DataStudyTimesModel
   */
  public DataStudyTimesModel parseStudyTimes(String dataJson) {
    DataStudyTimesModel dataStudyTimesModel = new DataStudyTimesModel();
    DataStudyTimeOneDayModel dataStudyTimeOneDayModel = new DataStudyTimeOneDayModel();
    ArrayList<DataStudyTimeOneDayModel> weeklyReports = new ArrayList<>();
    JSONObject jsonObject = null;
    Object dataObject;
    JSONArray dataArray = new JSONArray();
    try {
      jsonObject = new JSONObject(dataJson);
      // A missing "data" array still yields a model holding an empty list. Only a JSONException
      // makes the result null.
      if (jsonObject.optJSONArray("data") != null) {
        dataArray = jsonObject.optJSONArray("data");
        for (int i = 0; i < dataArray.length(); i++) {
          dataObject = dataArray.get(i);
          // Each array element is converted by calling modelWithData on the current one-day model.
          // Its return value becomes both the list entry and the receiver for the next element.
          dataStudyTimeOneDayModel = dataStudyTimeOneDayModel.modelWithData(dataObject);
          weeklyReports.add(dataStudyTimeOneDayModel);
        }
      }
      dataStudyTimesModel.setList(weeklyReports);

    } catch (JSONException e) {
      dataStudyTimesModel = null;
      e.printStackTrace();
    }
    return dataStudyTimesModel;
  }


  /**
   * Same shift as formatMonthDay, but returns only the two-digit day of month.
   */
  public String formatDay(String time, int day) {
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    Date today = null;
    try {
      today = sf.parse(time);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Date otherDay = new Date(today.getTime() + day * 24L * 60L * 60L * 1000L);
    sf = new SimpleDateFormat("dd");
    String str = sf.format(otherDay);
    return str;
  }

  /**
   * Static variant of the same shift, formatted with Chinese month and day markers. It needs no
   * instance.
   */
  public static String formatChineseDate(String time, int day) {
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    Date today = null;
    try {
      today = sf.parse(time);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Date otherDay = new Date(today.getTime() + day * 24L * 60L * 60L * 1000L);
    sf = new SimpleDateFormat("MM月dd日");
    String str = sf.format(otherDay);
    return str;
  }

  public void loadCompleteStudyInfo(final StudyInfoCallback callback) {
    BookStudyApi.getInstance().getCompleteStudyInfo(new RequestCallback() {
      @Override
      public void onStart(HttpRequest request) {
      }

      @Override
      public void onSuccess(HttpRequest request, Object data, String body) {
        Log.d(tag, "studyInfo" + body);
        // A missing parsed object or body returns without calling the callback, which is unlike
        // the failure path.
        if (data == null || body == null) {
          return;
        }
        BaseModel model = (BaseModel) data;
        callback.onSuccess(model);

      }

      @Override
      public void onFailure(HttpRequest request, String strResponse, ErrorType reason, String failMsg) {
        callback.onFailure();
      }
    });
  }

  public void loadExamHistory(
    ExamHistoryCallback callback
  ) {
    // The anonymous TypeToken subclass keeps the full generic type
    // NetworkResult<ArrayList<ReadTestSaveModule>>, which ResponseType carries into the request.
    Type type = new TypeToken<NetworkResult<ArrayList<ReadTestSaveModule>>>() {
    }.getType();
    ResponseType responseType = new ResponseType(type);
    HttpRequest httpRequest = HttpRequest.create(
      Request.Method.GET,
      HttpRequest.RequestFormat.JSON_FORMAT,
      "https://api.penapp.example/v1/user/book?action=getExamDetail",
      null,
      responseType,
      null,
      new RequestCallback() {
        @Override
        public void onStart(HttpRequest request) {
        }

        @Override
        public void onSuccess(HttpRequest request, Object data, String strResponse) {
          NetworkResult<ArrayList<ReadTestSaveModule>> examDetailsResult = (NetworkResult<ArrayList<ReadTestSaveModule>>) data;
          if (examDetailsResult == null) {
            if (callback != null) {
              callback.onError("获取测试历史记录失败！");
            }
          } else {
            // The error code is compared as the string "200". Any other value, including null,
            // goes to onError with the server's message.
            if (!"200".equals(examDetailsResult.getErrorCode())) {
              if (callback != null) {
                callback.onError(examDetailsResult.getErrorMsg());
              }
            } else {
              ArrayList<ReadTestSaveModule> examDetails = examDetailsResult.getData();
              if (callback != null) {
                callback.onSuccess(examDetails);
              }
            }
          }
        }

        @Override
        public void onFailure(HttpRequest request, String strResponse, ErrorType reason, String failMsg) {
          if (callback != null) {
            callback.onError(context.getString(R.string.noNetwork));
          }
        }
      });
    // Falls back to an empty login id when none is stored. The id is wrapped in a JSON object
    // inside the cookie value, so "abc" becomes sessionId={"loginId":"abc"}.
    String loginId = (String) PrefsUtil.get("loginId", "");
    HashMap<String, String> params = new HashMap<>();
    params.put("cookie", "sessionId={\"loginId\":\"" + loginId + "\"}");
    httpRequest.setHeaders(params);
    // Headers have to be set before execute, because the request is sent from here.
    HttpClient.execute(httpRequest);
  }
}
