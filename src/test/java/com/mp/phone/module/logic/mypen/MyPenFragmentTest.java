/*
 * Robolectric tests of the main screen's mine tab, run against a ServerRule stub server and, where
 * it matters, a PenRule simulated pen. openMain signs the stub in and builds MainActivity, and
 * each test then selects rb_mine and polls with Waits.until until the tab's views and data appear,
 * since both arrive asynchronously. From that tab the tests follow clicks into the orders,
 * feedback and update flows by building the next started activity from the shadow. They check pen
 * info, relinking, and the app-update dialogs or toast against state the stub server holds.
 */
package com.mp.phone.module.logic.mypen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mp.phone.PenRule;
import com.mp.phone.R;
import com.mp.phone.Screens;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.logic.help.BridgeWebActivity;
import com.mp.phone.module.logic.main.MainActivity;
import com.mp.phone.module.logic.myorder.MyOrderActivity;
import com.mp.sharedandroid.util.PrefsUtil;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyPenFragmentTest {
    @Rule
    public final ServerRule stub = new ServerRule();
    @Rule
    public final PenRule link = new PenRule();

    /**
     * Signs in before the activity is built so the main screen starts with a session; setup()
     * takes the activity through create, start and resume, so its views exist on return.
     */
    private MainActivity openMain() {
        stub.signIn("13800000000");
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isSkip", true)).setup().get();
    }

    @Test
    public void myPenTabShowsTheLinkedPen() throws Exception {
        // Sets the nickname on the simulated pen before the screen starts, so the pen info the tab
        // later reads already carries it.
        link.pen().nickname = "小明的笔";
        MainActivity main = openMain();
        // Writes the pen's MAC under the same preference key the other tests use to mark a bound
        // pen, before the tab that shows pen info is selected.
        PrefsUtil.put("macAddress", PenRule.MAC);
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        // Polls because the name is filled in asynchronously; the null check covers the time
        // before the tab's layout is inflated.
        Waits.until("pen info", () -> main.findViewById(R.id.tv_screenName) != null
                && "小明的笔".equals(((TextView) main.findViewById(R.id.tv_screenName)).getText().toString()));
        // The label is read as the first child of the name view's parent, so this depends on label
        // and value sharing one row with the label first.
        assertEquals("笔的名称", ((TextView) ((ViewGroup) main.findViewById(R.id.tv_screenName).getParent()).getChildAt(0)).getText().toString());
        assertEquals("已连接", ((TextView) main.findViewById(R.id.tv_connect)).getText().toString());
        // The expected text is built from whatever surplusSpace the app stored, so only the format
        // is asserted; with nothing stored the number part is empty on both sides.
        assertEquals("剩余 " + PrefsUtil.get("surplusSpace", "") + "/16.0G",
                ((TextView) main.findViewById(R.id.tv_capacity)).getText().toString());
    }

    @Test
    public void ordersOpenWithTwoWordedTabs() throws Exception {
        MainActivity main = openMain();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        Waits.until("my pen tab", () -> main.findViewById(R.id.rl_order) != null);
        // Runs pending main-looper tasks so the tab has settled before Screens checks that its
        // controls show and can be reached.
        ShadowLooper.idleMainLooper();
        Screens.assertControlsShowAndReach(main);
        ViewGroup row = (ViewGroup) main.findViewById(R.id.rl_order);
        assertEquals("我的订单", ((TextView) row.getChildAt(0)).getText().toString());
        row.performClick();
        // Robolectric does not launch started activities itself, so the intent the row click fired
        // is taken from the shadow and built by hand.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View tabs = orders.findViewById(R.id.indicator_haveBuy);
        // Measures the whole window at exactly 480 by 800, since no real layout pass runs; a zero
        // measured height would mean the tab strip collapsed.
        tabs.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertTrue(tabs.getMeasuredHeight() > 0);
        assertEquals("已购买", ((TextView) orders.findViewById(R.id.tv_haveBuy)).getText().toString());
        assertEquals("未付款", ((TextView) orders.findViewById(R.id.tv_noPay)).getText().toString());
        // At start only the first tab's underline is visible, which marks the first tab as the
        // selected one.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.iv_bottomLine1).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.iv_bottomLine2).getVisibility());
    }

    @Test
    public void penBroughtBackRelinksAndPlaysItsVoice() throws Exception {
        // Both preferences are set before the main screen is built, so it links to the remembered
        // pen on start, which plays the bind voice once.
        PrefsUtil.put("macAddress", PenRule.MAC);
        PrefsUtil.put("pentype", "ANDROID");
        MainActivity main = openMain();
        Waits.until("connect voice", () -> link.pen().bindVoicesPlayed == 1);

        // goAway drops the link and comeInRange makes the pen reachable again; idling the looper
        // 20 seconds advances the clock so delayed reconnect work runs, and a second bind voice
        // shows the relink completed.
        link.pen().goAway();
        Waits.until("link lost", () -> !BluetoothManager.isConnected);
        link.pen().comeInRange();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Waits.until("relinked", () -> BluetoothManager.isConnected && link.pen().bindVoicesPlayed == 2);
    }

    @Test
    public void feedbackPageGetsUserAndDevice() throws Exception {
        MainActivity main = openMain();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        Waits.until("my pen tab", () -> main.findViewById(R.id.rl_feedback) != null);
        main.findViewById(R.id.rl_feedback).performClick();
        BridgeWebActivity feedback = Robolectric.buildActivity(BridgeWebActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        BridgeWebView page = (BridgeWebView) feedback.findViewById(R.id.bwv_main);
        assertEquals("https://feedback.pen-app.example/views/feed_back.html", shadowOf(page).getLastLoadedUrl());

        // Calls the page's handler with the callback name fill; after the looper idles, the
        // bridge's answer is the last evaluated script, which must call fill with the account and
        // its bearer session token.
        page.callHandler("handleGetFeedback", "", "fill");
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("fill(") && script.contains("13800000000") && script.contains("Bearer session-13800000000"));
    }

    /** The app update offers shown so far: dialogs telling the server's newest changes. */
    private static long appUpdateOffers() {
        // Walks every dialog shown during the test, dismissed ones included, so the count never
        // drops; dialogs without the update content view are skipped.
        long offers = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) dialog.findViewById(R.id.tv_update_content);
            // Matching on a phrase from the update notes keeps other dialogs that reuse the same
            // layout id but show different text out of the count.
            offers += content != null && content.getText().toString().contains("新增口语评测") ? 1 : 0;
        }
        return offers;
    }

    @Test
    public void appUpdateCheckOffersNewerVersion() throws Exception {
        MainActivity main = openMain();
        // The main screen checks for updates by itself on start, so one offer exists before the
        // tab's button is pressed and the manual check must raise the total to two.
        Waits.until("home's own check", () -> appUpdateOffers() == 1);
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        Waits.until("my pen tab", () -> main.findViewById(R.id.rl_checkUpdate) != null);
        main.findViewById(R.id.rl_checkUpdate).performClick();
        Waits.until("update offered again", () -> appUpdateOffers() == 2);
    }

    @Test
    public void upToDateAppIsToldSo() throws Exception {
        // Removes entry 1 from the RJCD version list before startup, after which the manual check
        // is expected to end in the up-to-date toast instead of a dialog.
        stub.server().state().getAsJsonObject("appVersions").getAsJsonArray("RJCD").remove(1);
        MainActivity main = openMain();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        Waits.until("my pen tab", () -> main.findViewById(R.id.rl_checkUpdate) != null);
        main.findViewById(R.id.rl_checkUpdate).performClick();
        Waits.until("answer", () -> "已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
