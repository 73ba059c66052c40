/*
 * Screen for choosing one of two alarm sounds. On open it sends a read command with head 0x0A.
 * CommandService turns the device's reply into an ALARM_MUSIC broadcast, and the byte at index 2
 * of that reply decides which of the two check icons shows. Tapping a row shows its icon, sets
 * musicId to 0 or 1 and writes that choice at once.
 */
package com.peldevia.lightsheep.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.base.BaseActivity;
import com.peldevia.lightsheep.config.Config;
import com.peldevia.lightsheep.utils.HexStringUtils;
import com.peldevia.lightsheep.utils.IntentUtils;

/**
 * 闹钟声效设置
 */

public class AlarmActivity extends BaseActivity {

    @BindView(R.id.iv_back_bar)
    ImageView ivBackBar;
    @BindView(R.id.tv_title_bar)
    TextView tvTitleBar;
    @BindView(R.id.line_music1)
    LinearLayout lineMusic1;
    @BindView(R.id.iv_icon_music1)
    ImageView ivIconMusic1;
    @BindView(R.id.line_music2)
    LinearLayout lineMusic2;
    @BindView(R.id.iv_icon_music2)
    ImageView ivIconMusic2;

    /**
     * Taps set 0 or 1; a device reply can set any byte value, and anything other than 0 shows the
     * second icon.
     */
    private int musicId;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        ButterKnife.bind(this);
        initWidget();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {//广播
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
    private void initWidget() {
        //注册广播
        registerReceiver(broadcastReceiver, Config.initFilter());
        tvTitleBar.setText("Alarm sound Settings");
        //读取音频
        readAlarmMusic();
    }

    private void readAlarmMusic(){
        // Differs from the write command only in byte 1: 0x00 here, 0x01 there.
        byte[] sendData = { 0X0A,0X00,0X00,0X00,0X00,0X00,0X00,0X00 };
        App.getInstance().getIBLE().readData(sendData);
    }
    private void updateMusic(){
        // The choice goes at index 2, the same index the reply is read from; example: tapping the
        // second row sends 0A 01 01 00 00 00 00 00.
        byte[] sendData = { 0X0A,0X01,(byte)musicId,0X00,0X00,0X00,0X00,0X00 };
        App.getInstance().getIBLE().writeData(sendData);
    }
    //返回
    @OnClick(R.id.iv_back_bar) void back() {
        IntentUtils.finish(this);
    }
    @OnClick({ R.id.line_music1, R.id.line_music2 })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_music1:
                ivIconMusic1.setVisibility(View.VISIBLE);
                ivIconMusic2.setVisibility(View.INVISIBLE);
                musicId=0;
                break;
            case R.id.line_music2:
                ivIconMusic1.setVisibility(View.INVISIBLE);
                ivIconMusic2.setVisibility(View.VISIBLE);
                musicId=1;
                break;
            default:
                break;
        }
        updateMusic();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Other actions in the shared filter are ignored.
            if(intent.getAction().equals(Config.ALARM_MUSIC)){
                String musicString=intent.getStringExtra("alarm_music");
                // Turns the reply's hex text back into bytes; index 2 needs a reply of at least
                // three bytes. Example: 0A 00 01 … gives musicId 1 and shows the second icon.
                byte[] musicArray=HexStringUtils.hexString2Bytes(musicString);
                musicId=musicArray[2];
                if(musicId==0){
                    ivIconMusic1.setVisibility(View.VISIBLE);
                    ivIconMusic2.setVisibility(View.INVISIBLE);
                }else {
                    ivIconMusic1.setVisibility(View.INVISIBLE);
                    ivIconMusic2.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
