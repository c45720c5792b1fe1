package ru.soltador.android;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds two fields and eight click handlers. Every lookup is required, so a layout without any of
 * these ids fails at bind time and reports the quoted description.
 */
public class IntroClassActivity$$ViewBinder<T extends IntroClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // introSubjectButton5 is both a field and a click target, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.introSubjectButton5, "field 'introSubjectButton5' and method 'setSubject6'");
    target.introSubjectButton5 = finder.castView(view, R.id.introSubjectButton5, "field 'introSubjectButton5'");
    // The debouncing listener drops extra clicks in the same frame, so a fast double tap does not
    // send two user-type requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setSubject6(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introLayout, "field 'introLayout'");
    target.introLayout = finder.castView(view, R.id.introLayout, "field 'introLayout'");
    view = finder.findRequiredView(source, R.id.introSubjectButton1, "method 'setSubject2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setSubject2(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton2, "method 'setSubject3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setSubject3(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton3, "method 'setSubject4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setSubject4(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton4, "method 'setSubject5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setSubject5(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton6, "method 'setSubject7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setSubject7(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton7, "method 'setSubject8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setSubject8(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.introSubjectButton8, "method 'setSubject9'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setSubject9(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views, which belong to the
   * activity's layout.
   */
  @Override public void unbind(T target) {
    target.introSubjectButton5 = null;
    target.introLayout = null;
  }
}
