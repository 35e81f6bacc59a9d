package com.mp.phone.module.logic.penset;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.phone.PenRule;
import com.mp.phone.R;
import com.mp.phone.Waits;
import com.mp.sharedandroid.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PenSetActivityTest {
    @Rule
    public final PenRule link = new PenRule();

    @Test
    public void showsPenInfoAndChangesVoice() throws Exception {
        PenSetActivity settings = Robolectric.buildActivity(PenSetActivity.class).setup().get();
        TextView penId = (TextView) settings.findViewById(R.id.tv_penId);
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
}
