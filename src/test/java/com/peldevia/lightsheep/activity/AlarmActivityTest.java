/*
 * Tests the alarm sound screen with the lamp connected. Opening it writes a 0A request, tapping
 * the second sound row writes 0A 01 01 and marks that row, and 0A reports from the lamp then move
 * the mark.
 */
package com.peldevia.lightsheep.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.peldevia.lightsheep.Lamp;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.fragment.SettingsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The alarm sound screen, opened from its Settings row with the lamp connected.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @Test
    public void readsTheSoundMarksAndSendsTheChosenRowAndFollowsReports() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Lamp lamp = Lamp.connected();
        // Row 4 of the Settings list starts AlarmActivity, which is built from the recorded
        // Intent.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, SettingsFragmentTest.tapRow(main, 4)).setup().get();
        assertEquals("0A00000000000000", lamp.lastFrame());

        alarm.findViewById(R.id.line_music2).performClick();
        Lamp.idle(0);
        assertEquals("0A01010000000000", lamp.lastFrame());
        assertMarked(alarm, 2);

        // The report's third byte picks the mark: 00 marks row 1, and 01 marks row 2.
        lamp.report("0A00000000000000");
        assertMarked(alarm, 1);
        lamp.report("0A00010000000000");
        assertMarked(alarm, 2);
    }

    private static void assertMarked(AlarmActivity alarm, int row) {
        // Exactly one check icon is VISIBLE; the other is INVISIBLE, so it keeps its space.
        assertEquals(row == 1 ? View.VISIBLE : View.INVISIBLE, alarm.findViewById(R.id.iv_icon_music1).getVisibility());
        assertEquals(row == 2 ? View.VISIBLE : View.INVISIBLE, alarm.findViewById(R.id.iv_icon_music2).getVisibility());
    }
}
