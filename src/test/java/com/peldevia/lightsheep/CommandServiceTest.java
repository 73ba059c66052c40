/*
 * Robolectric tests for CommandService, with Lamp playing the lamp and time moved by idling the
 * main looper. They check that the service connects only once an address is saved, turns each
 * report into the broadcast chosen by its first byte, closes an unanswered GATT and reconnects,
 * and stops once destroyed. GATTs opened on the lamp's address and broadcasts recorded by the
 * shadow application are counted.
 */
package com.peldevia.lightsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import com.peldevia.lightsheep.activity.MainActivity;
import com.peldevia.lightsheep.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * CommandService keeps the link to the saved lamp and turns its reports into broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandServiceTest {

    @Test
    public void startedByLauncherWaitsForAnAddressThenConnectsOnRefresh() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Lamp.startService();
        // With no saved address, 20 s of waiting opens no connection at all.
        Lamp.idle(20000);
        assertTrue(gatts().isEmpty());

        Lamp.save();
        // REFRESH makes the running service try again with the newly saved address; answer then
        // waits 2 s and accepts the GATT it opens.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Config.REFRESH));
        Lamp.answer();
        assertEquals(1, gatts().size());
        assertTrue(App.getInstance().getIBLE().getConnectStatus());
        assertEquals(1, sent(Config.CONNECTED).size());
    }

    @Test
    public void eachReportHeadBecomesItsBroadcast() {
        Lamp.save();
        Robolectric.buildService(CommandService.class).create();
        Lamp lamp = Lamp.answer();
        // Each row holds a report as hex, the action it must produce and the extra that carries
        // the same hex back; the first byte picks the action, so 06 gives ALARM.
        String[][] reports = {{"0103FF000000", Config.COLOR, "color"}, {"03030A010200", Config.QJ, "qj"},
                {"040401030101", Config.MUSIC, "music"}, {"06091E0F0000", Config.ALARM, "alarm"},
                {"07071A0B0C0D", Config.TIME, "time"}, {"0A0101000000", Config.ALARM_MUSIC, "alarm_music"}};
        for (String[] report : reports) {
            lamp.report(report[0]);
            assertEquals(report[0], last(report[1]).getStringExtra(report[2]));
        }
        lamp.report("05011E000000");
        // These two are decoded rather than passed on: 05 01 1E gives sleep 30 from its third
        // byte, and 08 01 00 gives alarm_on_off 0.
        assertEquals(30, last(Config.SLEEP).getIntExtra("sleep", -1));
        lamp.report("080100");
        assertEquals(0, last(Config.ALARM_ON_OFF).getIntExtra("alarm_on_off", -1));

        int count = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        lamp.report("0201");
        lamp.report("");
        // A 02 head and an empty report each broadcast nothing, so the count stays unchanged.
        assertEquals(count, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void timeoutAndDisconnectCloseAndConnectAgain() {
        Lamp.save();
        Robolectric.buildService(CommandService.class).create();
        Lamp.idle(2000);
        BluetoothGatt unanswered = gatts().get(0);
        Lamp.idle(10000);
        // Connecting starts 2 s after create, so a GATT that stays unanswered is closed within
        // about 10 s of being opened; 4 s later a second one is opened.
        assertTrue(shadowOf(unanswered).isClosed());
        Lamp.idle(4000);
        assertEquals(2, gatts().size());

        Lamp lamp = Lamp.answer();
        assertEquals(1, sent(Config.CONNECTED).size());
        Lamp.idle(30000);
        // Once connected, 30 s bring no new GATT, so only unanswered links time out.
        assertEquals(2, gatts().size());

        shadowOf(lamp.gatt).notifyDisconnection(Lamp.ADDRESS);
        Lamp.idle(0);
        assertFalse(App.getInstance().getIBLE().getConnectStatus());
        // The status drops at once, but DISCONNECT is broadcast only after the next 2 s; answer's
        // further wait then finds the reconnect as a third GATT.
        assertTrue(sent(Config.DISCONNECT).isEmpty());
        Lamp.idle(2000);
        assertEquals(1, sent(Config.DISCONNECT).size());
        Lamp.answer();
        assertEquals(3, gatts().size());
        assertEquals(2, sent(Config.CONNECTED).size());
    }

    @Test
    public void aStoppedServiceConnectsNoMore() {
        Lamp.save();
        Robolectric.buildService(CommandService.class).create().destroy();
        Lamp.idle(30000);
        // Destroying right after create cancels the pending connect, so nothing is opened even 30
        // s later.
        assertTrue(gatts().isEmpty());
    }

    private static List<BluetoothGatt> gatts() {
        // The shadow device records every GATT opened on it, so the list's size counts connection
        // attempts.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Lamp.ADDRESS)).getBluetoothGatts();
    }

    private static List<Intent> sent(String action) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    private static Intent last(String action) {
        List<Intent> intents = sent(action);
        return intents.get(intents.size() - 1);
    }
}
