/*
 * Receives each device a scan reports, with its RSSI.
 */
package com.peldevia.lightsheep.inter;

import android.bluetooth.BluetoothDevice;

public interface OnDeviceSearchListener {
    void onScanDevice(BluetoothDevice bluetoothDevice, int rssi);
}
