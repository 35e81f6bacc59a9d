/*
 * Robolectric tests of the change-password screen against ServerRule's stub, whose first user
 * record holds the stored password. change signs in, fills the old, new and confirm fields, then
 * presses save. The tests poll for the toast or for the screen finishing, then read the password
 * back from the stub's state to see whether it changed.
 */
package com.mp.phone.module.logic.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlterPWDActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    private AlterPWDActivity change(String old, String fresh) {
        stub.signIn("13800000000");
        AlterPWDActivity screen = Robolectric.buildActivity(AlterPWDActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_oldPWD)).setText(old);
        ((EditText) screen.findViewById(R.id.et_newPWD)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_confirm)).setText(fresh);
        screen.findViewById(R.id.btn_save).performClick();
        return screen;
    }

    private String password() {
        // Reads only users[0], so this assumes the signed-in account is the stub's first user.
        return stub.server().state().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString();
    }

    @Test
    public void passwordsStartHiddenAndEachEyeShowsItsOwn() {
        AlterPWDActivity screen = Robolectric.buildActivity(AlterPWDActivity.class).setup().get();
        // Each pair is an edit field followed by its eye toggle.
        int[][] fields = {{R.id.et_oldPWD, R.id.iv_edit_old_pwd}, {R.id.et_newPWD, R.id.iv_edit_new_pwd}, {R.id.et_confirm, R.id.iv_edit_confirm_pwd}};
        for (int[] field : fields) {
            screen.findViewById(field[1]).performClick();
            for (int[] other : fields) {
                // After one toggle is tapped, only its own field may lose the password
                // transformation and the other two must stay masked; other == field compares array
                // references, so it is true only for the same pair.
                assertEquals(other == field, !(((EditText) screen.findViewById(other[0])).getTransformationMethod() instanceof PasswordTransformationMethod));
            }
            // A second tap must mask the field again, which restores the all-hidden state before
            // the next pair is tried.
            screen.findViewById(field[1]).performClick();
            assertTrue(((EditText) screen.findViewById(field[0])).getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }

    @Test
    public void rightOldPasswordSetsTheNewOne() throws Exception {
        AlterPWDActivity screen = change("123456", "abcdef");
        Waits.until("changed", screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abcdef", password());
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        AlterPWDActivity screen = change("654321", "abcdef");
        Waits.until("refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // After the refusal the stored password is still the value that the successful test
        // supplies as the old one.
        assertEquals("123456", password());
    }
}
