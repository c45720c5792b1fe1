/*
 * Binds the payment screen's web view and progress bar to KassaActivity fields. There are no
 * listeners, and unbind clears both fields. bind must run before showProgress touches either view.
 */
package ru.soltador.android;

import android.view.View;

import butterknife.ButterKnife;

public class KassaActivity$$ViewBinder<T extends KassaActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.paymentWebView, "field 'paymentWebView'");
    target.paymentWebView = finder.castView(view, R.id.paymentWebView, "field 'paymentWebView'");
    view = finder.findRequiredView(source, R.id.kassaProgress, "field 'kassaProgress'");
    target.kassaProgress = finder.castView(view, R.id.kassaProgress, "field 'kassaProgress'");
  }

  @Override public void unbind(T target) {
    target.paymentWebView = null;
    target.kassaProgress = null;
  }
}
