package com.mp.phone.module.logic.statistical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.login.UserLoginActivity;
import com.mp.phone.module.logic.main.MainActivity;
import com.mp.phone.module.logic.readlevel.ReadScoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatisticalFragmentTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @Test
    public void homeShowsStudySummaryAfterLogin() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_wyt_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_wyt_psd)).setText("123456");
        login.findViewById(R.id.btn_wyt_login).performClick();
        Waits.until("login", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView books = (TextView) main.findViewById(R.id.tv_user_state_joinbook);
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
        Waits.until("score screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent score = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("e0001", score.getStringExtra("examId"));
        assertEquals(2, score.getIntExtra("level", 0));
    }

    @Test
    public void dayBackShowsThatDaysStudy() throws Exception {
        stub.signIn("13800000000");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        JsonObject minutes = new JsonObject();
        minutes.addProperty("bookStudyTime", 60);
        minutes.addProperty("readingTime", 30);
        stub.server().state().getAsJsonObject("studyRecords").getAsJsonObject("13800000000").getAsJsonObject("days")
                .add(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), minutes);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isSkip", true)).setup().get();

        main.findViewById(R.id.iv_left_arrow).performClick();
        TextView day = (TextView) main.findViewById(R.id.tv_today_study_time);
        String label = new SimpleDateFormat("MM月dd日").format(yesterday.getTime()) + " 学习时长";
        Waits.until("yesterday's study", () -> label.equals(day.getText().toString()));
        assertNotEquals("0.0", ((TextView) main.findViewById(R.id.tv_studyhour)).getText().toString());
    }
}
