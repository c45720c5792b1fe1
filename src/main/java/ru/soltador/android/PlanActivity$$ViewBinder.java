/*
 * Copies the views of PlanActivity's inflated layout into the activity's fields, wires its click
 * handlers, and clears those fields again on unbind. ButterKnife.bind(this) in
 * PlanActivity.onCreate looks this binder up by the activity's class name and calls bind with the
 * activity as both target and source. Every id below must therefore be present in activity_plan.
 * Each field is filled by a required lookup, followed by a cast for fields narrower than View.
 * Seven views also get a debounced listener that forwards the click to a public activity method.
 */
package ru.soltador.android;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * T is bound to PlanActivity or a subclass, so the binder can fill any subclass that inherits
 * these package-visible fields. The fields must not be private, because the assignments below
 * reach them directly.
 */
public class PlanActivity$$ViewBinder<T extends ru.soltador.android.PlanActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs the lookups in a fixed order and stops at the first missing id, because
     * findRequiredView fails instead of returning null. The quoted description naming the field or
     * method becomes part of that failure message. The single local view is reused for every
     * lookup, so a listener must be attached before the next lookup replaces it.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each binding is a pair: the required lookup by id, then castView to the field's declared
        // type, here TextView. A layout view of another type fails at the cast with the same
        // description.
        view = finder.findRequiredView(source, R.id.unitHeader, "field 'unitHeader'");
        target.unitHeader = finder.castView(view, R.id.unitHeader, "field 'unitHeader'");
        view = finder.findRequiredView(source, R.id.unitProgress, "field 'unitProgress'");
        target.unitProgress = finder.castView(view, R.id.unitProgress, "field 'unitProgress'");
        view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.needScoreProgressBar, "field 'needScoreProgressBar'");
        target.needScoreProgressBar = finder.castView(view, R.id.needScoreProgressBar, "field 'needScoreProgressBar'");
        view = finder.findRequiredView(source, R.id.highScoreProgressBar, "field 'highScoreProgressBar'");
        target.highScoreProgressBar = finder.castView(view, R.id.highScoreProgressBar, "field 'highScoreProgressBar'");
        view = finder.findRequiredView(source, R.id.activeQuestHeader, "field 'activeQuestHeader'");
        target.activeQuestHeader = finder.castView(view, R.id.activeQuestHeader, "field 'activeQuestHeader'");
        view = finder.findRequiredView(source, R.id.needScore, "field 'needScoreText'");
        target.needScoreText = finder.castView(view, R.id.needScore, "field 'needScoreText'");
        view = finder.findRequiredView(source, R.id.highScore, "field 'highScoreText'");
        target.highScoreText = finder.castView(view, R.id.highScore, "field 'highScoreText'");
        view = finder.findRequiredView(source, R.id.tryCount, "field 'tryCountText'");
        target.tryCountText = finder.castView(view, R.id.tryCount, "field 'tryCountText'");
        view = finder.findRequiredView(source, R.id.lockedItems, "field 'lockedItems'");
        target.lockedItems = finder.castView(view, R.id.lockedItems, "field 'lockedItems'");
        view = finder.findRequiredView(source, R.id.passedItems, "field 'passedItems'");
        target.passedItems = finder.castView(view, R.id.passedItems, "field 'passedItems'");
        view = finder.findRequiredView(source, R.id.planLayout, "field 'planLayout'");
        target.planLayout = finder.castView(view, R.id.planLayout, "field 'planLayout'");
        view = finder.findRequiredView(source, R.id.planDate, "field 'planDate'");
        target.planDate = finder.castView(view, R.id.planDate, "field 'planDate'");
        view = finder.findRequiredView(source, R.id.planTarget, "field 'planTargetText'");
        target.planTargetText = finder.castView(view, R.id.planTarget, "field 'planTargetText'");
        // showTheory is both a Button field and a click target, which is why its description names
        // both.
        view = finder.findRequiredView(source, R.id.showTheory, "field 'showTheory' and method 'showTheory'");
        target.showTheory = finder.castView(view, R.id.showTheory, "field 'showTheory'");
        // DebouncingOnClickListener drops further clicks until a re-enabling step posted by the
        // first click has run on the main thread, so a fast double tap calls showTheory once. The
        // anonymous class captures target, which is why the parameter is final.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.showTheory(view);
            }
        });
        // Fields declared as plain View need no cast, so the looked-up view is assigned as is.
        view = finder.findRequiredView(source, R.id.overlayMask, "field 'overlayMask'");
        target.overlayMask = view;
        view = finder.findRequiredView(source, R.id.introTutor, "field 'introTutor'");
        target.introTutor = view;
        view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
        target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
        view = finder.findRequiredView(source, R.id.planProgress, "field 'planProgress'");
        target.planProgress = view;
        // The layout id card_view fills a field named mainCardView; only the id passed here
        // decides which view is found, not the field name.
        view = finder.findRequiredView(source, R.id.card_view, "field 'mainCardView'");
        target.mainCardView = view;
        // A tap anywhere on planDateControls goes to onPlanDateClick, which opens the date picker.
        // The next binding does the same for planTargetControls and the target picker.
        view = finder.findRequiredView(source, R.id.planDateControls, "field 'planDateControls' and method 'onPlanDateClick'");
        target.planDateControls = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onPlanDateClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.planTargetControls, "field 'planTargetControls' and method 'onPlanTargetClick'");
        target.planTargetControls = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onPlanTargetClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.controlDivider, "field 'controlDivider'");
        target.controlDivider = view;
        view = finder.findRequiredView(source, R.id.planMainHeader, "field 'planMainHeader'");
        target.planMainHeader = finder.castView(view, R.id.planMainHeader, "field 'planMainHeader'");
        view = finder.findRequiredView(source, R.id.planDateText, "field 'planDateText'");
        target.planDateText = finder.castView(view, R.id.planDateText, "field 'planDateText'");
        view = finder.findRequiredView(source, R.id.badgeLayout, "field 'badgeLayout'");
        target.badgeLayout = view;
        view = finder.findRequiredView(source, R.id.badgeTitle, "field 'badgeTitle'");
        target.badgeTitle = finder.castView(view, R.id.badgeTitle, "field 'badgeTitle'");
        view = finder.findRequiredView(source, R.id.badgeSubtitle, "field 'badgeSubtitle'");
        target.badgeSubtitle = finder.castView(view, R.id.badgeSubtitle, "field 'badgeSubtitle'");
        // badgeButton closes the badge overlay through closeBadges, which also calls the badge
        // service.
        view = finder.findRequiredView(source, R.id.badgeButton, "field 'badgeButton' and method 'closeBadges'");
        target.badgeButton = finder.castView(view, R.id.badgeButton, "field 'badgeButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.closeBadges(view);
            }
        });
        // The notification bar and panel views are filled the same way. PlanActivity shows and
        // hides them at runtime, so they must exist in the layout even when no notification is
        // shown.
        view = finder.findRequiredView(source, R.id.notifyBar, "field 'notifyBar'");
        target.notifyBar = view;
        view = finder.findRequiredView(source, R.id.notifyText, "field 'notifyText'");
        target.notifyText = finder.castView(view, R.id.notifyText, "field 'notifyText'");
        view = finder.findRequiredView(source, R.id.notifyLayout, "field 'notifyLayout'");
        target.notifyLayout = view;
        view = finder.findRequiredView(source, R.id.notifyTitle, "field 'notifyTitle'");
        target.notifyTitle = finder.castView(view, R.id.notifyTitle, "field 'notifyTitle'");
        view = finder.findRequiredView(source, R.id.notifyContent, "field 'notifyContent'");
        target.notifyContent = finder.castView(view, R.id.notifyContent, "field 'notifyContent'");
        view = finder.findRequiredView(source, R.id.notifyImg, "field 'notifyImg'");
        target.notifyImg = finder.castView(view, R.id.notifyImg, "field 'notifyImg'");
        view = finder.findRequiredView(source, R.id.okButton, "field 'okButton'");
        target.okButton = finder.castView(view, R.id.okButton, "field 'okButton'");
        view = finder.findRequiredView(source, R.id.disableButton, "field 'disableButton'");
        target.disableButton = finder.castView(view, R.id.disableButton, "field 'disableButton'");
        view = finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton'");
        target.cancelButton = finder.castView(view, R.id.cancelButton, "field 'cancelButton'");
        view = finder.findRequiredView(source, R.id.notifyClose, "field 'notifyClose'");
        target.notifyClose = view;
        // The last three bindings are click-only. No field receives the view, so nothing for them
        // appears in unbind, and their listeners stay on the views.
        view = finder.findRequiredView(source, R.id.startQuiz, "method 'startQuiz'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.startQuiz(view);
            }
        });
        view = finder.findRequiredView(source, R.id.paymentButton, "method 'paymentButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.paymentButton(view);
            }
        });
        view = finder.findRequiredView(source, R.id.introButton, "method 'introButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.introButton(view);
            }
        });
    }

    /**
     * Sets every bound field back to null in the same order as bind, so the activity no longer
     * holds these views after unbinding. Listeners set in bind are not removed here.
     */
    @Override public void unbind(T target) {
        target.unitHeader = null;
        target.unitProgress = null;
        target.progressBar = null;
        target.needScoreProgressBar = null;
        target.highScoreProgressBar = null;
        target.activeQuestHeader = null;
        target.needScoreText = null;
        target.highScoreText = null;
        target.tryCountText = null;
        target.lockedItems = null;
        target.passedItems = null;
        target.planLayout = null;
        target.planDate = null;
        target.planTargetText = null;
        target.showTheory = null;
        target.overlayMask = null;
        target.introTutor = null;
        target.scrollview = null;
        target.planProgress = null;
        target.mainCardView = null;
        target.planDateControls = null;
        target.planTargetControls = null;
        target.controlDivider = null;
        target.planMainHeader = null;
        target.planDateText = null;
        target.badgeLayout = null;
        target.badgeTitle = null;
        target.badgeSubtitle = null;
        target.badgeButton = null;
        target.notifyBar = null;
        target.notifyText = null;
        target.notifyLayout = null;
        target.notifyTitle = null;
        target.notifyContent = null;
        target.notifyImg = null;
        target.okButton = null;
        target.disableButton = null;
        target.cancelButton = null;
        target.notifyClose = null;
    }
}
