/*
 * Binds the list and button fields of a Payment3Activity to views looked up by id, and sends taps
 * on the next button to its next method; unbind clears both fields again.
 */
package ru.soltador.android;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Payment3Activity$$ViewBinder<T extends Payment3Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is only used to describe the field if the view cannot be found or
    // cast.
    view = finder.findRequiredView(source, R.id.paymentTypes, "field 'paymentTypes'");
    target.paymentTypes = finder.castView(view, R.id.paymentTypes, "field 'paymentTypes'");
    view = finder.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'next'");
    target.nextButton = finder.castView(view, R.id.nextButton, "field 'nextButton'");
    // The debouncing listener ignores rapid repeat taps, so a double tap does not call next twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.next(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.paymentTypes = null;
    target.nextButton = null;
  }
}
