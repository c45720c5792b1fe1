/*
 * Binds TheoryActivity's scrollView and theoryProgress fields to their layout views by id, casting
 * each to the field's type. unbind clears both so the activity stops holding the views.
 */
package ru.soltador.android;

import android.view.View;

import butterknife.ButterKnife;

public class TheoryActivity$$ViewBinder<T extends ru.soltador.android.TheoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.theoryProgress, "field 'theoryProgress'");
    target.theoryProgress = finder.castView(view, R.id.theoryProgress, "field 'theoryProgress'");
  }

  @Override public void unbind(T target) {
    target.scrollView = null;
    target.theoryProgress = null;
  }
}
