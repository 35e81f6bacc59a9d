/*
 * Part of the reading-pen stand-in (see StandInPen): a Robolectric shadow of BluetoothDevice that hands the
 * far end of each RFCOMM socket the app opens to the stand-in pen with that address. With no such pen in
 * range, the socket is closed before it connects, so its connect fails as it would on a phone.
 */
package stubpen;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowPenDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // a socket of its own for each connect, as a phone's is, not Robolectric's one per device
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket far = Shadow.extract(socket);
        // The uuid is ignored and any service reaches the pen, where a phone's connect looks it up
        // over SDP and fails without it.
        StandInPen pen = StandInPen.inRange(device.getAddress());
        if (pen == null) {
            socket.close();
        } else {
            pen.attach(far);
        }
        return socket;
    }
}
