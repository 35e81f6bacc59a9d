/*
 * Drives the pen binding flows against ServerRule's StubServer and a StandInPen. These cover
 * picking a found pen in BindPenActivity, activation through PepActivationActivity, relinking from
 * PenSetActivity, and binding a scanned serial in BindPenStateActivity. Robolectric only records
 * started activities, so child screens are built by hand and their results are fed back with
 * receiveResult. The server's JSON state is edited to add users or pens and read back to check
 * what a bind stored. After each test the manager is disconnected and the pens reset, because
 * BluetoothManager keeps its connection flags in statics.
 */
package com.mp.phone.module.logic.bindpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.bluetooth.BluetoothController;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.logic.activation.PepActivationActivity;
import com.mp.phone.module.logic.login.UserLoginActivity;
import com.mp.phone.module.logic.penset.PenSetActivity;
import com.mp.phone.module.logic.wifimanager.WifiSetActivity;
import com.mp.sharedandroid.util.PrefsUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubpen.StandInPen;

@RunWith(RobolectricTestRunner.class)
public class BindPenActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @After
    public void penOff() {
        BluetoothManager.getInstance().onDeviceDisconnected();
        StandInPen.reset();
    }

    /**
     * The pen brought in range by pickFoundPen or the relink test, kept so a test can read its
     * activationCode and bindVoicesPlayed; scanned() does not set it.
     */
    private StandInPen pen;

    /** A signed-in user finds the pen nearby and picks it: the app links it and asks for activation. */
    private BindPenActivity pickFoundPen() throws Exception {
        return pickFoundPen("51:FA:A6:75:C3:8A", "T917060000007");
    }

    /**
     * Signs in user 13800000000, enables the adapter, grants both location permissions and brings
     * the pen in range, all before the screen is built. Clicking the bind row then opens a
     * NumberPicker dialog of found pens. Confirming it must leave the pen connected and start
     * activation for a result, which the caller takes from the shadow.
     */
    private BindPenActivity pickFoundPen(String mac, String serial) throws Exception {
        stub.signIn("13800000000");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothController.initController(AppLibApplication.getAppContext());
        pen = new StandInPen(mac, serial).comeInRange();

        BindPenActivity bind = Robolectric.buildActivity(BindPenActivity.class).setup().get();
        bind.onClickBindPen(bind.findViewById(R.id.rl_bindpen));
        Waits.until("pen picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists pens by serial, e.g. T917060000007, not by MAC or device name.
        assertEquals(serial, ((NumberPicker) shadowOf(picker).getView()).getDisplayedValues()[0]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // peek leaves the started intent queued, so the calling test can still take it with
        // getNextStartedActivityForResult.
        Waits.until("asks for activation", () -> shadowOf(bind).peekNextStartedActivityForResult() != null);
        assertTrue(BluetoothManager.isConnected);
        return bind;
    }

    @Test
    public void foundPenNeedsActivationThatIsRefused() throws Exception {
        BindPenActivity bind = pickFoundPen();
        Intent ask = shadowOf(bind).getNextStartedActivityForResult().intent;
        PepActivationActivity activation = Robolectric.buildActivity(PepActivationActivity.class, ask).setup().get();
        ((EditText) activation.findViewById(R.id.et_input)).setText("123456789");
        // A wrong code leaves the activation screen open, with the server's refusal shown as a
        // toast.
        activation.findViewById(R.id.tv_activation).performClick();
        Waits.until("refusal", () -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activation.isFinishing());

        activation.findViewById(R.id.tv_skip).performClick();
        // The result set by skipping is handed back to bind as if the activation screen had
        // closed. Bind then finishes with result code 100 and the link to the pen is dropped.
        shadowOf(bind).receiveResult(ask, shadowOf(activation).getResultCode(), shadowOf(activation).getResultIntent());
        assertTrue(bind.isFinishing());
        assertEquals(100, shadowOf(bind).getResultCode());
        assertFalse(BluetoothManager.isConnected);
    }

    @Test
    public void anyPenTheServerKnowsIsOfferedAndAFailedBindCanBeRetried() throws Exception {
        // A second pen record on the server, named in the discovered MPEN-plus-MAC form, shows
        // that any pen the server knows is offered, not only the default serial.
        JsonObject other = new JsonObject();
        other.addProperty("serialNumber", "T917060000008");
        other.addProperty("name", "MPEN12:34:56:78:9A:BC");
        other.addProperty("penType", "ANDROID");
        other.addProperty("macAndroid", "12:34:56:78:9A:BC");
        stub.server().state().getAsJsonArray("pens").add(other);
        BindPenActivity bind = pickFoundPen("12:34:56:78:9A:BC", "T917060000008");
        Intent ask = shadowOf(bind).getNextStartedActivityForResult().intent;
        // With the server stopped, the bind request after activation fails. The activity must stay
        // open with no dialog left showing.
        stub.server().stop();
        shadowOf(bind).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("rjsActivationCode", "code given at activation"));
        Waits.until("bind fails", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(bind.isFinishing());
        // The activation code still reaches the pen although the server bind failed. Clearing it
        // afterwards lets the next wait see a fresh send.
        Waits.until("code sent", () -> pen.activationCode != null);
        pen.activationCode = null;
        // Broadcasting this pen-info action makes the activity try again, so the same code reaches
        // the pen a second time.
        bind.sendBroadcast(new Intent("com.jalnorio.get_pen_info_action"));
        Waits.until("tries again", () -> "code given at activation".equals(pen.activationCode));
    }

    @Test
    public void codeFromActivationBindsThePenForTheNextLogin() throws Exception {
        BindPenActivity bind = pickFoundPen();
        Intent ask = shadowOf(bind).getNextStartedActivityForResult().intent;
        // The intent started for a result names PepActivationActivity as its target.
        assertEquals(PepActivationActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        shadowOf(bind).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("rjsActivationCode", "code given at activation"));

        // A valid code binds the pen. The screen shows the success toast and starts
        // WifiSetActivity, and the code is then sent to the pen.
        Waits.until("bound", () -> shadowOf(bind).peekNextStartedActivity() != null);
        assertEquals(WifiSetActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        Waits.until("code reaches the pen", () -> "code given at activation".equals(pen.activationCode));

        // macAddress is cleared so that the login below can only restore it from the server. After
        // login the prefs hold the pen's MAC again, and bindDevice holds its serial.
        PrefsUtil.put("macAddress", "");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_wyt_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_wyt_psd)).setText("123456");
        login.findViewById(R.id.btn_wyt_login).performClick();
        Waits.until("login", login::isFinishing);
        assertEquals("51:FA:A6:75:C3:8A", PrefsUtil.get("macAddress", ""));
        assertEquals("T917060000007", PrefsUtil.get("bindDevice", ""));
    }

    @Test
    public void disconnectedRowRelinksThePenAndCloses() throws Exception {
        // No sign-in here: relinking relies only on the saved macAddress and pentype prefs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothController.initController(AppLibApplication.getAppContext());
        pen = new StandInPen("51:FA:A6:75:C3:8A", "T917060000007").comeInRange();
        PrefsUtil.put("macAddress", pen.mac);
        PrefsUtil.put("pentype", "ANDROID");
        PenSetActivity settings = Robolectric.buildActivity(PenSetActivity.class).setup().get();
        // The disconnect row starts a screen whose intent carries connect=true. BindPenActivity
        // built with that intent reconnects on its own, finishes once linked, and the pen plays
        // one connect voice.
        settings.findViewById(R.id.rl_disconnect).performClick();
        Intent reconnect = shadowOf(settings).getNextStartedActivity();
        assertTrue(reconnect.getBooleanExtra("connect", false));

        BindPenActivity bind = Robolectric.buildActivity(BindPenActivity.class, reconnect).setup().get();
        Waits.until("relinked", bind::isFinishing);
        assertTrue(BluetoothManager.isConnected);
        Waits.until("connect voice", () -> pen.bindVoicesPlayed == 1);
    }

    /** The bind screen as a scan of the pen's code opens it, for a signed-in user with the pen nearby. */
    private BindPenStateActivity scanned() {
        // Opens BindPenStateActivity directly with the serialNumber and penType extras that
        // ScanPenCodeActivity passes after a scan.
        stub.signIn("13800000000");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothController.initController(AppLibApplication.getAppContext());
        new StandInPen("51:FA:A6:75:C3:8A", "T917060000007").comeInRange();
        Intent open = new Intent(AppLibApplication.getAppContext(), BindPenStateActivity.class)
                .putExtra("serialNumber", "T917060000007").putExtra("penType", "ANDROID");
        return Robolectric.buildActivity(BindPenStateActivity.class, open).setup().get();
    }

    @Test
    public void scannedFreePenIsLinkedAndBound() throws Exception {
        BindPenStateActivity state = scanned();
        Waits.until("Wi-Fi set-up", () -> shadowOf(state).peekNextStartedActivity() != null);
        assertEquals(WifiSetActivity.class.getName(), shadowOf(state).getNextStartedActivity().getComponent().getClassName());
        assertEquals(state.getString(R.string.bind_success), ((TextView) state.findViewById(R.id.tv_bind_state)).getText().toString());
        // The bind is checked in the server's state: the first user record must now carry the
        // pen's MAC and serial.
        JsonObject user = stub.server().state().getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("51:FA:A6:75:C3:8A", user.get("macAddress").getAsString());
        assertEquals("T917060000007", user.get("bindDevice").getAsString());
    }

    @Test
    public void penBoundElsewhereOrUnknownIsRefused() throws Exception {
        // Adds a user whose string fields, bindDevice included, are all 13900000003, so only its
        // macAddress ties it to this pen. Scanning the pen must then be refused with the
        // already-bound toast and the failed state text.
        JsonObject other = new JsonObject();
        for (String field : new String[]{"loginId", "password", "userId", "trueName", "bindDevice"}) {
            other.addProperty(field, "13900000003");
        }
        other.addProperty("macAddress", "51:FA:A6:75:C3:8A");
        stub.server().state().getAsJsonArray("users").add(other);
        BindPenStateActivity state = scanned();
        Waits.until("refusal", () -> "该笔已有绑定关系,不可重复绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(state.getString(R.string.bind_failed), ((TextView) state.findViewById(R.id.tv_bind_state)).getText().toString());

        // Replacing pens with an empty array leaves the server no known serial. A fresh scan is
        // then refused with the unknown-serial toast, even though the other user still holds the
        // MAC.
        stub.server().state().add("pens", new JsonArray());
        scanned();
        Waits.until("unknown serial", () -> "没有该序列号的笔".equals(ShadowToast.getTextOfLatestToast()));
    }
}
