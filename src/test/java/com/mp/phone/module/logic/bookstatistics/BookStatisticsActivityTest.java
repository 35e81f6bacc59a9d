/*
 * Checks the per-book statistics screen. It covers the totals and daily chart built from the
 * server's study records, the action that caches the book on the pen, and the two detail screens
 * it starts. open() signs in and passes book id, name and an empty cover through the intent. The
 * cache click reads the pen MAC from prefs when it happens, so tests set or clear it after
 * opening. Started activities are only recorded by Robolectric, so the test takes each intent from
 * the shadow and builds the next screen itself.
 */
package com.mp.phone.module.logic.bookstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lecho.lib.hellocharts.view.LineChartView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mp.phone.PenRule;
import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.booklearning.BookLearningActivity;
import com.mp.sharedandroid.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookStatisticsActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();
    @Rule
    public final PenRule link = new PenRule();

    private BookStatisticsActivity open(String bookId) {
        stub.signIn("13800000000");
        Intent book = new Intent(RuntimeEnvironment.getApplication(), BookStatisticsActivity.class)
                .putExtra("bookid", bookId).putExtra("bookname", "英语（三上）").putExtra("bookface", "");
        return Robolectric.buildActivity(BookStatisticsActivity.class, book).setup().get();
    }

    @Test
    public void showsMyStudyOfTheBookAndCachesItOnThePen() throws Exception {
        // Appends a record dated today to the first book's trace for this account, adding 25
        // learned and 5 speaking minutes.
        JsonObject today = new JsonObject();
        today.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        today.add("learningPages", new JsonArray());
        today.add("speakingPages", new JsonArray());
        today.addProperty("learnedMinutes", 25);
        today.addProperty("speakingMinutes", 5);
        stub.server().state().getAsJsonObject("studyRecords").getAsJsonObject("13800000000").getAsJsonArray("books")
                .get(0).getAsJsonObject().getAsJsonArray("trace").add(today);
        BookStatisticsActivity statistics = open("b101");
        TextView learned = (TextView) statistics.findViewById(R.id.tv_book_hour);
        // 75 and 15 exceed today's 25 and 5. These fields therefore show totals that also count
        // records already in the server state, not just the one added above.
        Waits.until("book study", () -> "75".equals(learned.getText().toString()));
        assertEquals("15", ((TextView) statistics.findViewById(R.id.tv_speech_hour)).getText().toString());
        assertEquals("35", ((TextView) statistics.findViewById(R.id.tv_reward_num)).getText().toString());
        assertEquals("1", ((TextView) statistics.findViewById(R.id.tv_ranking_rate)).getText().toString());
        LineChartView chart = (LineChartView) statistics.findViewById(R.id.lineChart);
        // The chart holds one point per day of the month from index 0, so today is at day - 1, and
        // the 1st is index 0. The wait checks size first so the lookup never indexes a line that
        // is still too short.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Waits.until("day chart", () -> chart.getLineChartData().getLines().get(0).getValues().size() >= day
                && chart.getLineChartData().getLines().get(0).getValues().get(day - 1).getY() == 25f);

        // The MAC is stored only now, after opening, because the cache click is what reads it.
        PrefsUtil.put("macAddress", PenRule.MAC);
        statistics.findViewById(R.id.ll_cache_book).performClick();
        Waits.until("pen caches the book", () -> link.pen().downloads.containsKey("b101"));
    }

    @Test
    public void unboundPenIsNotAskedToCache() throws Exception {
        BookStatisticsActivity statistics = open("b101");
        // An empty MAC means no bound pen. No event marks a request that never happens, so a fixed
        // sleep gives any stray request time to land before the negative check.
        PrefsUtil.put("macAddress", "");
        statistics.findViewById(R.id.ll_cache_book).performClick();
        Thread.sleep(500);
        assertFalse(link.pen().downloads.containsKey("b101"));
    }

    @Test
    public void studyAndSpeechDetailsOpenFromTheBook() throws Exception {
        BookStatisticsActivity statistics = open("b101");
        statistics.findViewById(R.id.rl_book_study).performClick();
        BookLearningActivity study = Robolectric.buildActivity(BookLearningActivity.class,
                shadowOf(statistics).getNextStartedActivity()).setup().get();
        ExpandableListView units = (ExpandableListView) study.findViewById(R.id.el_study_info);
        // The adapter is null until the study data arrives, hence the null check. The server state
        // gives two studied units, the first with two entries.
        Waits.until("units studied", () -> units.getExpandableListAdapter() != null && units.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(2, units.getExpandableListAdapter().getChildrenCount(0));

        // The only_v8 preference is cleared before the speech click, which must then start the
        // learning screen with flag "speech".
        PrefsUtil.put("only_v8", false);
        statistics.findViewById(R.id.rl_speech_study).performClick();
        Intent speech = shadowOf(statistics).getNextStartedActivity();
        assertEquals("speech", speech.getStringExtra("flag"));
        BookLearningActivity spoken = Robolectric.buildActivity(BookLearningActivity.class, speech).setup().get();
        ExpandableListView spokenUnits = (ExpandableListView) spoken.findViewById(R.id.el_study_info);
        // The same learning screen opened in speech mode lists a single unit.
        Waits.until("units spoken", () -> spokenUnits.getExpandableListAdapter() != null && spokenUnits.getExpandableListAdapter().getGroupCount() == 1);
    }
}
