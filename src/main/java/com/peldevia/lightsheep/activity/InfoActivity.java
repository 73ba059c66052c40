/*
 * Shows the connected lamp's Bluetooth name and address on two lines, or the no_device string when
 * nothing is connected. Both come from the app's shared BLE object, read once when the screen is
 * created, and the back arrow finishes the screen.
 */
package com.peldevia.lightsheep.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.base.BaseActivity;
import com.peldevia.lightsheep.utils.IntentUtils;

/**
 * 设备信息: the connected lamp's name and address.
 */
public class InfoActivity extends BaseActivity {
    @BindView(R.id.iv_back_bar)
    ImageView ivBackBar;
    @BindView(R.id.tv_title_bar)
    TextView tvTitleBar;
    @BindView(R.id.tv_info)
    TextView tvInfo;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ButterKnife.bind(this);
        tvTitleBar.setText("info");
        // The status is read only here in onCreate, so a connect or disconnect while the screen is
        // open leaves the text as it was.
        if (App.getInstance().getIBLE().getConnectStatus()) {
            BluetoothDevice device = App.getInstance().getIBLE().getConnectBluetooth();
            tvInfo.setText(device.getName() + "\n" + device.getAddress());
        } else {
            tvInfo.setText(R.string.no_device);
        }
    }

    //返回
    @OnClick(R.id.iv_back_bar) void back() {
        IntentUtils.finish(this);
    }
}
