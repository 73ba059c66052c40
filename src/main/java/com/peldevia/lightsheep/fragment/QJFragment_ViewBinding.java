package com.peldevia.lightsheep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.lightsheep.R;

public class QJFragment_ViewBinding<T extends QJFragment> implements Unbinder {
  protected T target;

  private View tvFadeView;

  private View tvFlashView;

  @UiThread
  public QJFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout. The message names the field and
    // the method that need it.
    view = Utils.findRequiredView(source, R.id.tv_fade, "field 'tvFade' and method 'onClick'");
    target.tvFade = Utils.castView(view, R.id.tv_fade, "field 'tvFade'", TextView.class);
    tvFadeView = view;
    // The debouncing listener drops a click that arrives while a previous click is still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_flash, "field 'tvFlash' and method 'onClick'");
    target.tvFlash = Utils.castView(view, R.id.tv_flash, "field 'tvFlash'", TextView.class);
    tvFlashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rbRed = Utils.findRequiredViewAsType(source, R.id.rb_red, "field 'rbRed'", RadioButton.class);
    target.rbOrange = Utils.findRequiredViewAsType(source, R.id.rb_orange, "field 'rbOrange'", RadioButton.class);
    target.rbYellow = Utils.findRequiredViewAsType(source, R.id.rb_yellow, "field 'rbYellow'", RadioButton.class);
    target.rbGreen = Utils.findRequiredViewAsType(source, R.id.rb_green, "field 'rbGreen'", RadioButton.class);
    target.rbBlue = Utils.findRequiredViewAsType(source, R.id.rb_blue, "field 'rbBlue'", RadioButton.class);
    target.rbIndigo = Utils.findRequiredViewAsType(source, R.id.rb_indigo, "field 'rbIndigo'", RadioButton.class);
    target.rbViolet = Utils.findRequiredViewAsType(source, R.id.rb_violet, "field 'rbViolet'", RadioButton.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.rgColor = Utils.findRequiredViewAsType(source, R.id.rg_color, "field 'rgColor'", RadioGroup.class);
  }

  /**
   * A second call throws IllegalStateException because target has already been cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFade = null;
    target.tvFlash = null;
    target.rbRed = null;
    target.rbOrange = null;
    target.rbYellow = null;
    target.rbGreen = null;
    target.rbBlue = null;
    target.rbIndigo = null;
    target.rbViolet = null;
    target.seekBar = null;
    target.rgColor = null;

    // Removing the listeners stops the views from keeping the fragment reachable after unbind.
    tvFadeView.setOnClickListener(null);
    tvFadeView = null;
    tvFlashView.setOnClickListener(null);
    tvFlashView = null;

    this.target = null;
  }
}
