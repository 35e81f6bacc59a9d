/*
 * Checks that an "app" pen update, run against the simulated pen link, raises the app version to
 * 1.1. The system version stays at 1.0, and the screen finishes after a restart toast.
 */
package com.mp.phone.module.logic.update;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mp.phone.PenRule;
import com.mp.phone.Waits;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePenActivityTest {
    @Rule
    public final PenRule link = new PenRule();

    @Test
    public void updatesPenAppToLatest() throws Exception {
        // The type extra selects the app update. The unchanged systemVersion assertion below shows
        // that no other part was updated.
        UpdatePenActivity update = Robolectric.buildActivity(UpdatePenActivity.class,
                new Intent().putExtra("type", "app")).setup().get();
        Waits.until("update finished", update::isFinishing);
        assertEquals("1.1", link.pen().appVersion);
        assertEquals("1.0", link.pen().systemVersion);
        assertEquals("正在重启，请稍后...", ShadowToast.getTextOfLatestToast());
    }
}
