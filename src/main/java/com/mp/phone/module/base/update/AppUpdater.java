/*
 * Singleton helper for app updates. checkUpdate sends a GET to a fixed update endpoint and hands
 * the JSON response, parsed as NetworkResult of UpdateResultModel, to the caller's callback.
 * downloadApk queues an APK download with the system DownloadManager and stores the queued
 * download id and the expected MD5 in preferences under "reference" and "reference_md5", where
 * other code can match a finished download against them.
 */
package com.mp.phone.module.base.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.UpdateResultModel;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.AppInfo;
import com.mp.sharedandroid.util.PrefsUtil;

import java.lang.reflect.Type;

public class AppUpdater {
    private static AppUpdater instance;

    private AppUpdater() {
    }

    public static AppUpdater getInstance() {
        if (instance == null) {
            instance= new AppUpdater();
        }
        return instance;
    }

    public void checkUpdate(final Context context, RequestCallback requestCallback) {
        // The anonymous TypeToken subclass keeps the full generic type, so the response can be
        // deserialized into NetworkResult<UpdateResultModel> rather than a raw type.
        Type type = new TypeToken<NetworkResult<UpdateResultModel>>() {
        }.getType();
        ResponseType responseType = new ResponseType(
                type);
        String url = "https://api.vendor.example/v1/mobiles/app/RJCD?action=upgradeApp";
        // Runs asynchronously; the parsed result or the error reaches requestCallback, not a
        // return value.
        HttpClient.enqueue(HttpRequest.create(Request.Method.GET,
                HttpRequest.RequestFormat.JSON_FORMAT, url, null,
                responseType, null, requestCallback));
    }

    public void downloadApk(Context context, Uri uri, String description, String md5) {
        DownloadManager downloadManager =(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Every download uses the same file name, built from the app name, in the public
        // Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, AppInfo.getAppName() + ".apk");
        request.setDescription(description);
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Marks the file as an installable Android package.
        request.setMimeType("application/vnd.android.package-archive");

        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        // 保存下载任务id和文件md5
        long downloadId = downloadManager.enqueue(request);
        // Each call overwrites the previous id and MD5, so only the latest download is tracked.
        PrefsUtil.put("reference",downloadId);
        PrefsUtil.put("reference_md5",md5);
    }
}
