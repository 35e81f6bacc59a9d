/*
 * Robolectric tests drive the login screen and the main summary against a stub server, and each
 * test edits the server's JSON state before or during the run. Most tests sign in through the rule
 * and open MainActivity with isSkip set. Each test then waits on a view's text, because the
 * summary fills in only after the server answers. The days() and openMain() helpers use the same
 * phone number, so the records days() edits belong to the user that openMain() signs in.
 * pullDown() fakes a refresh gesture, and md5() checks a downloaded package against the digest
 * kept in prefs.
 */
package com.mp.phone.module.logic.statistical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.login.UserLoginActivity;
import com.mp.phone.module.logic.main.MainActivity;
import com.mp.phone.module.logic.readlevel.ReadScoreActivity;
import com.mp.sharedandroid.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatisticalFragmentTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @Test
    public void homeShowsStudySummaryAfterLogin() throws Exception {
        // Logs in through the real form, so the number and password typed here must match the user
        // the stub starts with.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_wyt_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_wyt_psd)).setText("123456");
        login.findViewById(R.id.btn_wyt_login).performClick();
        // The login screen finishing is the sign that it started the next screen. Its intent is
        // replayed into MainActivity so that MainActivity receives whatever extras the login
        // screen passed.
        Waits.until("login", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView books = (TextView) main.findViewById(R.id.tv_user_state_joinbook);
        // Only the book count is waited on. The other summary fields are asserted straight after
        // it, on the expectation that the same answer fills them.
        Waits.until("study summary", () -> "2本".equals(books.getText().toString()));
        assertEquals("2天", ((TextView) main.findViewById(R.id.tv_user_state_totalday)).getText().toString());
        assertEquals("1.6h", ((TextView) main.findViewById(R.id.tv_user_state_study_time)).getText().toString());
        assertEquals("三年级", ((TextView) main.findViewById(R.id.tv_user_grade)).getText().toString());
    }

    @Test
    public void readingLevelOpensLastTestsScore() throws Exception {
        stub.signIn("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isSkip", true)).setup().get();
        main.findViewById(R.id.ll_read_level).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity below
        // can still take it.
        Waits.until("score screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent score = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("e0001", score.getStringExtra("examId"));
        assertEquals(2, score.getIntExtra("level", 0));
    }

    @Test
    public void dayBackShowsThatDaysStudy() throws Exception {
        stub.signIn("13800000000");
        // Uses the device clock, so the record key and the expected label both follow the day the
        // test runs on.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        JsonObject minutes = new JsonObject();
        minutes.addProperty("bookStudyTime", 60);
        minutes.addProperty("readingTime", 30);
        // Adds yesterday's record as 60 book minutes plus 30 reading minutes. The expected "1.5"
        // hours is (60 + 30) / 60.
        stub.server().state().getAsJsonObject("studyRecords").getAsJsonObject("13800000000").getAsJsonObject("days")
                .add(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), minutes);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isSkip", true)).setup().get();

        main.findViewById(R.id.iv_left_arrow).performClick();
        TextView day = (TextView) main.findViewById(R.id.tv_today_study_time);
        String label = new SimpleDateFormat("MM月dd日").format(yesterday.getTime()) + " 学习时长";
        Waits.until("yesterday's study", () -> label.equals(day.getText().toString()));
        assertEquals("1.5", ((TextView) main.findViewById(R.id.tv_studyhour)).getText().toString());
    }

    /**
     * Returns the live days object from the stub's state, so adding or removing keys here changes
     * the server's next answer.
     */
    private JsonObject days() {
        return stub.server().state().getAsJsonObject("studyRecords").getAsJsonObject("13800000000").getAsJsonObject("days");
    }

    private MainActivity openMain() {
        stub.signIn("13800000000");
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isSkip", true)).setup().get();
    }

    /** Pulls the summary down with a finger, as far as a refresh needs. */
    private static void pullDown(MainActivity main) throws Exception {
        // All the touch events go to the decor view at x = 160 and share one timestamp.
        View screen = main.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // The finger moves from y = 100 down to y = 400, a drag of 300 pixels. The first value is
        // used for ACTION_DOWN and the last for ACTION_UP.
        int[] ys = {100, 120, 200, 300, 400};
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, ys[0], 0));
        for (int y : ys) {
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, ys[ys.length - 1], 0));
        // Robolectric plays the spinner's animation but never tells the spinner it ended, where the refresh starts
        ViewGroup refresh = (ViewGroup) main.findViewById(R.id.refresh_view);
        // The spinner is whichever child of refresh_view is not sc_rootview: index 1 when the
        // content sits first, otherwise index 0.
        View spinner = refresh.getChildAt(refresh.getChildAt(0).getId() == R.id.sc_rootview ? 1 : 0);
        // onAnimationEnd is not public, so it is looked up on View and opened with setAccessible
        // before it is invoked on the spinner.
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        ended.invoke(spinner);
    }

    @Test
    public void pullShowsTheServersDayAnew() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        JsonObject minutes = new JsonObject();
        minutes.addProperty("bookStudyTime", 60);
        // Today's record holds 60 book minutes, so the hours show "1.0" once the first load lands.
        days().add(today, minutes);
        MainActivity main = openMain();
        TextView hours = (TextView) main.findViewById(R.id.tv_studyhour);
        Waits.until("today's study", () -> "1.0".equals(hours.getText().toString()));

        // With today's record gone, "0.0" after the pull can only come from a fresh request, not
        // from data cached on screen.
        days().remove(today);
        pullDown(main);
        Waits.until("today without study", () -> "0.0".equals(hours.getText().toString()));
        assertEquals("正在刷新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullKeepsThePastDayShown() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String past = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        JsonObject minutes = new JsonObject();
        minutes.addProperty("bookStudyTime", 60);
        days().add(today, minutes);
        // Uses deepCopy so that editing the past day below leaves today's record at 60 minutes.
        days().add(past, minutes.deepCopy());
        MainActivity main = openMain();
        TextView hours = (TextView) main.findViewById(R.id.tv_studyhour);
        TextView label = (TextView) main.findViewById(R.id.tv_today_study_time);
        main.findViewById(R.id.iv_left_arrow).performClick();
        String shown = new SimpleDateFormat("MM月dd日").format(yesterday.getTime()) + " 学习时长";
        Waits.until("yesterday's study", () -> shown.equals(label.getText().toString()) && "1.0".equals(hours.getText().toString()));

        // Yesterday drops to 30 minutes, or "0.5" hours. The label assertion that follows shows
        // the refresh reloaded the day on screen rather than jumping back to today.
        days().getAsJsonObject(past).addProperty("bookStudyTime", 30);
        pullDown(main);
        Waits.until("yesterday's study anew", () -> "0.5".equals(hours.getText().toString()));
        assertEquals(shown, label.getText().toString());
    }

    @Test
    public void steppingBackOverNewYearAsksForLastYearsDay() throws Exception {
        Calendar day = Calendar.getInstance();
        // Worked example: on 5 February, DAY_OF_YEAR is 36, and 36 days before 5 February is 31
        // December of the year before.
        int back = day.get(Calendar.DAY_OF_YEAR);
        Calendar newYearsEve = (Calendar) day.clone();
        newYearsEve.add(Calendar.DAY_OF_MONTH, -back);
        JsonObject minutes = new JsonObject();
        minutes.addProperty("readingTime", 30);
        days().add(new SimpleDateFormat("yyyy-MM-dd").format(newYearsEve.getTime()), minutes);
        MainActivity main = openMain();
        TextView label = (TextView) main.findViewById(R.id.tv_today_study_time);
        // Clicks back one day at a time, waiting for each label before the next click. The last
        // step crosses into the previous year.
        for (int i = 0; i < back; i++) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            String shown = new SimpleDateFormat("MM月dd日").format(day.getTime()) + " 学习时长";
            main.findViewById(R.id.iv_left_arrow).performClick();
            Waits.until(shown, () -> shown.equals(label.getText().toString()));
        }
        assertEquals("12月31日 学习时长", label.getText().toString());
        assertEquals("0.5", ((TextView) main.findViewById(R.id.tv_studyhour)).getText().toString());
    }

    @Test
    public void updateHandsTheServersPackageToTheDownloadManager() throws Exception {
        MainActivity main = openMain();
        // The update dialog opens by itself after MainActivity starts, so the test waits until a
        // dialog holding btn_update exists.
        Waits.until("update offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_update) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id is read from the "reference" pref, with 0 as the default, and the
        // download manager shadow returns the request filed under it.
        DownloadManager.Request request = shadowOf(downloads).getRequest((Long) PrefsUtil.get("reference", 0L));
        Uri address = shadowOf(request).getUri();
        // Fetches the package from the request's address and hashes it. The result must equal the
        // digest the app stored under "reference_md5".
        try (InputStream in = new URL(address.toString()).openStream()) {
            byte[] apk = in.readAllBytes();
            assertEquals(PrefsUtil.get("reference_md5", ""), md5(apk));
        }
    }

    /**
     * Each digest byte becomes two lowercase hex digits, and negative bytes print as 80 to ff. The
     * 16 MD5 bytes therefore give a 32-character string.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
