/*
 * Looks up IntroActivity's two views by id in the source and assigns them to its fields; unbind
 * clears them again.
 */
package ru.soltador.android;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the fields of IntroActivity. A missing id throws, naming the field.
 */
public class IntroActivity$$ViewBinder<T extends IntroActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.introLayout, "field 'introLayout'");
    target.introLayout = finder.castView(view, R.id.introLayout, "field 'introLayout'");
    view = finder.findRequiredView(source, R.id.introSubjects, "field 'introSubjects'");
    target.introSubjects = finder.castView(view, R.id.introSubjects, "field 'introSubjects'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the activity's hold on the views after unbinding.
    target.introLayout = null;
    target.introSubjects = null;
  }
}
