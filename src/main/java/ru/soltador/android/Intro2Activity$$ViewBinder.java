/*
 * Connects Intro2Activity's layout to its fields and click handler. bind looks up each required
 * view by id in source, casts it into the matching field of target, and sends clicks on the target
 * button to setTarget. unbind clears the four view fields afterwards.
 */
package ru.soltador.android;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Intro2Activity$$ViewBinder<T extends Intro2Activity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted description strings only name the field or method in the error raised when a
   * required id is missing from source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.introLayout, "field 'introLayout'");
    target.introLayout = finder.castView(view, R.id.introLayout, "field 'introLayout'");
    view = finder.findRequiredView(source, R.id.textView2, "field 'textView2'");
    target.textView2 = finder.castView(view, R.id.textView2, "field 'textView2'");
    view = finder.findRequiredView(source, R.id.textView3, "field 'textView3'");
    target.textView3 = finder.castView(view, R.id.textView3, "field 'textView3'");
    view = finder.findRequiredView(source, R.id.numberPicker, "field 'np'");
    target.np = finder.castView(view, R.id.numberPicker, "field 'np'");
    view = finder.findRequiredView(source, R.id.targetButton, "method 'setTarget'");
    // Debouncing drops rapid repeat taps, so one tap sends one setTarget request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setTarget();
      }
    });
  }

  @Override public void unbind(T target) {
    target.introLayout = null;
    target.textView2 = null;
    target.textView3 = null;
    target.np = null;
  }
}
