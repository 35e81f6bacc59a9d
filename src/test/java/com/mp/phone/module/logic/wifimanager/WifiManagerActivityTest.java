/*
 * Robolectric tests for the pen's Wi-Fi screens against a simulated pen link whose fields the
 * tests set beforehand and read afterwards. The openFromPenSettings() helper reaches the network
 * list from pen settings and waits for the two networks the link reports. The enterPassword()
 * helper fills the latest dialog and then lets delayed tasks run. Further tests cover a list
 * passed in at launch, the icons on a saved row, the separate set-up screen, a wrong password, and
 * joining a network typed in by name.
 */
package com.mp.phone.module.logic.wifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mp.phone.PenRule;
import com.mp.phone.R;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.penset.PenSetActivity;
import com.mp.phone.module.logic.update.UpdatePenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiManagerActivityTest {
    @Rule
    public final PenRule link = new PenRule();

    private WifiManagerActivity openFromPenSettings() throws Exception {
        PenSetActivity settings = Robolectric.buildActivity(PenSetActivity.class).setup().get();
        settings.findViewById(R.id.rl_setWIFI).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        WifiManagerActivity wifi = Robolectric.buildActivity(WifiManagerActivity.class, open).setup().get();
        ListView list = (ListView) wifi.findViewById(R.id.wifiList);
        // Returns only once the adapter shows both networks, so callers may click row 0 straight
        // away.
        Waits.until("networks", () -> list.getAdapter().getCount() == 2);
        return wifi;
    }

    private void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(R.id.btn_pos).performClick();
        // Advances the main looper by 15 seconds so that tasks the join posts with a delay run
        // before the caller checks the result.
        ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void joinsSecureNetworkWithPassword() throws Exception {
        WifiManagerActivity wifi = openFromPenSettings();
        ListView list = (ListView) wifi.findViewById(R.id.wifiList);
        list.performItemClick(null, 0, 0);

        enterPassword("12345678");
        Waits.until("joined", wifi::isFinishing);
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        // A successful join leaves the network both connected and saved on the pen.
        assertEquals("home", link.pen().wifiName);
        assertTrue(link.pen().savedNetworks.containsKey("home"));
    }

    @Test
    public void upgradeOfferedAfterAJoinOpensThePenUpdate() throws Exception {
        // Makes the pen report a newer system version, so after the join the screen offers an
        // upgrade.
        link.pen().latestSystemVersion = "1.1";
        WifiManagerActivity wifi = openFromPenSettings();
        ListView list = (ListView) wifi.findViewById(R.id.wifiList);
        list.performItemClick(null, 0, 0);
        enterPassword("12345678");
        Waits.until("upgrade offered", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null
                && "立即升级".equals(((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Intent update = shadowOf(wifi).getNextStartedActivity();
        assertEquals(UpdatePenActivity.class.getName(), update.getComponent().getClassName());
        // Accepting the upgrade opens the pen update screen with type "system", unlike the "app"
        // type the update test uses.
        assertEquals("system", update.getStringExtra("type"));
    }

    @Test
    public void listHandedOnOpeningShowsAtOnce() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WifiManagerActivity.class).putExtra("wifiInfo",
                "{\"data\":[{\"name\":\"home\",\"level\":\"-45\",\"type\":\"3\",\"save\":\"0\",\"connected\":\"0\"}]}");
        WifiManagerActivity wifi = Robolectric.buildActivity(WifiManagerActivity.class, open).setup().get();
        assertEquals(1, ((ListView) wifi.findViewById(R.id.wifiList)).getAdapter().getCount());
    }

    @Test
    public void savedNetworkRowShowsItsMarks() throws Exception {
        // Saves "home" and marks it as the connected network, so its row should show both the
        // connected mark and the config icon.
        link.pen().savedNetworks.put("home", "12345678");
        link.pen().wifiName = "home";
        WifiManagerActivity wifi = openFromPenSettings();
        ListView list = (ListView) wifi.findViewById(R.id.wifiList);
        View row = list.getAdapter().getView(0, null, list);
        // Measures the row at an exact 480 pixels wide with unbounded height. Without measuring,
        // the icons' widths would stay 0 even when visible.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        for (int mark : new int[]{R.id.connected, R.id.iv_wifiConfig}) {
            ImageView icon = (ImageView) row.findViewById(mark);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertTrue(icon.getMeasuredWidth() > 0 && icon.getDrawable() != null);
        }
    }

    @Test
    public void setUpListsNetworksAtOnceAndAsksForAPassword() throws Exception {
        long opened = SystemClock.uptimeMillis();
        WifiSetActivity setUp = Robolectric.buildActivity(WifiSetActivity.class).setup().get();
        Waits.until("networks", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Both the list loading and its dialog closing must happen within 10 seconds of uptime
        // after the screen opens.
        assertTrue(SystemClock.uptimeMillis() - opened < 10000);
        setUp.findViewById(R.id.rl_wifi_name).performClick();
        Waits.until("network list", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow networks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) networks.getContentView().findViewById(R.id.lv_pop_list);
        View row = list.getAdapter().getView(0, null, list);
        // In the set-up screen's popup, row 0 shows neither the connected mark nor the config
        // icon.
        assertEquals(View.GONE, row.findViewById(R.id.connected).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_wifiConfig).getVisibility());
        list.performItemClick(null, 0, 0);

        setUp.findViewById(R.id.tv_submit).performClick();
        // Submitting with an empty password only shows a toast. The join happens on the second
        // submit, after a password is typed.
        assertEquals("请输入该网络的密码", ShadowToast.getTextOfLatestToast());
        ((EditText) setUp.findViewById(R.id.et_wifi_pwd)).setText("12345678");
        setUp.findViewById(R.id.tv_submit).performClick();
        Waits.until("joined", () -> "home".equals(link.pen().wifiName));
    }

    @Test
    public void wrongPasswordAsksAgain() throws Exception {
        WifiManagerActivity wifi = openFromPenSettings();
        ((ListView) wifi.findViewById(R.id.wifiList)).performItemClick(null, 0, 0);
        Dialog first = ShadowDialog.getLatestDialog();

        enterPassword("00000000");
        Waits.until("answer", () -> "设置失败！".equals(ShadowToast.getTextOfLatestToast()));
        // A failed join opens a fresh password dialog, and the pen remains without a network name.
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", link.pen().wifiName);
    }

    @Test
    public void joinsNetworkAddedByName() throws Exception {
        WifiManagerActivity wifi = openFromPenSettings();
        // Adds "office" to the networks around the pen. Its third value equals the password typed
        // below.
        link.pen().networksAround.put("office", new String[]{"-80", "3", "officepass"});
        wifi.findViewById(R.id.ll_addnetwork).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_username)).setText("office");
        ((EditText) dialog.findViewById(R.id.et_password)).setText("officepass");
        // In this dialog the join is started by btn_neg.
        dialog.findViewById(R.id.btn_neg).performClick();
        Waits.until("joined", () -> "office".equals(link.pen().wifiName));
    }
}
