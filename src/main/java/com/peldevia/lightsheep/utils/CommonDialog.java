package com.peldevia.lightsheep.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peldevia.lightsheep.R;

/**
 * Warns before flash mode: a message, a "don't remind me again" box, Cancel and OK. OK calls
 * onConfirm, Cancel calls onCancel with the box's state; both close the dialog.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    public interface ClickCallBack {
        void onConfirm();

        void onCancel(boolean isCheck);
    }

    private ClickCallBack clickCallBack;
    private CheckBox cbRemind;

    public CommonDialog(Activity activity, ClickCallBack clickCallBack) {
        this(activity, clickCallBack, R.string.flash_warning, R.string.dont_remind);
    }

    protected CommonDialog(Activity activity, ClickCallBack clickCallBack, int message, int remind) {
        super(activity, R.style.CustomDialog);
        this.clickCallBack = clickCallBack;
        setContentView(R.layout.dialog_common);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        cbRemind = findViewById(R.id.cb_remind);
        cbRemind.setText(remind);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (view.getId() == R.id.tv_confirm) {
            clickCallBack.onConfirm();
        } else {
            clickCallBack.onCancel(cbRemind.isChecked());
        }
    }
}
