package com.peldevia.lightsheep;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import com.peldevia.lightsheep.config.Config;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Plays the lamp's side of the link through Robolectric's Bluetooth shadows: service fff0 with
 * fff1 (the app writes frames) and fff2 (notifies reports, carries descriptor 2902, and takes the
 * app's read requests), the connection, the frames it gets and the reports it sends.
 */
public class Lamp {
    public static final String ADDRESS = "00:11:22:33:44:55";

    public final BluetoothGatt gatt;

    private Lamp(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /** Saves the lamp as the app's device, as Add Device does. */
    public static void save() {
        UtilSharedPreference.saveString(RuntimeEnvironment.getApplication(), "mac", ADDRESS);
    }

    /** Creates CommandService as Android does for the launcher activity's startService. */
    public static CommandService startService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(CommandService.class, intent).create().get();
    }

    /** Saves the lamp, starts the service and lets the lamp answer its connection. */
    public static Lamp connected() {
        save();
        startService();
        return answer();
    }

    /** Waits out the service's 2 s before connecting, then accepts the GATT it opened. */
    public static Lamp answer() {
        idle(2000);
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(service());
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle(0);
        return new Lamp(gatt);
    }

    private static BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(Config.bltServerUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(Config.writeDataUUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(Config.readDataUUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify.addDescriptor(new BluetoothGattDescriptor(Config.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }

    /** The last frame the app wrote to the lamp, as hex. */
    public String lastFrame() {
        return hex(shadowOf(gatt).getLatestWrittenBytes());
    }

    /** The lamp notifies a report on fff2. */
    public void report(String hex) {
        BluetoothGattCharacteristic characteristic = gatt.getService(Config.bltServerUUID).getCharacteristic(Config.readDataUUID);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        characteristic.setValue(bytes);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        idle(0);
    }

    public static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes == null ? new byte[0] : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    /** Runs the main looper on by the given milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
