/*
 * Handles JPush broadcasts, choosing a branch by the intent action, after first logging every
 * extra through bundleToString. Registration ids and received notifications are only logged, and a
 * custom message becomes a system notification. An opened notification launches a screen chosen
 * from the JSON in its extra. Any other action is logged as unhandled.
 */
package com.mp.phone.module.base.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.module.logic.help.WebActivity;
import com.mp.phone.module.logic.readlevel.ReadLevelActivity;
import com.mp.phone.module.logic.video.VideoActivity;
import com.mp.sharedandroid.util.AppInfo;
import com.mp.sharedandroid.bluetooth.common.VideoInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JpushReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction()))
            Log.d(TAG,"接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
        else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())){
            Log.e(TAG, "接收到极光的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The message text serves as both content info and content text, and the app name as
            // title and ticker. Auto-cancel removes the notification when it is tapped, and
            // DEFAULT_ALL turns on the default sound, vibration and lights.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
                    setTicker(AppInfo.getAppName()).
                    setContentInfo(bundle.getString("cn.jpush.android.MESSAGE")).
                    setContentTitle(AppInfo.getAppName()).
                    setContentText(bundle.getString("cn.jpush.android.MESSAGE")).
                    setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            // The fixed id 1 means each new custom message replaces the notification left by the
            // previous one.
            notificationManager.notify(1, notification);
        }else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "接收到极光的通知");
            Log.d(TAG, "接收到极光的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            // Starts empty, so if the extra is missing or is not valid JSON, the catch leaves the
            // map empty. The code then falls through to the video branch, which starts nothing.
            Map pushMap = new HashMap();
            try {
                JSONObject jsonExtra=new JSONObject((String)bundle.get("cn.jpush.android.EXTRA"));
                // The test looks for the text anywhere in the serialized JSON, so a value
                // containing it also matches; optString then gives an empty url if the key itself
                // is absent.
                if(jsonExtra!=null&&jsonExtra.toString().contains("websit")){
                	Intent webIntent = new Intent(context, WebActivity.class);
                    webIntent.putExtra("url", jsonExtra.optString("websit"));
                    webIntent.putExtra("title", "示例出版社官方微店");
                    // NEW_TASK is required to start an activity from a receiver's context, and
                    // EXCLUDE_FROM_RECENTS keeps this page out of the recents list.
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(webIntent);
                    // Returning here skips the Map parsing and the reading or video routing below.
                    return;
                }
                Gson gson=new Gson();
                // Gson turns the JSON object into a plain Map, so nested values become maps, lists
                // and numbers rather than typed objects.
                pushMap=gson.fromJson(jsonExtra.toString(), Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reading key takes precedence: when it is present, the reading-level screen opens
            // and any videos or path entries are ignored.
            if(pushMap.containsKey("reading")){
                Intent levelIntent = new Intent(context, ReadLevelActivity.class);
                levelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                levelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(levelIntent);
            }else{
                Intent videoIntent = new Intent(context, VideoActivity.class);
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (pushMap.containsKey("videos")){
                    Gson gson=new Gson();
                    // The untyped videos value is written back to JSON and parsed again with a
                    // TypeToken to get an ArrayList of VideoInfos. That list is then attached as a
                    // Serializable extra under "videoinfos".
                    ArrayList<VideoInfos> videos = gson.fromJson(gson.toJson(pushMap.get("videos")), new TypeToken<ArrayList<VideoInfos>>(){}.getType());
                    Bundle videoBundle =new Bundle();
                    videoBundle.putSerializable("videoinfos", videos);
                    videoIntent.putExtras(videoBundle);
                    context.startActivity(videoIntent);
                }else if(pushMap.containsKey("path")){
                    String path=pushMap.get("path").toString();
                    videoIntent.putExtra("url", path);
                    context.startActivity(videoIntent);
                }
            }
        }else
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
    }
    // 拼接所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        // Puts each extra on its own line as key and value; the notification id is read with
        // getInt, while other values rely on string concatenation.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) 
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            else 
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
        }
        return sb.toString();
    }
}
