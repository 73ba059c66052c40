/*
 * Screen with five timer rows: 15, 30, 45 and 60 minutes, and none. Each row has a mark image, and
 * only the chosen row's mark is shown. Tapping a row sets the marks, stores the minutes and writes
 * an 8-byte command to the BLE interface held by App. A status query goes out when the view is
 * created, when the fragment becomes visible, and 3 seconds after a CONNECTED broadcast. A SLEEP
 * broadcast redraws the marks from its "sleep" extra. The receiver is registered in onCreateView
 * and unregistered in onDestroyView, so it only hears broadcasts while a view exists.
 */
package com.peldevia.lightsheep.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.config.Config;
import com.peldevia.lightsheep.utils.Logger;

public class AlarmFragment extends Fragment {
    @BindView(R.id.tv_alert_time)
    TextView tvAlertTime;
    @BindView(R.id.cb_check)
    CheckBox cbCheck;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.rl_shi_wu)
    RelativeLayout rlShiWu;
    @BindView(R.id.iv_add_san)
    ImageView ivAddSan;
    @BindView(R.id.rl_san_shi)
    RelativeLayout rlSanShi;
    @BindView(R.id.iv_add_si)
    ImageView ivAddSi;
    @BindView(R.id.rl_si_shi_wu)
    RelativeLayout rlSiShiWu;
    @BindView(R.id.iv_add_liu)
    ImageView ivAddLiu;
    @BindView(R.id.rl_liu_shi)
    RelativeLayout rlLiuShi;
    @BindView(R.id.iv_none)
    ImageView ivNone;
    @BindView(R.id.rl_none)
    RelativeLayout rlNone;
    Unbinder unbinder;
    /**
     * Minutes from the last tapped row, 0 for none. Only onViewClicked sets it and only
     * updateSleep reads it. Broadcast values never reach this field, because onReceive and
     * updateUI each use their own local named sleep.
     */
    private int sleep = 0;


    /**
     * Registered for all eleven actions from Config.initFilter but acts on only SLEEP and
     * CONNECTED. Every other action is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (Config.SLEEP.equals(action))
            {
                // If the extra is missing the value is 0, and updateUI then shows the none mark.
                int sleep = intent.getIntExtra("sleep", 0);
                updateUI(sleep);
            } else if (Config.CONNECTED.equals(action))
            {
                // The Handler is created on the thread running onReceive and waits 3000 ms after
                // the connection broadcast before sending the status query.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readSleepStatus();
                    }
                }, 3000);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Registered once per created view. The matching unregister in onDestroyView keeps exactly
        // one registration while the view is alive.
        getActivity().registerReceiver(broadcastReceiver, Config.initFilter());
        Logger.e(AlarmFragment.class.getSimpleName(), "onViewCreated:");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are cleared, so nothing may call updateUI after this
        // point. Unregistering the receiver just below stops SLEEP broadcasts from doing so.
        unbinder.unbind();
        // The receiver is kept, so a view built again for this fragment registers it again.
        if (broadcastReceiver != null)
        {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.e(AlarmFragment.class.getSimpleName(), "onViewCreated:");
        // Only sends the query. The marks change only when a SLEEP broadcast arrives later.
        readSleepStatus();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.e(AlarmFragment.class.getSimpleName(), "setUserVisibleHint:" + isVisibleToUser);
        if (isVisibleToUser)
        {
            readSleepStatus();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Logger.e(AlarmFragment.class.getSimpleName(), "onHiddenChanged:" + hidden);
    }

    /**
     * Builds an 8-byte query with byte 0 set to 0x05 and the other seven bytes zero, and passes it
     * to readData. updateSleep sends the same first byte through writeData, with 0x01 in byte 1.
     */
    private void readSleepStatus() {
        byte[] writeData = new byte[8];
        writeData[0] = 0x05;
        writeData[1] = 0x00;
        writeData[2] = 0x00;
        writeData[3] = 0x00;
        writeData[4] = 0x00;
        writeData[5] = 0x00;
        writeData[6] = 0x00;
        writeData[7] = 0x00;
        App.getInstance().getIBLE().readData(writeData);
    }


    /**
     * Each of the five bound rows shows its own mark, hides the other four and sets the minutes.
     * updateSleep runs after every tap, even when the row is already selected. Only these five ids
     * are bound, so the default branch is never reached from here.
     */
    @OnClick({R.id.rl_shi_wu, R.id.rl_san_shi, R.id.rl_si_shi_wu, R.id.rl_liu_shi, R.id.rl_none})
    public void onViewClicked(View view) {
        switch (view.getId())
        {
            case R.id.rl_shi_wu:
                ivAdd.setVisibility(View.VISIBLE);
                ivAddSan.setVisibility(View.INVISIBLE);
                ivAddSi.setVisibility(View.INVISIBLE);
                ivAddLiu.setVisibility(View.INVISIBLE);
                ivNone.setVisibility(View.INVISIBLE);
                sleep = 15;
                break;
            case R.id.rl_san_shi:
                ivAdd.setVisibility(View.INVISIBLE);
                ivAddSan.setVisibility(View.VISIBLE);
                ivAddSi.setVisibility(View.INVISIBLE);
                ivAddLiu.setVisibility(View.INVISIBLE);
                ivNone.setVisibility(View.INVISIBLE);
                sleep = 30;
                break;
            case R.id.rl_si_shi_wu:
                ivAdd.setVisibility(View.INVISIBLE);
                ivAddSan.setVisibility(View.INVISIBLE);
                ivAddSi.setVisibility(View.VISIBLE);
                ivAddLiu.setVisibility(View.INVISIBLE);
                ivNone.setVisibility(View.INVISIBLE);
                sleep = 45;
                break;
            case R.id.rl_liu_shi:
                ivAdd.setVisibility(View.INVISIBLE);
                ivAddSan.setVisibility(View.INVISIBLE);
                ivAddSi.setVisibility(View.INVISIBLE);
                ivAddLiu.setVisibility(View.VISIBLE);
                ivNone.setVisibility(View.INVISIBLE);
                sleep = 60;
                break;
            case R.id.rl_none:
                ivAdd.setVisibility(View.INVISIBLE);
                ivAddSan.setVisibility(View.INVISIBLE);
                ivAddSi.setVisibility(View.INVISIBLE);
                ivAddLiu.setVisibility(View.INVISIBLE);
                ivNone.setVisibility(View.VISIBLE);
                sleep = 0;
                break;
            default:
                break;
        }
        updateSleep();
    }

    /**
     * Command layout is {5, 1, minutes, 0, 0, 0, 0, 0}. Choosing 45 minutes sends {5, 1, 45, 0, 0,
     * 0, 0, 0}. The largest value, 60, is within a signed byte's 127 limit, so the cast never
     * wraps.
     */
    private void updateSleep() {
        byte[] sendData = new byte[8];
        sendData[0] = 5;
        sendData[1] = 0x01;
        sendData[2] = (byte) sleep;
        sendData[3] = 0x0;
        sendData[4] = 0x0;
        sendData[5] = 0x0;
        sendData[6] = 0x0;
        sendData[7] = 0x0;
        App.getInstance().getIBLE().writeData(sendData);
    }

    /**
     * Uses the same mark layout as onViewClicked but neither changes the field nor sends a
     * command, so a broadcast cannot echo back to the device. Any value other than 15, 30, 45 or
     * 60 shows the none mark; for example 20 or 0 both land in default.
     */
    private void updateUI(int sleep) {
        switch (sleep)
        {
            case 15:
                ivAdd.setVisibility(View.VISIBLE);
                ivAddSan.setVisibility(View.INVISIBLE);
                ivAddSi.setVisibility(View.INVISIBLE);
                ivAddLiu.setVisibility(View.INVISIBLE);
                ivNone.setVisibility(View.INVISIBLE);
                break;
            case 30:
                ivAdd.setVisibility(View.INVISIBLE);
                ivAddSan.setVisibility(View.VISIBLE);
                ivAddSi.setVisibility(View.INVISIBLE);
                ivAddLiu.setVisibility(View.INVISIBLE);
                ivNone.setVisibility(View.INVISIBLE);
                break;
            case 45:
                ivAdd.setVisibility(View.INVISIBLE);
                ivAddSan.setVisibility(View.INVISIBLE);
                ivAddSi.setVisibility(View.VISIBLE);
                ivAddLiu.setVisibility(View.INVISIBLE);
                ivNone.setVisibility(View.INVISIBLE);
                break;
            case 60:
                ivAdd.setVisibility(View.INVISIBLE);
                ivAddSan.setVisibility(View.INVISIBLE);
                ivAddSi.setVisibility(View.INVISIBLE);
                ivAddLiu.setVisibility(View.VISIBLE);
                ivNone.setVisibility(View.INVISIBLE);
                break;
            default:
                ivAdd.setVisibility(View.INVISIBLE);
                ivAddSan.setVisibility(View.INVISIBLE);
                ivAddSi.setVisibility(View.INVISIBLE);
                ivAddLiu.setVisibility(View.INVISIBLE);
                ivNone.setVisibility(View.VISIBLE);
                break;
        }
    }
}
