/*
 * Binds the VK intro screen. It stores introLayout, forwards clicks on vkAllow to allow, and
 * forwards every touch on next to the activity's next method, whose boolean return becomes the
 * touch listener's result. unbind clears only introLayout.
 */
package ru.soltador.android;

import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class IntroVkActivity$$ViewBinder<T extends IntroVkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.introLayout, "field 'introLayout'");
    target.introLayout = finder.castView(view, R.id.introLayout, "field 'introLayout'");
    view = finder.findRequiredView(source, R.id.vkAllow, "method 'allow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.allow(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.next, "method 'next'");
    // This is a plain touch listener, not a debounced click listener. The activity therefore
    // receives every MotionEvent and decides which one acts.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View p0, MotionEvent p1) {
        return target.next(p0, p1);
      }
    });
  }

  @Override public void unbind(T target) {
    target.introLayout = null;
  }
}
