/*
 * Sends JPush-style broadcasts to the app and checks the results. An opened notification with
 * videos starts VideoActivity, one with a reading key starts ReadLevelActivity, and a custom
 * message is posted as a notification. push() sends the broadcast, idles the main looper so the
 * receiver's work completes, and returns the next activity the application started, or null.
 */
package com.mp.phone.module.base.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.logic.readlevel.ReadLevelActivity;
import com.mp.phone.module.logic.video.VideoActivity;
import com.mp.sharedandroid.bluetooth.common.VideoInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent push(String action, String key, String value) {
        // Adds the app's category and limits delivery to this package, so only the app's own
        // receivers get the intent.
        app.sendBroadcast(new Intent(action).addCategory("com.mp.phone").setPackage(app.getPackageName()).putExtra(key, value));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedVideoPushPlaysTheChosenVideo() {
        // The JSON string under cn.jpush.android.EXTRA holds a videos array. It arrives as an
        // ArrayList of VideoInfos under "videoinfos" in the same order, so index 1 is the u2
        // entry.
        Intent open = push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA",
                "{\"videos\":[{\"name\":\"Unit 1 课文动画\",\"path\":\"http://video.example/u1.mp4\"},"
                        + "{\"name\":\"Unit 2 课文动画\",\"path\":\"http://video.example/u2.mp4\"}]}");
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        ArrayList<VideoInfos> videos = (ArrayList<VideoInfos>) open.getSerializableExtra("videoinfos");
        assertEquals("http://video.example/u2.mp4", videos.get(1).path);

        // With two videos, VideoActivity shows a dialog listing them. Clicking position 1 picks
        // the second, whose name then becomes the center text of the title bar.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listviewdialog);
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        assertEquals("Unit 2 课文动画", ((TextView) video.findViewById(R.id.title_top).findViewById(R.id.center_tv)).getText().toString());
    }

    @Test
    public void openedReadingPushOpensLevelTest() {
        // The reading key alone is enough to choose ReadLevelActivity; only the started class is
        // checked.
        Intent open = push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{\"reading\":\"1\"}");
        assertEquals(ReadLevelActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void customMessageBecomesNotification() {
        // The message text becomes the notification body under the android.text extra, read back
        // from notification id 1.
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "今天的阅读任务已更新");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("今天的阅读任务已更新",
                shadowOf(notifications).getNotification(1).extras.getString("android.text"));
    }
}
