/*
 * Calls the app's IBLE under Robolectric's Bluetooth shadows: feature support, turning the adapter
 * off and on, a name-filtered scan, and a connect, discover, write, read, disconnect and close
 * cycle against the lamp. The listener appends each callback to events, so the order of connection
 * events is compared as one string. Lamp.answer() is what lets discovery finish in each connect
 * test.
 */
package com.peldevia.lightsheep.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.Lamp;
import com.peldevia.lightsheep.inter.IBLE;
import com.peldevia.lightsheep.inter.OnConnectionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE wrapper's calls that no screen makes, on the app's own IBLE.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBleTest {
    private final IBLE ble = App.getInstance().getIBLE();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<String> events = new ArrayList<>();
    /**
     * Records disconnects and discoveries as strings, in the order they are called.
     */
    private final OnConnectionListener listener = new OnConnectionListener() {
        public void onDisconnect() {
            events.add("disconnect");
        }

        public void onServicesDiscovered(BluetoothDevice device) {
            events.add("found " + device.getAddress());
        }
    };

    @Test
    public void supportEnableAndFilteredScan() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertFalse(ble.isSupportBluetooth());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertTrue(ble.isSupportBluetooth());

        assertTrue(ble.disableBluetooth());
        assertFalse(ble.isEnable());
        assertTrue(ble.enableBluetooth());
        assertTrue(ble.isEnable());

        List<String> found = new ArrayList<>();
        ble.startFilterScan((device, rssi) -> found.add(device.getName()));
        // The second start leaves one registered callback, as getSingleLeScanCallback requires,
        // and only its format, with rssi, reaches found.
        ble.startFilterScan((device, rssi) -> found.add(device.getName() + " " + rssi));
        // The filter keeps ble_LAMP and Sound-2 and drops lower-case sound-3, Headphones and the
        // device with no name.
        String[] names = {"ble_LAMP", "Sound-2", "sound-3", "Headphones", null};
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:0" + i);
            shadowOf(device).setName(names[i]);
            shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        }
        assertEquals("[ble_LAMP -60, Sound-2 -60]", found.toString());
        ble.stopScan();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void connectByAddressWritesOnlyAfterDiscoveryThenDisconnectsAndCloses() {
        // A null listener is refused. An empty address is refused after one disconnect is reported
        // to the listener.
        assertFalse(ble.connect(Lamp.ADDRESS, null));
        assertFalse(ble.connect("", listener));
        assertEquals("[disconnect]", events.toString());
        assertFalse(ble.refreshDeviceCache());

        // connect returns true at once, yet writes, reads and the status stay false until
        // discovery.
        assertTrue(ble.connect(Lamp.ADDRESS, listener));
        assertFalse(ble.writeData(new byte[]{1}));
        assertFalse(ble.readData(new byte[]{3}));
        assertFalse(ble.getConnectStatus());

        Lamp lamp = Lamp.answer();
        assertEquals("[disconnect, found " + Lamp.ADDRESS + "]", events.toString());
        assertTrue(ble.getConnectStatus());
        // The bytes are written as given, so 1, 3, 0xFF show as 0103FF.
        assertTrue(ble.writeData(new byte[]{1, 3, (byte) 0xFF}));
        assertEquals("0103FF", lamp.lastFrame());
        assertTrue(ble.readData(new byte[]{3, 0}));
        assertEquals("0300", lamp.lastFrame());
        // Reaches the hidden BluetoothGatt.refresh(), which finds no stack client here.
        assertFalse(ble.refreshDeviceCache());
        assertTrue(ShadowLog.getLogsForTag("BluetoothGatt").stream().anyMatch(log -> log.msg.startsWith("refresh()")));

        // disconnect clears the status but keeps the device; close then clears the device and
        // closes the GATT.
        ble.disconnect();
        assertFalse(ble.getConnectStatus());
        assertEquals(Lamp.ADDRESS, ble.getConnectBluetooth().getAddress());
        ble.close();
        assertTrue(shadowOf(lamp.gatt).isClosed());
        assertNull(ble.getConnectBluetooth());
        assertFalse(ble.writeData(new byte[]{1}));
    }

    @Test
    public void aNewLinkWritesOnlyAfterItsOwnDiscovery() {
        ble.connect(Lamp.ADDRESS, listener);
        Lamp.answer();
        ble.close();
        // After close, a new connect waits again for its own discovery before it writes. A later
        // connectDevice does the same even right after an answer.
        assertTrue(ble.connect(Lamp.ADDRESS, listener));
        assertFalse(ble.writeData(new byte[]{1}));
        assertFalse(ble.readData(new byte[]{3}));
        Lamp.answer();
        assertTrue(ble.connectDevice(adapter.getRemoteDevice(Lamp.ADDRESS), listener));
        assertFalse(ble.writeData(new byte[]{1}));
    }
}
