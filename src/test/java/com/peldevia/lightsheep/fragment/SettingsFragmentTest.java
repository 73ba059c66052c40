/*
 * Checks the Settings page, reached through its tab: each of the six rows starts its own screen,
 * and a tips dialog shows on every visit until it is cancelled with its remind box checked. tapRow
 * is public so the screen tests can open a screen from the same intent a row tap starts. Dialogs
 * are counted through Robolectric's list of every dialog shown.
 */
package com.peldevia.lightsheep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peldevia.lightsheep.Lamp;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.activity.AddDeviceActivity;
import com.peldevia.lightsheep.activity.AlarmActivity;
import com.peldevia.lightsheep.activity.ClockActivity;
import com.peldevia.lightsheep.activity.InfoActivity;
import com.peldevia.lightsheep.activity.InstructionManualActivity;
import com.peldevia.lightsheep.activity.MainActivity;
import com.peldevia.lightsheep.activity.UpdateSoftwareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Settings page's six rows and its first-visit tips dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Shows the Settings page by its tab, as the user does. */
    private static RecyclerView showSettings(MainActivity main) {
        main.findViewById(R.id.tv_settings).performClick();
        Lamp.idle(0);
        return main.findViewById(R.id.recy_list);
    }

    /** Taps the Settings row and returns the intent of the screen it starts; the other tests open their screens so. */
    public static Intent tapRow(MainActivity main, int row) {
        // row is a child position in the RecyclerView, so it must be a row already laid out;
        // eachRowOpensItsScreen shows all six are.
        showSettings(main).getChildAt(row).performClick();
        Lamp.idle(0);
        // Gives the next intent the activity started, or null when the tap started none.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] titles = {"Add Device", "Update Software", "info", "Time Setting", "Alarm sound Setting", "Instruction manual"};
        Class<?>[] screens = {AddDeviceActivity.class, UpdateSoftwareActivity.class, InfoActivity.class,
                ClockActivity.class, AlarmActivity.class, InstructionManualActivity.class};
        RecyclerView list = showSettings(main);
        assertEquals(6, list.getChildCount());
        for (int row = 0; row < screens.length; row++) {
            // Titles are trimmed, so spaces around the text do not affect the match.
            assertEquals(titles[row], ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString().trim());
            // Each tap goes back through showSettings, so the list is found again before every
            // row.
            assertEquals(screens[row].getName(), tapRow(main, row).getComponent().getClassName());
        }
    }

    @Test
    public void tipsComeOnEachVisitUntilCancelledWithTheBoxChecked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // OK and Cancel with the box clear store nothing that stops the tip.
        int[] buttons = {R.id.tv_confirm, R.id.tv_cancel, R.id.tv_cancel};
        // Visit 0 closes with OK and visit 1 with Cancel, both with the box clear; visit 2 cancels
        // with the box checked, which is the case the last check shows ends the tips.
        for (int visit = 0; visit < buttons.length; visit++) {
            showSettings(main);
            // Shown dialogs pile up across visits, so visit n has shown n + 1 of them.
            assertEquals(visit + 1, ShadowDialog.getShownDialogs().size());
            Dialog tips = ShadowDialog.getLatestDialog();
            assertTrue(tips.isShowing());
            assertEquals(main.getString(R.string.tips_message), ((TextView) tips.findViewById(R.id.tv_message)).getText().toString());
            ((CheckBox) tips.findViewById(R.id.cb_remind)).setChecked(visit == 2);
            tips.findViewById(buttons[visit]).performClick();
            assertFalse(tips.isShowing());
            // Leaving for Home makes the next showSettings a new visit.
            main.findViewById(R.id.tv_home).performClick();
            Lamp.idle(0);
        }
        showSettings(main);
        // The count stays at 3 because the fourth visit shows no dialog.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }
}
