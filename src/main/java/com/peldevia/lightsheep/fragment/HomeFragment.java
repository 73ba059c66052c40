/*
 * Hosts the colour screens in a two-tab BaseFragment: init adds a ColorFragment to the frameLayout
 * container, and the left and right hooks replace that container's content with a new
 * ColorFragment or QJFragment.
 */
package com.peldevia.lightsheep.fragment;

import android.support.v4.app.FragmentTransaction;

import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.base.BaseFragment;

public class HomeFragment extends BaseFragment {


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
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frameLayout, new ColorFragment());
        transaction.commit();
    }

    @Override
    protected void loadLeft() {
        // Each switch builds a fresh fragment, so the replaced one's view is destroyed and its
        // receiver unregistered, and the new one starts from its default fields.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout, new ColorFragment());
        transaction.commit();
    }

    @Override
    protected void loadRight() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout, new QJFragment());
        transaction.commit();
    }
}
