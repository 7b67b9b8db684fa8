/*
 * Stand-in for the Bluetooth blood-pressure meter, a device that is not rebuilt. Under
 * Robolectric it plays the meter's part: once the app is discovering, it is found (ACTION_FOUND),
 * and it answers the app's RFCOMM serial socket with the lines of one measurement for the values
 * it is given: "E s1 s2 ..." blocks of ECG samples, three "R RR vRR PR ST QRS" lines and
 * "B systolic diastolic pulse". Out of reach, it refuses the connection.
 */
package meter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Meter {
    static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public final String name, address;

    public Meter(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Answers the app's discovery with this meter; waits (at most 10 s) for discovery to start. */
    public void found(Context context) throws InterruptedException {
        for (int i = 0; i < 500 && !BluetoothAdapter.getDefaultAdapter().isDiscovering(); i++)
            Thread.sleep(20);
        if (!BluetoothAdapter.getDefaultAdapter().isDiscovering())
            throw new IllegalStateException("the app is not discovering");
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    BluetoothSocket socket() throws IOException {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL);
    }

    /**
     * Sends one measurement from its own thread: ECG sample blocks with a beat every RR
     * milliseconds (250 samples a second), the three rows "RR vRR PR ST QRS", then the pressures
     * and pulse.
     */
    public void measure(final int systolic, final int diastolic, final int pulse, final String... rows) throws IOException {
        final OutputStream out = shadowOf(socket()).getInputStreamFeeder();
        new Thread(new Runnable() {
            public void run() {
                try {
                    int beat = Math.max(1, Integer.parseInt(rows[0].split(" ")[0]) / 4);
                    for (int block = 0; block < 5; block++) {
                        StringBuilder line = new StringBuilder("E");
                        for (int i = block * 50; i < block * 50 + 50; i++)
                            line.append(' ').append(i % beat < 3 ? 500 : 300);
                        send(out, line.toString());
                    }
                    for (String row : rows)
                        send(out, "R " + row);
                    send(out, "B " + systolic + " " + diastolic + " " + pulse);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "meter").start();
    }

    static void send(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Out of reach: the connection fails. */
    public void unreachable() throws IOException {
        socket().close();
    }
}
