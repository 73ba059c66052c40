package com.peldevia.lightsheep.utils;

import android.app.Activity;

import com.peldevia.lightsheep.R;

/**
 * First-visit tip on the Settings page, with a "don't show again" box; it works as CommonDialog.
 */
public class TipsDialog extends CommonDialog {

    public TipsDialog(Activity activity, ClickCallBack clickCallBack) {
        super(activity, clickCallBack, R.string.tips_message, R.string.dont_show);
    }
}
