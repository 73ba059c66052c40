/*
 * Drives an LED's solid colour over the IBLE link from a colour wheel, seven preset swatches, an
 * on/off checkbox and a brightness seek bar. The fields r, g and b hold the last chosen colour and
 * are shared by every path, and each user action rewrites them and sends the 8-byte frame {1, 3,
 * r, g, b, 0, 0, 0} through writeData. Only the wheel and the seek bar go through updateColor,
 * which scales by progress; the presets and the checkbox send raw values. A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroyView, reads colour reports back and
 * syncs the checkbox.
 */
package com.peldevia.lightsheep.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.config.Config;
import com.peldevia.lightsheep.utils.HexStringUtils;
import com.peldevia.lightsheep.utils.Logger;
import com.peldevia.lightsheep.view.ColorPickerView;

/**
 * a simple {@link Fragment}  subclass.
 * 调色板
 */
public class ColorFragment extends Fragment implements ColorPickerView.OnColorChangedListener, SeekBar
        .OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.imv_led_palettle)
    ColorPickerView imvLedPalettle;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.cb_box)
    CheckBox cbBox;
    @BindView(R.id.iv_blue)
    ImageView ivBlue;
    @BindView(R.id.iv_green)
    ImageView ivGreen;
    @BindView(R.id.iv_green2)
    ImageView ivGreen2;
    @BindView(R.id.iv_orange)
    ImageView ivOrange;
    @BindView(R.id.iv_red)
    ImageView ivRed;
    @BindView(R.id.iv_yellow)
    ImageView ivYellow;
    @BindView(R.id.iv_zise)
    ImageView ivZise;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tv_blue)
    TextView tvBlue;
    @BindView(R.id.tv_green)
    TextView tvGreen;
    @BindView(R.id.tv_green2)
    TextView tvGreen2;
    @BindView(R.id.tv_orange)
    TextView tvOrange;
    @BindView(R.id.tv_red)
    TextView tvRed;
    @BindView(R.id.tv_yellow)
    TextView tvYellow;
    @BindView(R.id.tv_zise)
    TextView tvZise;

    /**
     * Brightness as a percentage applied in updateColor; it starts at 100, so colours are sent
     * unscaled until the seek bar is first released.
     */
    private int progress = 100;

    /**
     * Last chosen colour components, each kept in 0..255; the receiver, the presets, the wheel and
     * the checkbox overwrite them, and updateColor and updateUI read them.
     */
    private int r = 0;
    private int g = 0;
    private int b = 0;

    /**
     * Listens for colour reports: the hex extra is decoded to bytes and the components come from
     * bytes 2, 3 and 4, so a missing extra or fewer than five bytes is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Config.COLOR.equals(action)) {
                String color = intent.getStringExtra("color");
                if (color == null) {
                    return;
                }
                byte[] bytes = HexStringUtils.hexString2Bytes(color);
                if (bytes == null || bytes.length < 5) {
                    return;
                }
                // read the colour components as unsigned values 0..255
                r = bytes[2] & 0xFF;
                g = bytes[3] & 0xFF;
                b = bytes[4] & 0xFF;
                Logger.e(ColorFragment.class.getSimpleName(), "r:" + r + "g:" + g + "b:" + b);
                // updateUI only touches the checkbox; when it flips the checked state the checkbox
                // listener fires, and onCheckedChanged writes white or off back to the device.
                updateUI();
            }
        }
    };

    public ColorFragment() {
        // Required empty public constructor
    }

    /**
     * Views are bound before the receiver is registered, so a report arriving right away finds
     * cbBox already bound.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        // The receiver is registered with the activity, so it has to be unregistered against the
        // activity as well, which happens in onDestroyView.
        getActivity().registerReceiver(broadcastReceiver, Config.initFilter());
        return view;
    }

    /**
     * Preset swatches: each click shows only its own label, sets fixed components and sends them
     * without progress scaling; nothing happens at all while getConnectStatus() is false.
     */
    @OnClick({R.id.iv_green, R.id.iv_red, R.id.iv_orange, R.id.iv_yellow, R.id.iv_green2, R.id.iv_blue,
            R.id
                    .iv_zise})
    public void onClick(View view) {
        if (App.getInstance().getIBLE().getConnectStatus()) {
            switch (view.getId()) {
                case R.id.iv_green:
                    tvGreen.setVisibility(View.VISIBLE);
                    tvBlue.setVisibility(View.GONE);
                    tvGreen2.setVisibility(View.GONE);
                    tvOrange.setVisibility(View.GONE);
                    tvRed.setVisibility(View.GONE);
                    tvYellow.setVisibility(View.GONE);
                    tvZise.setVisibility(View.GONE);
                    r = 0;
                    g = 255;
                    b = 0;
                    break;
                case R.id.iv_red:
                    tvGreen.setVisibility(View.GONE);
                    tvBlue.setVisibility(View.GONE);
                    tvGreen2.setVisibility(View.GONE);
                    tvOrange.setVisibility(View.GONE);
                    tvRed.setVisibility(View.VISIBLE);
                    tvYellow.setVisibility(View.GONE);
                    tvZise.setVisibility(View.GONE);
                    r = 255;
                    g = 0;
                    b = 0;
                    break;
                case R.id.iv_orange:
                    tvGreen.setVisibility(View.GONE);
                    tvBlue.setVisibility(View.GONE);
                    tvGreen2.setVisibility(View.GONE);
                    tvOrange.setVisibility(View.VISIBLE);
                    tvRed.setVisibility(View.GONE);
                    tvYellow.setVisibility(View.GONE);
                    tvZise.setVisibility(View.GONE);
                    // Components above 127 still fit the byte frame: (byte) 245 is -11 in Java but
                    // keeps the bit pattern 0xF5 on the wire.
                    r = 245;
                    g = 80;
                    b = 0;
                    break;
                case R.id.iv_yellow:
                    tvGreen.setVisibility(View.GONE);
                    tvBlue.setVisibility(View.GONE);        
                    tvGreen2.setVisibility(View.GONE);
                    tvOrange.setVisibility(View.GONE);
                    tvRed.setVisibility(View.GONE);
                    tvYellow.setVisibility(View.VISIBLE);
                    tvZise.setVisibility(View.GONE);
                    r = 233;
                    g = 140;
                    b = 0;
                    break;
                case R.id.iv_green2:
                    tvGreen.setVisibility(View.GONE);
                    tvBlue.setVisibility(View.GONE);
                    tvGreen2.setVisibility(View.VISIBLE);
                    tvOrange.setVisibility(View.GONE);
                    tvRed.setVisibility(View.GONE);
                    tvYellow.setVisibility(View.GONE);
                    tvZise.setVisibility(View.GONE);
                    r = 128;
                    g = 255;
                    b = 0;
                    break;
                case R.id.iv_blue:
                    tvGreen.setVisibility(View.GONE);
                    tvBlue.setVisibility(View.VISIBLE);
                    tvGreen2.setVisibility(View.GONE);
                    tvOrange.setVisibility(View.GONE);
                    tvRed.setVisibility(View.GONE);
                    tvYellow.setVisibility(View.GONE);
                    tvZise.setVisibility(View.GONE);
                    r = 0;
                    g = 0;
                    b = 255;
                    break;
                case R.id.iv_zise:
                    tvGreen.setVisibility(View.GONE);
                    tvBlue.setVisibility(View.GONE);
                    tvGreen2.setVisibility(View.GONE);
                    tvOrange.setVisibility(View.GONE);
                    tvRed.setVisibility(View.GONE);
                    tvYellow.setVisibility(View.GONE);
                    tvZise.setVisibility(View.VISIBLE);
                    r = 87;
                    g = 0;
                    b = 255;
                    break;
            }
            // Same layout as in updateColor and onCheckedChanged: header bytes 0x01, 0x03, then r,
            // g, b, then three zero bytes.
            byte[] sendData = {0x01, 0x03, (byte) r, (byte) g, (byte) b, 0, 0, 0};
            App.getInstance().getIBLE().writeData(sendData);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imvLedPalettle.setOnColorChangedListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        cbBox.setOnCheckedChangeListener(this);
        // While a finger is down or moving on the wheel, the scroll view is told not to intercept,
        // so dragging picks colours instead of scrolling; ACTION_UP hands touch handling back to
        // it.
        imvLedPalettle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so the picker view still receives
                // it and reports colours.
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is kept, so a recreated view registers it again in onCreateView.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Wheel callback: splits the ARGB int into components, sends them scaled by brightness, and
     * hides every preset label because the colour no longer matches a swatch.
     */
    @Override
    public void colorChanged(int color) {
        r = Color.red(color);
        g = Color.green(color);
        b = Color.blue(color);

        Logger.e("####", "r:" + r + "g:" + g + "b:" + b);
        updateColor();


        tvGreen.setVisibility(View.GONE);
        tvBlue.setVisibility(View.GONE);
        tvGreen2.setVisibility(View.GONE);
        tvOrange.setVisibility(View.GONE);
        tvRed.setVisibility(View.GONE);
        tvYellow.setVisibility(View.GONE);
        tvZise.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Brightness is read only when the thumb is released, so one frame is sent per drag rather
     * than one per step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        Logger.e(ColorFragment.class.getSimpleName(), "progress:" + progress);
        this.progress = progress;
        updateColor();
    }

    /**
     * The checkbox acts as on/off: checked sends full white 255, 255, 255 and unchecked sends 0,
     * 0, 0, both unscaled and without the connection check used in onClick. This also runs when
     * updateUI changes the state.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        if (flag) {
            r = 255;
            g = 255;
            b = 255;
        } else {
            r = 0;
            g = 0;
            b = 0;
        }
        byte[] sendData = {1, 3, (byte) r, (byte) g, (byte) b, 0, 0, 0};
        App.getInstance().getIBLE().writeData(sendData);
    }

    /**
     * 更新颜色
     */
    private void updateColor() {
        // Scales each component by progress percent in float maths, then truncates: r = 245 at
        // progress 50 gives 245 * 0.5 = 122.5, sent as 122. The stored r, g, b stay unscaled, so a
        // later brightness change starts from the full colour.
        int argb_r = (int) (r * ((float) progress / 100));
        int argb_g = (int) (g * ((float) progress / 100));
        int argb_b = (int) (b * ((float) progress / 100));
        Logger.e(ColorFragment.class.getSimpleName(), "r:" + r + "g:" + g + "b:" + b);
        byte[] sendData = {1, 3, (byte) argb_r, (byte) argb_g, (byte) argb_b, 0, 0, 0};
        App.getInstance().getIBLE().writeData(sendData);
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // Only pure off or pure white maps to the checkbox; any other colour leaves its state as
        // it was.
        if (r == 0 && g == 0 && b == 0) {
            cbBox.setChecked(false);
        } else if (r == 255 && g == 255 && b == 255) {
            cbBox.setChecked(true);
        }
    }
}
