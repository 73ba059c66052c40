/*
 * Drives the Clock page's sleep timer the way a user reaches it, and checks the frames it sends to
 * the fake lamp and the single check mark it shows. Tapping a row sends a set frame and marks that
 * row, and a lamp report marks the row for the reported minutes. Opening the page, or
 * reconnecting, sends a read first. The three arrays are parallel: index i holds a row, its mark
 * and its minutes, with the last row meaning none, or 0 minutes.
 */
package com.peldevia.lightsheep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.peldevia.lightsheep.Lamp;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sleep timer, the Clock page's left tab "Sleep Timer" (AlarmFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {
    private static final int[] ROWS = {R.id.rl_shi_wu, R.id.rl_san_shi, R.id.rl_si_shi_wu, R.id.rl_liu_shi, R.id.rl_none};
    private static final int[] MARKS = {R.id.iv_add, R.id.iv_add_san, R.id.iv_add_si, R.id.iv_add_liu, R.id.iv_none};
    private static final int[] MINUTES = {15, 30, 45, 60, 0};

    /**
     * Both are set by openSleepTimer, which every test calls first; page must be read again
     * whenever the child fragment builds a new view.
     */
    private Fragment clock;
    private View page;

    /** Opens the Clock tab's "Sleep Timer" header as a user does, the lamp connected. */
    private Lamp openSleepTimer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Lamp lamp = Lamp.connected();
        activity.findViewById(R.id.tv_clock).performClick();
        Lamp.idle(0);
        clock = activity.getSupportFragmentManager().getFragments().get(2);
        assertTrue(clock instanceof ClockFragment);
        assertEquals("Sleep Timer", ((TextView) clock.getView().findViewById(R.id.tv_left)).getText());
        // Tapping the left header puts the AlarmFragment first in the Clock page's child fragment
        // manager.
        clock.getView().findViewById(R.id.line_left).performClick();
        Lamp.idle(0);
        Fragment child = clock.getChildFragmentManager().getFragments().get(0);
        assertTrue(child instanceof AlarmFragment);
        page = child.getView();
        return lamp;
    }

    /** The index of the one visible mark. */
    private int marked() {
        int marked = -1;
        for (int i = 0; i < MARKS.length; i++) {
            if (page.findViewById(MARKS[i]).getVisibility() == View.VISIBLE) {
                // A second visible mark fails here, so the result is the only marked row, or -1
                // when none shows.
                assertEquals(-1, marked);
                marked = i;
            }
        }
        return marked;
    }

    @Test
    public void opensWithAReadAndARowOrAReportMarksTheTime() {
        Lamp lamp = openSleepTimer();
        assertEquals("0500000000000000", lamp.lastFrame());

        page.findViewById(R.id.rl_san_shi).performClick();
        Lamp.idle(0);
        // By the format used in the next test, the third byte is the minutes in hex: the 30-minute
        // row sends 1E, and a report of 2D, which is 45 minutes, marks row 2.
        assertEquals("05011E0000000000", lamp.lastFrame());
        assertEquals(1, marked());

        lamp.report("05012D0000000000");
        assertEquals(2, marked());
    }

    @Test
    public void eachRowAndEachReportedTimeMarksItsOwnRow() {
        Lamp lamp = openSleepTimer();
        for (int i = 0; i < ROWS.length; i++) {
            page.findViewById(ROWS[i]).performClick();
            Lamp.idle(0);
            assertEquals(String.format("0501%02X0000000000", MINUTES[i]), lamp.lastFrame());
            assertEquals(i, marked());
        }
        for (int i = 0; i < ROWS.length; i++) {
            lamp.report(String.format("0501%02X0000000000", MINUTES[i]));
            assertEquals(i, marked());
        }

        // Once connected again, the page reads the timer 3 s later.
        lamp = Lamp.answer();
        // Right after reconnecting, the last frame must not yet be a read; the frame itself is the
        // failure message.
        assertTrue(lamp.lastFrame(), !lamp.lastFrame().startsWith("0500"));
        Lamp.idle(3000);
        assertEquals("0500000000000000", lamp.lastFrame());
    }

    @Test
    public void aPageWhoseViewIsBuiltAgainStillMarksTheReportedTime() {
        Lamp lamp = openSleepTimer();
        Fragment child = clock.getChildFragmentManager().getFragments().get(0);
        // Detaching and attaching again destroys and recreates the child's view while the fragment
        // object stays, so the report must reach the new view.
        clock.getChildFragmentManager().beginTransaction().detach(child).commitNow();
        clock.getChildFragmentManager().beginTransaction().attach(child).commitNow();
        page = child.getView();
        lamp.report("05012D0000000000");
        assertEquals(2, marked());
    }
}
