/*
 * Connects the intro class-choice screen's views to IntroClassActivity. It looks up each required
 * view in the given source, stores the two views the activity keeps as fields, and attaches click
 * listeners that forward to the activity's user-type handlers. bind must run before the activity
 * reads introLayout or introSubjectButton5. unbind clears those two fields but leaves the
 * listeners set on the views.
 */
package ru.soltador.android;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class IntroClassActivity$$ViewBinder<T extends IntroClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Button 5 is both a stored field and a click target, so one lookup serves both. The
    // description string names what needs the view, and it appears in the exception that
    // findRequiredView throws when the id is not in the source layout.
    view = finder.findRequiredView(source, R.id.introSubjectButton5, "field 'introSubjectButton5' and method 'setUserTypeEnd'");
    target.introSubjectButton5 = finder.castView(view, R.id.introSubjectButton5, "field 'introSubjectButton5'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // normally sends one user-type request, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setUserTypeEnd(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introLayout, "field 'introLayout'");
    target.introLayout = finder.castView(view, R.id.introLayout, "field 'introLayout'");
    // The other seven buttons are only click targets. Each is looked up and given a listener
    // without being kept in a field.
    view = finder.findRequiredView(source, R.id.introSubjectButton1, "method 'setUserType11'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setUserType11(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton2, "method 'setUserType10'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setUserType10(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton3, "method 'setUserType9'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setUserType9(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton4, "method 'setUserType8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setUserType8(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton6, "method 'setUserTypeParent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setUserTypeParent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton7, "method 'setUserTypeTeacher'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setUserTypeTeacher(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton8, "method 'setUserTypeOther'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setUserTypeOther(p0);
      }
    });
  }

  /**
   * Only the fields that bind assigned are cleared. The click listeners stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.introSubjectButton5 = null;
    target.introLayout = null;
  }
}
