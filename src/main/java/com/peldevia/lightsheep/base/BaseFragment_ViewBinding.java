package com.peldevia.lightsheep.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.lightsheep.R;

/**
 * Binds BaseFragment's header and container views from fragment_base and routes header taps to
 * left() and right().
 */
public class BaseFragment_ViewBinding<T extends BaseFragment> implements Unbinder {
  protected T target;

  private View lineLeftView;

  private View lineRightView;

  @UiThread
  public BaseFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from the layout. The message names the field
    // that needed it.
    target.viewLeft = Utils.findRequiredView(source, R.id.view_left, "field 'viewLeft'");
    View view;
    view = Utils.findRequiredView(source, R.id.line_left, "field 'lineLeft' and method 'left'");
    target.lineLeft = Utils.castView(view, R.id.line_left, "field 'lineLeft'", LinearLayout.class);
    // Kept so unbind can detach the click listener.
    lineLeftView = view;
    // Debounced listener: a repeat tap arriving before the previous click has been handled is
    // ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.left();
      }
    });
    target.viewRight = Utils.findRequiredView(source, R.id.view_right, "field 'viewRight'");
    view = Utils.findRequiredView(source, R.id.line_right, "field 'lineRight' and method 'right'");
    target.lineRight = Utils.castView(view, R.id.line_right, "field 'lineRight'", LinearLayout.class);
    lineRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.right();
      }
    });
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewLeft = null;
    target.lineLeft = null;
    target.viewRight = null;
    target.lineRight = null;
    target.frameLayout = null;
    target.tvLeft = null;
    target.tvRight = null;

    // Clearing the listeners drops the views' references to the anonymous listeners, which hold
    // target.
    lineLeftView.setOnClickListener(null);
    lineLeftView = null;
    lineRightView.setOnClickListener(null);
    lineRightView = null;

    this.target = null;
  }
}
