/*
 * Opens the Info, Update Software and Instruction manual screens from the intents their Settings
 * rows start. It checks each screen's title bar and body text, then closes it by its back arrow.
 * The lamp's name, its connection and the installed version name are set first, because the Info
 * and version texts are built from them.
 */
package com.peldevia.lightsheep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.peldevia.lightsheep.Lamp;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.fragment.SettingsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Info, Update Software and Instruction manual screens, opened from their Settings rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Builds the screen from the intent that tapping the Settings row starts; row is the row's
     * position in the list, counted from 0.
     */
    private static void open(MainActivity main, int row, Class<? extends Activity> screen, String title, int textId, String text) {
        Activity activity = Robolectric.buildActivity(screen, SettingsFragmentTest.tapRow(main, row)).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.tv_title_bar)).getText().toString());
        assertEquals(text, ((TextView) activity.findViewById(textId)).getText().toString());
        // The screen's own back arrow, not the system back, has to leave the activity finishing.
        activity.findViewById(R.id.iv_back_bar).performClick();
        Lamp.idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensShowLampVersionAndManualAndCloseByTheBackArrow() {
        // Naming the shadowed remote device is what lets Info show "BLE_lamp" above the address
        // once the lamp is connected.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Lamp.ADDRESS)).setName("BLE_lamp");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Lamp.connected();
        // The layout's own text already reads "Version 1.0", the manifest's versionName: install another.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.0.7";
        open(main, 2, InfoActivity.class, "info", R.id.tv_info, "BLE_lamp\n" + Lamp.ADDRESS);
        open(main, 1, UpdateSoftwareActivity.class, "Update Software", R.id.tv_version, "Version 1.0.7");
        open(main, 5, InstructionManualActivity.class, "Instruction manual", R.id.tv_manual, main.getString(R.string.instruction_manual));
    }

    @Test
    public void infoSaysWhenNoLampIsConnected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without Lamp.connected, the Info screen shows its fallback text instead of a name and
        // address.
        open(main, 2, InfoActivity.class, "info", R.id.tv_info, "No lamp is connected");
    }
}
