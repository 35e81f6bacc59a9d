/*
 * Asks the server which of the scanned pen Bluetooth names are still unbound, turns the reply into
 * display labels, and unbinds or reconnects the pen saved in PrefsUtil. fetchUnboundPens sends the
 * joined scan list through UserApi and fills serialNumbers, then reports back through
 * BindListCallback. unbindPen reports through UnbindCallback. connectSavedPen and startDiscovery
 * hand work to the BluetoothManager singleton. The PenStateListener given to the constructor is
 * told PREPARE each time a fetch is started.
 */
package com.mp.phone.module.logic.bindpen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.api.UserApi;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.logic.bean.BindPen;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.BaseModel;
import com.mp.shared.common.bean.UnBindPenModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.util.PrefsUtil;

import java.util.ArrayList;

/**
 * 绑定笔(和解绑笔)的ViewModel，以及对笔连接对应的处理
 */
public class BindPenViewModel extends BaseBindable {

    private BindPen bindPen;

    private PenStateListener stateListener;

    private final String tag = "BindPenVM";

    /**
     * Labels built by the last successful fetch. Entries for unbound pens come first, in the order
     * of the server's models, and are followed by "already bound" entries for scanned names the
     * server did not return.
     */
    private final ArrayList<String> serialNumbers = new ArrayList<>();

    public BindPenViewModel(Context context, PenStateListener stateListener) {
        super(context);
        this.stateListener = stateListener;
    }

    //设置绑定的点读笔
    public void setBindPen (BindPen bindPen) {
        this.bindPen = bindPen;
    }

    //获取未绑定的点读笔
    public void fetchUnboundPens(final ArrayList<String> scanResultList, final BindListCallback callback) {

        // Every scanned name gets a "__" suffix, so ["A", "B"] is sent as "A__B__", and an empty
        // scan list sends "".
        StringBuffer buffer = new StringBuffer();
        for (int index = 0 ; index < scanResultList.size() ; index++) {
            buffer.append(scanResultList.get(index) + "__");
        }

        UserApi.getInstance().unbindPen(buffer.toString(), new RequestCallback() {
            @Override
            public void onSuccess (HttpRequest request, Object response, String text) {
                // The same list instance is cleared and refilled on each successful response, so a
                // list passed earlier to onPensLoaded changes when a later fetch succeeds.
                serialNumbers.clear();
                final NetworkResult<ArrayList<UnBindPenModel>> result =
                        (NetworkResult<ArrayList<UnBindPenModel>>) response;

                // Error code "400" is treated like a good result, so the label list is still built
                // from whatever data came back.
                if (null != result && (result.isGood() || "400".equals(result.getErrorCode()))) {
                    ArrayList<UnBindPenModel> models = new ArrayList<UnBindPenModel>();

                    // With no data the model list stays empty, and every scanned name then falls
                    // into the "already bound" pass below.
                    if (null != result.getData()) {
                        models.clear();
                        models.addAll(result.getData());
                    }

                    if (null != models) {

                        for (UnBindPenModel model : models) {
                            // A model with an empty serialNumber is labelled from its name with
                            // "MPEN" replaced by "PEP", so a name "MPEN12" becomes "PEP12".
                            serialNumbers.add(
                                    TextUtils.isEmpty(model.serialNumber) ?
                                            model.name.replace("MPEN", "PEP") :
                                            model.serialNumber);
                        }

                        // A count different from the scan list means some scanned pens were not
                        // returned as unbound, and those get labels of their own.
                        if (serialNumbers.size() != scanResultList.size()) {
                            // 存在已被绑定的笔
                            ArrayList<String> noUse = new ArrayList<String>();
                            for (UnBindPenModel model : models) {
                                // Each returned model is rewritten into the form its pen takes in
                                // the scan list: a LINUX pen's MAC with colons removed, any other
                                // pen's MAC with "MPEN" in front. That lets contains() find it
                                // among the scanned names.
                                if ("LINUX".equals(model.penType)) {
                                    // Linux
                                    noUse.add(model.macAndroid.replace(":", ""));
                                } else {
                                    // Android
                                    noUse.add("MPEN" + model.macAndroid);
                                }
                            }

                            for (int index = 0 ;
                                    index < scanResultList.size() ;
                                    index++) {
                                String penBluetoothName = scanResultList.get(index);
                                if (!noUse.contains(penBluetoothName)) {
                                    // Scanned names with no match are shortened to six characters
                                    // after colons and "MPEN" are removed. For example,
                                    // "MPEN1A2B3C4D5E6F" becomes "1A2B3C4D5E6F", then "1A2B3C",
                                    // and is labelled "PEP-1A2B3C(已被绑定)". The stripped name must
                                    // be at least six characters long for substring to succeed.
                                    String rawBluetooth = penBluetoothName.replaceAll(":", "");
                                    rawBluetooth = rawBluetooth.replaceAll("MPEN", "");
                                    rawBluetooth = rawBluetooth.substring(0, 6);
                                    serialNumbers.add("PEP-" + rawBluetooth + "(已被绑定)");
                                }
                            }
                        }

                        // The first models.size() labels line up by index with models, and any
                        // further labels have no model.
                        callback.onPensLoaded(serialNumbers, models);
                    }
                } else {
                    // 出错
                    callback.onError(result.getErrorMsg());
                }
            }

            @Override
            public void onFinish (HttpRequest request) {

            }

            @Override
            public void onFailure (HttpRequest request, String response, ErrorType errorType, String errorMsg) {
                // Transport failures pass the client's error message straight through to the
                // callback.
                callback.onError(errorMsg);
            }
        });

        // This runs right after the request is handed to UserApi, outside the response callbacks,
        // so the listener sees PREPARE without waiting for the reply.
        this.stateListener.onStateChanged(BindPen.STATE.PREPARE);
    }

