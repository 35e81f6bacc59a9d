/*
 * Robolectric tests of the reading-level feature: the entry screen, formal and practice tests in
 * ReadTestActivity, the score report and the growth record. All of them run against ServerRule's
 * stub, whose levelService and readingExams state supply questions and keep results. answer and
 * match each drive one pager page, by tapping options or by drawing lines with touch events, then
 * tap next; openFormalTest must run first, and each later page is awaited by pager index before it
 * is answered. Tests then build the report from the intent the finished test fired and check
 * levels, recommended books and what the stub recorded.
 */
package com.mp.phone.module.logic.readlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mp.phone.R;
import com.mp.phone.Screens;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.base.ui.view.SuperViewPager;
import com.mp.phone.module.logic.readlevel.matchinglayout.MatchingLayout;
import com.mp.sharedandroid.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadLevelActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    /** Taps, on the laid-out page, the options of its questions in order, then next. */
    private static void answer(Fragment page, String... keys) throws InterruptedException {
        // The lookup needs the page's view, so it only works on a fragment whose view has been
        // created.
        ListView questions = (ListView) page.getView().findViewById(R.id.lv_sub_question);
        // keys holds one answer per question row, and waiting for that many children makes sure
        // every row exists before getChildAt is used.
        Waits.until("questions laid out", () -> questions.getChildCount() == keys.length);
        Screens.assertControlsShowAndReach(page.getActivity());
        for (int i = 0; i < keys.length; i++) {
            View row = questions.getChildAt(i);
            // Any key other than A or B taps option C.
            row.findViewById("A".equals(keys[i]) ? R.id.rl_A : "B".equals(keys[i]) ? R.id.rl_B : R.id.rl_C).performClick();
        }
        // Sleeps 2.1 seconds of real time, not looper time, before tapping next.
        Thread.sleep(2100);
        page.getView().findViewById(R.id.tv_next).performClick();
    }

    /** Draws a line on the laid-out matching page from each left item to the right item given, then taps next. */
    private static void match(Fragment page, int... rights) throws InterruptedException {
        // Touch coordinates below are in MatchingLayout's own space; the columns' left and top
        // offsets are added on the assumption that they sit directly inside it.
        MatchingLayout lines = (MatchingLayout) page.getView().findViewById(R.id.matching_view);
        LinearLayout left = (LinearLayout) page.getView().findViewById(R.id.ll_left);
        LinearLayout right = (LinearLayout) page.getView().findViewById(R.id.ll_right);
        // Requires the last right item to have a height, no pending layout, and the matching view
        // tall enough to hold the right column, so the centres computed below are final.
        Waits.until("matching laid out", () -> right.getChildCount() == rights.length && right.getChildAt(rights.length - 1).getHeight() > 0
                && !lines.isLayoutRequested() && lines.getHeight() >= right.getBottom());
        for (LinearLayout side : new LinearLayout[]{left, right}) {
            for (int i = 0; i < side.getChildCount(); i++) {
                View item = side.getChildAt(i);
                // Image items are awaited until their drawable is set, so lines are drawn only
                // once each picture is present.
                Waits.until("picture " + i, () -> !(item instanceof ImageView) || ((ImageView) item).getDrawable() != null);
            }
        }
        for (int i = 0; i < rights.length; i++) {
            View from = left.getChildAt(i);
            View to = right.getChildAt(rights[i]);
            // Each line is a DOWN two pixels inside the left column at the middle of left item i,
            // then an UP at the middle of right item rights[i]; for example match(page, 1, 0)
            // links left 0 to right 1 and left 1 to right 0.
            lines.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    left.getLeft() + 2, left.getTop() + from.getTop() + from.getHeight() / 2f, 0));
            lines.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                    right.getLeft() + 2, right.getTop() + to.getTop() + to.getHeight() / 2f, 0));
        }
        Thread.sleep(2100);
        page.getView().findViewById(R.id.tv_next).performClick();
    }

    /** Starts a formal test from the level screen and answers its first page. */
    private ReadTestActivity startFormalTest(String... firstAnswers) throws InterruptedException {
        // openFormalTest has already waited for the first page and idled the looper, so the page
        // can be answered at once.
        ReadTestActivity test = openFormalTest();
        answer(test.getSupportFragmentManager().getFragments().get(0), firstAnswers);
        return test;
    }

    private ReadTestActivity openFormalTest() throws InterruptedException {
        stub.signIn("13800000000");
        ReadLevelActivity entry = Robolectric.buildActivity(ReadLevelActivity.class).setup().get();
        entry.findViewById(R.id.tv_start_test).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Confirming the dialog uses up one of the day's tests, so the counter reads 1 afterward.
        assertEquals(1, (int) PrefsUtil.get("test_times", 0));

        ReadTestActivity test = Robolectric.buildActivity(ReadTestActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        SuperViewPager pager = (SuperViewPager) test.findViewById(R.id.vp_subject);
        // The pager starts with a single page; later pages are reached by index after each answer
        // is sent.
        Waits.until("first page", () -> pager.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        return test;
    }

    @Test
    public void answerThatCannotBeSentLeavesTheTestUsable() throws Exception {
        ReadTestActivity test = openFormalTest();
        // The server stops only after the first page has loaded, so only the answer submission
        // fails.
        stub.server().stop();
        answer(test.getSupportFragmentManager().getFragments().get(0), "B", "C");
        Waits.until("failure told", () -> ShadowToast.getTextOfLatestToast() != null);
        // Every dialog shown, the progress spinner included, must be closed after the failure.
        Waits.until("spinner gone", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(test.isFinishing());
    }

    @Test
    public void formalTestGivesLevelRecommendsBooksAndKeepsRecord() throws Exception {
        ReadTestActivity test = startFormalTest("B", "C");
        SuperViewPager pager = (SuperViewPager) test.findViewById(R.id.vp_subject);
        Waits.until("second page", () -> pager.getCurrentItem() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        answer(test.getSupportFragmentManager().getFragments().get(1), "B");
        Waits.until("third page", () -> pager.getCurrentItem() == 2);
        // The matching page is found by its type among the fragments the manager holds, not by its
        // position.
        for (Fragment page : test.getSupportFragmentManager().getFragments()) {
            if (page instanceof MatchingLineQuestionFragment) {
                // Lines left 0 to right 1 and left 1 to right 0 are read back below from the stub
                // as answer B for m1 and A for m2.
                match(page, 1, 0);
            }
        }
        Waits.until("test finished", test::isFinishing);

        Intent score = shadowOf(test).getNextStartedActivity();
        ReadScoreActivity report = Robolectric.buildActivity(ReadScoreActivity.class, score).setup().get();
        TextView level = (TextView) report.findViewById(R.id.tv_my_level);
        Waits.until("report", () -> "我的等级 LV2".equals(level.getText().toString()));
        GridView books = (GridView) report.findViewById(R.id.grid_will_interest);
        Waits.until("recommended books", () -> books.getAdapter().getCount() == 2);
        // This is the account's record list in readingExams; a size of 2 means the stub starts
        // with one earlier record and this test adds one.
        JsonArray kept = stub.server().state().getAsJsonObject("readingExams").getAsJsonArray("13800000000");
        Waits.until("record kept", () -> kept.size() == 2);
        assertEquals(2, kept.get(1).getAsJsonObject().get("level").getAsInt());
        // The examId passed to the report keys the stub's exam entry, whose answers show what the
        // matching page sent.
        JsonObject given = stub.server().state().getAsJsonObject("levelService").getAsJsonObject("exams")
                .getAsJsonObject(score.getStringExtra("examId")).getAsJsonObject("answers");
        assertEquals("B", given.get("m1").getAsString());
        assertEquals("A", given.get("m2").getAsString());
        assertEquals(score.getStringExtra("examId"), kept.get(1).getAsJsonObject().get("examId").getAsString());

        assertEquals("成长记录", ((TextView) report.findViewById(R.id.tv_grow)).getText().toString());
        report.findViewById(R.id.tv_grow).performClick();
        ReadGrowActivity grow = Robolectric.buildActivity(ReadGrowActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
        TextView best = (TextView) grow.findViewById(R.id.tv_best);
        Waits.until("history", () -> best.getText().toString().startsWith("共参加"));
        // A total of two counts the seeded record plus the one this test added.
        assertEquals("共参加2次测试，最佳成绩LV2", best.getText().toString());
    }

    @Test
    public void allRightTestReachesTheTopLevelWithItsDescriptionAndBooks() throws Exception {
        // Adds a level-4 matching group to the question bank, so this run has four pages to
        // answer.
        JsonObject words = JsonParser.parseString("{\"level\": 4, \"type\": \"matchingLineQuestion\","
                + " \"template\": \"1c6Up(Txt6Group)_1c6Down(Pic6Group)\", \"direction\": \"看图，连线到对应的句子。\","
                + " \"subQuestions\": [{\"id\": \"m3\", \"picPath\": \"/pictures/apple.png\", \"answer\": \"A\"},"
                + " {\"id\": \"m4\", \"picPath\": \"/pictures/leaf.png\", \"answer\": \"B\"}],"
                + " \"option\": [{\"key\": \"A\", \"content\": \"An apple.\"}, {\"key\": \"B\", \"content\": \"A leaf.\"}]}").getAsJsonObject();
        stub.server().state().getAsJsonObject("levelService").getAsJsonArray("bank").add(words);
        ReadTestActivity test = startFormalTest("B", "C");
        SuperViewPager pager = (SuperViewPager) test.findViewById(R.id.vp_subject);
        // Pages 1 to 3 are answered in turn; shown copies page because the lambda needs an
        // effectively final value.
        for (int page = 1; page < 4; page++) {
            int shown = page;
            Waits.until("page " + (page + 1), () -> pager.getCurrentItem() == shown);
            shadowOf(Looper.getMainLooper()).idle();
            // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and
            // position, so this finds the page at that position.
            Fragment questions = test.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_subject + ":" + page);
            if (questions instanceof MatchingLineQuestionFragment) {
                // match(questions, 0, 1) pairs each left item with the right item of the same
                // index; other pages get a single answer, A.
                match(questions, 0, 1);
            } else {
                answer(questions, "A");
            }
        }
        Waits.until("test finished", test::isFinishing);

        ReadScoreActivity report = Robolectric.buildActivity(ReadScoreActivity.class, shadowOf(test).getNextStartedActivity()).setup().get();
        TextView level = (TextView) report.findViewById(R.id.tv_my_level);
        Waits.until("report", () -> "我的等级 LV4".equals(level.getText().toString()));
        assertEquals("能读懂句子并与图片对应。", ((TextView) report.findViewById(R.id.tv_desc)).getText().toString());
        GridView books = (GridView) report.findViewById(R.id.grid_will_interest);
        Waits.until("recommended books", () -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
    }

    @Test
    public void noThirdFormalTestInADay() {
        ReadLevelActivity entry = Robolectric.buildActivity(ReadLevelActivity.class).setup().get();
        // Setting the counter to 2 after the screen is built but before the tap makes the start
        // button refuse and start nothing.
        PrefsUtil.put("test_times", 2);
        entry.findViewById(R.id.tv_start_test).performClick();
        assertEquals("今天的测试机会已用完，请明天再来吧！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void practiceLoadsAndUnregisteredAppIsRefused() throws Exception {
        // With isFormal false the practice screen is built directly, with no entry screen and no
        // sign-in.
        ReadTestActivity practice = Robolectric.buildActivity(ReadTestActivity.class,
                new Intent().putExtra("isFormal", false)).setup().get();
        SuperViewPager pager = (SuperViewPager) practice.findViewById(R.id.vp_subject);
        Waits.until("practice page", () -> pager.getAdapter().getCount() == 1);
        // Emptying appKeys after the first practice has loaded makes the stub reject the next one,
        // which must then show the refusal toast.
        stub.server().state().getAsJsonObject("levelService").add("appKeys", new JsonArray());
        Robolectric.buildActivity(ReadTestActivity.class, new Intent().putExtra("isFormal", false)).setup();
        Waits.until("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("appKey无效", ShadowToast.getTextOfLatestToast());
    }
}
