/*
 * Connects ThemesActivity's seven view fields to the views in its layout and releases them again.
 * bind looks up each id in the source through the finder, which reports a missing view using the
 * field description string, then stores the view on the target, casting only where the field has a
 * narrower type than View. unbind nulls the same seven fields so the activity no longer holds the
 * views.
 */
package ru.soltador.android;

import android.view.View;

import butterknife.ButterKnife;

public class ThemesActivity$$ViewBinder<T extends ru.soltador.android.ThemesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
    // good, bad and unsorted are plain View fields, so the found view is assigned without
    // castView.
    view = finder.findRequiredView(source, R.id.good, "field 'good'");
    target.good = view;
    view = finder.findRequiredView(source, R.id.bad, "field 'bad'");
    target.bad = view;
    view = finder.findRequiredView(source, R.id.unsorted, "field 'unsorted'");
    target.unsorted = view;
    view = finder.findRequiredView(source, R.id.goodContent, "field 'goodContent'");
    target.goodContent = finder.castView(view, R.id.goodContent, "field 'goodContent'");
    view = finder.findRequiredView(source, R.id.badContent, "field 'badContent'");
    target.badContent = finder.castView(view, R.id.badContent, "field 'badContent'");
    view = finder.findRequiredView(source, R.id.unsortedContent, "field 'unsortedContent'");
    target.unsortedContent = finder.castView(view, R.id.unsortedContent, "field 'unsortedContent'");
  }

  @Override public void unbind(T target) {
    target.scrollview = null;
    target.good = null;
    target.bad = null;
    target.unsorted = null;
    target.goodContent = null;
    target.badContent = null;
    target.unsortedContent = null;
  }
}
