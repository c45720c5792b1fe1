/*
 * Binds Payment4Activity's e-mail, promo code and answer views by id, and sends clicks on the
 * promo code and pay buttons to checkPromocode and pay.
 */
package ru.soltador.android;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Payment4Activity$$ViewBinder<T extends Payment4Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.promocode, "field 'promocode'");
    target.promocode = finder.castView(view, R.id.promocode, "field 'promocode'");
    view = finder.findRequiredView(source, R.id.promocodeAnswer, "field 'promocodeAnswer'");
    target.promocodeAnswer = finder.castView(view, R.id.promocodeAnswer, "field 'promocodeAnswer'");
    // The two buttons get only click listeners and no field, so unbind has nothing of theirs to
    // clear.
    view = finder.findRequiredView(source, R.id.promocodeButton, "method 'checkPromocode'");
    // Debounced, so a fast double tap checks the code once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.checkPromocode(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.payButton, "method 'pay'");
    // Debounced as well, so a quick double tap sends one receipt request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.pay(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Clears the three view fields so the activity no longer holds them.
    target.email = null;
    target.promocode = null;
    target.promocodeAnswer = null;
  }
}
