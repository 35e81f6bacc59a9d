package com.mp.phone.module.logic.mypen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class MyPenFragmentTest {
    @Rule
    public final ServerRule stub = new ServerRule();
    @Rule
    public final PenRule link = new PenRule();

    @Test
    public void myPenTabShowsTheLinkedPen() throws Exception {
        stub.signIn("13800000000");
        link.pen().nickname = "小明的笔";
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isSkip", true)).setup().get();
        PrefsUtil.put("macAddress", PenRule.MAC);
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        Waits.until("pen info", () -> main.findViewById(R.id.tv_screenName) != null
                && "小明的笔".equals(((TextView) main.findViewById(R.id.tv_screenName)).getText().toString()));
        assertEquals("已连接", ((TextView) main.findViewById(R.id.tv_connect)).getText().toString());
        assertEquals("剩余 " + PrefsUtil.get("surplusSpace", "") + "/16.0G",
                ((TextView) main.findViewById(R.id.tv_capacity)).getText().toString());
    }
}
