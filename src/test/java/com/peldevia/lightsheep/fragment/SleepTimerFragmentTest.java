/*
 * Drives the alarm page through MainActivity under Robolectric. A lamp object feeds the page hex
 * reports, and the tests check the shown times, the AM/PM labels, the switch icons and the hex
 * frames the page writes back. openAlarms stores the activity controller, the Clock fragment and
 * the alarm page's view in fields, and tap, texts, switches and reopenAlarms then read those
 * fields. page must be read again after any step that rebuilds the view. Wheel dialogs are reached
 * through ShadowDialog and turned with drag, where 40 px moves one item.
 */
package com.peldevia.lightsheep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevia.lightsheep.Lamp;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.activity.MainActivity;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wheelview.WheelView;

/**
 * The four alarms, the Clock page's right tab "Alarm" (SleepTimerFragment), and its wheel dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerFragmentTest {
    // One 15:30, two 07:00, three 18:45, four 00:05; mask 5: one and three on.
    private static final String ALARMS = "06000F1E0700122D000505";
    /**
     * Indexed by slot, one to four, so texts and switches list the slots left to right in their
     * result strings.
     */
    private static final int[] TIMES = {R.id.tv_alert_time_one, R.id.tv_alert_time_two, R.id.tv_alert_time_three, R.id.tv_alert_time_four};
    private static final int[] TYPES = {R.id.tv_alert_time_one_type, R.id.tv_alert_time_two_type, R.id.tv_alert_time_three_type, R.id.tv_alert_time_four_type};
    private static final int[] SWITCHES = {R.id.cb_check_one, R.id.cb_check_two, R.id.cb_check_three, R.id.cb_check_four};

    /**
     * Kept so a test can pause, stop, restart and resume the activity around a change to the
     * timeType preference.
     */
    private ActivityController<MainActivity> main;
    /**
     * Holds the Sleep Timer and Alarm tabs; its child fragment manager holds the alarm page.
     */
    private Fragment clock;
    /**
     * Root view of the current alarm page, set by showAlarms or by hand; lookups on an older view
     * would not see a rebuilt page.
     */
    private View page;

    /** Opens the Clock tab, then its "Alarm" header, as a user does, the lamp connected. */
    private Lamp openAlarms() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        Lamp lamp = Lamp.connected();
        activity.findViewById(R.id.tv_clock).performClick();
        Lamp.idle(0);
        // Index 2 of the activity's fragments is taken as the Clock page, and its right header
        // must read Alarm before it is tapped.
        clock = activity.getSupportFragmentManager().getFragments().get(2);
        assertEquals("Alarm", ((TextView) clock.getView().findViewById(R.id.tv_right)).getText());
        showAlarms();
        return lamp;
    }

    /**
     * Taps the Alarm header and reads the page again. The first child fragment must be a
     * SleepTimerFragment, so the assertion fails early if the tab did not switch.
     */
    private void showAlarms() {
        clock.getView().findViewById(R.id.line_right).performClick();
        Lamp.idle(0);
        Fragment child = clock.getChildFragmentManager().getFragments().get(0);
        assertTrue(child instanceof SleepTimerFragment);
        page = child.getView();
    }

    /** Goes to "Sleep Timer" and back to "Alarm". */
    private void reopenAlarms() {
        // Leaving for the left tab and coming back shows the alarm page again with no new report,
        // so tests can check what it shows from kept values.
        clock.getView().findViewById(R.id.line_left).performClick();
        Lamp.idle(0);
        showAlarms();
    }

    /**
     * Joins the texts of the given views with single spaces and writes - for any view that is not
     * VISIBLE, so hidden AM/PM labels give "- - - -".
     */
    private String texts(int[] ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            TextView view = page.findViewById(id);
            out.append(view.getVisibility() == View.VISIBLE ? view.getText() : "-").append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Maps each switch's drawable resource to 1 for R.mipmap.on, 0 for off and ? otherwise, in
     * slot order. With mask 5 (binary 0101) this gives "1010", because slot one is the low bit.
     */
    private String switches() {
        StringBuilder out = new StringBuilder();
        for (int id : SWITCHES) {
            int res = shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
            out.append(res == R.mipmap.on ? '1' : res == R.mipmap.off ? '0' : '?');
        }
        return out.toString();
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
        Lamp.idle(0);
    }

    /** Drags the wheel up by the given pixels, as a finger does. */
    private static void drag(WheelView wheel, int up) {
        // Down at y 100, a move to 100 - up, and an up at the same point, so a negative value
        // drags down. In these tests 80 px moves two items and -40 moves one back.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100 - up, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100 - up, 0));
    }

    @Test
    public void reportShowsTwelveHourTimesAndSwitchesAndASwitchSendsAllBack() {
        Lamp lamp = openAlarms();
        // On opening, the page writes the 08 frame, and after Lamp.idle(1000) the 06 frame filled
        // with zeroes.
        assertEquals("0800000000000000", lamp.lastFrame());
        Lamp.idle(1000);
        assertEquals("0600000000000000", lamp.lastFrame());

        lamp.report(ALARMS);
        // 0F1E is 15:30 and is shown as 03:30 PM; 0005 is shown as 12:05 AM, so hour 0 becomes 12.
        assertEquals("03:30 07:00 06:45 12:05", texts(TIMES));
        assertEquals("PM AM PM AM", texts(TYPES));
        assertEquals("1010", switches());

        tap(R.id.cb_check_two);
        // Turning on slot two sets bit 1: 5 | 2 = 7. The last byte goes from 05 to 07, all four
        // times are sent back unchanged, and the switch state is saved under cbCheckTwo.
        assertEquals("06090F1E0700122D000507", lamp.lastFrame());
        assertEquals("1110", switches());
        assertTrue(UtilSharedPreference.getBooleanValue(page.getContext(), "cbCheckTwo"));
    }

    @Test
    public void aRowOpensTheWheelDialogWhoseSaveSendsTheDraggedTimeInBothModes() {
        Lamp lamp = openAlarms();
        lamp.report(ALARMS);
        tap(R.id.ll_one);
        Dialog dialog = ShadowDialog.getLatestDialog();
        drag((WheelView) dialog.findViewById(R.id.year), 80); // 03 + 2 items
        drag((WheelView) dialog.findViewById(R.id.type_day), -40); // PM back to AM
        dialog.findViewById(R.id.tv_storage).performClick();
        Lamp.idle(0);
        assertFalse(dialog.isShowing());
        // Saving closes the dialog and writes slot one as hour 05 (05:30 AM). The other slots and
        // mask 05 are resent as they were.
        assertEquals("0609051E0700122D000505", lamp.lastFrame());
        assertEquals("05:30 07:00 06:45 12:05", texts(TIMES));
        assertEquals("AM AM PM AM", texts(TYPES));

        // 24-hour mode: the times as they are, no AM/PM, and a two-wheel dialog.
        UtilSharedPreference.saveBoolean(page.getContext(), "timeType", true);
        // Showing the page again makes it read timeType as true; a new report then fills it
        // without conversion.
        reopenAlarms();
        lamp.report(ALARMS);
        assertEquals("15:30 07:00 18:45 00:05", texts(TIMES));
        assertEquals("- - - -", texts(TYPES));
        tap(R.id.ll_three);
        dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog.findViewById(R.id.type_day));
        drag((WheelView) dialog.findViewById(R.id.year), 240); // 18 + 6 wraps to 00
        dialog.findViewById(R.id.tv_storage).performClick();
        Lamp.idle(0);
        // Only slot three's hour byte changes, from 12 to 00.
        assertEquals("06090F1E0700002D000505", lamp.lastFrame());
    }

    @Test
    public void alarmsOffOrDisconnectedTheRowsAndSwitchesDoNothing() throws InterruptedException {
        Lamp lamp = openAlarms();
        lamp.report(ALARMS);
        // The 08 report with 00 in its third byte greys the times and makes row taps open nothing.
        // The same report with 01 there lets row one open its dialog again.
        lamp.report("0800000000000000");
        assertEquals(Color.GRAY, ((TextView) page.findViewById(R.id.tv_alert_time_one)).getCurrentTextColor());
        Dialog before = ShadowDialog.getLatestDialog();
        tap(R.id.ll_one);
        // An unchanged latest dialog shows that the tap opened nothing.
        assertEquals(before, ShadowDialog.getLatestDialog());
        lamp.report("0800010000000000");
        tap(R.id.ll_one);
        assertTrue(ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().dismiss();

        // Kept to show that no frame is written after the disconnect.
        String frame = lamp.lastFrame();
        shadowOf(lamp.gatt).notifyDisconnection(Lamp.ADDRESS);
        Lamp.idle(0);
        tap(R.id.cb_check_two);
        // The toast can appear only after real time passes, so the loop sleeps 10 ms and calls
        // Lamp.idle(0), up to 200 times, about two seconds.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            Lamp.idle(0);
        }
        assertEquals("Device is disconnect", ShadowToast.getTextOfLatestToast());
        // The switch icons stay as the last report left them.
        assertEquals("1010", switches());
        assertEquals(frame, lamp.lastFrame());
    }

    @Test
    public void midnightAndNoonShowAsTwelveAndAreSentAsZeroAndTwelve() {
        Lamp lamp = openAlarms();
        lamp.report("060900140C2D071E130003"); // 00:20, 12:45, 07:30, 19:00
        // Hour 00 shows as 12 AM, 0C shows as 12 PM, and 13 (19) shows as 07 PM.
        assertEquals("12:20 12:45 07:30 07:00", texts(TIMES));
        assertEquals("AM PM AM PM", texts(TYPES));
        tap(R.id.ll_one);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Index 11 of the hour wheel is 12, so the 12-hour wheel starts at 1.
        assertEquals(11, ((WheelView) dialog.findViewById(R.id.year)).getCurrentItem()); // 12
        drag((WheelView) dialog.findViewById(R.id.month), 40); // 20 to 21
        dialog.findViewById(R.id.tv_storage).performClick();
        Lamp.idle(0);
        // Minute 14 becomes 15 (21), and 12 AM is sent back as hour 00, not 0C.
        assertEquals("060900150C2D071E130003", lamp.lastFrame());
        // The cached times, shown when the page opens again.
        reopenAlarms();
        assertEquals("12:21 12:45 07:30 07:00", texts(TIMES));
    }

    @Test
    public void cancelLeavesTheSlotAsItWas() {
        Lamp lamp = openAlarms();
        lamp.report(ALARMS);
        tap(R.id.ll_three);
        Dialog dialog = ShadowDialog.getLatestDialog();
        drag((WheelView) dialog.findViewById(R.id.year), -40); // 06 to 05
        drag((WheelView) dialog.findViewById(R.id.type_day), -40); // PM to AM
        dialog.findViewById(R.id.tv_cancel).performClick();
        Lamp.idle(0);
        // Cancel keeps slot three as PM.
        assertEquals("PM AM PM AM", texts(TYPES));
        tap(R.id.cb_check_two);
        // The switch frame still carries 122D for slot three, so the dragged 05 AM was dropped.
        assertEquals("06090F1E0700122D000507", lamp.lastFrame());
    }

    @Test
    public void aTimeFormatChosenOnTimeSettingIsTakenUpWhenThePageShowsAgain() {
        Lamp lamp = openAlarms();
        Lamp.idle(1000);
        lamp.report(ALARMS);
        // Away on Time Setting, where 24-hour is ticked, then back.
        main.pause().stop();
        UtilSharedPreference.saveBoolean(page.getContext(), "timeType", true);
        // The restart makes the page send its 08 frame again, and the test checks that frame
        // before the next report.
        main.restart().start().resume();
        Lamp.idle(0);
        assertEquals("0800000000000000", lamp.lastFrame());
        Lamp.idle(1000);
        lamp.report(ALARMS);
        assertEquals("15:30 07:00 18:45 00:05", texts(TIMES));
        assertEquals("- - - -", texts(TYPES));
        // And back to 12-hour: the AM/PM labels show again.
        main.pause();
        UtilSharedPreference.saveBoolean(page.getContext(), "timeType", false);
        // A pause and resume with no new report brings back the 12-hour form of the kept times,
        // with their labels.
        main.resume();
        assertEquals("03:30 07:00 06:45 12:05", texts(TIMES));
        assertEquals("PM AM PM AM", texts(TYPES));
    }

    @Test
    public void theKeptTimesShowWithTheirAmPmOrAsTwentyFourHourAndASwitchSendsThemBeforeTheNextReport() {
        Lamp lamp = openAlarms();
        lamp.report(ALARMS);
        reopenAlarms();
        assertEquals("03:30 07:00 06:45 12:05", texts(TIMES));
        assertEquals("PM AM PM AM", texts(TYPES));
        tap(R.id.cb_check_two);
        // The switch is tapped before any report on the shown-again page, yet the frame still
        // carries the kept times.
        assertEquals("06090F1E0700122D000507", lamp.lastFrame());
        UtilSharedPreference.saveBoolean(page.getContext(), "timeType", true);
        reopenAlarms();
        // After a switch to 24-hour and showing the page again, the same kept times appear
        // unconverted.
        assertEquals("15:30 07:00 18:45 00:05", texts(TIMES));
    }

    @Test
    public void aPageWhoseViewIsBuiltAgainStillShowsTheReports() {
        Lamp lamp = openAlarms();
        Fragment child = clock.getChildFragmentManager().getFragments().get(0);
        // Detach then attach rebuilds the child's view but keeps the fragment, so the report must
        // reach the new view, which is read again into page.
        clock.getChildFragmentManager().beginTransaction().detach(child).commitNow();
        clock.getChildFragmentManager().beginTransaction().attach(child).commitNow();
        page = child.getView();
        lamp.report(ALARMS);
        assertEquals("03:30 07:00 06:45 12:05", texts(TIMES));
    }
}
