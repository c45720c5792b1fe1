/*
 * Wires the six view fields of PromoActivity to their layout views when ButterKnife binds the
 * activity, and clears them again on unbind. bind looks up each id through the Finder with
 * findRequiredView, so a missing view fails binding with a message naming the field. castView
 * converts the four text fields to their declared TextView type, while promoProgress and
 * scrollView take the plain View as it is.
 */
package ru.soltador.android;

import android.view.View;

import butterknife.ButterKnife;

public class PromoActivity$$ViewBinder<T extends PromoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.promoProgress, "field 'promoProgress'");
    target.promoProgress = view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = view;
    view = finder.findRequiredView(source, R.id.promocode, "field 'promocode'");
    target.promocode = finder.castView(view, R.id.promocode, "field 'promocode'");
    view = finder.findRequiredView(source, R.id.bonusSum, "field 'bonusSum'");
    target.bonusSum = finder.castView(view, R.id.bonusSum, "field 'bonusSum'");
    view = finder.findRequiredView(source, R.id.promo1Step, "field 'promo1Step'");
    target.promo1Step = finder.castView(view, R.id.promo1Step, "field 'promo1Step'");
    view = finder.findRequiredView(source, R.id.promo2Step, "field 'promo2Step'");
    target.promo2Step = finder.castView(view, R.id.promo2Step, "field 'promo2Step'");
  }

  /**
   * Nulls the same six fields that bind set, so the activity stops holding its views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.promoProgress = null;
    target.scrollView = null;
    target.promocode = null;
    target.bonusSum = null;
    target.promo1Step = null;
    target.promo2Step = null;
  }
}
