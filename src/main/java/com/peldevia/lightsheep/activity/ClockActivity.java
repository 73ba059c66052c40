/*
 * Shows the current date and time of a Bluetooth clock device and sets that device's clock, either
 * from the phone or from a time the user picks on wheels. The int preference "netTime" chooses the
 * source: 1 means a manual clock, which is the saved "targetTime" plus the time elapsed since the
 * saved "currentTime"; any other value means the phone clock. Every write is a nine-byte frame
 * passed to the BLE object from App. A background thread posts to a main-thread Handler once a
 * second, and the Handler redraws the date and time texts from the chosen source. showDialog,
 * keepPicks and the three getDataPick builders share the wheel fields and the selected-index
 * fields, and syncTime turns a saved pick into a frame and a new manual clock.
 */
package com.peldevia.lightsheep.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.base.BaseActivity;
import com.peldevia.lightsheep.utils.HexStringUtils;
import com.peldevia.lightsheep.utils.IntentUtils;
import com.peldevia.lightsheep.utils.Logger;
import com.peldevia.lightsheep.utils.TimeUtils;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

import java.util.Calendar;

import wheelview.ArrayWheelAdapter;
import wheelview.NumericWheelAdapter;
import wheelview.OnWheelScrollListener;
import wheelview.WheelView;

/**
 * Runnable is the one-second ticker started at the end of initWidget; it runs until onDestroy
 * clears flag.
 */
