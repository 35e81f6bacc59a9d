package com.mp.phone.module.logic.bindpen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;

import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.bluetooth.BluetoothController;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.logic.wifimanager.WifiSetActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubpen.StandInCamera;
import stubpen.StandInPen;

@RunWith(RobolectricTestRunner.class)
public class ScanPenCodeActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @After
    public void penOff() {
        BluetoothManager.getInstance().onDeviceDisconnected();
        StandInPen.reset();
    }

    /** The bind screen as a scan of the pen's code opens it, for a signed-in user with the pen nearby. */
    private BindPenStateActivity scanned() {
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
        JsonObject user = stub.server().state().getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("51:FA:A6:75:C3:8A", user.get("macAddress").getAsString());
        assertEquals("T917060000007", user.get("bindDevice").getAsString());
    }

    @Test
    public void penBoundElsewhereOrUnknownIsRefused() throws Exception {
        JsonObject other = new JsonObject();
        for (String field : new String[]{"loginId", "password", "userId", "trueName", "bindDevice"}) {
            other.addProperty(field, "13900000003");
        }
        other.addProperty("macAddress", "51:FA:A6:75:C3:8A");
        stub.server().state().getAsJsonArray("users").add(other);
        BindPenStateActivity state = scanned();
        Waits.until("refusal", () -> "该笔已有绑定关系,不可重复绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(state.getString(R.string.bind_failed), ((TextView) state.findViewById(R.id.tv_bind_state)).getText().toString());

        stub.server().state().add("pens", new JsonArray());
        scanned();
        Waits.until("unknown serial", () -> "没有该序列号的笔".equals(ShadowToast.getTextOfLatestToast()));
    }


    @Test
    public void scannedSerialOpensBindState() throws Exception {
        Intent intent = new Intent(AppLibApplication.getAppContext(), ScanPenCodeActivity.class).putExtra("penType", "ANDROID");
        ScanPenCodeActivity activity = Robolectric.buildActivity(ScanPenCodeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        StandInCamera.showCode("T917060000007");
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPenStateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T917060000007", next.getStringExtra("serialNumber"));
        assertEquals("ANDROID", next.getStringExtra("penType"));
    }
}
