/*
 * Wraps Android's BluetoothAdapter and a single BluetoothGatt link behind IBLE: adapter power, LE
 * scanning, connecting, writes and notifications. Scans report matching devices to one stored
 * search listener. connect or connectDevice closes any earlier link and opens a new one. Its
 * callback discovers services, looks up the read and write characteristics under Config's service
 * UUID and enables notifications on the read one. Only after that succeeds does the connection
 * listener's onServicesDiscovered fire, isConnected turn true and writeData start working, while
 * incoming notifications go as raw bytes to the listener set by startResultListener.
 */
package com.peldevia.lightsheep.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.peldevia.lightsheep.config.Config;
import com.peldevia.lightsheep.inter.IBLE;
import com.peldevia.lightsheep.inter.OnConnectionListener;
import com.peldevia.lightsheep.inter.OnDeviceSearchListener;
import com.peldevia.lightsheep.inter.OnResultListener;
import com.peldevia.lightsheep.utils.HexStringUtils;
import com.peldevia.lightsheep.utils.Logger;

import java.lang.reflect.Method;
import java.util.UUID;

public class AndroidBle  implements IBLE{
    private static final String TAG = AndroidBle.class.getSimpleName();
    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True only after a discovery that found the configured service, and until the next
     * disconnect, close or failing state change; getConnectStatus reports it.
     */
    private boolean isConnected = false;
    private OnDeviceSearchListener mOnDeviceSearchListener;
    private BluetoothGatt mBluetoothGatt;
    private OnConnectionListener mOnConnectionListener;
    /**
     * Both are set in onServicesDiscovered and cleared when the GATT is closed, so writeData returns
     * false until this link's discovery has succeeded.
     */
    private BluetoothGattCharacteristic writeCharacteristic,readCharacteristic;
    private OnResultListener onResultListener;
    public AndroidBle(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is fetched once and kept for the object's lifetime; the scan and connect
        // methods still check it for null.
        mBluetoothAdapter = manager.getAdapter();
    }

