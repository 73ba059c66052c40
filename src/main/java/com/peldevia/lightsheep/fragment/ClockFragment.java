/*
 * Container screen that labels its two header buttons "Sleep Timer" and "Alarm" and swaps child
 * fragments in R.id.frameLayout. It starts with an AlarmFragment. The left button loads a new
 * AlarmFragment and the right button loads a new SleepTimerFragment.
 */
package com.peldevia.lightsheep.fragment;

import android.support.v4.app.FragmentTransaction;

import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.base.BaseFragment;

public class ClockFragment extends BaseFragment {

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

        tvLeft.setText("Sleep Timer");
        tvRight.setText("Alarm");

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add is used only here for the first child. Later taps use replace, so the container
        // holds one child at a time.
        transaction.add(R.id.frameLayout, new AlarmFragment());
        transaction.commit();
    }


    @Override
    protected void loadLeft() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each tap creates a new instance. replace removes the current child, and if that child is
        // an AlarmFragment its onDestroyView unregisters its receiver.
        transaction.replace(R.id.frameLayout, new AlarmFragment());
        transaction.commit();
    }

    @Override
    protected void loadRight() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout, new SleepTimerFragment());
        transaction.commit();
    }

}
