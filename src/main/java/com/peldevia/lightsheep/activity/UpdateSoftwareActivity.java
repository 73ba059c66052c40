/*
 * Shows the installed app's versionName under an "Update Software" title; the back arrow finishes
 * the screen.
 */
package com.peldevia.lightsheep.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.base.BaseActivity;
import com.peldevia.lightsheep.utils.IntentUtils;

/**
 * 软件版本: the installed version of the app.
 */
public class UpdateSoftwareActivity extends BaseActivity {
    @BindView(R.id.iv_back_bar)
    ImageView ivBackBar;
    @BindView(R.id.tv_title_bar)
    TextView tvTitleBar;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_software);
        ButterKnife.bind(this);
        tvTitleBar.setText("Update Software");
        try {
            // Flags 0 asks only for the basic PackageInfo, which carries versionName; a
            // versionName of 1.2 shows "Version 1.2".
            tvVersion.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Only the stack trace is printed, so tvVersion keeps whatever text the layout gave
            // it.
            e.printStackTrace();
        }
    }

    //返回
    @OnClick(R.id.iv_back_bar) void back() {
        IntentUtils.finish(this);
    }
}
