/*
 * Tests the time settings screen, opened from Settings row 3 with one MainActivity and connected
 * lamp per test. The frame checked is 07 07 followed by year minus 2000, month, day, hour, minute,
 * a seconds byte below 60 and a last byte, seen here as A1 or B0. Picker wheels are moved with
 * synthetic touch drags, and the screen's shown clock is moved on by posting to its handler. One
 * test shifts the default time zone, which is restored after each test.
 */
package com.peldevia.lightsheep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peldevia.lightsheep.Lamp;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.fragment.SettingsFragmentTest;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import wheelview.WheelView;

/**
 * The time settings screen, opened from its Settings row with the lamp connected. Frames
 * built from the phone's clock are checked against the clock read just before and just after.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {

    private MainActivity main;
    private Lamp lamp;
    /**
     * Captured when the test instance is built, before any test changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private ClockActivity open() {
        // JUnit builds a fresh instance per test, so the first open in a test connects the lamp.
        // Later calls reuse it and build a new ClockActivity, as reopening the screen does.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            lamp = Lamp.connected();
        }
        return Robolectric.buildActivity(ClockActivity.class, SettingsFragmentTest.tapRow(main, 3)).setup().get();
    }

    /** 07 07 yy mm dd hh mm of the phone's clock, as hex. */
    private static String now() {
        Calendar c = Calendar.getInstance();
        // Hour 14 and minute 7 end the string in 0E07; seconds are left out so the result can be
        // compared with a frame's first seven bytes.
        return String.format("0707%02X%02X%02X%02X%02X", c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** Checks the box and asserts it sent 07 07 with the phone's time and the given last byte. */
    private void assertSentNow(CheckBox box, String end) {
        // Reading the clock just before and just after the click means a minute rollover during it
        // still matches one of the two readings.
        String before = now();
        box.performClick();
        String after = now();
        assertTrue(box.isChecked());
        String frame = lamp.lastFrame();
        assertTrue(frame, Arrays.asList(before, after).contains(frame.substring(0, 14)));
        // The byte after the minute holds the seconds, which are only range-checked and not
        // compared.
        assertTrue(frame, Integer.parseInt(frame.substring(14, 16), 16) < 60);
        assertEquals(end, frame.substring(16));
    }

    /** One tick of the screen's clock, as its ticking thread sends it. */
    private static void tick(ClockActivity clock) throws Exception {
        // The field is private, so it is reached by reflection; the queued message is handled only
        // by the idle that follows.
        Field handler = ClockActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(clock)).sendEmptyMessage(0);
        Lamp.idle(0);
    }

    /** Taps the shown time and returns the date/time wheel dialog. */
    private static Dialog tapTime(ClockActivity clock) {
        clock.findViewById(R.id.tv_time_clock).performClick();
        Lamp.idle(0);
        return ShadowDialog.getLatestDialog();
    }

    /** Drags the wheel up by the given items (down when negative), 40 px an item. */
    private static void drag(WheelView wheel, int items) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            // With items = 2 the pointer goes down at y 200 and moves and lifts at y 120, 80 px
            // upward; a negative count drags downward.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 200 : 200 - 40 * items, 0));
        }
    }

    /** Drags the wheel to the given item. */
    private static void dragTo(WheelView wheel, int item) {
        // The drag is relative to the current item, so from item 7, dragTo 2 drags by -5.
        drag(wheel, item - wheel.getCurrentItem());
    }

    private static String text(ClockActivity clock, int id) {
        return ((TextView) clock.findViewById(id)).getText().toString();
    }

    @Test
    public void networkTimeAnd24HourSendThePhoneTimeAndAPickedTimeIsSentAndRunsOn() throws Exception {
        // An afternoon here: opening in 12-hour mode still sends the hour as 0-23.
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // Picks the whole-hour zone where it is now 15:xx: a UTC hour of 9 gives offset 6 and
        // GMT+06:00, while offsets above 11 wrap, so 20 becomes GMT-04:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 11 ? offset - 24 : offset)));
        String opening = now();
        ClockActivity clock = open();
        // Opening writes the time frame straight away, and its first seven bytes must match the
        // phone time read before or after building the screen.
        assertTrue(lamp.lastFrame(), Arrays.asList(opening, now()).contains(lamp.lastFrame().substring(0, 14)));
        assertSentNow((CheckBox) clock.findViewById(R.id.cb_check_time), "A1");
        assertTrue(UtilSharedPreference.getBooleanValue(clock, "timeType"));
        CheckBox network = clock.findViewById(R.id.cb_network_time);
        assertTrue(network.isChecked());
        // Network time starts checked, so this click unchecks it and the next one re-checks it,
        // which sends the phone time ending B0.
        network.performClick();
        assertSentNow(network, "B0");

        Calendar before = Calendar.getInstance();
        tick(clock);
        Calendar after = Calendar.getInstance();
        assertTrue(Arrays.asList(String.format("%d:%02d", before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE)),
                String.format("%d:%02d", after.get(Calendar.HOUR_OF_DAY), after.get(Calendar.MINUTE))).contains(text(clock, R.id.tv_time_clock)));
        // In 24-hour mode the shown time is H:mm with no leading zero, and both AM and PM labels
        // are hidden.
        assertEquals(View.INVISIBLE, clock.findViewById(R.id.tv_time_status).getVisibility());
        assertEquals(View.INVISIBLE, clock.findViewById(R.id.tv_time_status_pm).getVisibility());

        // The wheels start at the shown date and time; two hours on is picked.
        String[] date = text(clock, R.id.tv_data_clock).split("-");
        String[] time = text(clock, R.id.tv_time_clock).split(":");
        Dialog dialog = tapTime(clock);
        // In the time tab the wheel with id year holds the hour and month holds the minute, so
        // this adds two hours.
        drag((WheelView) dialog.findViewById(R.id.year), 2);
        dialog.findViewById(R.id.tv_storage).performClick();
        // The expected hour wraps past midnight: a shown 23 gives 1.
        int hour = (Integer.parseInt(time[0]) + 2) % 24;
        assertEquals(String.format("0707%02X%02X%02X%02X%02X00B0", Integer.parseInt(date[0]) - 2000, Integer.parseInt(date[1]),
                Integer.parseInt(date[2]), hour, Integer.parseInt(time[1])), lamp.lastFrame());
        // A picked time is sent with seconds 00 and last byte B0, and it unchecks network time.
        assertFalse(network.isChecked());
        tick(clock);
        // The next tick shows the picked time rather than the phone's.
        assertEquals(hour + ":" + time[1], text(clock, R.id.tv_time_clock));
        assertEquals(String.join("-", date), text(clock, R.id.tv_data_clock));
    }

    @Test
    public void aTwelveHourPmPickIsSentAsTheAfternoonHourKeptOnReopenAndResentAfterA24HourSwitch() throws Exception {
        ClockActivity clock = open();
        Dialog dialog = tapTime(clock);
        // In 12-hour mode hour index 2 is 3 o'clock, and one item up on type_day selects PM, so
        // the frame's hour is 0F (15).
        dragTo(dialog.findViewById(R.id.year), 2);
        drag((WheelView) dialog.findViewById(R.id.type_day), 1);
        // The minute wheel is left where it started, and its index is the minute that goes into
        // the expected bytes.
        int minute = ((WheelView) dialog.findViewById(R.id.month)).getCurrentItem();
        dialog.findViewById(R.id.tv_storage).performClick();
        String frame = lamp.lastFrame();
        // substring(10) starts at the hour byte: 0F, the minute, seconds 00 and last byte B0.
        assertEquals(String.format("0F%02X00B0", minute), frame.substring(10));
        tick(clock);
        assertEquals(String.format("3:%02d", minute), text(clock, R.id.tv_time_clock));
        assertEquals(View.VISIBLE, clock.findViewById(R.id.tv_time_status_pm).getVisibility());
        assertEquals(View.INVISIBLE, clock.findViewById(R.id.tv_time_status).getVisibility());

        // Reopening keeps the picked time and network time off, and the lamp's last frame is still
        // the pick.
        ClockActivity again = open();
        assertEquals(String.format("3:%02d", minute), text(again, R.id.tv_time_clock));
        assertFalse(((CheckBox) again.findViewById(R.id.cb_network_time)).isChecked());
        assertEquals(frame, lamp.lastFrame());

        // After the 12-hour wheels, the 24-hour wheel's 15 is saved as 15.
        ((CheckBox) clock.findViewById(R.id.cb_check_time)).performClick();
        tick(clock);
        assertEquals(String.format("15:%02d", minute), text(clock, R.id.tv_time_clock));
        tapTime(clock).findViewById(R.id.tv_storage).performClick();
        assertEquals(frame, lamp.lastFrame());
    }

    @Test
    public void twelveOClockPmIsSentAsNoonAndTwelveAmAsMidnight() throws Exception {
        ClockActivity clock = open();
        Dialog dialog = tapTime(clock);
        // Index 11 is 12 o'clock; with PM it is sent as 0C, noon, and shown as 12: with the PM
        // label.
        dragTo(dialog.findViewById(R.id.year), 11);
        drag((WheelView) dialog.findViewById(R.id.type_day), 1);
        dialog.findViewById(R.id.tv_storage).performClick();
        assertEquals("0C", lamp.lastFrame().substring(10, 12));
        tick(clock);
        assertTrue(text(clock, R.id.tv_time_clock).startsWith("12:"));
        assertEquals(View.VISIBLE, clock.findViewById(R.id.tv_time_status_pm).getVisibility());

        dialog = tapTime(clock);
        // Moving the same 12 back to AM sends hour 00, midnight.
        drag((WheelView) dialog.findViewById(R.id.type_day), -1);
        dialog.findViewById(R.id.tv_storage).performClick();
        assertEquals("00", lamp.lastFrame().substring(10, 12));
    }

    @Test
    public void picksOnBothTabsOfTheDialogAreKeptUntilSave() {
        ClockActivity clock = open();
        Dialog dialog = tapTime(clock);
        dragTo(dialog.findViewById(R.id.year), 10);
        drag((WheelView) dialog.findViewById(R.id.type_day), -1);
        dragTo(dialog.findViewById(R.id.month), 5);
        // tv_rq switches the dialog to the date tab, and tv_sf below switches back to the time
        // tab.
        dialog.findViewById(R.id.tv_rq).performClick();
        int[] date = {10, 7, 8};
        int[] ids = {R.id.year, R.id.month, R.id.day};
        for (int i = 0; i < 3; i++) {
            dragTo(dialog.findViewById(ids[i]), date[i]);
        }
        dialog.findViewById(R.id.tv_sf).performClick();
        dialog.findViewById(R.id.tv_storage).performClick();
        // Year index 10 gives 1B (27), so index 0 is year byte 17; month index 7 and day index 8
        // give 08 and 09. Hour 0B is 11 AM and minute 05 comes from the time tab, so a save keeps
        // picks made on both tabs.
        assertEquals("07071B08090B0500B0", lamp.lastFrame());
    }

    @Test
    public void the24HourBoxSendsTheManualClock() {
        Calendar set = Calendar.getInstance();
        set.set(2030, Calendar.JANUARY, 2, 8, 15, 0);
        Context context = RuntimeEnvironment.getApplication();
        // With netTime 1 and a saved target clock, the 24-hour box sends that clock and not the
        // phone's: year byte 30 is 1E, month 01, day 02, and hour 8 and minute 15 give 08 0F.
        UtilSharedPreference.saveInt(context, "netTime", 1);
        UtilSharedPreference.saveLong(context, "targetTime", set.getTimeInMillis());
        UtilSharedPreference.saveLong(context, "currentTime", System.currentTimeMillis());
        ClockActivity clock = open();
        clock.findViewById(R.id.cb_check_time).performClick();
        assertEquals("07071E0102080F", lamp.lastFrame().substring(0, 14));
        assertEquals("A1", lamp.lastFrame().substring(16));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void allThreeDateWheelsFitSideBySideOnA360DpPhone() {
        Dialog dialog = tapTime(open());
        dialog.findViewById(R.id.tv_rq).performClick();
        View content = (View) dialog.findViewById(R.id.ll).getParent();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(740, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 740);
        // The wheels' row is centred in the full-width ll; the day wheel gets the width it asks for.
        View day = dialog.findViewById(R.id.day);
        int width = day.getWidth();
        // The day wheel's right edge, shifted by its parent's left, must stay within 1080 px, and
        // its laid-out width must equal its unconstrained measured width, so the wheel is not
        // squeezed.
        assertTrue(((View) day.getParent()).getLeft() + day.getRight() <= 1080);
        day.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(day.getMeasuredWidth(), width);
    }
}
