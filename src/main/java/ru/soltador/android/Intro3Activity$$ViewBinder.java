/*
 * Wires Intro3Activity's views. bind fills the two view fields from source by id and sends clicks
 * on the quiz button to toQuiz, passing the clicked view. unbind clears both fields.
 */
package ru.soltador.android;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Intro3Activity$$ViewBinder<T extends Intro3Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.introLayout, "field 'introLayout'");
    target.introLayout = finder.castView(view, R.id.introLayout, "field 'introLayout'");
    view = finder.findRequiredView(source, R.id.textView2, "field 'textView2'");
    target.textView2 = finder.castView(view, R.id.textView2, "field 'textView2'");
    view = finder.findRequiredView(source, R.id.quizButton, "method 'toQuiz'");
    // Debouncing keeps rapid taps from opening the quiz screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toQuiz(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.introLayout = null;
    target.textView2 = null;
  }
}
