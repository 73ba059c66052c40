/*
 * Shows a fixed instruction screen whose manual text comes from the layout; onCreate only binds
 * the views and sets the title bar, and the back arrow finishes the activity.
 */
package com.peldevia.lightsheep.activity;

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
 * 使用说明: the manual text comes from the layout's string resource.
 */
public class InstructionManualActivity extends BaseActivity {
    @BindView(R.id.iv_back_bar)
    ImageView ivBackBar;
    @BindView(R.id.tv_title_bar)
    TextView tvTitleBar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction_manual);
        // bind must follow setContentView, because the bound views are looked up in the inflated
        // layout and would otherwise stay null.
        ButterKnife.bind(this);
        tvTitleBar.setText("Instruction manual");
    }

    //返回
    @OnClick(R.id.iv_back_bar) void back() {
        IntentUtils.finish(this);
    }
}
