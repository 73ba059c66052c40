/*
 * Application subclass that stores itself in a static field for global lookup. At startup it sets
 * Logger.LOGLEVEL to 0, creates the app's BLE wrapper and initialises ToastUtils with the
 * application context.
 */
package com.peldevia.lightsheep;

import android.app.Application;

import com.peldevia.lightsheep.impl.AndroidBle;
import com.peldevia.lightsheep.inter.IBLE;
import com.peldevia.lightsheep.utils.Logger;
import com.peldevia.lightsheep.utils.ToastUtils;

public class App extends Application {

    private static App app;

    private IBLE androidBle;

    @Override public void onCreate() {
        super.onCreate();
        app=this;
        Logger.LOGLEVEL=0;
        androidBle= new AndroidBle(getApplicationContext());
        ToastUtils.init(getApplicationContext());
    }

    /**
     * Creates the wrapper again if it is null, so every caller gets a BLE object.
     */
    public IBLE getIBLE() {
        if (androidBle == null) {
            androidBle = new AndroidBle(getApplicationContext());
        }
        return androidBle;
    }


    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() {
        return app;
    }
}
