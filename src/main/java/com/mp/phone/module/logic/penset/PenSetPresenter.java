/*
 * Sends pen settings commands and unbinds the pen on the server. unbindPen posts the identifier as
 * JSON and treats the call as a success only when errorCode is 200 and data.success contains
 * "true". On success it tells the pen to unbind, clears bind info, resets the BluetoothManager
 * flags, runs the callback and then signals a disconnect. requestPenInfo, requestWifiList and
 * changeVoice send their commands through SendRequestToPen; changeVoice also caches the chosen
 * voice type.
 */
package com.mp.phone.module.logic.penset;

import android.content.Context;

import com.android.volley.Request;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.util.DeviceBindUtil;
import com.mp.sharedandroid.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PenSetPresenter extends BaseBindable {

    public PenSetPresenter(Context context) {
        super(context);
    }

    /**
     * 获取笔信息
     */
    public void requestPenInfo() {
        SendRequestToPen.getPenInfo();
    }

    //获取WiFi列表
    public void requestWifiList(){
        SendRequestToPen.getWIFIList();
    }

    /**
     * 解绑笔
     */
    public void unbindPen(String bindDevice, final UnbindCallback callback) {
        // These parameters form the JSON body, as the request uses JSON_FORMAT with POST.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "unBindRelationship");
        paramsMap.put("identifiaction", bindDevice);
        HttpRequest req = HttpRequest.create(
                Request.Method.POST,
                HttpRequest.RequestFormat.JSON_FORMAT,
                "https://api.service.example/v1/user/pen", paramsMap, null, null,
                new RequestCallback() {
                    @Override
                    public void onFinish(HttpRequest request) {

                    }

                    @Override
                    public void onSuccess(HttpRequest request, Object successObj,
                                          String responseString) {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            // optInt returns 0 when errorCode is absent, which counts as a
                            // failure. A missing data object or success field throws JSONException
                            // instead.
                            int errorCode = json.optInt("errorCode");
                            String success = json.getJSONObject("data").getString("success");
                            // contains("true") is a substring check, so a value such as "true"
                            // passes and "false" does not.
                            if (errorCode == 200 && success.contains("true")) {
                                SendRequestToPen.unbindPen();
                                DeviceBindUtil.clearBindInfo();
                                BluetoothManager.getInstance().isConnected = false;
                                BluetoothManager.getInstance().isBindVoiceSent = false;
                                // The callback runs before onDeviceDisconnected, so the activity's
                                // success handling, including finish(), happens first.
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                                BluetoothManager.getInstance().onDeviceDisconnected();
                            } else {
                                PrefsUtil.put("false", false);
                                if (callback != null) {
                                    callback.onError("解绑失败");
                                }
                            }
                        } catch (JSONException e) {
                            // On a parse failure neither callback method is called, so the screen
                            // shows no result.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, String msg,
                                          RequestCallback.ErrorType errorType, String fullMsg) {
                        // Transport errors get the same generic message as a server-side refusal.
                        // The server's msg is not passed on.
                        if (callback != null) {
                            callback.onError("解绑失败");
                        }
                    }
                });
        HttpClient.execute(req);
    }

    /**
     * 切换语音类型
     */
    public void changeVoice(int position) {
        // The pen receives the raw list index, while prefs store the type string derived from the
        // same index.
        SendRequestToPen.changeVoice(position);
        PrefsUtil.put("voice_type", DeviceBindUtil.voiceTypeOf(position));
    }

    /**
     * Lets the activity react to the result of the asynchronous request. onSuccess runs after the
     * presenter has already updated the shared bind state.
     */
    public interface UnbindCallback {
        void onSuccess();

        void onError(String msg);
    }
}
