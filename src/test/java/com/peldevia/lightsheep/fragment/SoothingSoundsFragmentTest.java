/*
 * Drives the Music page through MainActivity and checks the player controls of the soothing-sounds
 * list. The tests check the frames written to the lamp, the marked row, the play and loop icons,
 * the saved preferences and the counter threads. openMusic stores the activity and the child
 * page's view, and row, marked, icon and tap read that view, so page is read again after any step
 * that rebuilds it. The last test switches to the right tab and checks the device-music page.
 */
package com.peldevia.lightsheep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldevia.lightsheep.Lamp;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.activity.MainActivity;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/**
 * Jobs 6 (soothing sounds, the Music page's left tab) and 7 (device music, its right tab).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp") // all six titles on screen
public class SoothingSoundsFragmentTest {
    private MainActivity activity;
    /**
     * Root of the child page; replaced whenever the page's view is rebuilt.
     */
    private View page;

    /** Opens the Music tab as a user does and returns its lamp, connected. */
    private Lamp openMusic() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Lamp lamp = Lamp.connected();
        activity.findViewById(R.id.tv_music).performClick();
        Lamp.idle(0);
        page = child().getView();
        return lamp;
    }

    /**
     * Index 1 of the activity's fragments must be the MusicFragment; its first child is whichever
     * tab page is showing.
     */
    private Fragment child() {
        Fragment music = activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(music instanceof MusicFragment);
        return music.getChildFragmentManager().getFragments().get(0);
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
        Lamp.idle(0);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so this
        // relies on the 720 dp tall screen that lays out all six rows.
        return ((RecyclerView) page.findViewById(R.id.recy_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the index of the one row whose music icon is visible, or -1 if none; the inner
     * assertion fails if a second row is also marked.
     */
    private int marked() {
        int marked = -1;
        for (int i = 0; i < 6; i++) {
            if (row(i).findViewById(R.id.iv_icon_music).getVisibility() == View.VISIBLE) {
                assertEquals(-1, marked);
                marked = i;
            }
        }
        return marked;
    }

    private int icon(int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingATitlePlaysItSavesItAndRunsTheCounter() throws InterruptedException {
        Lamp lamp = openMusic();
        assertTrue(child() instanceof SoothingSoundsFragment);
        assertEquals("Ocean waves", ((TextView) row(2).findViewById(R.id.tv_title_music)).getText());

        row(2).performClick();
        Lamp.idle(0);
        // Row 2 gives a frame with 02 as its third byte and 01 as its fifth; a later pause turns
        // the fifth byte to 00.
        assertEquals("0404020001000000", lamp.lastFrame());
        assertEquals(2, marked());
        assertEquals(R.mipmap.playing, icon(R.id.iv_pause));
        assertEquals(2, UtilSharedPreference.getIntValue(activity, "music"));
        assertTrue(UtilSharedPreference.getBooleanValue(activity, "isPlay"));

        TextView counter = page.findViewById(R.id.tv_time);
        // Waits up to 150 rounds of 20 ms, about three seconds, for the counter to leave 00:00,
        // calling Lamp.idle(0) each time; the next value must be 00:01.
        for (int i = 0; i < 150 && "00:00".contentEquals(counter.getText()); i++) {
            Thread.sleep(20);
            Lamp.idle(0);
        }
        assertEquals("00:01", counter.getText().toString());
    }

    @Test
    public void buttonsWrapTheTracksPauseLoopAndSetTheVolume() {
        Lamp lamp = openMusic();
        row(5).performClick();
        Lamp.idle(0);
        tap(R.id.iv_next);
        // Next from the last row, 5, wraps to 0, and last from 0 wraps back to 5; the frame's
        // third byte follows.
        assertEquals("0404000001000000", lamp.lastFrame());
        assertEquals(0, marked());
        tap(R.id.iv_last);
        assertEquals("0404050001000000", lamp.lastFrame());
        assertEquals(5, marked());

        tap(R.id.iv_pause);
        assertEquals("0404050000000000", lamp.lastFrame());
        assertEquals(R.mipmap.pause, icon(R.id.iv_pause));
        // The loop button flips the sixth byte from 00 to 01 and back, shows list_loop for 01 and
        // single_loop for 00, and saves isLoop.
        tap(R.id.iv_loop);
        assertEquals("0404050000010000", lamp.lastFrame());
        assertEquals(R.mipmap.list_loop, icon(R.id.iv_loop));
        assertEquals(1, UtilSharedPreference.getIntValue(activity, "isLoop"));
        tap(R.id.iv_loop);
        assertEquals("0404050000000000", lamp.lastFrame());
        assertEquals(R.mipmap.single_loop, icon(R.id.iv_loop));

        SeekBar volume = page.findViewById(R.id.seek_bar);
        volume.setProgress(9);
        // The listener is called by hand. The volume frame carries 09 as its fourth byte, and the
        // next play frame carries 09 too.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals("0402000900000000", lamp.lastFrame());
        tap(R.id.iv_pause);
        assertEquals("0404050901000000", lamp.lastFrame());
    }

    @Test
    public void aReportSetsThePageDisconnectPausesItAndButtonsThenDoNothing() {
        Lamp lamp = openMusic();
        // The report marks row 3, shows the pause and single-loop icons, and sets the seek bar to
        // 0B (11); the next report marks row 1 and shows playing and list loop.
        lamp.report("0404030B00000000");
        assertEquals(3, marked());
        assertEquals(R.mipmap.pause, icon(R.id.iv_pause));
        assertEquals(R.mipmap.single_loop, icon(R.id.iv_loop));
        assertEquals(11, ((SeekBar) page.findViewById(R.id.seek_bar)).getProgress());
        lamp.report("0404010B01010000");
        assertEquals(1, marked());
        assertEquals(R.mipmap.playing, icon(R.id.iv_pause));
        assertEquals(R.mipmap.list_loop, icon(R.id.iv_loop));
        String frame = lamp.lastFrame();

        shadowOf(lamp.gatt).notifyDisconnection(Lamp.ADDRESS);
        // After the disconnect the play icon falls back to pause. Each button tap then leaves the
        // icons, the marked row and the last frame as they were.
        Lamp.idle(2000);
        assertEquals(R.mipmap.pause, icon(R.id.iv_pause));
        for (int id : new int[] {R.id.iv_pause, R.id.iv_next, R.id.iv_last, R.id.iv_loop}) {
            tap(id);
        }
        assertEquals(R.mipmap.pause, icon(R.id.iv_pause));
        assertEquals(R.mipmap.list_loop, icon(R.id.iv_loop));
        assertEquals(1, marked());
        assertEquals(frame, lamp.lastFrame());
    }

    @Test
    public void aNewPageSendsTheSavedValuesItShows() {
        Lamp lamp = openMusic();
        SeekBar volume = page.findViewById(R.id.seek_bar);
        volume.setProgress(12);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        row(3).performClick();
        Lamp.idle(0);
        View music = activity.getSupportFragmentManager().getFragments().get(1).getView();
        music.findViewById(R.id.line_right).performClick();
        Lamp.idle(0);
        music.findViewById(R.id.line_left).performClick();
        Lamp.idle(0);
        page = child().getView();
        assertEquals(3, marked());
        tap(R.id.iv_next);
        // Volume 12 and row 3 were saved before the tab round trip, so next from the new page
        // sends track 04 with volume 0C.
        assertEquals("0404040C01000000", lamp.lastFrame());
    }

    @Test
    public void aRecreatedViewTakesReportsAndEndsTheOldCounter() throws InterruptedException {
        Lamp lamp = openMusic();
        // Counter threads running before the view is rebuilt.
        Set<Thread> counters = counters();
        Fragment sounds = child();
        FragmentManager manager = sounds.getFragmentManager();
        manager.beginTransaction().detach(sounds).commitNow();
        manager.beginTransaction().attach(sounds).commitNow();
        page = sounds.getView();
        lamp.report("0404030B00000000");
        assertEquals(3, marked());
        // The old counter must end: the loop waits up to 100 rounds of 20 ms for any thread of the
        // earlier set to vanish.
        for (int i = 0; i < 100 && counters().containsAll(counters); i++) {
            Thread.sleep(20);
        }
        assertFalse(counters().containsAll(counters));
    }

    /** The running counting threads of all pages so far. */
    private static Set<Thread> counters() {
        Set<Thread> counters = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(SoothingSoundsFragment.class.getName()) && frame.getMethodName().equals("run")) {
                    counters.add(thread);
                }
            }
        }
        return counters;
    }

    @Test
    public void rightTabShowsTheDeviceMusicPage() {
        openMusic();
        View music = activity.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("Device Music", ((TextView) music.findViewById(R.id.tv_right)).getText());
        music.findViewById(R.id.line_right).performClick();
        Lamp.idle(0);
        assertTrue(child() instanceof DeviceMusicFragment);
        // The device-music page's view is itself a TextView whose text mentions Bluetooth.
        assertTrue(((TextView) child().getView()).getText().toString().contains("Bluetooth"));
        assertEquals(View.VISIBLE, music.findViewById(R.id.view_right).getVisibility());
    }
}
