package com.peldevia.lightsheep.inter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Operations for scanning, connecting to one BLE device and exchanging data with it.
 */
public interface IBLE {

    /**
     * 是否支持蓝牙
     */
    public boolean isSupportBluetooth();

    /**
     * 打开蓝牙
     * @return 操作是否成功
     */
    public boolean enableBluetooth();

    /**
     * 关闭蓝牙
     */
    public boolean disableBluetooth();

    /**
     * 蓝牙是否可用
     */
    public boolean isEnable();

    /**
     * Exposes the adapter for calls the interface does not cover.
     */
    public BluetoothAdapter getBluetoothAdapter();

    /**
     * 扫描设备
     * @param mOnDeviceSearchListener  搜索设备回调监听
     */
    public void startScan(OnDeviceSearchListener mOnDeviceSearchListener);

    /**
     * 通过UUID的匹配扫描设备
     */
    public  void startFilterScan(OnDeviceSearchListener mOnDeviceSearchListener);

    /**
     * 停止扫描
     */
    public void stopScan();

    /**
     * 连接设备
     * @param mac    设备的MAC地址
     * @param mOnConnectionListener  连接回调监听
     */
    public boolean connect(String mac, OnConnectionListener mOnConnectionListener);

    /**
     * 连接设备
     * @param mBluetoothDevice  蓝牙设备
     * @param mOnConnectionListener 连接回调监听
     */
    public boolean connectDevice(BluetoothDevice mBluetoothDevice , OnConnectionListener mOnConnectionListener);

    /**
     * 向设备写入数据
     * @param data  要写入的byte数组
     */
    boolean writeData(byte[] data);
    /**
     * Clears the cached services of the current GATT; false when there is none or the call fails.
     */
    boolean refreshDeviceCache();
    /**
     * Writes data to the device's read characteristic; it does not read anything.
     */
    boolean readData(byte[] data);

    /**
     * 设置结果回调监听
     */
    public boolean startResultListener(OnResultListener mOnResultListener);

    /**
     * 断开设备
     */
    public void disconnect();

    /**
     * 断开并释放资源
     */
    public void close();

    /**
     * 设备是否已连接
     */
    public boolean getConnectStatus();

    /**
     * 获取已连接的蓝牙，如果没有连接为null
     */
    public BluetoothDevice getConnectBluetooth();
}
