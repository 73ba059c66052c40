/*
 * Checks the Home page's colour tab against the fake lamp. A swatch tap, a brightness release, a
 * touch on the colour ring and the white box each send a colour frame, while lamp reports change
 * only the box. Swatch taps also show that colour's label, but a ring colour shows none. A second
 * test drops the connection and checks that a later swatch neither sends a frame nor changes the
 * label.
 */
package com.peldevia.lightsheep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldevia.lightsheep.Lamp;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The colour page, Home's left tab, as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorFragmentTest {
    /**
     * Every colour label, in the order in which labels lists the visible ones.
     */
    private static final int[] LABELS = {R.id.tv_red, R.id.tv_orange, R.id.tv_yellow, R.id.tv_green,
            R.id.tv_green2, R.id.tv_blue, R.id.tv_zise};

    @Test
    public void swatchBrightnessRingAndBoxSendColoursAndReportsSetTheBox() {
        View page = colourPage();
        Lamp lamp = Lamp.connected();

        click(page, R.id.iv_orange);
        assertEquals("0103F55000000000", lamp.lastFrame());
        assertEquals(" Orange", labels(page));

        // A release at half the track sets progress 50, and the lamp gets a new frame at once.
        release((SeekBar) page.findViewById(R.id.seek_bar), 0.5f);
        assertEquals(50, ((SeekBar) page.findViewById(R.id.seek_bar)).getProgress());
        assertEquals("01037A2800000000", lamp.lastFrame());

        // 45 degrees below right of the centre: 3/4 of the way from red to magenta, 255 0 191.
        View ring = page.findViewById(R.id.imv_led_palettle);
        touch(ring, MotionEvent.ACTION_DOWN, ring.getWidth() / 2 + 60, ring.getHeight() / 2 + 60);
        assertEquals("01037F005F000000", lamp.lastFrame());
        // A ring colour matches no swatch, so every label is hidden and labels returns an empty
        // string.
        assertEquals("", labels(page));

        CheckBox box = page.findViewById(R.id.cb_box);
        box.performClick();
        assertEquals("0103FFFFFF000000", lamp.lastFrame());
        box.performClick();
        assertEquals("0103000000000000", lamp.lastFrame());

        // A report of FFFFFF checks the box, FF8000 and the short "0101" leave it checked, and
        // 000000 clears it.
        lamp.report("0101FFFFFF000000");
        assertTrue(box.isChecked());
        lamp.report("0101FF8000000000");
        lamp.report("0101");
        assertTrue(box.isChecked());
        lamp.report("0101000000000000");
        assertFalse(box.isChecked());
    }

    @Test
    public void swatchDoesNothingOnceTheLampHasDropped() {
        View page = colourPage();
        Lamp lamp = Lamp.connected();
        click(page, R.id.iv_blue);
        // Robolectric's shadow of the lamp's GATT reports the link as down.
        shadowOf(lamp.gatt).notifyDisconnection(Lamp.ADDRESS);
        Lamp.idle(0);

        click(page, R.id.iv_red);
        assertEquals(" Blue", labels(page));
        assertEquals("01030000FF000000", lamp.lastFrame());
    }

    private static View colourPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is fragment 0, and its first child is the colour page, which shows when the app
        // opens.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        return home.getChildFragmentManager().getFragments().get(0).getView();
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        Lamp.idle(0);
    }

    /**
     * Returns each visible label's text after one space, in LABELS order, or "" when none is
     * visible.
     */
    private static String labels(View page) {
        StringBuilder shown = new StringBuilder();
        for (int id : LABELS) {
            TextView label = page.findViewById(id);
            if (label.getVisibility() == View.VISIBLE) {
                shown.append(' ').append(label.getText());
            }
        }
        return shown.toString();
    }

    /** A tap at that fraction of the bar's track: the bar, in a scroll view, tracks it on release. */
    static void release(SeekBar bar, float fraction) {
        // x is measured from the bar's left edge past its padding: with width 200, padding 10 on
        // each side and fraction 0.5, x = 10 + 180 * 0.5 = 100.
        float x = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2);
    }

    static void touch(View view, int action, float x, float y) {
        // The event comes from a pool, so it is recycled once dispatched; the idle after it lets
        // the page react before the caller checks frames.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Lamp.idle(0);
    }
}