    @Override
    public boolean isSupportBluetooth() {
       return  context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @Override
    public boolean enableBluetooth() {
        // Turning the radio on is asynchronous: true means the request started, so isEnable may
        // still read false right after.
        return mBluetoothAdapter.enable();
    }

    @Override
    public boolean disableBluetooth() {
        return mBluetoothAdapter.disable();
    }

    @Override
    public boolean isEnable() {
        return mBluetoothAdapter.isEnabled();
    }

    @Override
    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    @Override
    public void startScan(OnDeviceSearchListener mOnDeviceSearchListener) {
        if (mBluetoothAdapter!=null){
            // Stopping the same callback first lets a repeated call restart scanning, and the new
            // listener is stored before the new scan can report devices.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            this.mOnDeviceSearchListener = mOnDeviceSearchListener;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    public void startFilterScan(OnDeviceSearchListener mOnDeviceSearchListener) {
        // The name filter in mLeScanCallback still applies on top of the UUID filter, so a device
        // must match both to be reported.
        if(mBluetoothAdapter != null){
            // 先停止上次搜索
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            this.mOnDeviceSearchListener =  mOnDeviceSearchListener;
            // 设置扫描的UUID
            UUID[] uuids = new UUID[]{Config.bltServerUUID};
            // 设置开始uuid过滤扫描
            mBluetoothAdapter.startLeScan(uuids, mLeScanCallback);
        }
    }

    @Override
    public void stopScan() {
        if(mBluetoothAdapter != null){
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    // 只上报名称为 BLE_lamp 或以 Sound 开头的设备
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The BLE_lamp match ignores case but the Sound prefix is case-sensitive; devices with
            // no advertised name are dropped, and nothing is reported until a scan has set the
            // listener.
            if(mOnDeviceSearchListener != null && device != null  &&  !TextUtils.isEmpty(device.getName())&&("BLE_lamp".equalsIgnoreCase(device.getName()) || device.getName().startsWith("Sound"))){
                mOnDeviceSearchListener.onScanDevice(device, rssi);
            }
        }
    };

    @Override
    public synchronized boolean connect(String address, OnConnectionListener onConnectionListener) {
        // With no listener the outcome can't be reported, so it returns false with no callback;
        // the failures below also call onDisconnect before returning false.
        if (onConnectionListener == null)
            return false;
        this.mOnConnectionListener = onConnectionListener;
        if (TextUtils.isEmpty(address) || mBluetoothAdapter == null) {
            onConnectionListener.onDisconnect();
            return false;
        }
        // 通过 蓝牙的 MAC 地址去连接
        BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        if (mBluetoothDevice == null) {
            // 无法获取连接的设备
            onConnectionListener.onDisconnect();
            return false;
        }
        // 先关闭连接
        if (mBluetoothGatt != null) {
            // Closing the old link and clearing both characteristics keeps only one GATT client
            // held and makes writeData return false until the new link's discovery completes.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            writeCharacteristic = readCharacteristic = null;
        }
        // 获取到 BluetoothGatt
        mBluetoothGatt = mBluetoothDevice.connectGatt(context, false, mBluetoothGattCallback);
        // True only means a direct connection attempt (autoConnect off) was started; the outcome
        // arrives through mBluetoothGattCallback.
        return true;
    }

    @Override
    public synchronized boolean connectDevice(BluetoothDevice bluetoothDevice, OnConnectionListener onConnectionListener) {
        // A null device is reported through onDisconnect when a listener exists; a null listener
        // just returns false.
        if(onConnectionListener == null || bluetoothDevice == null) {
            if (onConnectionListener != null) {
                onConnectionListener.onDisconnect();
            }
            return false;
        }

        this.mOnConnectionListener = onConnectionListener;

        // 先关闭连接
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            writeCharacteristic = readCharacteristic = null;
        }
        // Same sequence as connect, but starting from a device object, such as one passed to
        // onScanDevice, instead of a MAC lookup.
        mBluetoothGatt = bluetoothDevice.connectGatt(context, false, mBluetoothGattCallback);
        return true;
    }

    @Override
    public boolean writeData(byte[] data) {
        boolean result = false;
        // The result only says whether the write was handed to the stack, not that the device
        // received it; each attempt logs the bytes in hex.
        if(mBluetoothGatt != null  &&  writeCharacteristic != null){
            writeCharacteristic.setValue(data);
            Logger.e("sendData",HexStringUtils.toHexString(data));
            result = mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
        return result;
    }

    @Override
    public boolean startResultListener(OnResultListener onResultListener) {
        // Only one result listener is held, so a new call replaces the old one and null stops
        // forwarding; always returns true.
        this.onResultListener = onResultListener;
        return true;
    }

    @Override
    public void disconnect() {
        if(mBluetoothGatt != null){
            //断开连接
            isConnected = false;
            // Unlike close, the gatt reference and characteristics are kept, so
            // getConnectBluetooth still returns the device; the STATE_DISCONNECTED callback then
            // notifies the listener and closes the gatt.
            mBluetoothGatt.disconnect();
        }
    }

    @Override
    public void close() {
        if(mBluetoothGatt != null){
            //断开连接并释放资源
            isConnected = false;
            // Afterwards getConnectBluetooth returns null and writeData returns false until a new
            // connection finishes discovery.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            writeCharacteristic = readCharacteristic = null;
        }
    }

    @Override
    public boolean getConnectStatus() {
        return isConnected;
    }

    @Override
    public BluetoothDevice getConnectBluetooth() {
        // Returns the gatt's device whenever a gatt object is held, including after disconnect,
        // since only close and a new connect drop it.
        return mBluetoothGatt == null ? null : mBluetoothGatt.getDevice();
    }

    /**
     *  连接设备后的数据交互回调
     */
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        /**
         * 当连接状态的发生改变时回调
         * newState     更改为的新状态。 其中之一 {@link BluetoothProfile#STATE_CONNECTED}或 {@link BluetoothProfile#STATE_DISCONNECTED}
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // A status of 133 clears isConnected and reports a disconnect before newState is
            // looked at.
            if (status == 133) {
                isConnected = false;
                mOnConnectionListener.onDisconnect();
                return;
            }

            switch (newState) {
                // 连接断开，释放资源
                case BluetoothProfile.STATE_DISCONNECTED:
                    isConnected = false;
                    if(mOnConnectionListener != null){
                        mOnConnectionListener.onDisconnect();
                    }
                    // Runs on every disconnect, including one started by disconnect().
                    gatt.close();

                    break;
                // 如果连接上设备，则去寻找设备存在的服务
                case BluetoothProfile.STATE_CONNECTED:
                    // Discovery is asynchronous; its result comes back in onServicesDiscovered,
                    // which is where the link becomes usable.
                    gatt.discoverServices();
                    break;

                default:
                    break;
            }

        }

        /**
         *当发现服务时，来告诉应用程序回調。 只有当发现远程设备提供的所有服务后，才会触发此回调。
         *status   GATT_SUCCESS如果服务已成功发现
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // On failed discovery or a missing service nothing is reported and isConnected stays
            // false, so a caller waiting for onServicesDiscovered gets no callback.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 获取服务UUID
                BluetoothGattService mBluetoothGattService = gatt.getService(Config.bltServerUUID);

                if (mBluetoothGattService != null) {
                    // 获取读写数据的特征
                    readCharacteristic = mBluetoothGattService.getCharacteristic(Config.readDataUUID);
                    writeCharacteristic = mBluetoothGattService.getCharacteristic(Config.writeDataUUID);
                    int charaProp = readCharacteristic.getProperties();
                    // Notifications are enabled only if the read characteristic has NOTIFY. The
                    // local registration routes notifications to this callback, and the descriptor
                    // write asks the device to send them, so both are needed.
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {

                        boolean enabled = gatt.setCharacteristicNotification(readCharacteristic, true);
                        if (enabled) {

                            Logger.e(AndroidBle.class.getSimpleName(), "开启了通知");

                        }

                        BluetoothGattDescriptor descriptor = readCharacteristic
                                .getDescriptor(Config.CLIENT_CHARACTERISTIC_CONFIG);
                        if (descriptor != null) {
                            //将通知配置写入设备,该方法为异步方法
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                    }

                    if(mOnConnectionListener != null){
                        // Fires before isConnected is set, so getConnectStatus called from inside
                        // this callback still returns false.
                        mOnConnectionListener.onServicesDiscovered(gatt.getDevice());
                    }
                    isConnected = true;
                }
            }

            super.onServicesDiscovered(gatt, status);
        }

        /**
         * 当读取到数据的时候走这里
         */
        @Override
        public void onCharacteristicChanged(
                BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {

            // Each notification is logged in hex and its raw value passed on unchanged; with no
            // result listener it is only logged.
            Logger.e(AndroidBle.class.getSimpleName(), HexStringUtils.toHexString(characteristic.getValue()));
            if (onResultListener != null) {
                onResultListener.DeviceResult(characteristic.getValue());
            }

        }
    };

    // 通过反射调用隐藏的 BluetoothGatt.refresh() 清除缓存
    @Override
    public boolean refreshDeviceCache()
    {
        boolean result = false;
        if (mBluetoothGatt != null) {

            try {

                // getMethod throws when the method is absent; that exception, like any failure
                // from invoke, is caught and leaves the result false.
                Method refresh = mBluetoothGatt.getClass().getMethod("refresh");

                if (refresh != null) {

                    result = (Boolean) refresh.invoke(mBluetoothGatt);

                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        return result;
    }

    @Override
    public boolean readData(byte[] data) {
        boolean result = false;
        if(mBluetoothGatt != null  &&  writeCharacteristic != null){
            // Sets the bytes on readCharacteristic and issues a GATT write of it, returning
            // whether the write was started.
            readCharacteristic.setValue(data);
            Logger.e("readData",HexStringUtils.toHexString(data));
            result = mBluetoothGatt.writeCharacteristic(readCharacteristic);
        }
        return result;
    }


}
