/*
 * Hosts the app's four main pages in a ViewPager driven by a bottom row of four tabs, and starts
 * CommandService, which connects to the saved lamp. A tab click selects the page at that tab's
 * index in the bound list, and every page change recolours all tabs. The order of ids in
 * @BindViews must therefore match the order of the fragments array.
 */
package com.peldevia.lightsheep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevia.lightsheep.CommandService;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.base.BaseActivity;
import com.peldevia.lightsheep.fragment.ClockFragment;
import com.peldevia.lightsheep.fragment.HomeFragment;
import com.peldevia.lightsheep.fragment.MusicFragment;
import com.peldevia.lightsheep.fragment.SettingsFragment;

import java.util.List;

/**
 * 主页: the four pages in a ViewPager with a bottom tab bar. Starts CommandService, which
 * connects to the saved lamp.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindViews({R.id.tv_home, R.id.tv_music, R.id.tv_clock, R.id.tv_settings})
    List<TextView> tabs;

    /**
     * Created once with the activity and handed straight to the adapter, so fragments[i] is always
     * the page for tabs.get(i).
     */
    private final Fragment[] fragments = {new HomeFragment(), new MusicFragment(), new ClockFragment(), new SettingsFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // All four pages stay alive, so SettingsFragment is attached before its visible hint.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        viewPager.addOnPageChangeListener(this);
        // The listener is added after the adapter, so no callback has coloured the tabs yet; this
        // call marks Home as selected at start.
        onPageSelected(0);
        startService(new Intent(this, CommandService.class));
    }

    @OnClick({R.id.tv_home, R.id.tv_music, R.id.tv_clock, R.id.tv_settings})
    public void onClick(View view) {
        // The clicked view's place in the bound list is the page index; for example, Clock is
        // index 2 and shows fragments[2], ClockFragment.
        viewPager.setCurrentItem(tabs.indexOf(view));
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            // Every tab is repainted on each change: the one at position gets tab_selected and the
            // rest get text_color. No previous selection has to be tracked.
            tabs.get(i).setTextColor(getResources().getColor(i == position ? R.color.tab_selected : R.color.text_color));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
