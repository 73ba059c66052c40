/*
 * Defines the broadcast action strings and Bluetooth UUIDs used across the app, plus a helper that
 * builds one IntentFilter holding every action. A receiver registered with that filter, as
 * AlarmFragment's is, gets all eleven actions and must check the action itself.
 */
package com.peldevia.lightsheep.config;

import android.content.IntentFilter;

import java.util.UUID;

public class Config {
    public static final String CONNECTED = "com.peldevia.lightsleep.config.CONNECTED";

    public static final String REFRESH = "com.peldevia.lightsleep.config.REFRESH";

    public static final String DISCONNECT = "com.peldevia.lightsleep.config.DISCONNECT";

    public static final String SLEEP = "com.peldevia.lightsleep.config.SLEEP";

    public static final String COLOR = "com.peldevia.lightsleep.config.COLOR";

    public static final String MUSIC = "com.peldevia.lightsleep.config.MUSIC";

    public static final String QJ = "com.peldevia.lightsleep.config.QJ";

    public static final String TIME = "com.peldevia.lightsleep.config.TIME";

    public static final String ALARM = "com.peldevia.lightsleep.config.ALARM";

    public static final String ALARM_ON_OFF = "com.peldevia.lightsleep.config.ALARM_ON_OFF";

    public static final String ALARM_MUSIC = "com.peldevia.lightsleep.config.ALARM_MUSIC";



    /**
     * Reads and writes go through two different characteristic UUIDs under the one service UUID
     * above. All four follow the Bluetooth base UUID pattern and differ only in their first group.
     */
    public static final UUID bltServerUUID=UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID readDataUUID=UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID writeDataUUID=UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * Returns a new filter on each call, so callers share no state. A new action constant must be
     * added here, or no receiver built on this filter will see it.
     */
    public static IntentFilter initFilter()
    {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(CONNECTED);
        intentFilter.addAction(REFRESH);
        intentFilter.addAction(DISCONNECT);
        intentFilter.addAction(SLEEP);

        intentFilter.addAction(COLOR);
        intentFilter.addAction(MUSIC);
        intentFilter.addAction(QJ);
        intentFilter.addAction(TIME);
        intentFilter.addAction(ALARM);
        intentFilter.addAction(ALARM_ON_OFF);
        intentFilter.addAction(ALARM_MUSIC);
        return intentFilter;
    }
}
