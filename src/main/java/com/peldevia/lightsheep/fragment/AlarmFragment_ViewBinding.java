package com.peldevia.lightsheep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.lightsheep.R;

/**
 * Binds AlarmFragment's views and routes the five row clicks to onViewClicked, which tells them
 * apart by view id.
 */
public class AlarmFragment_ViewBinding<T extends AlarmFragment> implements Unbinder {
  protected T target;

  /**
   * The row views are kept here because unbind clears the target's fields first but still has to
   * remove these listeners.
   */
  private View rlShiWuView;

  private View rlSanShiView;

  private View rlSiShiWuView;

  private View rlLiuShiView;

  private View rlNoneView;

  @UiThread
  public AlarmFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks an id, so a renamed id fails when the fragment
    // is created rather than later on use.
    target.tvAlertTime = Utils.findRequiredViewAsType(source, R.id.tv_alert_time, "field 'tvAlertTime'", TextView.class);
    target.cbCheck = Utils.findRequiredViewAsType(source, R.id.cb_check, "field 'cbCheck'", CheckBox.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_shi_wu, "field 'rlShiWu' and method 'onViewClicked'");
    target.rlShiWu = Utils.castView(view, R.id.rl_shi_wu, "field 'rlShiWu'", RelativeLayout.class);
    rlShiWuView = view;
    // The debouncing listener ignores extra clicks that follow too quickly, so a rapid double tap
    // sends only one frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivAddSan = Utils.findRequiredViewAsType(source, R.id.iv_add_san, "field 'ivAddSan'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_san_shi, "field 'rlSanShi' and method 'onViewClicked'");
    target.rlSanShi = Utils.castView(view, R.id.rl_san_shi, "field 'rlSanShi'", RelativeLayout.class);
    rlSanShiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivAddSi = Utils.findRequiredViewAsType(source, R.id.iv_add_si, "field 'ivAddSi'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_si_shi_wu, "field 'rlSiShiWu' and method 'onViewClicked'");
    target.rlSiShiWu = Utils.castView(view, R.id.rl_si_shi_wu, "field 'rlSiShiWu'", RelativeLayout.class);
    rlSiShiWuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivAddLiu = Utils.findRequiredViewAsType(source, R.id.iv_add_liu, "field 'ivAddLiu'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_liu_shi, "field 'rlLiuShi' and method 'onViewClicked'");
    target.rlLiuShi = Utils.castView(view, R.id.rl_liu_shi, "field 'rlLiuShi'", RelativeLayout.class);
    rlLiuShiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivNone = Utils.findRequiredViewAsType(source, R.id.iv_none, "field 'ivNone'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_none, "field 'rlNone' and method 'onViewClicked'");
    target.rlNone = Utils.castView(view, R.id.rl_none, "field 'rlNone'", RelativeLayout.class);
    rlNoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * May run only once; a second call throws because target is null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the fragment from holding views after its view is destroyed.
    target.tvAlertTime = null;
    target.cbCheck = null;
    target.ivAdd = null;
    target.rlShiWu = null;
    target.ivAddSan = null;
    target.rlSanShi = null;
    target.ivAddSi = null;
    target.rlSiShiWu = null;
    target.ivAddLiu = null;
    target.rlLiuShi = null;
    target.ivNone = null;
    target.rlNone = null;

    rlShiWuView.setOnClickListener(null);
    rlShiWuView = null;
    rlSanShiView.setOnClickListener(null);
    rlSanShiView = null;
    rlSiShiWuView.setOnClickListener(null);
    rlSiShiWuView = null;
    rlLiuShiView.setOnClickListener(null);
    rlLiuShiView = null;
    rlNoneView.setOnClickListener(null);
    rlNoneView = null;

    // Cleared last so the already-cleared check still works if anything above throws.
    this.target = null;
  }
}
