/*
 * Starts the main activity under Robolectric and checks the whole first-run path: the application
 * class, the pager on page 0 showing the Home page, the text of the first screen, switching pages
 * by each tab, and the start of the command service. The screen text comes from a recursive walk
 * over the view tree. It is also printed, so a run shows what a user first sees.
 */
package com.peldevia.lightsheep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.CommandService;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.fragment.ClockFragment;
import com.peldevia.lightsheep.fragment.HomeFragment;
import com.peldevia.lightsheep.fragment.MusicFragment;
import com.peldevia.lightsheep.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start. Also the README's start command: it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsFourPagesSwitchesByTabAndStartsTheService() {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist before any lookup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // What the first screen shows: the current page, then the tab bar.
        StringBuilder screen = new StringBuilder();
        texts(activity.getSupportFragmentManager().getFragments().get(0).getView(), screen);
        // The Home tab's parent is taken as the tab bar, so its walk adds the four tab labels
        // after the page's own text.
        texts((View) activity.findViewById(R.id.tv_home).getParent(), screen);
        System.out.println("First screen:" + screen);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        assertTrue(screen.toString().startsWith(" | Color | Scene |"));
        assertTrue(screen.toString().endsWith(" | Home | Music | Clock | Settings"));

        Class<?>[] pages = {HomeFragment.class, MusicFragment.class, ClockFragment.class, SettingsFragment.class};
        int[] tabs = {R.id.tv_home, R.id.tv_music, R.id.tv_clock, R.id.tv_settings};
        // The tabs are tapped from last to first because the pager starts on page 0, where tapping
        // Home first would not move it. In this order every tap changes the page: 3, 2, 1, then
        // back to 0.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            // Idling the main looper lets the page change and fragment work posted by the click
            // run before the asserts.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // The fragment list is indexed by page here, so page i must hold its fragment at index
            // i.
            assertEquals(pages[i], activity.getSupportFragmentManager().getFragments().get(i).getClass());
            assertTrue(activity.getSupportFragmentManager().getFragments().get(i).isAdded());
        }

        assertEquals(CommandService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Walks the tree depth first in child order and appends each visible TextView's text as " | "
     * plus the text. An invisible or gone view hides its whole subtree, and empty texts add
     * nothing, so a Color label and a Scene label give " | Color | Scene".
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
