/*
 * Runs a fake OBU for Robolectric: the constructor enables the adapters, registers the remote
 * device with a connection interceptor and starts a daemon thread that answers active LE scans
 * every 20 ms. When the app connects, onConnect registers the device's services, keeps the app's
 * GATT callback and puts Forward in its place, so each write the app makes is passed to ObuDevice
 * and its answers come back as notifications. Connection notices, write acknowledgements and
 * answers all run on the one air executor, which keeps them in order and off the caller's thread.
 * stop must be called at the end (the test's tearDown does) to end both threads and clear the
 * system property.
 */
package device.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts an {@link ObuDevice} behind Robolectric's Bluetooth shadows: it advertises to running LE scans, accepts the
 * GATT connection, takes the characteristic writes and notifies its answers, each from its own thread as a radio
 * would.
 */
public class ObuRadio {
    private final ObuDevice device;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice remote;
    private final ScanResult advert;
    /**
     * A single thread, so connection notices, write acknowledgements and the device's answers
     * reach the app in the order they were queued.
     */
    private final ExecutorService air = Executors.newSingleThreadExecutor();
    /**
     * Written by stop on the test thread and read by the advertiser thread, hence volatile.
     */
    private volatile boolean on = true;
    /**
     * Set in onConnect on the app's thread and read from air tasks; null until the app has
     * connected.
     */
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    /**
     * The last connection state passed to the app, used by Forward to drop repeated reports.
     */
    private volatile int state = BluetoothGatt.STATE_DISCONNECTED;

    public static ObuRadio start(Context context, ObuDevice device) {
        return new ObuRadio(context, device);
    }

    private ObuRadio(Context context, ObuDevice device) {
        this.device = device;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // the host binds the app's own services from the manifest (the OBU service of the JY stack)
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(adapter).setEnabled(true);
        // Both the context's adapter and the default adapter are enabled, so a check through
        // either one sees Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        remote = adapter.getRemoteDevice(device.address);
        shadowOf(remote).setName(device.name);
        // onConnect runs when the app calls connectGatt on this device.
        shadowOf(remote).setGattConnectionInterceptor(this::onConnect);
        // Built once and reused for every scan answer, with a fixed RSSI of -50.
        advert = new ScanResult(remote, ScanRecord.parseFromBytes(device.advertisement()), -50, System.nanoTime());
        Thread t = new Thread(this::advertise, "obu-advertiser");
        // A daemon thread, so it cannot keep the JVM alive after the tests end.
        t.setDaemon(true);
        t.start();
    }

    /** Drops the link from the device side, as when the OBU goes out of range. */
    public void drop() {
        // Needs an earlier connection, since gatt is only set in onConnect.
        air.execute(() -> shadowOf(gatt).notifyDisconnection(device.address));
    }

    public void stop() {
        System.clearProperty("robolectric.bindRealServices");
        on = false;
        // shutdownNow interrupts a running air task; the sleep helper swallows that interrupt.
        air.shutdownNow();
    }

    private void advertise() {
        while (on) {
            try {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    // The active scans are copied before iterating, since the app may start or
                    // stop scans meanwhile.
                    for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                        // A scan without filters takes every advert; otherwise one matching filter
                        // is enough, so filters [name A, address B] match a device with address B
                        // alone.
                        boolean match = p.scanFilters() == null || p.scanFilters().isEmpty();
                        for (ScanFilter f : p.scanFilters() == null ? new ArrayList<ScanFilter>() : p.scanFilters()) {
                            match |= f.matches(advert);
                        }
                        if (match && p.scanCallback() != null) {
                            ScanSettings s = p.scanSettings();
                            // Without scan settings the callback type falls back to all matches.
                            p.scanCallback().onScanResult(s == null ? ScanSettings.CALLBACK_TYPE_ALL_MATCHES : s.getCallbackType(), advert);
                        }
                    }
                }
                // Scans started through the older LeScanCallback API get the same device, RSSI and
                // raw advertisement bytes.
                for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    cb.onLeScan(remote, -50, device.advertisement());
                }
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                // a scan started or stopped while the list was read: try again on the next beat
            }
        }
    }

    private void onConnect(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        for (BluetoothGattService s : device.services()) {
            // Services are registered and notifications allowed before the connection is reported,
            // so the app's discovery and notification setup succeed.
            sg.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) sg.allowCharacteristicNotification(c);
        }
        gatt = g;
        app = sg.getGattCallback();
        // The app's callback is kept in app and Forward installed in its place, so the radio sees
        // every event before passing it on.
        sg.setGattCallback(new Forward());
        // The connection is reported from the air thread after 10 ms, never inside the app's
        // connectGatt call.
        air.execute(() -> {
            sleep(10);
            sg.notifyConnection(device.address);
        });
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /** Hands the shadow's callbacks to the app; written values go to the device and its answers come back as notifications. */
    private class Forward extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == state) return; // a link that is already down reports nothing more
            state = newState;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            // The app sees the descriptor write first; the device's answer to it is then notified
            // from the air thread.
            air.execute(() -> send(g, device.onDescriptorWrite(d.getCharacteristic().getUuid())));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Copied now, because the app may set a new value on the characteristic before the
            // queued task runs.
            byte[] value = c.getValue().clone();
            air.execute(() -> {
                // Acknowledgement and answers go in one task, so the app always gets the write
                // callback before the first answer.
                app.onCharacteristicWrite(g, c, status);
                send(g, device.onWrite(value));
            });
        }
    }

    /** Notifies the device's answers on its notify characteristic, one value at a time. */
    private void send(BluetoothGatt g, java.util.List<byte[]> values) {
        // One characteristic is reused: each value is set and delivered to the app synchronously
        // before the next one overwrites it.
        BluetoothGattCharacteristic c = g.getService(device.service()).getCharacteristic(device.notifyCharacteristic());
        for (byte[] v : values) {
            c.setValue(v);
            app.onCharacteristicChanged(g, c);
        }
    }
}
