/*
 * Robolectric tests for sign-up against a stub server: entering a phone number, receiving a texted
 * code, and setting a password. The enterPhone() helper opens the first screen and submits a
 * number. The tests then follow one of three outcomes: registration succeeds and leads back to
 * login, the number is already taken, or a wrong code leaves the users array unchanged.
 */
package com.mp.phone.module.logic.userregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.login.UserLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    /**
     * Returns as soon as the button is clicked. The caller waits for whichever outcome it expects.
     */
    private UserRegisterActivity enterPhone(String phone) {
        UserRegisterActivity activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_next).performClick();
        return activity;
    }

    @Test
    public void registersNewNumberWithTextedCode() throws Exception {
        UserRegisterActivity first = enterPhone("13900000001");
        Waits.until("code screen", first::isFinishing);
        // The next screen receives the number through the phone extra.
        Intent open = shadowOf(first).getNextStartedActivity();
        assertEquals("13900000001", open.getStringExtra("phone"));

        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, open).setup().get();
        // The stub records each texted code under its phone number, and the test reads it back to
        // fill in the real code.
        Waits.until("text message", () -> stub.server().state().getAsJsonObject("smsCodes").has("13900000001"));
        String code = stub.server().state().getAsJsonObject("smsCodes").get("13900000001").getAsString();
        ((EditText) verify.findViewById(R.id.et_identify)).setText(code);
        ((EditText) verify.findViewById(R.id.et_set_password)).setText("secret1");
        verify.findViewById(R.id.btn_submit).performClick();
        Waits.until("registered", verify::isFinishing);

        // Registration ends by returning to login with fromRegister set to true.
        Intent login = shadowOf(verify).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("fromRegister", false));
        // The new account is appended at index 1, after the user the stub starts with.
        assertEquals("secret1", stub.server().state().getAsJsonArray("users").get(1).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void takenNumberOffersLogin() throws Exception {
        // This is the number the stub already holds, so the server refuses it as taken.
        enterPhone("13800000000");
        Waits.until("dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该账号已注册", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // Only the taken-number dialog may still be showing. Any earlier progress dialog must have
        // been closed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown == dialog || !shown.isShowing());
        }
    }

    @Test
    public void wrongCodeDoesNotRegister() throws Exception {
        // The verify screen is opened directly with a phone extra, skipping the first screen. It
        // still sends a code, which the test waits for.
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class,
                new Intent().putExtra("phone", "13900000002")).setup().get();
        Waits.until("text message", () -> stub.server().state().getAsJsonObject("smsCodes").has("13900000002"));
        ((EditText) verify.findViewById(R.id.et_identify)).setText("000000x");
        ((EditText) verify.findViewById(R.id.et_set_password)).setText("secret1");
        verify.findViewById(R.id.btn_submit).performClick();
        Waits.until("answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code adds nobody, so the stub still holds only its starting user.
        assertEquals(1, stub.server().state().getAsJsonArray("users").size());
    }
}
