/*
 * Background service that keeps a BLE connection to the device whose MAC address is saved under
 * "mac" in shared preferences, and turns the device's replies into broadcasts. refreshDevice reads
 * that address and calls startConnect. After 2 s, startConnect arms a 10 s timeout (message 0) and
 * connects. The BLE layer reports back through OnConnectionListener: success cancels the timeout
 * and broadcasts CONNECTED, and a disconnect schedules message 1, which broadcasts DISCONNECT and
 * reconnects. DeviceResult logs each reply as hex and resolveData dispatches it by its first byte.
 */
package com.peldevia.lightsheep;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.peldevia.lightsheep.config.Config;
import com.peldevia.lightsheep.inter.OnConnectionListener;
import com.peldevia.lightsheep.inter.OnResultListener;
import com.peldevia.lightsheep.utils.HexStringUtils;
import com.peldevia.lightsheep.utils.Logger;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

public class CommandService extends Service implements OnConnectionListener, OnResultListener {
    /**
     * Last address read by refreshDevice; the delayed runnable in startConnect reads it when it
     * runs, not when it is posted.
     */
    private String address;//mac地址
    /**
     * Registered in onCreate with Config.initFilter; only REFRESH acts here, and AddDeviceActivity
     * sends it after saving a newly picked address.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.e(CommandService.class.getSimpleName(), action);
            switch (action) {
                case Config.REFRESH://重新读取地址并连接
                    refreshDevice();
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    startConnect(true);
                    break;
                //连接超时
                case 0:
                    App.getInstance().getIBLE().close();
                    // Timeout path: close, wait 2 s, then reread the address. refreshDevice then
                    // waits another 2 s in startConnect, so the next attempt starts about 4 s
                    // after the timeout.
                    postDelayed(new Runnable() {
                        public void run() {
                            refreshDevice();
                        }
                    }, 2000);
                    break;
                //断开连接
                case 1:
                    App.getInstance().getIBLE().close();
                    sendBroadcast(new Intent(Config.DISCONNECT));
                    // Reconnects only if an address is still saved.
                    refreshDevice();
                    break;
                //断开重连
                case 152:
                    App.getInstance().getIBLE().close();
                    startConnect(false);
                    break;
                //重连
                case 153:
                    startConnect(true);
                    break;
                case 2:
                    sendBroadcast(new Intent(Config.CONNECTED));
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化操作
        //注册广播
        registerReceiver(broadcastReceiver, Config.initFilter());
        // Connects at once on start if an address was saved earlier.
        refreshDevice();
        //设置数据返回监听
        App.getInstance().getIBLE().startResultListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // Drops any pending attempt, timeout or retry, so no reconnect runs after the service.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 读取保存的地址并重新连接
     */
    private void refreshDevice() {
        // An empty or missing address only logs, so no connect attempt and no timeout follow.
        address = UtilSharedPreference.getStringValue(getApplicationContext(), "mac");
        if (TextUtils.isEmpty(address)) {
            Logger.e(CommandService.class.getSimpleName(), "地址为空");
        } else {
            // Closes any current connection so the saved address replaces it.
            App.getInstance().getIBLE().close();
            startConnect(true);
        }
    }


    private void startConnect(boolean isConnect) {//开始连接
        // Clearing every pending callback and message cancels an earlier pending attempt, timeout
        // or disconnect retry, so only one attempt is ever waiting.
        App.getInstance().getIBLE().stopScan();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null adapter returns before the timeout is armed, so nothing retries until the
                // next refresh.
                BluetoothAdapter bluetoothAdapter = App.getInstance().getIBLE().getBluetoothAdapter();
                if (bluetoothAdapter == null) {//没有开启蓝牙模块或者不支持蓝牙设备
                    return;
                }
                // The address must be a well-formed MAC string here; getRemoteDevice throws
                // IllegalArgumentException for a malformed one.
                BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
                // Armed before connecting: if onServicesDiscovered does not remove it within 10 s,
                // message 0 closes and retries.
                handler.sendEmptyMessageDelayed(0, 10000);
                App.getInstance().getIBLE().connectDevice(bluetoothDevice, CommandService.this);
            }
        }, 2000);

    }

    @Override
    public void onDisconnect() {//断开连接
        // Handled 2 s later as message 1; a startConnect in between removes it.
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice bluetoothDevice) {//连接成功
        // Cancels the timeout and any pending reconnect, then message 2 broadcasts CONNECTED on
        // the handler's thread.
        handler.removeMessages(0);
        handler.removeMessages(152);
        handler.removeMessages(153);
        handler.sendEmptyMessage(2);
    }

    @Override
    public void DeviceResult(byte[] result) {
        Logger.e(CommandService.class.getSimpleName(), "返回：" + HexStringUtils.toHexString(result));
        resolveData(result);
    }


    //解析数据
    private void resolveData(byte[] data) {
        // Null or empty replies are ignored.
        if (data == null || data.length == 0) {
            return;
        }
        // The first byte picks the action, and unknown heads send nothing. Most cases pass the
        // whole reply as a hex string; 0x05 and 0x08 pass only the byte at index 2 as an int.
        // Example: reply 0A 00 01 … goes out as ALARM_MUSIC with its hex text, and AlarmActivity
        // reads index 2 back as 1.
        byte head = data[0];
        Intent intent = new Intent();
        switch (head) {
            case 0x01:
                intent.setAction(Config.COLOR);
                intent.putExtra("color", HexStringUtils.toHexString(data));
                sendBroadcast(intent);
                break;
            case 0x03:
                intent.setAction(Config.QJ);
                intent.putExtra("qj", HexStringUtils.toHexString(data));
                sendBroadcast(intent);
                break;
            case 0x04:
                intent.setAction(Config.MUSIC);
                intent.putExtra("music", HexStringUtils.toHexString(data));
                sendBroadcast(intent);
                break;
            case 0x05:
                // Needs at least three bytes; the byte is sign-extended, so values 0x80 to 0xFF
                // arrive as negative ints, 0xFF as -1.
                int sleep = data[2];
                intent.setAction(Config.SLEEP);
                intent.putExtra("sleep", sleep);
                sendBroadcast(intent);
                break;
            case 0x06:
                intent.setAction(Config.ALARM);
                intent.putExtra("alarm", HexStringUtils.toHexString(data));
                sendBroadcast(intent);
                break;
            case 0x07:
                intent.setAction(Config.TIME);
                intent.putExtra("time", HexStringUtils.toHexString(data));
                sendBroadcast(intent);
                break;
            case 0x08:
                intent.setAction(Config.ALARM_ON_OFF);
                // Same three-byte rule and sign extension as the 0x05 case.
                int onOff = data[2];
                intent.putExtra("alarm_on_off", onOff);
                sendBroadcast(intent);
                break;
            case 0x0a:
                intent.setAction(Config.ALARM_MUSIC);
                intent.putExtra("alarm_music", HexStringUtils.toHexString(data));
                sendBroadcast(intent);
                break;

        }
    }

}
