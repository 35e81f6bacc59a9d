/*
 * Robolectric tests of the pen settings and rename screens, with ServerRule's stub server and
 * PenRule's simulated pen. Screens are either built directly or reached from the main screen's
 * mine tab, and taps go to dialogs taken from ShadowDialog. Results are checked on the pen's
 * fields, the stub's user record, the app preferences and toasts, polling with Waits.until because
 * pen and server answers arrive asynchronously.
 */
package com.mp.phone.module.logic.penset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mp.phone.PenRule;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PenSetActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();
    @Rule
    public final PenRule link = new PenRule();

    @Test
    public void showsPenInfoAndChangesVoice() throws Exception {
        PenSetActivity settings = Robolectric.buildActivity(PenSetActivity.class).setup().get();
        TextView penId = (TextView) settings.findViewById(R.id.tv_penId);
        // The id comes from the simulated pen; polling waits until the screen has read it.
        Waits.until("pen info", () -> "T917060000007".equals(penId.getText().toString()));
        assertEquals("85%", ((TextView) settings.findViewById(R.id.tv_battery)).getText().toString());

        settings.findViewById(R.id.rl_changeVoice).performClick();
        Dialog voices = ShadowDialog.getLatestDialog();
        ((ListView) voices.findViewById(R.id.listviewdialog)).performItemClick(null, 2, 2);
        Waits.until("voice", () -> link.pen().voice == 2);
        assertEquals("东北话", ((TextView) settings.findViewById(R.id.tv_voiceType)).getText().toString());
        assertEquals("2", PrefsUtil.get("voice_type", ""));
    }

    @Test
    public void renamesPen() throws Exception {
        SetScreenNameActivity rename = Robolectric.buildActivity(SetScreenNameActivity.class).setup().get();
        ((EditText) rename.findViewById(R.id.et_set)).setText(" 小蓝笔 ");
        rename.findViewById(R.id.btn_save).performClick();
        Waits.until("nickname", () -> "小蓝笔".equals(link.pen().nickname));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindThatCannotReachTheServerSaysSo() throws Exception {
        stub.signIn("13800000000");
        PenSetActivity settings = Robolectric.buildActivity(PenSetActivity.class).setup().get();
        // Stopping the server after the screen is up makes only the unbind request fail; the
        // screen must stay open and report the failure.
        stub.server().stop();
        settings.findViewById(R.id.rl_unbindPen).performClick();
        // btn_pos is the confirm button of the unbind dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Waits.until("failure told", () -> "解绑失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void unbindEndsTheBindingOnServerAndPen() throws Exception {
        stub.signIn("13800000000");
        // The binding is written into the stub's user record, the pen and the preferences alike,
        // so unbinding can be checked on all three.
        JsonObject user = stub.server().state().getAsJsonArray("users").get(0).getAsJsonObject();
        user.addProperty("macAddress", PenRule.MAC);
        user.addProperty("bindDevice", "T917060000007");
        // Any non-null code marks the pen as owned; the test later waits for it to become null.
        link.pen().activationCode = "given at activation";
        PrefsUtil.put("macAddress", PenRule.MAC);
        PrefsUtil.put("bindDevice", "T917060000007");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isSkip", true)).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        Waits.until("my pen tab", () -> main.findViewById(R.id.rl_more) != null);
        main.findViewById(R.id.rl_more).performClick();
        // Builds the settings screen from the intent the more row fired, so the main screen stays
        // alive and its tab can be checked after unbinding.
        PenSetActivity settings = Robolectric.buildActivity(PenSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup row = (ViewGroup) settings.findViewById(R.id.rl_unbindPen);
        assertEquals("解除绑定", ((TextView) row.getChildAt(0)).getText().toString());
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        Waits.until("unbound", settings::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", user.get("macAddress").getAsString());
        // The preference default "x" tells a value cleared to empty apart from one that was
        // removed.
        assertEquals("", PrefsUtil.get("macAddress", "x"));
        Waits.until("pen forgets its owner", () -> link.pen().activationCode == null);
        // The main screen's pen name must also be cleared once the settings screen has finished.
        assertEquals("", ((TextView) main.findViewById(R.id.tv_screenName)).getText().toString());
    }
}