public class ClockActivity extends BaseActivity implements Runnable {
    @BindView(R.id.iv_back_bar)
    ImageView ivBackBar;
    @BindView(R.id.tv_title_bar)
    TextView tvTitleBar;
    @BindView(R.id.cb_check_time)
    CheckBox cbCheckTime;
    @BindView(R.id.tv_time_clock)
    TextView tvTimeClock;
    @BindView(R.id.tv_data_clock)
    TextView tvDataClock;
    @BindView(R.id.cb_network_time)
    CheckBox cbNetworkTime;
    @BindView(R.id.tv_on)
    TextView tvOn;
    @BindView(R.id.tv_network_on)
    TextView tvNetworkOn;
    @BindView(R.id.tv_time_status)
    TextView tvTimeStatus;
    @BindView(R.id.tv_time_status_pm)
    TextView tvTimeStatusPm;
    /**
     * Wheel indexes, not values, that the next wheel build starts at. Year index 0 is 2017, month
     * and day index 0 is 1, and the hour index is the hour in 24-hour mode but hour minus 1 in
     * 12-hour mode.
     */
    private int selectYear, selectMonth, selectDay, selectType, selectHour, selectMin;
    private boolean isDay = false;
    /**
     * Last byte of the format frame sent by setCbCheckTime: 0xA0 while the box is unchecked and
     * 0xA1 while it is checked.
     */
    private int timeType = 0xA0;
    /**
     * Values read from the wheels when the dialog saves: yearInt is the year minus 2000, and
     * hourInt is turned into 0-23 by syncTime before it is sent.
     */
    private int yearInt = 0, monthInt = 0, dayInt = 0, dayTypeInt, hourInt = 0, minInt = 0;
    /**
     * Built only inside the dialog, so they are null until showDialog first runs. getDataPick sets
     * dayType back to null, and each tab click rebuilds the other fields.
     */
    private WheelView day, month, year, dayType, hour, min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        // Binding comes before initWidget, so the setChecked calls there already reach the bound
        // change handlers.
        ButterKnife.bind(this);
        initWidget();
    }

    private void initWidget() {
        tvTitleBar.setText("Time Settings");
        // b is true when the phone clock is the source; the network box shows that choice.
        boolean b = UtilSharedPreference.getIntValue(getApplicationContext(), "netTime") != 1;
        cbNetworkTime.setChecked(b);

        if (UtilSharedPreference.getIntValue(getApplicationContext(), "netTime") == 1) {
            long targetTime = UtilSharedPreference.getLongValue(getApplicationContext(), "targetTime");
            long currentTime = UtilSharedPreference.getLongValue(getApplicationContext(), "currentTime");
            // Manual clock: elapsed real time is added to the picked time. For example, 90 s after
            // the pick, diff is 90000 and the shown time is 1.5 minutes past the pick.
            long diff = System.currentTimeMillis() - currentTime;
            long endTime = targetTime + diff;
            // A non-positive sum skips the redraw, so the texts keep their layout values until a
            // tick draws them.
            if (endTime > 0) {
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(endTime);
                // The year is stored as an offset from 2000 so it fits one frame byte; the display
                // adds 2000 back.
                int year = instance.get(Calendar.YEAR) - 2000;
                int month = instance.get(Calendar.MONTH) + 1;
                int day = instance.get(Calendar.DAY_OF_MONTH);
                int hour;
                // timeType false: 12-hour display
                if (!UtilSharedPreference.getBooleanValue(getApplicationContext(), "timeType")) {
                    hour = instance.get(Calendar.HOUR);
                    // Calendar.HOUR gives 0-11. Noon and midnight are shown as 12, as the ticks do.
                    if (hour == 0) hour = 12;
                    int hourDay = instance.get(Calendar.HOUR_OF_DAY);
                    if (hourDay < 12) {
                        tvTimeStatusPm.setVisibility(View.INVISIBLE);
                        tvTimeStatus.setVisibility(View.VISIBLE);
                    } else {
                        tvTimeStatusPm.setVisibility(View.VISIBLE);
                        tvTimeStatus.setVisibility(View.INVISIBLE);
                    }
                } else {
                    hour = instance.get(Calendar.HOUR_OF_DAY);
                }
                int minute = instance.get(Calendar.MINUTE);
                tvDataClock.setText((year + 2000) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
                // The hour is not padded but the minute is, so 9 h 5 min shows as "9:05"; onClick
                // splits this text on ":" later.
                tvTimeClock.setText(hour + ":" + String.format("%02d", minute));

            }
        } else {
            Calendar instance = Calendar.getInstance();
            int year = instance.get(Calendar.YEAR) - 2000;
            int month = instance.get(Calendar.MONTH) + 1;
            int day = instance.get(Calendar.DAY_OF_MONTH);
            int hour;
            // timeType false: 12-hour display
            if (!UtilSharedPreference.getBooleanValue(getApplicationContext(), "timeType")) {
                hour = instance.get(Calendar.HOUR);
                if (hour == 0) hour = 12;
                int hourDay = instance.get(Calendar.HOUR_OF_DAY);
                if (hourDay < 12) {
                    tvTimeStatusPm.setVisibility(View.INVISIBLE);
                    tvTimeStatus.setVisibility(View.VISIBLE);

                } else {
                    tvTimeStatusPm.setVisibility(View.VISIBLE);
                    tvTimeStatus.setVisibility(View.INVISIBLE);

                }
            } else {
                hour = instance.get(Calendar.HOUR_OF_DAY);
            }
            int minute = instance.get(Calendar.MINUTE);
            int second = instance.get(Calendar.SECOND);
            // Packet layout is 0x07, 0x07, then year minus 2000, month 1-12, day, hour, minute,
            // second, and a final byte. Time writes end in 0xB0. Only setCbCheckTime puts
            // 0xA0/0xA1 there. The hour goes out as 0-23 whatever the display shows.
            byte[] sendData = new byte[]{0x07, 0x07, (byte) year, (byte) month, (byte) day, (byte) instance.get(Calendar.HOUR_OF_DAY), (byte) minute, (byte) second, (byte) 0xB0};
            // At start-up, with the phone clock as the source, the device gets the phone time at
            // once.
            App.getInstance().getIBLE().writeData(sendData);
            tvDataClock.setText((year + 2000) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
            tvTimeClock.setText(hour + ":" + String.format("%02d", minute));
        }
        boolean b2 = UtilSharedPreference.getBooleanValue(getApplicationContext(), "timeType");
        // Changing the box's state here runs setCbCheckTime, which sends the shown time with the
        // 0xA0/0xA1 byte.
        cbCheckTime.setChecked(b2);
        // Set before the thread starts so its first loop check passes.
        flag = true;
        new Thread(this).start();

    }

    /**
     * Loop condition of the ticker thread; written on the main thread and read by the ticker.
     */
    private boolean flag = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker after its current sleep, and drops pending ticks so the handler no
        // longer redraws views of a destroyed activity.
        flag = false;
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick(R.id.iv_back_bar)
    void back() {
        // Closes the screen through the project's IntentUtils helper.
        IntentUtils.finish(this);
    }

    @OnCheckedChanged(R.id.cb_check_time)
    void setCbCheckTime(boolean isChecked) {
        if (isChecked) {
            timeType = 0xA1;
        } else {
            timeType = 0xA0;
        }
        UtilSharedPreference.saveBoolean(getApplicationContext(), "timeType", isChecked);
        Calendar instance = Calendar.getInstance();
        // With the manual clock in use the frame carries its time, worked out as in initWidget.
        if (UtilSharedPreference.getIntValue(getApplicationContext(), "netTime") == 1) {
            // Same sum as the manual clock: the picked time plus the time since it was saved.
            instance.setTimeInMillis(UtilSharedPreference.getLongValue(getApplicationContext(), "targetTime")
                    + System.currentTimeMillis() - UtilSharedPreference.getLongValue(getApplicationContext(), "currentTime"));
        }
        int year = instance.get(Calendar.YEAR) - 2000;
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        // The frame always carries the hour as 0-23, whatever the display format.
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        int second = instance.get(Calendar.SECOND);
        byte[] sendData = new byte[]{0x07, 0x07, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second, (byte) timeType};
        App.getInstance().getIBLE().writeData(sendData);

    }

    @OnCheckedChanged(R.id.cb_network_time)
    void setCbNetworkTime(boolean isChecked) {
        UtilSharedPreference.saveInt(getApplicationContext(), "netTime", isChecked ? 2 : 1);
        if (isChecked) {
            final Calendar instance = Calendar.getInstance();
            final int year = instance.get(Calendar.YEAR) - 2000;
            final int month = instance.get(Calendar.MONTH) + 1;
            final int day = instance.get(Calendar.DAY_OF_MONTH);
            final int hour = instance.get(Calendar.HOUR_OF_DAY);
            final int minute = instance.get(Calendar.MINUTE);
            final int second = instance.get(Calendar.SECOND);
            // Phone time with the 0xB0 ending used by every time write.
            byte[] sendData = new byte[]{0x07, 0x07, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second, (byte) 0xB0};
            App.getInstance().getIBLE().writeData(sendData);
            // The sent frame is also kept as a hex string, and the date and time texts under
            // "date" and "time".
            UtilSharedPreference.saveString(getApplicationContext(), "syncTime", HexStringUtils.toHexString(sendData));
            tvDataClock.setText((year + 2000) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
            UtilSharedPreference.saveString(getApplicationContext(), "date", tvDataClock.getText().toString().trim());
            // Written as 24-hour here; within a second the ticker redraws it in the saved format.
            tvTimeClock.setText(hour + ":" + String.format("%02d", minute));
            UtilSharedPreference.saveString(getApplicationContext(), "time", tvTimeClock.getText().toString().trim());

        }
    }

    /**
     * Bottom sheet with a Time tab (tvSF) and a Date tab (tvRQ) over one container. It opens on
     * the time wheels, and save writes both date and time from the wheels built last.
     */
    private void showDialog() {
        View inflate = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        final LinearLayout linearLayout = inflate.findViewById(R.id.ll);
        final TextView tvSF = inflate.findViewById(R.id.tv_sf);
        final TextView tvRQ = inflate.findViewById(R.id.tv_rq);
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        inflate.findViewById(R.id.tv_storage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The year wheel starts at 2017, so index i gives year 2017 + i and the frame byte
                // 17 + i; index 0 gives 2017 and 17.
                int n_year = year.getCurrentItem() + 2017;
                yearInt = year.getCurrentItem() + 17;
                monthInt = month.getCurrentItem() + 1;
                dayInt = day.getCurrentItem() + 1;
                // The day wheel offers 31 for every month; a day past the month's end is taken as
                // its last day, so no invalid date is sent or stored.
                Calendar last = Calendar.getInstance();
                last.set(n_year, monthInt - 1, 1);
                // For example, month 2 of a non-leap year with the wheel on 31 gives day 28.
                dayInt = Math.min(dayInt, last.getActualMaximum(Calendar.DAY_OF_MONTH));
                tvDataClock.setText(n_year + "-" + String.format("%02d", monthInt) + "-" + String.format("%02d", dayInt));
                UtilSharedPreference.saveString(getApplicationContext(), "date", n_year + "-" + String.format("%02d", monthInt) + "-" + String.format("%02d", dayInt));
                // Without an AM/PM wheel (24-hour mode) the pick counts as AM.
                dayTypeInt = (dayType == null ? 0 : dayType.getCurrentItem());
                // The 12-hour wheel lists 1-12, so its index is one less than the hour: index 2 is
                // hour 3. The 24-hour wheel lists 0-23, so there the index is the hour.
                hourInt = (dayType == null ? hour.getCurrentItem() : hour.getCurrentItem() + 1);
                minInt = min.getCurrentItem();
                Logger.e(ClockActivity.class.getSimpleName(), "n_year:" + n_year + ";monthInt:" + monthInt + ";dayInt:"
                        + dayInt + ";dayTypeInt: " + dayTypeInt + ";hourInt:" + hourInt + ";minInt:" + minInt);
                // Shown padded and still in wheel form (12-hour value in 12-hour mode); the ticker
                // soon redraws it from the new manual clock.
                tvTimeClock.setText(String.format("%02d", hourInt) + ":" + String.format("%02d", minInt));
                UtilSharedPreference.saveString(getApplicationContext(), "time", String.format("%02d", hourInt) + ":" + String.format("%02d", minInt));
                // Sends the pick and makes it the new manual clock.
                syncTime();
            }
        });
        tvSF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDay = false;
                // Runs before the views are removed, while the wheel fields still point at the
                // wheels on screen.
                keepPicks();
                tvRQ.setBackgroundResource(R.drawable.time_bg);
                tvSF.setBackgroundResource(R.drawable.time_select_bg);
                linearLayout.removeAllViews();
                boolean b = UtilSharedPreference.getBooleanValue(getApplicationContext(), "timeType");
                if (b) {
                    getDataPick2();
                    // getDataPick2 is called even though its view is dropped. The call reassigns
                    // year, month and day, which the save handler reads from this tab, at the
                    // positions kept by keepPicks.
                    linearLayout.addView(getDataPick());
                } else {
                    getDataPick2();
                    linearLayout.addView(getDataPick3());
                }
            }
        });
        tvRQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDay = true;
                keepPicks();
                tvRQ.setBackgroundResource(R.drawable.time_select_bg);
                tvSF.setBackgroundResource(R.drawable.time_bg);
                linearLayout.removeAllViews();
                // The time wheels are rebuilt on the next Time tab click from the positions kept by
                // keepPicks; until then hour and min still point at the last ones built.
                linearLayout.addView(getDataPick2());

            }
        });

        // Initial content: the date wheels are built first so year, month and day are set even
        // though only the time view is shown.
        boolean b = UtilSharedPreference.getBooleanValue(getApplicationContext(), "timeType");
        if (b) {
            getDataPick2();
            linearLayout.addView(getDataPick());
        } else {

            getDataPick2();
            linearLayout.addView(getDataPick3());
        }
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // The sheet is a third of the display height plus 100 px; on a 1920 px display that is 740
        // px.
        dialog.setContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 3 + 100));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // A y equal to the display height pushes the window to the bottom edge.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Stores the wheels' current positions as the indexes the next build starts from, so a pick
     * on one tab of the dialog is kept when the other tab is opened.
     */
    private void keepPicks() {
        selectYear = year.getCurrentItem();
        selectMonth = month.getCurrentItem();
        selectDay = day.getCurrentItem();
        selectHour = hour.getCurrentItem();
        selectMin = min.getCurrentItem();
        // In 24-hour mode dayType is null and selectType keeps its earlier value.
        if (dayType != null) selectType = dayType.getCurrentItem();
    }

    /**
     * 12-hour time wheels: hour 1-12, minute 0-59 and a non-cyclic AM/PM wheel. The layout reuses
     * the year and month view ids for hour and minute.
     */
    private View getDataPick3() {
        View inflate = View.inflate(this, R.layout.wheel_date_picker3, null);
        hour = inflate.findViewById(R.id.year);
        hour.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        hour.setCyclic(true);
        // selectHour is an index here, so onClick stores the shown hour minus 1.
        hour.setCurrentItem(selectHour);
        hour.addScrollingListener(scrollListener);

        min = inflate.findViewById(R.id.month);
        min.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        min.setCyclic(true);
        min.setCurrentItem(selectMin);
        min.addScrollingListener(scrollListener);

        dayType = inflate.findViewById(R.id.type_day);
        dayType.setAdapter(new ArrayWheelAdapter<String>(new String[]{"AM", "PM"}));
        dayType.setCyclic(false);
        dayType.setCurrentItem(selectType);
        dayType.addScrollingListener(scrollListener);
        return inflate;
    }

    /**
     * Shared by every wheel; both callbacks do nothing, and values are read only when save is
     * pressed.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

        }
    };

    /**
     * 24-hour time wheels; the layout reuses the year and month ids for hour and minute.
     */
    private View getDataPick() {
        View inflate = View.inflate(this, R.layout.wheel_date_picker, null);
        hour = inflate.findViewById(R.id.year);
        // Hours 0-23 in 24-hour mode. No AM/PM wheel is built, so one left from an earlier
        // 12-hour build is dropped.
        dayType = null;
        hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hour.setCyclic(true);
        hour.setCurrentItem(selectHour);
        hour.addScrollingListener(scrollListener);

        min = inflate.findViewById(R.id.month);
        min.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        min.setCyclic(true);
        min.setCurrentItem(selectMin);
        min.addScrollingListener(scrollListener);
        return inflate;
    }

    /**
     * Date wheels: years 2017-2099 and months 1-12, plus days 1-31 for every month, all cyclic.
     * The day is clamped to the month when the dialog saves.
     */
    private View getDataPick2() {
        View inflate = View.inflate(this, R.layout.wheel_date_picker2, null);
        year = inflate.findViewById(R.id.year);
        // 83 years, so a selectYear index from 0 to 82 maps to 2017-2099.
        year.setAdapter(new NumericWheelAdapter(2017, 2099));
        year.setLabel("year");
        year.setCyclic(true);
        year.setCurrentItem(selectYear);
        year.addScrollingListener(scrollListener);

        month = inflate.findViewById(R.id.month);
        month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        month.setLabel("month");
        month.setCyclic(true);
        month.setCurrentItem(selectMonth);
        month.addScrollingListener(scrollListener);

        day = inflate.findViewById(R.id.day);
        day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        day.setLabel("day");
        day.setCyclic(true);
        day.setCurrentItem(selectDay);
        day.addScrollingListener(scrollListener);
        return inflate;
    }

    @OnClick({R.id.tv_time_clock, R.id.tv_data_clock})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_clock:
                String date = tvDataClock.getText().toString().trim();
                String[] data = date.split("-");
                // Text "2017-01-01" gives indexes 0, 0 and 0: year minus 2017, month minus 1, day
                // minus 1.
                selectYear = Integer.parseInt(data[0]) - 2017;
                selectMonth = Integer.parseInt(data[1]) - 1;
                selectDay = Integer.parseInt(data[2]) - 1;
                // The box mirrors "timeType", so checked means the text is in 24-hour form.
                boolean b = cbCheckTime.isChecked();
                if (b) {
                    String time = tvTimeClock.getText().toString().trim();
                    String[] ti = time.split(":");
                    selectHour = Integer.parseInt(ti[0]);
                    selectMin = Integer.parseInt(ti[1]);

                } else {
                    // The AM label is visible only for morning hours in 12-hour mode, giving AM/PM
                    // index 0, else 1.
                    int visibility = tvTimeStatus.getVisibility();
                    if (visibility == View.VISIBLE) {
                        selectType = 0;
                    } else {
                        selectType = 1;
                    }
                    String time = tvTimeClock.getText().toString().trim();
                    String[] ti = time.split(":");

                    // The 12-hour wheel lists 1-12, so "3:05" gives index 2.
                    selectHour = Integer.parseInt(ti[0]) - 1;
                    selectMin = Integer.parseInt(ti[1]);
                }
                showDialog();
                break;
        }
    }


    /**
     * Sends the saved pick to the device and starts the manual clock from it. It needs yearInt,
     * monthInt, dayInt, hourInt, minInt and dayTypeInt from the dialog's save handler.
     */
    private void syncTime() {
        boolean b = UtilSharedPreference.getBooleanValue(getApplicationContext(), "timeType");
        // In 12-hour mode 12 is taken as 0, then a PM pick is moved to the 24-hour range before
        // sending. For example, PM 3 becomes 15, AM 12 becomes 0 and PM 12 stays 12.
        if (!b) {
            hourInt = hourInt % 12;
            if (dayTypeInt != 0) {
                hourInt += 12;
            }
        }

        Logger.e(ClockActivity.class.getSimpleName(), "year:" + yearInt + "month:"
                + monthInt + "day:" + dayInt + "hour:" + hourInt + "minInt:" + minInt + "timeType:" + timeType);
        // Picked times are sent with seconds 0 and the 0xB0 ending; the format byte is left out
        // here.
        byte[] sendData = new byte[]{0x07, 0x07, (byte) yearInt, (byte) monthInt, (byte) dayInt, (byte) hourInt, (byte) minInt, 0x00, (byte) 0xB0};
        App.getInstance().getIBLE().writeData(sendData);
        String str = (yearInt + 2000) + "-" + String.format("%02d", monthInt) + "-" + String.format("%02d", dayInt);
        String time = hourInt + ":" + String.format("%02d", minInt);
        // Rebuilds the pick as text, for example "2017-03-04 15:07:00", and parses it with the
        // project's TimeUtils into the epoch time the manual clock starts from.
        long targetTime = TimeUtils.string2Milliseconds(str + " " + time + ":" + "00", TimeUtils.DEFAULT_SDF2);
        UtilSharedPreference.saveLong(getApplicationContext(), "targetTime", targetTime);
        // Saved together with targetTime so the elapsed-time sum starts at zero now.
        UtilSharedPreference.saveLong(getApplicationContext(), "currentTime", System.currentTimeMillis());
        // Unchecking runs setCbNetworkTime only if the box was checked. The save below sets
        // netTime to 1 in either case.
        cbNetworkTime.setChecked(false);
        UtilSharedPreference.saveInt(getApplicationContext(), "netTime", 1);
    }

    @Override
    public void run() {
        // One tick a second; the redraw itself runs on the main thread through the handler.
        while (flag) {
            try {
                Thread.sleep(1000);
                handler.sendEmptyMessage(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The same two sources as initWidget, checked again each tick so a change made
                    // in the dialog or by either box shows within a second.
                    if (UtilSharedPreference.getIntValue(getApplicationContext(), "netTime") == 1) {
                        long targetTime = UtilSharedPreference.getLongValue(getApplicationContext(), "targetTime");
                        long currentTime = UtilSharedPreference.getLongValue(getApplicationContext(), "currentTime");
                        long diff = System.currentTimeMillis() - currentTime;
                        long endTime = targetTime + diff;
                        if (endTime > 0) {
                            Calendar instance = Calendar.getInstance();
                            instance.setTimeInMillis(endTime);
                            int year = instance.get(Calendar.YEAR) - 2000;
                            int month = instance.get(Calendar.MONTH) + 1;
                            int day = instance.get(Calendar.DAY_OF_MONTH);
                            int hour;
                            // timeType false: 12-hour display
                            if (!UtilSharedPreference.getBooleanValue(getApplicationContext(), "timeType")) {
                                hour = instance.get(Calendar.HOUR);
                                if (hour == 0) hour = 12;
                                int hourDay = instance.get(Calendar.HOUR_OF_DAY);
                                if (hourDay < 12) {
                                    tvTimeStatusPm.setVisibility(View.INVISIBLE);
                                    tvTimeStatus.setVisibility(View.VISIBLE);
                                } else {
                                    tvTimeStatusPm.setVisibility(View.VISIBLE);
                                    tvTimeStatus.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                hour = instance.get(Calendar.HOUR_OF_DAY);
                                // In 24-hour mode both AM and PM labels are hidden.
                                tvTimeStatusPm.setVisibility(View.INVISIBLE);
                                tvTimeStatus.setVisibility(View.INVISIBLE);
                            }
                            int minute = instance.get(Calendar.MINUTE);
                            tvDataClock.setText((year + 2000) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
                            tvTimeClock.setText(hour + ":" + String.format("%02d", minute));

                        }
                    } else {
                        // Phone clock: only the display is refreshed, and nothing is sent to the
                        // device on a tick.
                        Calendar instance = Calendar.getInstance();
                        int year = instance.get(Calendar.YEAR) - 2000;
                        int month = instance.get(Calendar.MONTH) + 1;
                        int day = instance.get(Calendar.DAY_OF_MONTH);
                        int hour;
                        // timeType false: 12-hour display
                        if (!UtilSharedPreference.getBooleanValue(getApplicationContext(), "timeType")) {
                            hour = instance.get(Calendar.HOUR);
                            if (hour == 0) hour = 12;
                            int hourDay = instance.get(Calendar.HOUR_OF_DAY);
                            if (hourDay < 12) {
                                tvTimeStatusPm.setVisibility(View.INVISIBLE);
                                tvTimeStatus.setVisibility(View.VISIBLE);
                            } else {
                                tvTimeStatusPm.setVisibility(View.VISIBLE);
                                tvTimeStatus.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            hour = instance.get(Calendar.HOUR_OF_DAY);
                            tvTimeStatusPm.setVisibility(View.INVISIBLE);
                            tvTimeStatus.setVisibility(View.INVISIBLE);
                        }
                        int minute = instance.get(Calendar.MINUTE);
                        tvDataClock.setText((year + 2000) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
                        tvTimeClock.setText(hour + ":" + String.format("%02d", minute));
                    }
                    break;
            }
        }
    };

}
