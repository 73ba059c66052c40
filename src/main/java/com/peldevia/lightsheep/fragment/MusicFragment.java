/*
 * Hosts the music screens in a two-tab BaseFragment: it labels the tabs and starts on
 * SoothingSoundsFragment in the frameLayout container. The left and right hooks swap that
 * container between new SoothingSoundsFragment and DeviceMusicFragment instances.
 */
package com.peldevia.lightsheep.fragment;

import android.support.v4.app.FragmentTransaction;

import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.base.BaseFragment;

/**
 * 音乐
 */
public class MusicFragment extends BaseFragment {


    @Override
    protected int setLayoutResourceID() {
        return 0;
    }

    @Override
    protected void setUpView() {

    }

    @Override
    protected void setUpData() {

    }

    @Override
    protected void init() {
        super.init();
        tvLeft.setText("Soothing Sounds");
        tvRight.setText("Device Music");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first screen is placed with add, while the tab hooks use replace, so a switch
        // removes the fragment currently in frameLayout before showing the new one.
        transaction.add(R.id.frameLayout, new SoothingSoundsFragment());
        transaction.commit();
    }

    @Override
    protected void loadLeft() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout, new SoothingSoundsFragment());
        transaction.commit();
    }

    @Override
    protected void loadRight() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout, new DeviceMusicFragment());
        transaction.commit();
    }
}
