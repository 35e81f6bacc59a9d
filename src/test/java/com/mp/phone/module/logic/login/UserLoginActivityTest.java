/*
 * Logs in through the real screen against ServerRule and checks what a session leaves behind: the
 * main screen started, the bearer token and user data in prefs, and an automatic login on the next
 * launch. typeAndLogin fills both fields and clicks login. Each test then waits for the screen to
 * finish or for a toast, because the answer arrives asynchronously.
 */
package com.mp.phone.module.logic.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.main.MainActivity;
import com.mp.sharedandroid.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    private UserLoginActivity typeAndLogin(String phone, String password) {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_wyt_username)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_wyt_psd)).setText(password);
        activity.findViewById(R.id.btn_wyt_login).performClick();
        return activity;
    }

    @Test
    public void loginOpensMainAndKeepsSession() throws Exception {
        UserLoginActivity activity = typeAndLogin("13800000000", "123456");
        // The screen finishes after starting main, so finishing signals success.
        Waits.until("main screen", activity::isFinishing);

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of true means this passes only when "isSkip" is present and false.
        assertFalse(main.getBooleanExtra("isSkip", true));
        // One login leaves one session on the server, so its only key is this login's token.
        String token = stub.server().state().getAsJsonObject("sessions").keySet().iterator().next();
        assertEquals("Bearer " + token, PrefsUtil.get("Authorization", ""));
        assertEquals("小明", PrefsUtil.get("trueName", ""));
        // Reads the preference stored under the key "false", which must hold true after login.
        assertTrue((Boolean) PrefsUtil.get("false", false));
    }

    @Test
    public void returningUserIsLoggedInOnOpening() throws Exception {
        Waits.until("first login", typeAndLogin("13800000000", "123456")::isFinishing);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent is what the app opens with on a restart. With a stored session the
        // screen should log in by itself.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        UserLoginActivity reopened = Robolectric.buildActivity(UserLoginActivity.class, launch).setup().get();
        Waits.until("login or message", () -> reopened.isFinishing() || ShadowToast.getTextOfLatestToast() != null);

        // No toast means no error path ran. A second server session shows the reopened screen
        // logged in afresh rather than only reusing the first token.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, stub.server().state().getAsJsonObject("sessions").size());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        UserLoginActivity activity = typeAndLogin("13800000000", "654321");
        Waits.until("message", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
