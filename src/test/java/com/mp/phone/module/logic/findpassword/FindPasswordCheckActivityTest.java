/*
 * Runs the password reset flow. The check screen looks up the number and starts the code screen,
 * which sends a code, toggles password visibility and submits the new password. The sent code is
 * read back from the server's smsCodes state. An unregistered number must stop at the first screen
 * with a toast.
 */
package com.mp.phone.module.logic.findpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.login.UserLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordCheckActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @Test
    public void resetsPasswordWithTextedCode() throws Exception {
        FindPasswordCheckActivity check = Robolectric.buildActivity(FindPasswordCheckActivity.class).setup().get();
        ((EditText) check.findViewById(R.id.et_userName)).setText("13800000000");
        check.findViewById(R.id.btn_next_step).performClick();
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        Waits.until("code screen", () -> shadowOf(check).peekNextStartedActivity() != null);
        Intent open = shadowOf(check).getNextStartedActivity();

        FindPassWordActivity reset = Robolectric.buildActivity(FindPassWordActivity.class, open).setup().get();
        reset.findViewById(R.id.tv_retransmit).performClick();
        Waits.until("notice", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is whatever the server stored for this number, so the test never depends on how
        // codes are made.
        String code = stub.server().state().getAsJsonObject("smsCodes").get("13800000000").getAsString();
        ((EditText) reset.findViewById(R.id.et_identify)).setText(code);
        EditText password = (EditText) reset.findViewById(R.id.et_set_password);
        password.setText("newpass8");
        // The field starts masked, and the eye icon switches it to plain text.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        reset.findViewById(R.id.iv_edit_pwd).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        reset.findViewById(R.id.btn_submit).performClick();
        // Submission is asynchronous, and the login screen starts only once the server accepts it.
        Waits.until("reset", () -> shadowOf(reset).peekNextStartedActivity() != null);

        Intent login = shadowOf(reset).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("fromSet", false));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The first user in the server state is the account being reset, so its stored password
        // must now be the new one.
        assertEquals("newpass8", stub.server().state().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void unknownNumberGetsNoCode() throws Exception {
        FindPasswordCheckActivity check = Robolectric.buildActivity(FindPasswordCheckActivity.class).setup().get();
        ((EditText) check.findViewById(R.id.et_userName)).setText("13900000009");
        check.findViewById(R.id.btn_next_step).performClick();
        Waits.until("answer", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, no code screen may have been started for an unknown number.
        assertEquals(null, shadowOf(check).getNextStartedActivity());
    }
}
