/*
 * Robolectric tests for the weekly study screens against a stub server. The first test follows the
 * path from the list of weeks to a week's details, checking the start and end extras passed
 * between the two screens. The second test checks that the details screen closes its progress
 * dialog when the server cannot be reached.
 */
package com.mp.phone.module.logic.study;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.studyweekdetails.StudyWeekDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StudyListsActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @Test
    public void weeklyReportListOpensWeekDetails() throws Exception {
        stub.signIn("13800000000");

        StudyListsActivity list = Robolectric.buildActivity(StudyListsActivity.class).setup().get();
        ExpandableListView weeks = (ExpandableListView) list.findViewById(R.id.ex_times);
        // The adapter starts empty, so the test waits until the server's answer yields exactly one
        // group.
        Waits.until("weekly list", () -> weeks.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, weeks.getExpandableListAdapter().getChildrenCount(0));
        weeks.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header and position 1 is its only
        // child, the week row.
        weeks.performItemClick(null, 1, weeks.getItemIdAtPosition(1));

        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("2026-11-30", open.getStringExtra("start"));
        assertEquals("2026-12-06", open.getStringExtra("end"));

        // Opens the details screen with the very intent the list started, so the dates checked
        // above are the ones it requests.
        StudyWeekDetailsActivity details = Robolectric.buildActivity(StudyWeekDetailsActivity.class, open).setup().get();
        TextView total = (TextView) details.findViewById(R.id.tv_week_study_time);
        Waits.until("week report", () -> "本周学习时长1.6h".equals(total.getText().toString()));
        assertEquals("您更喜欢在 20 :00 点学习", ((TextView) details.findViewById(R.id.tv_perfer_time)).getText().toString());
    }

    @Test
    public void weekThatCannotBeFetchedEndsTheSpinner() throws Exception {
        stub.signIn("13800000000");
        // The server is stopped before the details screen opens, so its first request fails. The
        // test passes only if no dialog is left showing afterwards.
        stub.server().stop();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StudyWeekDetailsActivity.class)
                .putExtra("start", "2026-11-30").putExtra("end", "2026-12-06");
        Robolectric.buildActivity(StudyWeekDetailsActivity.class, open).setup();
        Waits.until("spinner gone", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
