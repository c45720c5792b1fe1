/*
 * Connects the feedback screen's layout to the activity's view fields and click handler. Each view
 * is found by id, cast to the field's type and stored in the activity. The feedback button gets a
 * click listener that forwards to the activity's onAction. unbind later clears the stored
 * references, so bind must run after the layout is set and before any field is used.
 */
package ru.soltador.android;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ThemeFeedbackActivity$$ViewBinder<T extends ThemeFeedbackActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each required view in source, casts it and assigns it to target. ButterKnife fails
   * the lookup with the quoted description if an id is absent from the layout, so every id listed
   * here must exist in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only appears in the error raised when the view is missing or has the
    // wrong type.
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = finder.castView(view, R.id.header, "field 'header'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.descript, "field 'descript'");
    target.descript = finder.castView(view, R.id.descript, "field 'descript'");
    view = finder.findRequiredView(source, R.id.feedbackImage, "field 'feedbackImage'");
    target.feedbackImage = finder.castView(view, R.id.feedbackImage, "field 'feedbackImage'");
    view = finder.findRequiredView(source, R.id.defaultLayout, "field 'defaultLayout'");
    // defaultLayout and introLayout are plain View fields, so the found view is stored without a
    // cast.
    target.defaultLayout = view;
    view = finder.findRequiredView(source, R.id.introLayout, "field 'introLayout'");
    target.introLayout = view;
    view = finder.findRequiredView(source, R.id.introHeader, "field 'introHeader'");
    target.introHeader = finder.castView(view, R.id.introHeader, "field 'introHeader'");
    view = finder.findRequiredView(source, R.id.introSubtitle, "field 'introSubtitle'");
    target.introSubtitle = finder.castView(view, R.id.introSubtitle, "field 'introSubtitle'");
    view = finder.findRequiredView(source, R.id.introSecret, "field 'introSecret'");
    target.introSecret = finder.castView(view, R.id.introSecret, "field 'introSecret'");
    view = finder.findRequiredView(source, R.id.introDescript, "field 'introDescript'");
    target.introDescript = finder.castView(view, R.id.introDescript, "field 'introDescript'");
    view = finder.findRequiredView(source, R.id.introGauge, "field 'introGauge'");
    target.introGauge = finder.castView(view, R.id.introGauge, "field 'introGauge'");
    view = finder.findRequiredView(source, R.id.introArrow, "field 'introArrow'");
    target.introArrow = finder.castView(view, R.id.introArrow, "field 'introArrow'");
    view = finder.findRequiredView(source, R.id.introFeedbackButton, "field 'introFeedbackButton'");
    target.introFeedbackButton = finder.castView(view, R.id.introFeedbackButton, "field 'introFeedbackButton'");
    view = finder.findRequiredView(source, R.id.feedbackProgress, "field 'feedbackProgress'");
    target.feedbackProgress = finder.castView(view, R.id.feedbackProgress, "field 'feedbackProgress'");
    // The feedback button has no field on target; it is looked up only to attach the click
    // listener.
    view = finder.findRequiredView(source, R.id.feedbackButton, "method 'onAction'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls onAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAction(p0);
      }
    });
  }

  /**
   * Nulls every bound field so the views can be released with the activity; the listener set in
   * bind stays on the button.
   */
  @Override public void unbind(T target) {
    target.header = null;
    target.subtitle = null;
    target.descript = null;
    target.feedbackImage = null;
    target.defaultLayout = null;
    target.introLayout = null;
    target.introHeader = null;
    target.introSubtitle = null;
    target.introSecret = null;
    target.introDescript = null;
    target.introGauge = null;
    target.introArrow = null;
    target.introFeedbackButton = null;
    target.feedbackProgress = null;
  }
}
