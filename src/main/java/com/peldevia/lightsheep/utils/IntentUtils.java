/*
 * Small helpers that start an activity by class through an explicit Intent and finish a given
 * activity; the screens' back arrows use finish.
 */
package com.peldevia.lightsheep.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens and closes screens.
 */
public class IntentUtils {

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void finish(Activity activity) {
        activity.finish();
    }
}
