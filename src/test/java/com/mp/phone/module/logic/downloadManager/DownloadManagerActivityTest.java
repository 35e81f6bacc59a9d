/*
 * Checks the download manager grid built from the pen's catalog and download tables, which
 * penBooks seeds before every test. A catalog entry holds name, size in bytes and cover URL. A
 * download entry holds a status string and the bytes done. The tests resume a partial download and
 * then clear the list through the edit bar. They also check that covers draw and that a long press
 * selects one book for editing.
 */
package com.mp.phone.module.logic.downloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.phone.PenRule;
import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.bean.CacheBookModel;
import com.mp.sharedandroid.util.PrefsUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubpen.StandInPen;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();
    @Rule
    public final PenRule link = new PenRule();

    @Before
    public void penBooks() {
        StandInPen pen = link.pen();
        // 40L << 20 is 40 MiB, 41,943,040 bytes. b101 is finished: its status is "0" and all 40
        // MiB are done.
        pen.catalog.put("b101", new Object[]{"英语（精通）三上", 40L << 20, stub.server().url() + "/covers/g201.png"});
        // The cover for b104 is under /covers/gone/, which the test expects to fail to load. This
        // is what makes it the broken cover in the drawing test.
        pen.catalog.put("b104", new Object[]{"英语（精通）四上", 8L << 20, stub.server().url() + "/covers/gone/g203.png"});
        pen.downloads.put("b101", new Object[]{"0", 40L << 20});
        // b104 has 2 of its 8 MiB done and status "2", which counts as unfinished: a tap resumes
        // it until the status reads "0".
        pen.downloads.put("b104", new Object[]{"2", 2L << 20});
        PrefsUtil.put("allSpace", "16.0G");
        PrefsUtil.put("surplusSpace", "13.0G");
    }

    @Test
    public void resumesDownloadAndClearsList() throws Exception {
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        GridView grid = (GridView) manager.findViewById(R.id.gv_cacheBook);
        Waits.until("pen's books", () -> grid.getAdapter().getCount() == 2);
        assertEquals("英语（精通）四上", ((CacheBookModel) grid.getAdapter().getItem(1)).getName());

        // Position 1 is b104, so the tap resumes its download on the pen.
        grid.performItemClick(null, 1, 1);
        Waits.until("download done", () -> "0".equals(link.pen().downloads.get("b104")[0]));
        // Progress is a percentage, so 8 of 8 MiB done gives 100.
        Waits.until("progress shown", () -> ((CacheBookModel) grid.getAdapter().getItem(1)).getProgress() == 100);
        // A second tap on a finished book only toasts and leaves the pen's status at "0".
        grid.performItemClick(null, 1, 1);
        assertEquals("下载已完成", ShadowToast.getTextOfLatestToast());
        assertEquals("0", link.pen().downloads.get("b104")[0]);

        // Edit, select all, delete, confirm must run in this order, because each control is hidden
        // until the step before it.
        manager.findViewById(R.id.iv_right_edit).performClick();
        manager.findViewById(R.id.tv_right_all).performClick();
        manager.findViewById(R.id.tv_delete).performClick();
        manager.findViewById(R.id.tv_delete_confirm).performClick();
        Waits.until("pen emptied", () -> link.pen().downloads.isEmpty());
        assertTrue(grid.getAdapter().isEmpty());
    }

    @Test
    public void coversDrawAndOnlyABrokenOneAsksForDetails() throws Exception {
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        GridView grid = (GridView) manager.findViewById(R.id.gv_cacheBook);
        // The book with the broken cover takes its full title from the server's details. The book
        // whose cover loads keeps the catalog name.
        Waits.until("book with a broken cover named from its details", () -> grid.getChildCount() == 2
                && "英语（精通）四年级上册".equals(((TextView) grid.getChildAt(1).findViewById(R.id.tv_bookName)).getText().toString()));
        View drawn = grid.getChildAt(0);
        Waits.until("cover drawn", () -> ((ImageView) drawn.findViewById(R.id.iv_bookFace)).getDrawable() != null);
        assertEquals("英语（精通）三上", ((TextView) drawn.findViewById(R.id.tv_bookName)).getText().toString());
    }

    @Test
    public void longPressSelectsOneBookForEditing() throws Exception {
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        GridView grid = (GridView) manager.findViewById(R.id.gv_cacheBook);
        Waits.until("pen's books", () -> grid.getAdapter().getCount() == 2);
        for (int hidden : new int[]{R.id.tv_left_cancel, R.id.tv_right_all, R.id.tv_delete, R.id.ll_delete}) {
            assertEquals(View.GONE, manager.findViewById(hidden).getVisibility());
        }
        // The long-press handler must return true, check the pressed book and enter edit mode,
        // with the delete button counting one.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0));
        assertTrue(((CacheBookModel) grid.getAdapter().getItem(0)).isCheck);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.tv_right_all).getVisibility());
        assertEquals("删除（1）", ((TextView) manager.findViewById(R.id.tv_delete)).getText().toString());
    }
}