    private void resetState () {
    }

    //解绑点读笔
    public void unbindPen (final UnbindCallback callback) {
        // The saved pen is identified by the "penId" and "macAddress" preferences, which default
        // to "" when nothing is stored.
        UserApi.getInstance().bindPen((String) PrefsUtil.get("penId", ""),
                (String) PrefsUtil.get("macAddress",""),
                new RequestCallback() {
                    @Override
                    public void onSuccess (HttpRequest request, Object response, String text) {

                        Log.d(tag, "onResponse: " + text);

                        BaseModel model = (BaseModel) response;

                        // Only error code "200" counts as a successful unbind. Any other code
                        // passes the server's message to onError.
                        if (model.getErrorCode().equals("200")) {
                            BindPenViewModel.this.resetState();
                            callback.onSuccess();
                        } else {
                            // 解绑失败
                            callback.onError(model.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFinish (HttpRequest request) {

                    }

                    @Override
                    public void onFailure (HttpRequest request, String response, ErrorType errorType, String errorMsg) {
                        // 解绑失败
                        callback.onError(errorMsg);
                    }
                });
    }

    /**
     * 连接上次绑定的笔
     */
    public void connectSavedPen() {
        //没有保存的mac地址则不连接
        if (TextUtils.isEmpty(((String)PrefsUtil.get("macAddress","")).toUpperCase()))
            return;

        // Only a stored type of "LINUX" (case ignored) selects the Linux connection. Any other
        // value, including an empty one, connects as an Android pen, and the MAC is upper-cased
        // before connecting.
        final String penType = ((String)PrefsUtil.get("pentype","")).toUpperCase();

        //按笔类型连接笔
        BluetoothManager.getInstance().connect(("LINUX".equals(penType) ?
                BluetoothManager.deviceType.LINUX_BT_TYPE:
                BluetoothManager.deviceType.ANDROID_BT_TYPE ),((String)PrefsUtil.get("macAddress","")).toUpperCase());
    }
    /**
     * 搜索蓝牙设备
     */
    public void startDiscovery(){
        BluetoothManager.getInstance().startDiscovery();
    }

    public interface BindListCallback {

        public void onPensLoaded(ArrayList<String> labels, ArrayList<UnBindPenModel> models);

        public void onError(String errorMsg);
    }

    public interface UnbindCallback {

        public void onSuccess();

        public void onError(String errorMsg);
    }
}
