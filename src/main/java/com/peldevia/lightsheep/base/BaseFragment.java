/*
 * Base for screens with two tabs above a shared frame. It inflates a common layout, binds its
 * views, then calls init, setUpView and setUpData in that order, so subclasses can rely on bound
 * views and the child fragment manager. Tapping either tab shows only that tab's underline and
 * calls the subclass's loadLeft or loadRight.
 */
package com.peldevia.lightsheep.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevia.lightsheep.R;

public abstract class BaseFragment extends Fragment {
    @BindView(R.id.view_left)
    protected View viewLeft;//左侧标题下划线
    @BindView(R.id.line_left)
    protected LinearLayout lineLeft;//左布局
    @BindView(R.id.view_right)
    protected View viewRight;//右侧标题下划线
    @BindView(R.id.line_right)
    protected LinearLayout lineRight;//右布局
    @BindView(R.id.frameLayout)
    protected FrameLayout frameLayout;
    @BindView(R.id.tv_left)
    protected TextView tvLeft;
    @BindView(R.id.tv_right)
    protected TextView tvRight;

    /**
     * Child fragment manager set in init; subclasses overriding init must call super or this stays
     * null.
     */
    protected FragmentManager fragmentManager;
    private View mContentView;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_base, container, false);
        // Binding must come before the setup hooks, since the BindView fields stay null until
        // here.
        ButterKnife.bind(this, mContentView);
        mContext = getContext();
        init();
        setUpView();
        setUpData();
        return mContentView;
    }

    protected void init() {
        fragmentManager = getChildFragmentManager();
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Context captured at view creation; null before onCreateView runs.
     */
    public Context getMContext() {
        return mContext;
    }

    @OnClick(R.id.line_left)
    void left() {
        // The underline is switched before loading, so it changes even if loadLeft does nothing.
        viewLeft.setVisibility(View.VISIBLE);
        viewRight.setVisibility(View.INVISIBLE);
        loadLeft();
    }

    @OnClick(R.id.line_right)
    void right() {
        viewLeft.setVisibility(View.INVISIBLE);
        viewRight.setVisibility(View.VISIBLE);
        loadRight();
    }

    protected abstract void loadLeft();
    protected abstract void loadRight();
    protected abstract int setLayoutResourceID();
    protected abstract void setUpData();
    protected abstract void setUpView();
}
