/*
 * Part of the reading-pen stand-in (see StandInPen): a Robolectric shadow of BluetoothAdapter whose discovery
 * finds the stand-in pens in range, announced as a phone would (ACTION_FOUND, then ACTION_DISCOVERY_FINISHED).
 */
package stubpen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothAdapter.class)
public class ShadowPenAdapter extends ShadowBluetoothAdapter {
    @RealObject
    private BluetoothAdapter adapter;

    @Implementation
    @Override
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        if (started) {
            // All pens are announced and discovery ends in one main-looper task, where a phone's
            // inquiry lasts about twelve seconds.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (StandInPen pen : StandInPen.allInRange()) {
                        BluetoothDevice device = adapter.getRemoteDevice(pen.mac);
                        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(pen.name);
                        // A phone's ACTION_FOUND always carries EXTRA_CLASS too, which is left out
                        // here.
                        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                                .putExtra(BluetoothDevice.EXTRA_NAME, pen.name));
                    }
                    cancelDiscovery();
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                }
            });
        }
        return started;
    }
}
