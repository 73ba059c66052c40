/*
 * Screen that lists nearby BLE devices and saves the picked one as the device the app connects to.
 * Once location permission is granted it scans. Each scan resets the list, puts the connected
 * device first, starts scanning and stops after 3 s. Tapping an entry closes the connection, saves
 * its address under "mac" and broadcasts REFRESH, which CommandService answers by reconnecting.
 * The CONNECTED or DISCONNECT broadcast that follows starts a new scan.
 */
package com.peldevia.lightsheep.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.adapter.DeviceListAdapter;
import com.peldevia.lightsheep.base.BaseActivity;
import com.peldevia.lightsheep.config.Config;
import com.peldevia.lightsheep.inter.OnDeviceSearchListener;
import com.peldevia.lightsheep.inter.OnItemClickListener;
import com.peldevia.lightsheep.utils.IntentUtils;
import com.peldevia.lightsheep.utils.Loading_view;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备
 */
public class AddDeviceActivity extends BaseActivity implements OnDeviceSearchListener, OnItemClickListener {

    @BindView(R.id.iv_back_bar)
    ImageView ivBackBar;
    @BindView(R.id.tv_title_bar)
    TextView tvTitleBar;
    @BindView(R.id.tv_scan_device)
    TextView tvScanDevice;
    @BindView(R.id.recy_list_device)
    RecyclerView recyListDevice;
    @BindView(R.id.tv_add_device)
    TextView tvAddDevice;

    private ProgressDialog progressDialog;
    /**
     * One dialog shared by the scanning and connecting states; dismissDialog nulls it so the next
     * show builds a fresh one with its own text.
     */
    private Loading_view loading;
    /**
     * onItemClick reads its position from this list, so it must stay in the order the adapter was
     * given.
     */
    List<BluetoothDevice> bluetoothDeviceList=new ArrayList<>();
    private DeviceListAdapter deviceListAdapter;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        ButterKnife.bind(AddDeviceActivity.this);
        initWidget();
    }


    @Override protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {//广播
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * After a connection, scan() shows the dialog and dismissDialog closes it at once, so the list
     * refreshes with the connected device first while the 3 s scan runs without a dialog.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Config.CONNECTED)) {
                scan();
                dismissDialog();
            } else if (intent.getAction().equals(Config.DISCONNECT)) {
                scan();
            }
        }
    };

    private void initWidget() {
        //注册广播
        registerReceiver(broadcastReceiver, Config.initFilter());
        tvTitleBar.setText("Add Device");
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(this);

        recyListDevice.setLayoutManager(linearLayoutManager);
        recyListDevice.setHasFixedSize(false);
        recyListDevice.setItemAnimator(new DefaultItemAnimator());
        deviceListAdapter = new DeviceListAdapter(this);
        recyListDevice.setAdapter(deviceListAdapter);
        deviceListAdapter.setOnItemClickListener(this);

        // Request code 100; scanning starts only from permissionSuccess.
        requestPermission(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                },
                100);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        scan();
    }

    /**
     * 搜索设备
     */
    private void scan() {
        // Reuses a dialog that is still open rather than stacking a second one.
        if (loading == null) {
            loading = new Loading_view(AddDeviceActivity.this, R.style.CustomDialog, "搜索中……");
        }
        loading.show();
        // Ends any earlier scan, and its pending stop, before the list is reset.
        App.getInstance().getIBLE().stopScan();
        // Also removes the earlier stop runnable, so each new scan gets a full 3 s.
        handler.removeCallbacksAndMessages(null);
        bluetoothDeviceList.clear();
        //判断是否已经连接

        if(App.getInstance().getIBLE().getConnectStatus()){
            // Listed first so the connected device shows even if the scan does not report it.
            bluetoothDeviceList.add(App.getInstance().getIBLE().getConnectBluetooth());
        }
        deviceListAdapter.updateData(bluetoothDeviceList);


        //三秒后停止扫描
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                App.getInstance().getIBLE().stopScan();
                dismissDialog();
            }
        }, 3000);
        // Started after the stop is scheduled, so every scan started here has a stop pending.
        App.getInstance().getIBLE().startScan(this);
    }

    /************************ 界面相关操作 *****************************/
    //关闭对话框
    private void dismissDialog() {
        // Nulling after dismissal lets the next show create a dialog with the message that state
        // needs.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
            loading = null;
        }
    }
    //返回
    @OnClick(R.id.iv_back_bar) void back() {
        IntentUtils.finish(this);
    }
    @OnClick({ R.id.tv_scan_device, R.id.tv_add_device })
    public void onClick(View v) {
        switch (v.getId()) {
            //搜索设备
            case R.id.tv_scan_device:
                scan();
                break;
            default:
                break;
        }
    }

    /**
     * 蓝牙扫描返回的设备
     */
    @Override
    public void onScanDevice(BluetoothDevice device, int rssi) {

        // Skips null and address-less devices and those already listed; BluetoothDevice.equals
        // compares addresses, so repeated results for one device are added once.
        if (device != null && !TextUtils.isEmpty(device.getAddress())&& !bluetoothDeviceList.contains(device)) {
            Log.d(AddDeviceActivity.class.getSimpleName(), "onScanDevice: " + device.getAddress());
            bluetoothDeviceList.add(device);
            deviceListAdapter.updateData(bluetoothDeviceList);
            deviceListAdapter.setOnItemClickListener(this);
            }
    }

    /**连接设备**/
    @Override
    public void onItemClick(Object item, int position) {
        // Closes the old link and stops scanning before the new address is saved, so
        // CommandService connects fresh.
        App.getInstance().getIBLE().close();
        App.getInstance().getIBLE().stopScan();

        // Saved under the same "mac" key CommandService.refreshDevice reads.
        UtilSharedPreference.saveString(AddDeviceActivity.this, "mac", bluetoothDeviceList.get(position).getAddress());
        //发送连接设备广播
        sendBroadcast(new Intent(Config.REFRESH));
        // If the scan dialog is still open it is reused and keeps its searching text; otherwise a
        // new one shows the connecting text until CONNECTED arrives.
        if (loading == null) {
            loading = new Loading_view(AddDeviceActivity.this, R.style.CustomDialog, "连接中……");
        }
        loading.show();
    }
}
