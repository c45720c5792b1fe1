/*
 * Binds Payment1Activity's tariff group, subject list and next button by id, and routes clicks on
 * the button to next. unbind clears the three fields.
 */
package ru.soltador.android;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Payment1Activity$$ViewBinder<T extends Payment1Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tariffs, "field 'tariffs'");
    target.tariffs = finder.castView(view, R.id.tariffs, "field 'tariffs'");
    view = finder.findRequiredView(source, R.id.subjects, "field 'subjects'");
    target.subjects = finder.castView(view, R.id.subjects, "field 'subjects'");
    view = finder.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'next'");
    target.nextButton = finder.castView(view, R.id.nextButton, "field 'nextButton'");
    // The debouncing listener drops clicks that come before the previous one has been handled, so
    // a fast double tap calls next once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.next(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // The click listener stays on the view; only the fields are cleared.
    target.tariffs = null;
    target.subjects = null;
    target.nextButton = null;
  }
}
