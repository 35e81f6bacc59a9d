/*
 * Runs the speaker screen under Robolectric against a pen whose bonded and nearby speaker tables
 * are seeded through PenRule. It checks the two-group list, the toast for tapping the speaker
 * already connected, and the switch to a newly found speaker. A "1" in boxesBonded marks the
 * connected speaker. After the switch it moves from the old speaker to the new one, and the old
 * one reads "0".
 */
package com.mp.phone.module.logic.bluebox;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;

import com.mp.phone.PenRule;
import com.mp.phone.R;
import com.mp.phone.Waits;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlueBoxActivityTest {
    @Rule
    public final PenRule link = new PenRule();

    @Test
    public void pairsPenWithFoundSpeaker() throws Exception {
        link.pen().boxesBonded.put("客厅音箱", "1");
        link.pen().boxesAround.add("卧室音箱");
        BlueBoxActivity boxes = Robolectric.buildActivity(BlueBoxActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) boxes.findViewById(R.id.el_bluedevice);
        // Group 0 holds bonded speakers and group 1 holds found ones. The found group fills in the
        // background, so the test waits instead of asserting right after setup.
        Waits.until("boxes", () -> list.getExpandableListAdapter().getChildrenCount(1) == 1);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        View found = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        assertEquals(View.GONE, found.findViewById(R.id.connected).getVisibility());
        assertEquals(View.GONE, found.findViewById(R.id.iv_wifiConfig).getVisibility());

        // Flat position 1 is the first child under the group 0 header, which is the connected
        // speaker. The screen answers with a toast instead of reconnecting.
        list.performItemClick(null, 1, 0);
        assertEquals("当前设备已连接，无需重连。", ShadowToast.getTextOfLatestToast());

        // Flat positions run 0 header, 1 child, 2 header, 3 child, so 3 is the found speaker. Its
        // dialog's positive button starts the switch.
        list.performItemClick(null, 3, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Waits.until("switched", () -> "1".equals(link.pen().boxesBonded.get("卧室音箱")));
        // After the switch both speakers are bonded and none are left as found, so the counts
        // become 2 and 0.
        Waits.until("lists refreshed", () -> list.getExpandableListAdapter().getChildrenCount(0) == 2
                && list.getExpandableListAdapter().getChildrenCount(1) == 0);
        assertEquals("0", link.pen().boxesBonded.get("客厅音箱"));
    }
}
