/*
 * Connects ReviewActivity's three view fields to their layout views and routes clicks on the
 * action view to onAction. bind uses findRequiredView, so a missing id fails with a message naming
 * the field or method. It wraps the click in a DebouncingOnClickListener, which ignores a click
 * that arrives before the previous one has been handled. unbind clears only the three fields; the
 * click listener stays on its view.
 */
package ru.soltador.android;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ReviewActivity$$ViewBinder<T extends ReviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reviewsLayout, "field 'reviewsLayout'");
    target.reviewsLayout = finder.castView(view, R.id.reviewsLayout, "field 'reviewsLayout'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.action, "method 'onAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAction(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.reviewsLayout = null;
    target.progress = null;
    target.root = null;
  }
}
