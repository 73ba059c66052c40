/*
 * Shows a static device-music screen: onCreateView only inflates its layout without attaching it,
 * leaving that to the fragment manager, and the fragment holds no state or logic.
 */
package com.peldevia.lightsheep.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldevia.lightsheep.R;

public class DeviceMusicFragment extends Fragment {


    public DeviceMusicFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_music, container, false);
    }

}
