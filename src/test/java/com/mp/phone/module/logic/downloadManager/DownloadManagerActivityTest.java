package com.mp.phone.module.logic.downloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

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
        pen.catalog.put("b101", new Object[]{"英语（精通）三上", 40L << 20});
        pen.catalog.put("b104", new Object[]{"英语（精通）四上", 8L << 20});
        pen.downloads.put("b101", new Object[]{"0", 40L << 20});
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

        grid.performItemClick(null, 1, 1);
        Waits.until("download done", () -> "0".equals(link.pen().downloads.get("b104")[0]));
        Waits.until("progress shown", () -> ((CacheBookModel) grid.getAdapter().getItem(1)).getProgress() == 100);

        manager.findViewById(R.id.iv_right_edit).performClick();
        manager.findViewById(R.id.tv_right_all).performClick();
        manager.findViewById(R.id.tv_delete).performClick();
        manager.findViewById(R.id.tv_delete_confirm).performClick();
        Waits.until("pen emptied", () -> link.pen().downloads.isEmpty());
        assertTrue(grid.getAdapter().isEmpty());
    }
}
