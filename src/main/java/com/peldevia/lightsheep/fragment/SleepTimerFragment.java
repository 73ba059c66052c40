/*
 * Shows and edits four alarm slots kept on a connected device, each with a time, an AM/PM label
 * and an on/off switch, and keeps a copy in shared preferences. onResume asks the device for its
 * alarm settings and fills the screen from the preferences meanwhile; the broadcast receiver then
 * overwrites the screen, the slot strings, the switch flags and the preferences from the reply.
 * Tapping a slot opens a wheel dialog seeded from that slot's string, and Save writes the wheels
 * back through scrollListener before setAlarm sends all four slots. Toggling a switch also goes
 * through setAlarm, which packs four hour/minute pairs and a switch mask into one write with the
 * same byte layout the receiver reads. The timeType preference chooses 24-hour or 12-hour handling
 * everywhere, and the slot strings hold whichever form is shown.
 */
package com.peldevia.lightsheep.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.config.Config;
import com.peldevia.lightsheep.utils.HexStringUtils;
import com.peldevia.lightsheep.utils.TimeUtils;
import com.peldevia.lightsheep.utils.ToastUtils;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import wheelview.ArrayWheelAdapter;
import wheelview.NumericWheelAdapter;
import wheelview.OnWheelScrollListener;
import wheelview.WheelView;

/**
 * All views and fields are used on the main thread: the receiver, the click handlers, the dialog
 * listeners and the Handler callback all run there, so the slot strings and flags need no locking.
 */
public class SleepTimerFragment extends Fragment {
    private static final String TAG = SleepTimerFragment.class.getSimpleName();
    @BindView(R.id.tv_alert_time_one)
    TextView tvAlertTimeOne;
    @BindView(R.id.tv_alert_time_one_type)
    TextView tvAlertTimeOneType;
    @BindView(R.id.cb_check_one)
    ImageView cbCheckOne;
    @BindView(R.id.tv_alert_time_two)
    TextView tvAlertTimeTwo;
    @BindView(R.id.tv_alert_time_two_type)
    TextView tvAlertTimeTwoType;
    @BindView(R.id.cb_check_two)
    ImageView cbCheckTwo;
    @BindView(R.id.tv_alert_time_three)
    TextView tvAlertTimeThree;
    @BindView(R.id.tv_alert_time_three_type)
    TextView tvAlertTimeThreeType;
    @BindView(R.id.cb_check_three)
    ImageView cbCheckThree;
    @BindView(R.id.tv_alert_time_four)
    TextView tvAlertTimeFour;
    @BindView(R.id.tv_alert_time_four_type)
    TextView tvAlertTimeFourType;
    @BindView(R.id.cb_check_four)
    ImageView cbCheckFour;
    Unbinder unbinder;
    /**
     * Enabled flags of the four slots. They are kept in step with the switch images and with the
     * preference keys cbCheckOne to cbCheckFour. In the mask, slot one is the lowest bit and slot
     * four is the highest.
     */
    private boolean cbOne = false;
    private boolean cbTwo = false;
    private boolean cbThree = false;
    private boolean cbFour = false;
    /**
     * Wheels of the most recent dialog. hour and min are replaced on each showDialog. dayType is
     * only set by the 12-hour picker, so it stays null until the first 12-hour dialog and
     * otherwise keeps the last one.
     */
    private WheelView dayType;
    private WheelView hour;
    private WheelView min;
    /**
     * Index picked on the AM/PM wheel, where 0 is AM and 1 is PM, following the adapter order in
     * getDataPick3.
     */
    private int n_dayType;
    /**
     * Starting wheel positions for the dialog, taken by onViewClicked from the tapped slot.
     * selectType is 0 for AM, 1 for PM and -1 when the labels are hidden.
     */
    private String selectHour;
    private String selectMin;
    private int selectType;

    private TextView mCurrentTextView;
    /**
     * Set to true when the device reports alarm_on_off as 0. While it is true, updateUI greys the
     * times and onViewClicked ignores taps on the slots.
     */
    private boolean alarm;

