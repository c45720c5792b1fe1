/*
 * Connects the plan button of PaymentFailureActivity to toPlan through a debounced click listener.
 */
package ru.soltador.android;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PaymentFailureActivity$$ViewBinder<T extends PaymentFailureActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.planButton, "method 'toPlan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.toPlan(p0);
      }
    });
  }

  /**
   * No view is stored in a field, so there is nothing to clear.
   */
  @Override public void unbind(T target) {
  }
}
