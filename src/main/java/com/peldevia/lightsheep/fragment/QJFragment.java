/*
 * Controls a built-in colour effect on the device over the IBLE link: a seek bar sets speed, a
 * radio group picks one of seven colour indices, and two buttons choose fade or flash. Each change
 * updates the shared fields speed, isFlash and color and sends them as one 8-byte frame through
 * updateColor. readColor asks the device for its current effect when the view is created, when the
 * fragment becomes visible and when a CONNECTED broadcast arrives. A QJ broadcast carrying the
 * device's effect fills the fields and redraws the controls through updateUI, and choosing flash
 * shows a confirmation dialog unless the "isOk" preference reads true.
 */
package com.peldevia.lightsheep.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.config.Config;
import com.peldevia.lightsheep.utils.CommonDialog;
import com.peldevia.lightsheep.utils.HexStringUtils;
import com.peldevia.lightsheep.utils.Logger;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

public class QJFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, RadioGroup
        .OnCheckedChangeListener {
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.rg_color)
    RadioGroup rgColor;
    @BindView(R.id.rb_red)
    RadioButton rbRed;
    @BindView(R.id.rb_orange)
    RadioButton rbOrange;
    @BindView(R.id.rb_yellow)
    RadioButton rbYellow;
    @BindView(R.id.rb_green)
    RadioButton rbGreen;
    @BindView(R.id.rb_blue)
    RadioButton rbBlue;
    @BindView(R.id.rb_indigo)
    RadioButton rbIndigo;
    @BindView(R.id.rb_violet)
    RadioButton rbViolet;
    @BindView(R.id.tv_fade)
    TextView tvFade;
    @BindView(R.id.tv_flash)
    TextView tvFlash;

    /**
     * Effect state sent by updateColor: speed is the seek bar value in byte 2, isFlash becomes
     * byte 3 (1 for flash, 0 for fade), and color is a radio index 0..6 in byte 4.
     */
    private boolean isFlash = false;
    private int speed = 4;
    private int color = 0;

    /**
     * Handles two actions: QJ carries the device's effect as a hex string, which is decoded and
     * must have at least five bytes, while CONNECTED triggers a fresh read request.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Config.QJ.equals(action)) {
                String qj = intent.getStringExtra("qj");
                if (qj == null) {
                    return;
                }
                byte[] bytes = HexStringUtils.hexString2Bytes(qj);
                if (bytes == null || bytes.length < 5) {
                    return;
                }
                // Bytes are read signed here, with no & 0xFF, so a byte above 0x7F becomes a
                // negative speed or color; any non-zero byte 3 counts as flash.
                speed = bytes[2];
                int b = bytes[3];
                if (b == 0) {
                    isFlash = false;
                } else {
                    isFlash = true;
                }
                color = bytes[4];
                // updateUI moves the controls; rgColor.check fires onCheckedChanged when the
                // selection changes, and that sends the received state back through updateColor.
                updateUI(color);
            } else if (Config.CONNECTED.equals(action)) {
                readColor();
            }
        }
    };

    public QJFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qj, container, false);
        ButterKnife.bind(this, view);
        getActivity().registerReceiver(broadcastReceiver, Config.initFilter());
        return view;
    }

    /**
     * Fade applies at once; flash reads the stored "isOk" flag and shows the dialog while it is
     * false, applying flash only on confirmation.
     */
    @OnClick({R.id.tv_fade, R.id.tv_flash})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_fade:
                isFlash = false;
                tvFade.setBackgroundResource(R.mipmap.button_ck);
                tvFlash.setBackgroundResource(R.mipmap.button);
                updateColor();
                break;
            case R.id.tv_flash:
                boolean isOk = UtilSharedPreference.getBooleanValue(getActivity(), "isOk");
                if (!isOk) {
                    showFlashDialog();
                } else {
                    isFlash = true;
                    tvFade.setBackgroundResource(R.mipmap.button);
                    tvFlash.setBackgroundResource(R.mipmap.button_ck);
                    updateColor();
                }
                break;
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seekBar.setOnSeekBarChangeListener(this);
        rgColor.setOnCheckedChangeListener(this);
        // Requests the device's current effect as soon as the listeners are wired, so a reply can
        // fill in the controls.
        readColor();
    }


    /**
     * Re-reads the effect when the fragment becomes visible; readColor touches no views, so this
     * call does not depend on onCreateView having run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            readColor();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView; the receiver is kept for a recreated view.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Confirm switches to flash and sends the frame; cancel keeps fade and saves the dialog's
     * checkbox as "isOk", so a checked cancel stops the dialog on later flash clicks.
     */
    private void showFlashDialog() {
        CommonDialog dialog = new CommonDialog(getActivity(), new CommonDialog.ClickCallBack() {
            @Override
            public void onConfirm() {
                isFlash = true;
                tvFade.setBackgroundResource(R.mipmap.button);
                tvFlash.setBackgroundResource(R.mipmap.button_ck);
                updateColor();
            }

            @Override
            public void onCancel(boolean isCheck) {
                UtilSharedPreference.saveBoolean(getActivity(), "isOk", isCheck);
            }
        });
        dialog.show();
    }

    /**
     * 更新颜色
     */
    private void updateColor() {
        // The frame is header 0x03 0x03, then speed, the flash flag, the colour index and three
        // zero bytes: speed 4 with flash and yellow (2) sends {3, 3, 4, 1, 2, 0, 0, 0}. Speed is
        // cast to byte, so only its low 8 bits are kept.
        byte[] sendData = new byte[8];
        sendData[0] = 0x03;
        sendData[1] = 0x03;
        sendData[2] = (byte) speed;
        sendData[3] = (byte) (isFlash ? 0x01 : 0x00);
        sendData[4] = (byte) color;
        sendData[5] = 0x00;
        sendData[6] = 0x00;
        sendData[7] = 0x00;
        App.getInstance().getIBLE().writeData(sendData);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Speed is read when the thumb is released, so one frame goes out per drag; the setProgress
     * call in updateUI does not reach this method.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        speed = seekBar.getProgress();
        Logger.e(QJFragment.class.getSimpleName(), "progress:" + speed);
        updateColor();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps radio ids to indices 0..6 in order from red to violet; an unlisted id keeps the
        // previous index but still sends a frame.
        switch (checkedId) {
            case R.id.rb_red:
                color = 0;
                break;
            case R.id.rb_orange:
                color = 1;
                break;
            case R.id.rb_yellow:
                color = 2;
                break;
            case R.id.rb_green:
                color = 3;
                break;
            case R.id.rb_blue:
                color = 4;
                break;
            case R.id.rb_indigo:
                color = 5;
                break;
            case R.id.rb_violet:
                color = 6;
                break;
        }
        updateColor();
    }

    /**
     * The color parameter shadows the field; an index outside 0..6 leaves the radio selection
     * unchanged.
     */
    private void updateUI(int color) {
        // Sets the seek bar to the received speed; the view clamps values outside its range.
        seekBar.setProgress(speed);
        if (isFlash) {
            tvFade.setBackgroundResource(R.mipmap.button);
            tvFlash.setBackgroundResource(R.mipmap.button_ck);
        } else {
            tvFade.setBackgroundResource(R.mipmap.button_ck);
            tvFlash.setBackgroundResource(R.mipmap.button);
        }
        switch (color) {
            case 0:
                rgColor.check(R.id.rb_red);
                break;
            case 1:
                rgColor.check(R.id.rb_orange);
                break;
            case 2:
                rgColor.check(R.id.rb_yellow);
                break;
            case 3:
                rgColor.check(R.id.rb_green);
                break;
            case 4:
                rgColor.check(R.id.rb_blue);
                break;
            case 5:
                rgColor.check(R.id.rb_indigo);
                break;
            case 6:
                rgColor.check(R.id.rb_violet);
                break;
        }
    }


    /**
     * Asks the device for its effect through readData, using the same leading 0x03 byte as the
     * write frame, with every other byte zero.
     */
    private void readColor() {
        byte[] sendData = {0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        App.getInstance().getIBLE().readData(sendData);
    }

}