    SimpleDateFormat df_12 = new SimpleDateFormat("hh:mm");
    /**
     * Slot strings in "hh:mm" form, each split on ':' and parsed as two integers. In 12-hour mode
     * the hour is 01 to 12 and the AM/PM label carries the half of the day. In 24-hour mode the
     * hour is 00 to 23.
     */
    private String oneString = "00:00";
    private String twoString = "00:00";
    private String threeString = "00:00";
    private String fourString = "00:00";
    /**
     * Slot being edited, 1 to 4, or -1 when no dialog is pending. onScrollingFinished uses it to
     * choose which slot string to write.
     */
    private int currentTime = -1;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Config.ALARM.equals(action)) {
                // 处理广播

                String data = intent.getStringExtra("alarm");
                // The payload must decode to at least 11 bytes: indexes 2 to 9 hold the hour and
                // minute pairs of slots one to four, and index 10 holds the switch mask.
                byte[] bytes = HexStringUtils.hexString2Bytes(data);
                // A false timeType means 12-hour display. Hours from 12 are labelled PM and those
                // above 12 shifted down; hour 0 shows as 12. Example: 15 shows as "03" with PM, 0
                // as "12" with AM. The slot string keeps the 12-hour digits, and setAlarm turns
                // them back into 0 to 23 from the label. The preferences keep 0 to 23 in both modes.
                if (!UtilSharedPreference.getBooleanValue(getContext(), "timeType")) {
                    int h;
                    if (bytes[2] > 12) {
                        h = bytes[2] - 12;
                    } else {
                        h = bytes[2] == 0 ? 12 : bytes[2];
                    }
                    tvAlertTimeOneType.setText(bytes[2] >= 12 ? "PM" : "AM");
                    tvAlertTimeOne.setText(String.format("%02d", h) + ":" + String.format("%02d", bytes[3]));
                    oneString = tvAlertTimeOne.getText().toString().trim();

                    int h1;
                    if (bytes[4] > 12) {
                        h1 = bytes[4] - 12;
                    } else {
                        h1 = bytes[4] == 0 ? 12 : bytes[4];
                    }
                    tvAlertTimeTwoType.setText(bytes[4] >= 12 ? "PM" : "AM");
                    tvAlertTimeTwo.setText(String.format("%02d", h1) + ":" + String.format("%02d", bytes[5]));
                    twoString = tvAlertTimeTwo.getText().toString().trim();


                    int h2;
                    if (bytes[6] > 12) {
                        h2 = bytes[6] - 12;
                    } else {
                        h2 = bytes[6] == 0 ? 12 : bytes[6];
                    }
                    tvAlertTimeThreeType.setText(bytes[6] >= 12 ? "PM" : "AM");
                    tvAlertTimeThree.setText(String.format("%02d", h2) + ":" + String.format("%02d", bytes[7]));
                    threeString = tvAlertTimeThree.getText().toString().trim();

                    int h3;
                    if (bytes[8] > 12) {
                        h3 = bytes[8] - 12;
                    } else {
                        h3 = bytes[8] == 0 ? 12 : bytes[8];
                    }
                    tvAlertTimeFourType.setText(bytes[8] >= 12 ? "PM" : "AM");
                    tvAlertTimeFour.setText(String.format("%02d", h3) + ":" + String.format("%02d", bytes[9]));
                    fourString = tvAlertTimeFour.getText().toString().trim();
                } else {
                    tvAlertTimeOne.setText(String.format("%02d", bytes[2]) + ":" + String.format("%02d", bytes[3]));
                    tvAlertTimeTwo.setText(String.format("%02d", bytes[4]) + ":" + String.format("%02d", bytes[5]));
                    tvAlertTimeThree.setText(String.format("%02d", bytes[6]) + ":" + String.format("%02d", bytes[7]));
                    tvAlertTimeFour.setText(String.format("%02d", bytes[8]) + ":" + String.format("%02d", bytes[9]));
                    oneString = String.format("%02d", bytes[2]) + ":" + String.format("%02d", bytes[3]);
                    twoString = String.format("%02d", bytes[4]) + ":" + String.format("%02d", bytes[5]);
                    threeString = String.format("%02d", bytes[6]) + ":" + String.format("%02d", bytes[7]);
                    fourString = String.format("%02d", bytes[8]) + ":" + String.format("%02d", bytes[9]);

                }
                UtilSharedPreference.saveString(getContext(), "tvAlertTimeOne", String.format("%02d:%02d", bytes[2], bytes[3]));
                UtilSharedPreference.saveString(getContext(), "tvAlertTimeTwo", String.format("%02d:%02d", bytes[4], bytes[5]));
                UtilSharedPreference.saveString(getContext(), "tvAlertTimeThree", String.format("%02d:%02d", bytes[6], bytes[7]));
                UtilSharedPreference.saveString(getContext(), "tvAlertTimeFour", String.format("%02d:%02d", bytes[8], bytes[9]));
                // For a mask from 0 to 15, the binary string is padded to four digits and its last
                // digit is bit 0. Example: 5 gives "101", which is padded to "0101", so slots one
                // and three are on and slots two and four are off. setAlarm builds the mask in the
                // same bit order.
                String bin = Integer.toBinaryString(bytes[10]);
                int d = 4 - bin.length();
                for (int i = 0; i < d; i++) {
                    bin = "0" + bin;
                }
                char[] bits = bin.toCharArray();
                cbOne = bits[3] == '1';
                cbTwo = bits[2] == '1';
                cbThree = bits[1] == '1';
                cbFour = bits[0] == '1';

                cbCheckFour.setImageResource(bits[0] == '1' ? R.mipmap.on : R.mipmap.off);
                cbCheckThree.setImageResource(bits[1] == '1' ? R.mipmap.on : R.mipmap.off);
                cbCheckTwo.setImageResource(bits[2] == '1' ? R.mipmap.on : R.mipmap.off);
                cbCheckOne.setImageResource(bits[3] == '1' ? R.mipmap.on : R.mipmap.off);

                // The flags go to the preferences so that the next onResume restores these
                // switches before the device replies.
                UtilSharedPreference.saveBoolean(getContext(), "cbCheckOne", cbOne);
                UtilSharedPreference.saveBoolean(getContext(), "cbCheckTwo", cbTwo);
                UtilSharedPreference.saveBoolean(getContext(), "cbCheckThree", cbThree);
                UtilSharedPreference.saveBoolean(getContext(), "cbCheckFour", cbFour);
                Log.d(TAG, "binaryString: " + bin);
            } else if (!Config.CONNECTED.equals(action)
                    && Config.ALARM_ON_OFF.equals(action)) {
                // A broadcast without the extra reads as 0 and so also sets alarm to true, which
                // locks slot editing.
                int data = intent.getIntExtra("alarm_on_off", 0);
                if (data == 0) {
                    alarm = true;
                } else {
                    alarm = false;
                }
                updateUI(alarm);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The receiver is registered only after the views are bound, so a broadcast never reaches
        // unbound views. The matching unregister in onDestroyView ties it to the view's lifetime.
        View view = inflater.inflate(R.layout.fragment_clock, container, false);
        unbinder = ButterKnife.bind(this, view);
        getActivity().registerReceiver(broadcastReceiver, Config.initFilter());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the view fields are cleared, and unregistering right after stops further
        // broadcasts from touching them.
        unbinder.unbind();
        // 取消广播注册
        if (null != broadcastReceiver) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs each time the page is shown, so a time format changed on Time Setting is
        // taken up. It only sends requests. The cached values shown below stay on screen until
        // the device's replies are received and overwrite them.
        readSleepStatus();

        // A true timeType means 24-hour display, so the AM/PM labels are hidden, and shown
        // otherwise. onViewClicked checks this visibility to decide whether selectType is -1.
        if (UtilSharedPreference.getBooleanValue(getContext(), "timeType")) {
            tvAlertTimeFourType.setVisibility(View.GONE);
            tvAlertTimeThreeType.setVisibility(View.GONE);
            tvAlertTimeTwoType.setVisibility(View.GONE);
            tvAlertTimeOneType.setVisibility(View.GONE);
            String tvAlertTimeOneStr = UtilSharedPreference.getStringValue(getContext(), "tvAlertTimeOne");
            if (!TextUtils.isEmpty(tvAlertTimeOneStr)) {
                tvAlertTimeOne.setText(tvAlertTimeOneStr);
            }
            String tvAlertTimeTwoStr = UtilSharedPreference.getStringValue(getContext(), "tvAlertTimeTwo");
            if (!TextUtils.isEmpty(tvAlertTimeTwoStr)) {
                tvAlertTimeTwo.setText(tvAlertTimeTwoStr);
            }
            String tvAlertTimeThreeStr = UtilSharedPreference.getStringValue(getContext(), "tvAlertTimeThree");
            if (!TextUtils.isEmpty(tvAlertTimeThreeStr)) {
                tvAlertTimeThree.setText(tvAlertTimeThreeStr);
            }
            String tvAlertTimeFourStr = UtilSharedPreference.getStringValue(getContext(), "tvAlertTimeFour");
            if (!TextUtils.isEmpty(tvAlertTimeFourStr)) {
                tvAlertTimeFour.setText(tvAlertTimeFourStr);
            }
        } else {
            tvAlertTimeFourType.setVisibility(View.VISIBLE);
            tvAlertTimeThreeType.setVisibility(View.VISIBLE);
            tvAlertTimeTwoType.setVisibility(View.VISIBLE);
            tvAlertTimeOneType.setVisibility(View.VISIBLE);
            // The 12-hour branch parses the cached string with TimeUtils.DEFAULT_SDF5. It takes
            // Calendar.HOUR for the digits, 0 shown as 12, and HOUR_OF_DAY for the label. Example:
            // "15:30" shows 03:30 with PM, "0:20" 12:20 with AM.
            Calendar calendar = Calendar.getInstance();
            String tvAlertTimeOneStr = UtilSharedPreference.getStringValue(getContext(), "tvAlertTimeOne");
            if (!TextUtils.isEmpty(tvAlertTimeOneStr)) {
                long one = TimeUtils.string2Milliseconds(tvAlertTimeOneStr, TimeUtils.DEFAULT_SDF5);
                calendar.setTimeInMillis(one);
                int HOUR12 = calendar.get(Calendar.HOUR);            //小时
                int HOUR_OF_DAY = calendar.get(Calendar.HOUR_OF_DAY);    //小时(24小时制)
                int MINUTE = calendar.get(Calendar.MINUTE);            //分钟
                tvAlertTimeOneType.setText(HOUR_OF_DAY < 12 ? "AM" : "PM");
                tvAlertTimeOne.setText(String.format("%02d", HOUR12 == 0 ? 12 : HOUR12) + ":" + String.format("%02d", MINUTE));
            }
            String tvAlertTimeTwoStr = UtilSharedPreference.getStringValue(getContext(), "tvAlertTimeTwo");
            if (!TextUtils.isEmpty(tvAlertTimeTwoStr)) {
                long one = TimeUtils.string2Milliseconds(tvAlertTimeTwoStr, TimeUtils.DEFAULT_SDF5);
                calendar.setTimeInMillis(one);
                int HOUR12 = calendar.get(Calendar.HOUR);            //小时
                int HOUR_OF_DAY = calendar.get(Calendar.HOUR_OF_DAY);    //小时(24小时制)
                int MINUTE = calendar.get(Calendar.MINUTE);            //分钟
                tvAlertTimeTwoType.setText(HOUR_OF_DAY < 12 ? "AM" : "PM");
                tvAlertTimeTwo.setText(String.format("%02d", HOUR12 == 0 ? 12 : HOUR12) + ":" + String.format("%02d", MINUTE));
            }
            String tvAlertTimeThreeStr = UtilSharedPreference.getStringValue(getContext(), "tvAlertTimeThree");
            if (!TextUtils.isEmpty(tvAlertTimeThreeStr)) {
                long one = TimeUtils.string2Milliseconds(tvAlertTimeThreeStr, TimeUtils.DEFAULT_SDF5);
                calendar.setTimeInMillis(one);
                int HOUR12 = calendar.get(Calendar.HOUR);            //小时
                int HOUR_OF_DAY = calendar.get(Calendar.HOUR_OF_DAY);    //小时(24小时制)
                int MINUTE = calendar.get(Calendar.MINUTE);            //分钟
                tvAlertTimeThreeType.setText(HOUR_OF_DAY < 12 ? "AM" : "PM");
                tvAlertTimeThree.setText(String.format("%02d", HOUR12 == 0 ? 12 : HOUR12) + ":" + String.format("%02d", MINUTE));
            }
            String tvAlertTimeFourStr = UtilSharedPreference.getStringValue(getContext(), "tvAlertTimeFour");
            if (!TextUtils.isEmpty(tvAlertTimeFourStr)) {
                long one = TimeUtils.string2Milliseconds(tvAlertTimeFourStr, TimeUtils.DEFAULT_SDF5);
                calendar.setTimeInMillis(one);
                int HOUR12 = calendar.get(Calendar.HOUR);            //小时
                int HOUR_OF_DAY = calendar.get(Calendar.HOUR_OF_DAY);    //小时(24小时制)
                int MINUTE = calendar.get(Calendar.MINUTE);            //分钟
                tvAlertTimeFourType.setText(HOUR_OF_DAY < 12 ? "AM" : "PM");
                tvAlertTimeFour.setText(String.format("%02d", HOUR12 == 0 ? 12 : HOUR12) + ":" + String.format("%02d", MINUTE));
            }
        }
        // The slot strings that onViewClicked and setAlarm read take the times shown above, so a
        // switch tapped before the device's reply sends the kept times, not "00:00".
        oneString = tvAlertTimeOne.getText().toString().trim();
        twoString = tvAlertTimeTwo.getText().toString().trim();
        threeString = tvAlertTimeThree.getText().toString().trim();
        fourString = tvAlertTimeFour.getText().toString().trim();
        // The flags are reloaded so that a toggle in onClick flips the kept state, and setAlarm
        // then sends the kept switches for the slots that were not tapped.
        cbOne = UtilSharedPreference.getBooleanValue(getContext(), "cbCheckOne");
        cbTwo = UtilSharedPreference.getBooleanValue(getContext(), "cbCheckTwo");
        cbThree = UtilSharedPreference.getBooleanValue(getContext(), "cbCheckThree");
        cbFour = UtilSharedPreference.getBooleanValue(getContext(), "cbCheckFour");
        cbCheckOne.setImageResource(UtilSharedPreference.getBooleanValue(getContext(), "cbCheckOne") ? R.mipmap.on : R.mipmap.off);
        cbCheckTwo.setImageResource(UtilSharedPreference.getBooleanValue(getContext(), "cbCheckTwo") ? R.mipmap.on : R.mipmap.off);
        cbCheckThree.setImageResource(UtilSharedPreference.getBooleanValue(getContext(), "cbCheckThree") ? R.mipmap.on : R.mipmap.off);
        cbCheckFour.setImageResource(UtilSharedPreference.getBooleanValue(getContext(), "cbCheckFour") ? R.mipmap.on : R.mipmap.off);
    }

    /**
     * 读取睡眠状态
     */
    private void readSleepStatus() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //读闹钟指令
                byte[] data = {6, 0, 0, 0, 0, 0, 0, 0};
                App.getInstance().getIBLE().readData(data);
            }
        }, 1000);
        byte[] data_read_alarm_status = {8, 0, 0, 0, 0, 0, 0, 0};
        App.getInstance().getIBLE().readData(data_read_alarm_status);
    }

    /**
     * A true status greys all four times; false restores the theme text colour. Only the times
     * change colour, while the switches and labels keep theirs.
     */
    private void updateUI(boolean status) {
        if (status) {//on
            tvAlertTimeOne.setTextColor(Color.GRAY);
            tvAlertTimeTwo.setTextColor(Color.GRAY);
            tvAlertTimeThree.setTextColor(Color.GRAY);
            tvAlertTimeFour.setTextColor(Color.GRAY);
        } else {       //off
            tvAlertTimeOne.setTextColor(getActivity().getResources().getColor(R.color.text_color));
            tvAlertTimeTwo.setTextColor(getActivity().getResources().getColor(R.color.text_color));
            tvAlertTimeThree.setTextColor(getActivity().getResources().getColor(R.color.text_color));
            tvAlertTimeFour.setTextColor(getActivity().getResources().getColor(R.color.text_color));
        }
    }

    @OnClick(value = {R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four})
    public void onViewClicked(View view) {
        if (!alarm) {
            switch (view.getId()) {
                case R.id.ll_one:
                    currentTime = 1;
                    mCurrentTextView = tvAlertTimeOne;
                    if (tvAlertTimeOneType.getVisibility() == View.VISIBLE) {
                        String trim = tvAlertTimeOneType.getText().toString().trim();
                        selectType = (trim.equals("AM") ? 0 : 1);
                    } else {
                        selectType = -1;
                    }
                    selectHour = oneString.split(":")[0];
                    selectMin = oneString.split(":")[1];
                    showDialog();
                    break;
                case R.id.ll_two:
                    currentTime = 2;
                    mCurrentTextView = tvAlertTimeTwo;
                    if (tvAlertTimeTwoType.getVisibility() == View.VISIBLE) {
                        String trim = tvAlertTimeTwoType.getText().toString().trim();
                        selectType = (trim.equals("AM") ? 0 : 1);
                    } else {
                        selectType = -1;
                    }
                    selectHour = twoString.split(":")[0];
                    selectMin = twoString.split(":")[1];
                    showDialog();
                    break;
                case R.id.ll_three:
                    currentTime = 3;
                    mCurrentTextView = tvAlertTimeThree;

                    if (tvAlertTimeThreeType.getVisibility() == View.VISIBLE) {
                        String trim = tvAlertTimeThreeType.getText().toString().trim();
                        selectType = (trim.equals("AM") ? 0 : 1);
                    } else {
                        selectType = -1;
                    }
                    selectHour = threeString.split(":")[0];
                    selectMin = threeString.split(":")[1];
                    showDialog();
                    break;
                case R.id.ll_four:
                    currentTime = 4;
                    mCurrentTextView = tvAlertTimeFour;
                    if (tvAlertTimeFourType.getVisibility() == View.VISIBLE) {
                        String trim = tvAlertTimeFourType.getText().toString().trim();
                        selectType = (trim.equals("AM") ? 0 : 1);
                    } else {
                        selectType = -1;
                    }
                    selectHour = fourString.split(":")[0];
                    selectMin = fourString.split(":")[1];
                    showDialog();
                    break;
            }
        }
    }

    //选择时间
    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.time_choose_dialog, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
        LinearLayout linearLayout = view.findViewById(R.id.ll);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {//关闭
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                currentTime = -1;
            }
        });

        // The wheels are written into the slot, the dialog closes and currentTime is reset before
        // the connection check. When disconnected, only the toast is shown and the edited strings
        // are not sent.
        view.findViewById(R.id.tv_storage).setOnClickListener(new View.OnClickListener() {//保存
            @Override
            public void onClick(View view) {
                scrollListener.onScrollingFinished(hour);
                dialog.dismiss();
                currentTime = -1;
                if (!App.getInstance().getIBLE().getConnectStatus()) {
                    ToastUtils.showMessage("Device is disconnect");
                    return;
                }
                setAlarm();
            }
        });
        // timeType is read here again, so the picker matches the form of the slot string that
        // selectHour came from: 0 to 23 for getDataPick, 1 to 12 for getDataPick3.
        boolean b = UtilSharedPreference.getBooleanValue(getActivity(), "timeType");
        if (b) {
            linearLayout.addView(getDataPick());
        } else {
            linearLayout.addView(getDataPick3());
        }
        int height = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // The content height is a third of the display height plus 100 pixels. Example: a display
        // 1920 pixels high gives 1920 / 3 + 100 = 740.
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 3 + 100));

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);//动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();// 设置位置
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;// 设置宽高
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the edited attributes (offset, full width, wrapped height) to the dialog window
        // before it is shown.
        dialog.onWindowAttributesChanged(wl);// 设置窗口信息
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // dayType stays null until a 12-hour dialog has been built. After that it keeps the
            // last 12-hour wheel, so in 24-hour mode n_dayType can come from an earlier dialog.
            // The label written below then stays hidden, and setAlarm's 24-hour branch does not
            // read it.
            if (dayType != null) {
                n_dayType = dayType.getCurrentItem();
            }
            int n_hour;
            int n_min;
            boolean b = UtilSharedPreference.getBooleanValue(getActivity(), "timeType");
            if (b) {
                n_hour = hour.getCurrentItem();
                n_min = min.getCurrentItem();
            } else {
                // The 12-hour hour wheel starts at 1, so the item index is one less than the hour.
                // Example: item 2 is written as "03".
                n_hour = hour.getCurrentItem() + 1;
                n_min = min.getCurrentItem();
            }
            // Only Save runs this, to write the wheels into the slot string and its AM/PM label;
            // the wheels do not, so Cancel or a touch outside leaves the slot as it was.
            // currentTime of -1 matches no case, so nothing is written.
            switch (currentTime) {
                case 1:
                    // Only the slot string and the label change here. The time text on screen is
                    // updated from the slot strings when setAlarm runs.
                    oneString = String.format("%02d", n_hour) + ":" + String.format("%02d", n_min);
                    tvAlertTimeOneType.setText(n_dayType == 1 ? "PM" : "AM");
                    break;
                case 2:
                    twoString = String.format("%02d", n_hour) + ":" + String.format("%02d", n_min);
                    tvAlertTimeTwoType.setText(n_dayType == 1 ? "PM" : "AM");
                    break;
                case 3:
                    threeString = String.format("%02d", n_hour) + ":" + String.format("%02d", n_min);
                    tvAlertTimeThreeType.setText(n_dayType == 1 ? "PM" : "AM");
                    break;
                case 4:
                    fourString = String.format("%02d", n_hour) + ":" + String.format("%02d", n_min);
                    tvAlertTimeFourType.setText(n_dayType == 1 ? "PM" : "AM");
                    break;
            }


        }
    };

    /**
     * 时间选择--十二小时制
     */
    private View getDataPick3() {
        View view = View.inflate(getActivity(), R.layout.wheel_date_picker3, null);
        hour = view.findViewById(R.id.year);
        hour.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        hour.setCyclic(true);
        hour.setCurrentItem(Integer.parseInt(selectHour) - 1);

        min = view.findViewById(R.id.month);
        min.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        min.setCyclic(true);
        min.setCurrentItem(Integer.parseInt(selectMin));

        dayType = view.findViewById(R.id.type_day);
        dayType.setAdapter(new ArrayWheelAdapter<String>(new String[]{"AM", "PM"}));
        dayType.setCyclic(false);
        dayType.setCurrentItem(selectType);
        return view;
    }

    /**
     * 时间选择--二十四小时制
     */
    private View getDataPick() {
        View view = View.inflate(getActivity(), R.layout.wheel_date_picker, null);
        hour = view.findViewById(R.id.year);
        hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hour.setCyclic(true);
        hour.setCurrentItem(Integer.parseInt(selectHour));

        min = view.findViewById(R.id.month);
        min.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        min.setCyclic(true);
        min.setCurrentItem(Integer.parseInt(selectMin));
        return view;
    }

    //设置闹钟
    private void setAlarm() {
        if (!App.getInstance().getIBLE().getConnectStatus()) {
            return;
        }
        // The time texts take the slot strings, which in 12-hour mode hold 12-hour digits. The
        // AM/PM labels were already set by onScrollingFinished or by the last reply.
        tvAlertTimeOne.setText(oneString);
        tvAlertTimeTwo.setText(twoString);
        tvAlertTimeThree.setText(threeString);
        tvAlertTimeFour.setText(fourString);

        if (!UtilSharedPreference.getBooleanValue(getActivity(), "timeType")) {
            int h1, m1, h2, m2, h3, m3, h4, m4;
            String[] one = oneString.split(":");
            String trim = tvAlertTimeOneType.getText().toString().trim();
            // A PM label adds 12 to the stored 12-hour digits, where 12 counts as 0. Example: "03"
            // with PM sends 15, "03" with AM sends 3, and "12" sends 12 with PM and 0 with AM.
            if (trim.equals("AM")) {
                h1 = Integer.parseInt(one[0]) % 12;
            } else {
                h1 = Integer.parseInt(one[0]) % 12 + 12;
            }
            m1 = Integer.parseInt(one[1]);

            String[] two = twoString.split(":");
            String trim2 = tvAlertTimeTwoType.getText().toString().trim();
            if (trim2.equals("AM")) {
                h2 = Integer.parseInt(two[0]) % 12;
            } else {
                h2 = Integer.parseInt(two[0]) % 12 + 12;
            }
            m2 = Integer.parseInt(two[1]);

            String[] three = threeString.split(":");
            String trim3 = tvAlertTimeThreeType.getText().toString().trim();
            if (trim3.equals("AM")) {
                h3 = Integer.parseInt(three[0]) % 12;
            } else {
                h3 = Integer.parseInt(three[0]) % 12 + 12;
            }
            m3 = Integer.parseInt(three[1]);

            String[] four = fourString.split(":");
            String trim4 = tvAlertTimeFourType.getText().toString().trim();
            if (trim4.equals("AM")) {
                h4 = Integer.parseInt(four[0]) % 12;
            } else {
                h4 = Integer.parseInt(four[0]) % 12 + 12;
            }
            m4 = Integer.parseInt(four[1]);
            //本地保存时间
            UtilSharedPreference.saveString(getContext(),"tvAlertTimeOne",String.format("%02d:%02d", h1, m1));
            UtilSharedPreference.saveString(getContext(),"tvAlertTimeTwo",String.format("%02d:%02d", h2, m2));
            UtilSharedPreference.saveString(getContext(),"tvAlertTimeThree",String.format("%02d:%02d", h3, m3));
            UtilSharedPreference.saveString(getContext(),"tvAlertTimeFour",String.format("%02d:%02d", h4, m4));

            // Builds the mask as four binary digits from slot four down to slot one. Example:
            // slots one and three on give "0101", which parses to 5. This matches the bit order
            // that onReceive decodes from byte 10.
            String a = "";
            if (cbFour) {
                a += 1;
            } else {
                a += 0;
            }
            if (cbThree) {
                a += 1;
            } else {
                a += 0;
            }
            if (cbTwo) {
                a += 1;
            } else {
                a += 0;
            }
            if (cbOne) {
                a += 1;
            } else {
                a += 0;
            }
            UtilSharedPreference.saveBoolean(getContext(), "cbCheckOne", cbOne);
            UtilSharedPreference.saveBoolean(getContext(), "cbCheckTwo", cbTwo);
            UtilSharedPreference.saveBoolean(getContext(), "cbCheckThree", cbThree);
            UtilSharedPreference.saveBoolean(getContext(), "cbCheckFour", cbFour);
            int mask = Integer.parseInt(a, 2);
            // An 11-byte packet: 6 and 0x09, then hour and minute for slots one to four as 0 to 23
            // and 0 to 59, then the mask at index 10. These are the same positions that onReceive
            // reads back from the device.
            byte[] bytes = {6, 0x09, (byte) h1, (byte) m1, (byte) h2, (byte) m2, (byte) h3,
                    (byte) m3, (byte) h4, (byte) m4, (byte) mask};
            App.getInstance().getIBLE().writeData(bytes);
        } else {
            int h1, m1, h2, m2, h3, m3, h4, m4;
            String[] one = oneString.split(":");
            h1 = Integer.parseInt(one[0]);
            m1 = Integer.parseInt(one[1]);
            String[] two = twoString.split(":");
            h2 = Integer.parseInt(two[0]);
            m2 = Integer.parseInt(two[1]);
            String[] three = threeString.split(":");
            h3 = Integer.parseInt(three[0]);
            m3 = Integer.parseInt(three[1]);
            String[] four = fourString.split(":");
            h4 = Integer.parseInt(four[0]);
            m4 = Integer.parseInt(four[1]);
            //本地保存时间
            UtilSharedPreference.saveString(getContext(),"tvAlertTimeOne",oneString);
            UtilSharedPreference.saveString(getContext(),"tvAlertTimeTwo",twoString);
            UtilSharedPreference.saveString(getContext(),"tvAlertTimeThree",threeString);
            UtilSharedPreference.saveString(getContext(),"tvAlertTimeFour",fourString);
            String a = "";
            if (cbFour) {
                a += 1;
            } else {
                a += 0;
            }
            if (cbThree) {
                a += 1;
            } else {
                a += 0;
            }
            if (cbTwo) {
                a += 1;
            } else {
                a += 0;
            }
            if (cbOne) {
                a += 1;
            } else {
                a += 0;
            }
            UtilSharedPreference.saveBoolean(getContext(), "cbCheckOne", cbOne);
            UtilSharedPreference.saveBoolean(getContext(), "cbCheckTwo", cbTwo);
            UtilSharedPreference.saveBoolean(getContext(), "cbCheckThree", cbThree);
            UtilSharedPreference.saveBoolean(getContext(), "cbCheckFour", cbFour);
            int mask = Integer.parseInt(a, 2);

            // The packet layout is the same as in the 12-hour branch. Only how h1 to h4 were
            // obtained differs.
            byte[] bytes = {6, 0x09, (byte) h1, (byte) m1, (byte) h2, (byte) m2, (byte) h3,
                    (byte) m3, (byte) h4, (byte) m4, (byte) mask};

            App.getInstance().getIBLE().writeData(bytes);
        }
    }

    @OnClick(value = {R.id.cb_check_one, R.id.cb_check_two, R.id.cb_check_three, R.id.cb_check_four})
    public void onClick(View view) {
        if (!App.getInstance().getIBLE().getConnectStatus()) {
            ToastUtils.showMessage("Device is disconnect");
            return;
        }
        switch (view.getId()) {
            case R.id.cb_check_one:
                if (cbOne) {
                    cbOne = false;
                    cbCheckOne.setImageResource(R.mipmap.off);
                } else {
                    cbOne = true;
                    cbCheckOne.setImageResource(R.mipmap.on);
                }
                break;
            case R.id.cb_check_two:
                if (cbTwo) {
                    cbTwo = false;
                    cbCheckTwo.setImageResource(R.mipmap.off);
                } else {
                    cbTwo = true;
                    cbCheckTwo.setImageResource(R.mipmap.on);
                }
                break;
            case R.id.cb_check_three:
                if (cbThree) {
                    cbThree = false;
                    cbCheckThree.setImageResource(R.mipmap.off);
                } else {
                    cbThree = true;
                    cbCheckThree.setImageResource(R.mipmap.on);
                }
                break;
            case R.id.cb_check_four:
                if (cbFour) {
                    cbFour = false;
                    cbCheckFour.setImageResource(R.mipmap.off);
                } else {
                    cbFour = true;
                    cbCheckFour.setImageResource(R.mipmap.on);
                }
                break;
        }
        // Each toggle resends all four times together with the new mask, so a slot string edited
        // earlier but not yet sent goes out here as well.
        setAlarm();
    }
}
