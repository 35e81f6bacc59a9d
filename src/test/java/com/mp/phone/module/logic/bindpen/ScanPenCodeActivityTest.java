/*
 * Opens ScanPenCodeActivity with a pen type and shows StandInCamera a code. The decoded text must
 * become the serialNumber of the BindPenStateActivity it starts, with penType passed through
 * unchanged.
 */
package com.mp.phone.module.logic.bindpen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mp.phone.application.AppLibApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubpen.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ScanPenCodeActivityTest {

    @Test
    public void scannedSerialOpensBindState() throws Exception {
        Intent intent = new Intent(AppLibApplication.getAppContext(), ScanPenCodeActivity.class).putExtra("penType", "ANDROID");
        ScanPenCodeActivity activity = Robolectric.buildActivity(ScanPenCodeActivity.class, intent).setup().get();
        // This idle runs the screen's posted start-up work before a code is shown; the idle after
        // showCode delivers the result and the start of the next screen.
        ShadowLooper.idleMainLooper();

        StandInCamera.showCode("T917060000007");
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPenStateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T917060000007", next.getStringExtra("serialNumber"));
        assertEquals("ANDROID", next.getStringExtra("penType"));
    }
}
