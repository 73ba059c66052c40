/*
 * A progress dialog whose message is fixed at construction and put into the layout's text view
 * when the dialog is first created.
 */
package com.peldevia.lightsheep.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.peldevia.lightsheep.R;

/**
 * 加载框: a spinner with a message.
 */
public class Loading_view extends Dialog {
    private String message;

    public Loading_view(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_view);
        ((TextView) findViewById(R.id.tv_loading)).setText(message);
        // A touch outside does not close the dialog; the back key can still cancel it, since
        // setCancelable is left at its default.
        setCanceledOnTouchOutside(false);
    }
}
