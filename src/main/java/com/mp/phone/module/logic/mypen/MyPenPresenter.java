/*
 * Supplies MyPenFragment with pen state stored in preferences, the size of the app's cached update
 * and image folders, and update actions. App updates are checked and downloaded through
 * AppUpdater, and their result comes back through UpdateCallback; the pen firmware check is only
 * sent to the pen, which answers by broadcast. Clearing the cache runs on an AsyncTask that
 * deletes both folders off the main thread and reports start and end through CacheClearListener.
 */
package com.mp.phone.module.logic.mypen;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.update.AppUpdater;
import com.mp.phone.module.logic.bean.PenShowInfo;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.UpdateResultModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.util.AppInfo;
import com.mp.sharedandroid.util.FileUtils;
import com.mp.sharedandroid.util.PathConfig;
import com.mp.sharedandroid.util.PrefsUtil;

import java.io.File;

public class MyPenPresenter extends BaseBindable {


    MyPenPresenter(Context context) {
        super(context);
    }

    /**
     * Stored total and free space strings default to "0" before the pen reports them; the fragment
     * parses the number in front of "G".
     */
    String getAllSpace() {
        return (String) PrefsUtil.get("allSpace", "0");
    }

    String getSurplusSpace() {
        return (String) PrefsUtil.get("surplusSpace", "0");
    }

    /**
     * Sums the update and image folder sizes and formats the total; returns null if reading or
     * formatting throws.
     */
    String getCacheSize() {
        String formatSize = null;
        try {
            long updateFolderSize = FileUtils.getFolderSize(PathConfig.updateDir);
            long imageFolderSize = FileUtils.getFolderSize(PathConfig.imageDir);
            formatSize = FileUtils.formatSize(updateFolderSize + imageFolderSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatSize;
    }

    /**
     * Asks AppUpdater for the latest app version; a failure goes to onUpdateError with the error
     * type.
     */
    public void checkUpdate(final UpdateCallback callback) {
        AppUpdater.getInstance().checkUpdate(context, new RequestCallback() {
            @Override
            public void onFailure(HttpRequest request, String error, ErrorType errorType, String errorMsg) {
                callback.onUpdateError(errorType);
            }

            @Override
            public void onSuccess(HttpRequest request, Object data, String body) {
                Log.d("update", "升级信息" + body);
                NetworkResult result = (NetworkResult) data;
                UpdateResultModel updateResultModel = null;
                // Only a non-null result reaches the callback, and the model inside may still be
                // null; both branches pass it on unchanged, so the version comparison is the
                // caller's job.
                if (result != null) {
                    updateResultModel = (UpdateResultModel) result.getData();
                    if (updateResultModel != null && updateResultModel.getVersionCode() > Integer.valueOf(AppInfo.getVersionCode())) {
                        if (callback != null) {
                            callback.onUpdateResult(updateResultModel);
                        }
                    } else {
                        if (callback != null) callback.onUpdateResult(updateResultModel);
                    }
                }
            }

            @Override
            public void onFinish(HttpRequest request) {

            }
        });
    }

    void clearCache(CacheClearListener listener) {
        new CacheClearTask(listener).execute();
    }

    void downloadUpdate(UpdateResultModel updateResultModel) {
        // Uses the model's file URL, item text and MD5 to start the APK download.
        AppUpdater.getInstance().downloadApk(context, Uri.parse(updateResultModel.getFileUrl()), updateResultModel.getItem(), updateResultModel.getMd5());
    }

    void sendCheckUpdate() {
        SendRequestToPen.checkUpdate();
    }

    /**
     * Builds a fresh snapshot from preferences on each call, with empty strings for missing keys.
     */
    PenShowInfo getPenShowInfo() {
        PenShowInfo info = new PenShowInfo();
        info.nickName = (String) PrefsUtil.get("nickname", "");
        info.batteryLevel = (String) PrefsUtil.get("level", "");
        info.wifiName = (String) PrefsUtil.get("wifiName", "");
        info.voiceType = (String) PrefsUtil.get("voice_type", "");
        return info;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, so the listener may touch views; the
     * deletion itself runs in the background.
     */
    class CacheClearTask extends AsyncTask<String, Void, String> {
        private CacheClearListener listener;

        CacheClearTask(CacheClearListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) listener.onClearStart();
        }

        @Override
        protected String doInBackground(String... params) {

            // Removes both folders before measuring again, so the returned size reflects what
            // deletion left behind.
            FileUtils.deleteRecursive(new File(PathConfig.updateDir));
            FileUtils.deleteRecursive(new File(PathConfig.imageDir));
            String formatSize = null;
            try {
                long updateFolderSize = FileUtils.getFolderSize(PathConfig.updateDir);
                long imageFolderSize = FileUtils.getFolderSize(PathConfig.imageDir);

                formatSize = FileUtils.formatSize(updateFolderSize + imageFolderSize);

                return formatSize;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return formatSize;

        }

        @Override
        protected void onPostExecute(String result) {
            onClearFinished(result);
        }

        /**
         * The recomputed size is passed in but not used; the listener only learns that clearing
         * has ended.
         */
        protected void onClearFinished(String result) {
            if (listener != null) listener.onClearEnd();
        }
    }

    public interface UpdateCallback {
        void onUpdateResult(UpdateResultModel updateResultModel);

        void onUpdateError(RequestCallback.ErrorType errorType);
    }

    public interface CacheClearListener {
        void onClearStart();

        void onClearEnd();
    }
}
