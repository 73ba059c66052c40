/*
 * Shows the settings list and opens one screen for each row the user taps. onCreateView inflates
 * and binds the view. onViewCreated then fills the list with a SettingsAdapter that reports taps
 * back to this fragment. Each time the fragment becomes visible to the user, it shows a tips
 * dialog unless a cancel in that dialog has stored true under "tipsShow".
 */
package com.peldevia.lightsheep.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.activity.AddDeviceActivity;
import com.peldevia.lightsheep.activity.AlarmActivity;
import com.peldevia.lightsheep.activity.ClockActivity;
import com.peldevia.lightsheep.activity.InfoActivity;
import com.peldevia.lightsheep.activity.InstructionManualActivity;
import com.peldevia.lightsheep.activity.UpdateSoftwareActivity;
import com.peldevia.lightsheep.adapter.SettingsAdapter;
import com.peldevia.lightsheep.inter.OnItemClickListener;
import com.peldevia.lightsheep.utils.IntentUtils;
import com.peldevia.lightsheep.utils.TipsDialog;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

public class SettingsFragment extends Fragment implements OnItemClickListener {
    
    /**
     * ButterKnife binds this in onCreateView and it is null until then, so initRecyclerView must
     * not run earlier.
     */
    @BindView(R.id.recy_list)
    RecyclerView recyList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound recyList, which the list setup needs.
        initRecyclerView();
    }

    private void initRecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyList.setLayoutManager(linearLayoutManager);
        recyList.setHasFixedSize(false);
        recyList.setItemAnimator(new DefaultItemAnimator());
        SettingsAdapter settingsAdapter = new SettingsAdapter();
        recyList.setAdapter(settingsAdapter);
        // The fragment itself receives taps, so positions in onItemClick are the adapter's row
        // positions.
        settingsAdapter.setOnItemClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers the check; being hidden does nothing.
        if (isVisibleToUser){
            isShow();
        }
    }

    private void isShow() {
        boolean tipsShow = UtilSharedPreference.getBooleanValue(getContext(), "tipsShow");
        // While the saved flag is false, the dialog appears on every visit; once a cancel stores
        // true, it stops appearing.
        if (!tipsShow){
            TipsDialog tipsDialog = new TipsDialog(getActivity(), new TipsDialog.ClickCallBack() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel(boolean flag) {
                    // The dialog's flag is stored as it is, so a cancel that passes false keeps
                    // the dialog returning on later visits.
                    UtilSharedPreference.saveBoolean(getContext(), "tipsShow", flag);
                }
            });
            tipsDialog.show();
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Positions 0 to 5 each open one activity, and any other position does nothing, so the
        // adapter's row order must match this mapping.
        switch (position){
            case 0:
                IntentUtils.startActivity(getActivity(), AddDeviceActivity.class);
                break;
            case 1:
                IntentUtils.startActivity(getActivity(), UpdateSoftwareActivity.class);
                break;
            case 2:
                IntentUtils.startActivity(getActivity(), InfoActivity.class);
                break;
            case 3:
                IntentUtils.startActivity(getActivity(), ClockActivity.class);
                break;
            case 4:
                IntentUtils.startActivity(getActivity(), AlarmActivity.class);
                break;
            case 5:
                IntentUtils.startActivity(getActivity(), InstructionManualActivity.class);
                break;
        }
    }
}
