/*
 * Callback for a link dropping or becoming ready after service discovery.
 */
package com.peldevia.lightsheep.inter;

import android.bluetooth.BluetoothDevice;

public interface OnConnectionListener {
    void onDisconnect();
    void onServicesDiscovered(BluetoothDevice bluetoothDevice);
}
