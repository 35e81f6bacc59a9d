/*
 * Checks that the main screen copes with update broadcasts carrying empty or missing update info.
 * It also checks that a connect-error broadcast followed by closing the screen leaves no reconnect
 * message in connectHandler and no StatisticalFragment receiver registered.
 */
package com.mp.phone.module.logic.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mp.phone.ServerRule;
import com.mp.phone.module.logic.statistical.StatisticalFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @Test
    public void updateInfoWithoutDataAndReconnectsAfterCloseAreHarmless() {
        stub.signIn("13800000000");
        // no app update is offered: its answer could come after the screen below is closed
        stub.server().state().getAsJsonObject("appVersions").remove("RJCD");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isSkip", true)).setup();
        MainActivity main = controller.get();
        // One broadcast carries an empty JSON object and the next carries no extra at all. Idling
        // the main looper delivers both, so any crash surfaces here.
        main.sendBroadcast(new Intent("com.jalnorio.get_update_info_action").putExtra("updateInfo", "{}"));
        main.sendBroadcast(new Intent("com.jalnorio.get_update_info_action"));
        shadowOf(Looper.getMainLooper()).idle();

        main.sendBroadcast(new Intent("com.jalnorio.app_connect_error_action"));
        shadowOf(Looper.getMainLooper()).idle();
        // Teardown must cancel the what-1 message and unregister every receiver whose class name
        // starts with StatisticalFragment's, which also covers nested classes.
        controller.pause().stop().destroy();
        assertFalse(main.connectHandler.hasMessages(1));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.broadcastReceiver.getClass().getName().startsWith(StatisticalFragment.class.getName())));
    }
}
