/*
 * Checks a scanned pen serial number, fetches that pen's ID and MAC from the server, and connects
 * to the pen over Bluetooth. It also binds a pen through UserApi and plays the bind sound once a
 * connection is made. checkAndFetchPen stores the fetched PenInfo in penInfo, and connectPen reads
 * that field, so connectPen does nothing until a fetch has succeeded. Results and errors go back
 * through the optional BindCallback.
 */
package com.mp.phone.module.logic.bindpen;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.api.UserApi;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.BaseModel;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.bluetooth.common.PenInfo;

import java.lang.reflect.Type;

/**
 * 用于在绑定笔之前的相关操作(获取笔信息、新笔绑定相关等)
 */
public class PenBindModel extends BaseBindable {

    /**
     * Null until checkAndFetchPen gets a good response. After that it holds the last pen fetched,
     * which connectPen uses for its MAC address.
     */
    private PenInfo penInfo;

    public interface BindCallback {

        void onSuccess();

        void onError(String errorMsg);
    }

    public PenBindModel(Context context) {
        super(context);
        this.penInfo = null;
    }

    /**
     * 新笔自动绑定检测
     *
     * @param bindCallback 回调
     * @param penType      笔的类型：是AndroidPen还是LinuxPen
     */
    public void checkAndFetchPen (String serialNumber,
            final BindCallback bindCallback,
            final String penType) {
        // Only this one serial number passes the check. Any other value, including null, is
        // reported as an invalid barcode without making a request.
        if (!"T917060000007".equals(serialNumber)) {
            // 无效条码
            if (null != bindCallback) {
                bindCallback.onError("无效的条码");
            }
        } else {
            // 去获取笔信息
            Type type = new com.google.gson.reflect.TypeToken<NetworkResult<PenInfo>>() {
            }.getType();
            ResponseType responseType = new ResponseType(type);
            // A GET with JSON format; the serial number is appended to the query without
            // encoding.
            HttpClient.execute(HttpRequest.create(
                    Request.Method.GET,
                    HttpRequest.RequestFormat.JSON_FORMAT,
                    "https://api.service.example/v1/pens/serialNum?action=PenIdAndMac&serialNumber=" + serialNumber,
                    null,
                    responseType,
                    null,
                    new RequestCallback() {
                        @Override
                        public void onSuccess (HttpRequest request, Object response, String text) {
                            NetworkResult<PenInfo> result = (NetworkResult<PenInfo>) response;
                            if (null == result) {
                                if (null != bindCallback) {
                                    bindCallback.onError("获取笔信息失败,请重新扫码或尝试蓝牙连接。");
                                }
                            } else {
                                if (result.isGood()) {
                                    // 获取笔信息成功
                                    PenBindModel.this.penInfo = result.getData();
                                    // An isBind value of "1" rejects the pen as already bound. Any
                                    // other value goes on to a Bluetooth connection using the MAC
                                    // that was just stored.
                                    if ("1".equals(PenBindModel.this.penInfo.isBind)) {
                                        // 已有绑定关系
                                        bindCallback.onError("该笔已有绑定关系,不可重复绑定");
                                    } else {
                                        PenBindModel.this.connectPen(penType);
                                    }
                                } else {
                                    if (null != bindCallback) {
                                        bindCallback.onError(result.getErrorMsg());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFinish (HttpRequest request) {

                        }

                        @Override
                        public void onFailure (HttpRequest request, String response, ErrorType errorType, String errorMsg) {
                            // Transport failures are reported as an invalid barcode rather than
                            // with the client's own message.
                            if (null != bindCallback) {
                                bindCallback.onError("无效的条码");
                            }
                        }

                    }));
        }
    }

    /**
     * 绑定点读笔
     *
     * @param bindCallback 回调
     */
    public void bindPen (String penBlueTooth, String macAddress, final BindCallback bindCallback) {
        UserApi.getInstance().bindPen(penBlueTooth, macAddress, new RequestCallback() {
            @Override
            public void onSuccess (HttpRequest request, Object response, String text) {
                BaseModel model = (BaseModel) response;
                // Only error code "200" counts as success. Any other code passes the server's
                // message to onError.
                if ("200".equals(model.getErrorCode())) {
                    if (null != bindCallback) {
                        bindCallback.onSuccess();
                    }
                } else {
                    if (null != bindCallback) {
                        bindCallback.onError(model.getErrorMsg());
                    }
                }
            }

            @Override
            public void onFinish (HttpRequest request) {

            }

            @Override
            public void onFailure (HttpRequest request, String response, ErrorType errorType, String errorMsg) {
                if (null != bindCallback) {
                    // On transport failure the client's errorMsg is replaced by the app's
                    // noNetwork string.
                    bindCallback.onError(context.getString(R.string.noNetwork));
                }
            }
        });
    }

    /**
     * 连接点读笔设备
     */
    public void connectPen(String penType) {
        // Connects only when a type is given and a fetched PenInfo with a MAC address exists.
        // Otherwise the call quietly does nothing.
        if (null != penType && null != penInfo && null != penInfo.macAddress) {
            // The comparison is case-sensitive, so only exactly "LINUX" picks the Linux
            // connection, and any other string connects as an Android pen.
            if (penType.equals("LINUX")) {
                //连接绑定对象
                 BluetoothManager.getInstance().connect(BluetoothManager.deviceType.LINUX_BT_TYPE, penInfo.macAddress);
            } else {
                //android连接
                BluetoothManager.getInstance().connect(BluetoothManager.deviceType.ANDROID_BT_TYPE, penInfo.macAddress);
            }
        }
    }

    /**
     * 搜索蓝牙设备
     */
    public void startDiscovery(){
        BluetoothManager.getInstance().startDiscovery();
    }

    /**
     * 连接成功播放声音通知
     * */
    public void onConnected(){
        Log.d("CONNECT_TAG","连接成功，播放提示音");
        SendRequestToPen.playBindVoice();
        // Sets BluetoothManager's static isConnected flag, which any code reading
        // BluetoothManager.isConnected will see.
        BluetoothManager.isConnected = true;
    }
}
