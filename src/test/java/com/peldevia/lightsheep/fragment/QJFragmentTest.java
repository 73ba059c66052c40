/*
 * Checks the scene page, Home's right tab: its read on connecting, the frames sent for colour,
 * speed and mode, the flash warning dialog, and how a lamp report sets the page. Choosing flash
 * shows a CommonDialog first. Confirming sends a frame and selects flash, while cancelling sends
 * nothing. Cancelling with the remind box checked stores "isOk", so later flash taps send at once
 * with no dialog.
 */
package com.peldevia.lightsheep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.peldevia.lightsheep.Lamp;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.activity.MainActivity;
import com.peldevia.lightsheep.utils.CommonDialog;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scene page, Home's right tab, and its flash warning (CommonDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class QJFragmentTest {

    @Test
    public void readsOnConnectedThenColourSpeedFadeAndConfirmedFlashSendAndReportSetsThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Lamp.save();
        Lamp.startService();
        // The page is shown before Lamp.answer, so the read frame checked next is sent on
        // connecting rather than on opening the page.
        View page = scenePage(activity);
        Lamp lamp = Lamp.answer();
        assertEquals("0300000000000000", lamp.lastFrame());

        click(page, R.id.rb_orange);
        assertEquals("0303040001000000", lamp.lastFrame());
        // Reuses the colour page's release helper on this page's bar, at 70% of the track, and a
        // new frame follows.
        ColorFragmentTest.release((SeekBar) page.findViewById(R.id.seek_bar), 0.7f);
        assertEquals("0303070001000000", lamp.lastFrame());

        click(page, R.id.tv_flash);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
        // While the warning shows, nothing new is sent.
        assertEquals("0303070001000000", lamp.lastFrame());
        // An id of 0 makes click tap the given view itself, here the dialog's confirm button.
        click(dialog.findViewById(R.id.tv_confirm), 0);
        assertFalse(dialog.isShowing());
        assertEquals("0303070101000000", lamp.lastFrame());
        assertMode(page, R.id.tv_flash);

        click(page, R.id.tv_fade);
        assertEquals("0303070001000000", lamp.lastFrame());
        assertMode(page, R.id.tv_fade);

        // One report sets all three controls at once: the speed bar, the mode and the checked
        // colour.
        lamp.report("0303050103000000");
        assertEquals(5, ((SeekBar) page.findViewById(R.id.seek_bar)).getProgress());
        assertMode(page, R.id.tv_flash);
        assertEquals(R.id.rb_green, ((RadioGroup) page.findViewById(R.id.rg_color)).getCheckedRadioButtonId());
    }

    @Test
    public void flashWarnsUntilCancelSavesTheBoxThenSendsAtOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Lamp lamp = Lamp.connected();
        View page = scenePage(activity);
        assertEquals("0300000000000000", lamp.lastFrame());

        click(page, R.id.tv_flash);
        Dialog first = ShadowDialog.getLatestDialog();
        click(first.findViewById(R.id.tv_cancel), 0);
        assertFalse(first.isShowing());
        // A plain cancel stores nothing, so the next flash tap must show a new dialog.
        assertFalse(UtilSharedPreference.getBooleanValue(RuntimeEnvironment.getApplication(), "isOk"));

        click(page, R.id.tv_flash);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        ((CheckBox) second.findViewById(R.id.cb_remind)).setChecked(true);
        click(second.findViewById(R.id.tv_cancel), 0);
        assertTrue(UtilSharedPreference.getBooleanValue(RuntimeEnvironment.getApplication(), "isOk"));
        // Cancelling sends no frame and leaves fade chosen, even though the box choice is now
        // saved.
        assertEquals("0300000000000000", lamp.lastFrame());
        assertMode(page, R.id.tv_fade);

        click(page, R.id.tv_flash);
        // No new dialog is shown, since the latest is still the second one, and the frame goes out
        // at once.
        assertSame(second, ShadowDialog.getLatestDialog());
        assertEquals("0303040100000000", lamp.lastFrame());
        assertMode(page, R.id.tv_flash);
    }

    private static View scenePage(MainActivity activity) {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        click(home.getView(), R.id.line_right);
        return home.getChildFragmentManager().getFragments().get(0).getView();
    }

    private static void click(View view, int id) {
        (id == 0 ? view : view.findViewById(id)).performClick();
        Lamp.idle(0);
    }

    /** The chosen mode button wears button_ck, the other button. */
    private static void assertMode(View page, int chosen) {
        for (int id : new int[]{R.id.tv_fade, R.id.tv_flash}) {
            // Robolectric records the resource id each drawable was created from, which is how the
            // chosen background is told apart.
            assertEquals(id == chosen ? R.mipmap.button_ck : R.mipmap.button,
                    shadowOf(page.findViewById(id).getBackground()).getCreatedFromResId());
        }
    }
}
