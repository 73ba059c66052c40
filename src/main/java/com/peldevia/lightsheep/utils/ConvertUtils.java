/*
 * Converts dp to pixels using the display's density.
 */
package com.peldevia.lightsheep.utils;

import android.content.Context;

public class ConvertUtils {

    /**
     * Pixels for the display's density, rounded.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values: 10 dp at density 2.75 is 27.5,
        // which gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
