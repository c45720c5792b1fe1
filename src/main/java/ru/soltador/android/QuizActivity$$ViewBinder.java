/*
 * Binds the views of the quiz layout to the matching fields of a QuizActivity and sends button
 * clicks to its handler methods; unbind clears those fields again. bind looks up each id through
 * the Finder in the given source and casts the view to the field's declared type. For clickable
 * views it also attaches a debouncing listener that calls the target's method. The views must
 * already be inflated in the source before bind runs, because each lookup is required.
 */
package ru.soltador.android;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The type parameter lets the same binder serve QuizActivity or any subclass. The fields and
 * methods it touches are reached directly, so they must stay non-private and in this package.
 */
public class QuizActivity$$ViewBinder<T extends QuizActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object searched for views, here the activity itself. The local view is reused
   * for each lookup, and the click listeners capture target, which is why it is final.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is only used in the error raised when the id is missing from the
    // layout, so a layout without quizTask fails here naming 'field quizTask'.
    view = finder.findRequiredView(source, R.id.quizTask, "field 'quizTask'");
    // castView fails with a message naming the field when the layout element is not of the field's
    // type, for example a TextView bound to a WebView field.
    target.quizTask = finder.castView(view, R.id.quizTask, "field 'quizTask'");
    view = finder.findRequiredView(source, R.id.solutionView, "field 'solutionView'");
    target.solutionView = finder.castView(view, R.id.solutionView, "field 'solutionView'");
    view = finder.findRequiredView(source, R.id.quizProgressText, "field 'quizProgressText'");
    target.quizProgressText = finder.castView(view, R.id.quizProgressText, "field 'quizProgressText'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.rightAnswerText, "field 'rightAnswerText'");
    target.rightAnswerText = finder.castView(view, R.id.rightAnswerText, "field 'rightAnswerText'");
    view = finder.findRequiredView(source, R.id.wrongAnswerText, "field 'wrongAnswerText'");
    target.wrongAnswerText = finder.castView(view, R.id.wrongAnswerText, "field 'wrongAnswerText'");
    view = finder.findRequiredView(source, R.id.answerEdit, "field 'answerEdit'");
    target.answerEdit = finder.castView(view, R.id.answerEdit, "field 'answerEdit'");
    view = finder.findRequiredView(source, R.id.solutionHeader, "field 'solutionHeader'");
    target.solutionHeader = finder.castView(view, R.id.solutionHeader, "field 'solutionHeader'");
    // Here the layout id and the field name differ: id answer fills field answerText.
    view = finder.findRequiredView(source, R.id.answer, "field 'answerText'");
    target.answerText = finder.castView(view, R.id.answer, "field 'answerText'");
    view = finder.findRequiredView(source, R.id.abc, "field 'abc'");
    target.abc = finder.castView(view, R.id.abc, "field 'abc'");
    view = finder.findRequiredView(source, R.id.solutionLayout, "field 'solutionLayout'");
    target.solutionLayout = finder.castView(view, R.id.solutionLayout, "field 'solutionLayout'");
    // The description names both the field and the click method, so one missing view reports both
    // bindings in the error.
    view = finder.findRequiredView(source, R.id.answerButton, "field 'answerButton' and method 'answer'");
    target.answerButton = finder.castView(view, R.id.answerButton, "field 'answerButton'");
    // The debouncing listener drops a click that arrives right after another one, so a quick
    // double tap calls answer once instead of sending two answers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.answer(p0);
      }
    });
    // Same pattern as the answer button: look up, assign the field, then forward clicks, here to
    // next.
    view = finder.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'next'");
    target.nextButton = finder.castView(view, R.id.nextButton, "field 'nextButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.next(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.finishButton, "field 'finishButton' and method 'finish'");
    target.finishButton = finder.castView(view, R.id.finishButton, "field 'finishButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.finish(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.solutionButton, "field 'solutionButton' and method 'showHint'");
    target.solutionButton = finder.castView(view, R.id.solutionButton, "field 'solutionButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showHint(p0);
      }
    });
    // The yes, no and don't-know buttons are bound the same way, each forwarding to its own answer
    // handler.
    view = finder.findRequiredView(source, R.id.buttonNo, "field 'buttonNo' and method 'answerNo'");
    target.buttonNo = finder.castView(view, R.id.buttonNo, "field 'buttonNo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.answerNo(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.buttonDontKnow, "field 'buttonDontKnow' and method 'answerDontKnow'");
    target.buttonDontKnow = finder.castView(view, R.id.buttonDontKnow, "field 'buttonDontKnow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.answerDontKnow(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.buttonYes, "field 'buttonYes' and method 'answerYes'");
    target.buttonYes = finder.castView(view, R.id.buttonYes, "field 'buttonYes'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.answerYes(p0);
      }
    });
    // The button and its handler share the name skipTest; the field gets the view and the listener
    // calls the method.
    view = finder.findRequiredView(source, R.id.skipTest, "field 'skipTest' and method 'skipTest'");
    target.skipTest = finder.castView(view, R.id.skipTest, "field 'skipTest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.skipTest(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.answerImage, "field 'answerImage'");
    target.answerImage = finder.castView(view, R.id.answerImage, "field 'answerImage'");
    // audioPlay is an image that still takes clicks, forwarding them to onPlay.
    view = finder.findRequiredView(source, R.id.audioPlay, "field 'audioPlay' and method 'onPlay'");
    target.audioPlay = finder.castView(view, R.id.audioPlay, "field 'audioPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlay(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.yesNoButtons, "field 'yesNoButtons'");
    target.yesNoButtons = finder.castView(view, R.id.yesNoButtons, "field 'yesNoButtons'");
    view = finder.findRequiredView(source, R.id.answerControls, "field 'answerControls'");
    target.answerControls = finder.castView(view, R.id.answerControls, "field 'answerControls'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    // quizProgress and controlTutor are plain View fields, so the found view is assigned without a
    // cast.
    view = finder.findRequiredView(source, R.id.quizProgress, "field 'quizProgress'");
    target.quizProgress = view;
    view = finder.findRequiredView(source, R.id.controlTutor, "field 'controlTutor'");
    target.controlTutor = view;
    view = finder.findRequiredView(source, R.id.audioProgress, "field 'audioProgress'");
    target.audioProgress = finder.castView(view, R.id.audioProgress, "field 'audioProgress'");
    view = finder.findRequiredView(source, R.id.audioTime, "field 'audioTime'");
    target.audioTime = finder.castView(view, R.id.audioTime, "field 'audioTime'");
    view = finder.findRequiredView(source, R.id.audioTryCount, "field 'audioTryCount'");
    target.audioTryCount = finder.castView(view, R.id.audioTryCount, "field 'audioTryCount'");
    view = finder.findRequiredView(source, R.id.audioLayout, "field 'audioLayout'");
    target.audioLayout = finder.castView(view, R.id.audioLayout, "field 'audioLayout'");
    view = finder.findRequiredView(source, R.id.taskLayout, "field 'taskLayout'");
    target.taskLayout = finder.castView(view, R.id.taskLayout, "field 'taskLayout'");
    view = finder.findRequiredView(source, R.id.solutionTextLayout, "field 'solutionTextLayout'");
    target.solutionTextLayout = finder.castView(view, R.id.solutionTextLayout, "field 'solutionTextLayout'");
    // controlButton has no field, only a click handler, so unbind below has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.controlButton, "method 'controlButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.controlButton(p0);
      }
    });
  }

  /**
   * Sets every field assigned in bind back to null. The click listeners stay attached to the
   * views, and only the references held by the target are dropped.
   */
  @Override public void unbind(T target) {
    target.quizTask = null;
    target.solutionView = null;
    target.quizProgressText = null;
    target.progressBar = null;
    target.rightAnswerText = null;
    target.wrongAnswerText = null;
    target.answerEdit = null;
    target.solutionHeader = null;
    target.answerText = null;
    target.abc = null;
    target.solutionLayout = null;
    target.answerButton = null;
    target.nextButton = null;
    target.finishButton = null;
    target.solutionButton = null;
    target.buttonNo = null;
    target.buttonDontKnow = null;
    target.buttonYes = null;
    target.skipTest = null;
    target.answerImage = null;
    target.audioPlay = null;
    target.yesNoButtons = null;
    target.answerControls = null;
    target.scrollView = null;
    target.quizProgress = null;
    target.controlTutor = null;
    target.audioProgress = null;
    target.audioTime = null;
    target.audioTryCount = null;
    target.audioLayout = null;
    target.taskLayout = null;
    target.solutionTextLayout = null;
  }
}
