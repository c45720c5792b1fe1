/*
 * Shows the outcome of a quiz once its result arrives from the API. An ordinary result gets a
 * pass/fail screen with score and percentage. A result marked as the start quiz gets a level gauge
 * and an exam forecast built from the intro data cached in the app. onCreate binds the views,
 * caches the intro if the app has none, and starts loadFeedback, which shows the spinner until one
 * of the two process methods or showError runs. The process methods fill in the texts and call
 * showProgress to fade in the right pane, and the two buttons leave for PlanActivity or
 * IntroVkActivity and finish this activity.
 */
package ru.soltador.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vk.sdk.VKSdk;
import com.yandex.metrica.YandexMetrica;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.model.api.intro.Intro;
import ru.soltador.android.util.model.api.quiz.Result;

public class FeedbackActivity extends BaseActivity {
    /**
     * Package-private so the generated binder can assign these fields directly.
     */
    @Bind(R.id.header)
    TextView header;
    @Bind(R.id.subtitle)
    TextView subtitle;
    @Bind(R.id.descript)
    TextView descript;
    @Bind(R.id.feedbackImage)
    ImageView feedbackImage;
    /**
     * defaultLayout and introLayout are the two result panes, and showProgress and showError
     * decide which of them is visible.
     */
    @Bind(R.id.defaultLayout)
    View defaultLayout;
    @Bind(R.id.introLayout)
    View introLayout;
    @Bind(R.id.introHeader)
    TextView introHeader;
    @Bind(R.id.introSubtitle)
    TextView introSubtitle;
    @Bind(R.id.introSecret)
    TextView introSecret;
    @Bind(R.id.introDescript)
    TextView introDescript;
    @Bind(R.id.introGauge)
    ImageView introGauge;
    @Bind(R.id.introArrow)
    ImageView introArrow;
    @Bind(R.id.introFeedbackButton)
    Button introFeedbackButton;
    @Bind(R.id.feedbackProgress)
    ProgressBar feedbackProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Must follow setContentView, because the binder looks up each view in the inflated layout
        // and fails if one is missing.
        ButterKnife.bind(this);

        // Intro feedback
        if (app.getIntro() == null) {
            // Only fills the app cache, and nothing on screen waits for this call. A failed
            // response is simply not stored.
            app.getApi().getIntroService().getIntro().enqueue(new Callback<Intro>() {
                @Override
                public void onResponse(Call<Intro> call, Response<Intro> response) {
                    if (response.isSuccess()) app.setIntro(response.body());
                }
                @Override
                public void onFailure(Call<Intro> call, Throwable t) {
            } });
        }

        // Default feedback
        loadFeedback();

        YandexMetrica.reportEvent("plan.feedback");
    }

    private void loadFeedback() {
        // Hides both result panes and shows the spinner before the request is sent.
        showProgress();

        // Runs in parallel with the intro fetch above; the intro feedback fetches the intro again
        // if it is not there yet.
        app.getApi().getPlanQuizService().result(app.getSubjectId()).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.isSuccess()) {
                    // A successful response takes the intro branch or the pass/fail branch
                    // depending on the result's flag. A non-success response and a network failure
                    // both end in showError.
                    if (response.body().isStartQuizFeedback()) processIntroFeedback(response.body());
                    else processDefaultFeedback(response.body());
                } else showError();
            }
            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                showError();
        } });
    }

    // default feedback ><><><><><><><><><><><><><

    private void processDefaultFeedback(Result result) {
        header.setText(result.getTitle());
        // Passing is inclusive: a score of 12 against a pass score of 12 gives isGood true.
        boolean isGood = result.getScore() >= result.getCurrentPassScore();
        changeFeedbackImage(isGood);
        subtitle.setText(isGood ? "Ура! Квест пройден!" : "Увы, квест не пройден");

        Resources res = getResources();
        // The good template takes score and percent, while the bad one also takes the pass score,
        // so the argument lists differ in length.
        if (isGood) descript.setText(String.format(res.getString(R.string.feedback_good_descript), result.getScore(),
                    result.getPercentage().getPercent()));
        else descript.setText(String.format(res.getString(R.string.feedback_bad_descript), result.getScore(),
                    result.getPercentage().getPercent(), result.getCurrentPassScore()));
        defaultLayout.setVisibility(View.VISIBLE);
        introLayout.setVisibility(View.GONE);
        // With show false and isIntro false, defaultLayout fades in and the spinner fades out.
        showProgress(false, false);
    }

    private void changeFeedbackImage(boolean isGood) {
        int id = isGood ? R.drawable.rock : R.drawable.quiz_bad_1;
        // The theme-aware getDrawable overload exists from Lollipop on, and older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            feedbackImage.setImageDrawable(getResources().getDrawable(id, getApplicationContext().getTheme()));
        else feedbackImage.setImageDrawable(getResources().getDrawable(id));
    }

    @OnClick(R.id.feedbackButton)
    public void onAction(View view) {
        Intent intent = new Intent(this, PlanActivity.class);
        // NEW_TASK together with CLEAR_TASK clears every activity in the current task, so pressing
        // back in PlanActivity does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // intro feedback ><><><><><><><><><><><><><><

    private void processIntroFeedback(final Result result) {
        // The intro fetch in onCreate may still run or may have failed: the texts below need it.
        if (app.getIntro() == null) {
            app.getApi().getIntroService().getIntro().enqueue(new Callback<Intro>() {
                @Override
                public void onResponse(Call<Intro> call, Response<Intro> introResponse) {
                    if (introResponse.isSuccess()) {
                        app.setIntro(introResponse.body());
                        // Re-enters this method once the intro is cached, so the second pass skips
                        // this fetch and fills the texts.
                        processIntroFeedback(result);
                    } else showError();
                }
                @Override
                public void onFailure(Call<Intro> call, Throwable t) {
                    showError();
            } });
            // Returns so that nothing below reads app.getIntro() before the fetch completes.
            return;
        }
        // -1 means the intro test was skipped
        if (result.getLevel() == -1) {
            introArrow.setVisibility(View.GONE);
            introSecret.setVisibility(View.VISIBLE);
            introSubtitle.setText("Твой уровень: Загадка");
            introDescript.setText("Мы пока не получили достаточно информации о твоих знаниях, потому что ты пропустил " +
                    "вступительный тест. Начинай заниматься, а мы потом подстроим твой план подготовки к " +
                    (app.getIntro().getSubject().isEge() ? "ЕГЭ" : "ОГЭ") + ".");

            defaultLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.VISIBLE);
            // Fades introLayout in, and hides defaultLayout and the spinner.
            showProgress(false, true);

        } else {
            introArrow.setVisibility(View.VISIBLE);
            introSecret.setVisibility(View.GONE);

            // These defaults stay for any level outside 1 to 8: level 0 or 9 leaves the arrow at
            // -11 and shows an empty label.
            int angle = -11;
            String level = "";

            // Each level gives the gauge arrow a rotation in degrees and a label. For example,
            // level 5 turns the arrow to 115.
            switch (result.getLevel()) {
                case 1: angle = 15; level = "Новичок"; break;
                case 2: angle = 40; level = "Есть потенциал"; break;
                case 3: angle = 64; level = "Подающий надежды"; break;
                case 4: angle = 80; level = "Ниже среднего"; break;
                case 5: angle = 115; level = "Выше среднего"; break;
                case 6: angle = 140; level = "Продвинутый"; break;
                case 7: angle = 166; level = "Знаток"; break;
                case 8: angle = 192; level = "Магистр"; break;
            }

            String rtext;
            // Bounds are upper-inclusive: a targetR of 0.5 gives the second phrase, 0.51 gives the
            // third, and anything above 3 gives the last.
            if (result.getTargetR() <= 0.1) rtext = "чуточку позаниматься";
            else if (result.getTargetR() <= 0.5) rtext = "немного попотеть";
            else if (result.getTargetR() <= 1) rtext = "хорошенько потрудиться";
            else if (result.getTargetR() <= 3) rtext = "очень упорно заниматься";
            else rtext = "много и очень-очень упорно заниматься";

            introArrow.setRotation(angle);
            introSubtitle.setText("Твой уровень: " + level);

            String target = "";
            // Buckets the intro target into a grade string. For example, 75 gives "4" and 100
            // gives "5+", while anything below 50 or above 100 leaves the string empty.
            if (app.getIntro().getTarget() >= 50 && app.getIntro().getTarget() < 60) target = "3";
            else if (app.getIntro().getTarget() >= 60 && app.getIntro().getTarget() < 70) target = "4-";
            else if (app.getIntro().getTarget() >= 70 && app.getIntro().getTarget() < 80) target = "4";
            else if (app.getIntro().getTarget() >= 80 && app.getIntro().getTarget() < 90) target = "5-";
            else if (app.getIntro().getTarget() >= 90 && app.getIntro().getTarget() < 100) target = "5";
            else if (app.getIntro().getTarget() == 100) target = "5+";

            Resources res = getResources();

            String score = target;
            // For ЕГЭ subjects the grade is replaced by the forecast formatted through a plurals
            // resource, so the noun agrees with the number. ОГЭ keeps the grade string.
            if (app.getIntro().getSubject().isEge())
                score = res.getQuantityString(R.plurals.plan_target_text, result.getForecast(), result.getForecast());

            introDescript.setText("Регулярно готовясь на Экзамере, ты сможешь набрать на " + (app.getIntro().getSubject().isEge() ? "ЕГЭ" : "ОГЭ") +
                    " не менее " + score + ", но для этого тебе придется " + rtext + ".");

            defaultLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.VISIBLE);
            showProgress(false, true);
        }
    }

    @OnClick(R.id.introFeedbackButton)
    public void onIntroAction(View view) {
        // Taps are ignored until the intro has been cached by one of the fetches above.
        if (app.getIntro() != null) {
            Intent intent;
            // A logged-in VK session goes to IntroVkActivity and any other state goes to
            // PlanActivity. No task flags are set, unlike onAction, so finish removes only this
            // activity.
            if (VKSdk.isLoggedIn()) intent = new Intent(this, IntroVkActivity.class);
            else intent = new Intent(this, PlanActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // progress ><><><><><><><><><><><><><><><><><><

    private void showProgress() { showProgress(true, true); }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show, final boolean isIntro) {
        // Animates only from HONEYCOMB_MR2 on, and older versions set the same visibilities at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The fade duration is the platform's short animation time resource.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            defaultLayout.setVisibility(show || isIntro ? View.GONE : View.VISIBLE);
            defaultLayout.animate().setDuration(shortAnimTime).alpha(
                    show || isIntro ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            defaultLayout.setVisibility(show || isIntro ? View.GONE : View.VISIBLE);
            } });

            introLayout.setVisibility(show || !isIntro ? View.GONE : View.VISIBLE);
            introLayout.animate().setDuration(shortAnimTime).alpha(
                    show || !isIntro ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            introLayout.setVisibility(show || !isIntro ? View.GONE : View.VISIBLE);
            } });

            feedbackProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            feedbackProgress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            feedbackProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            } });

        } else {
            defaultLayout.setVisibility(show || isIntro ? View.GONE : View.VISIBLE);
            introLayout.setVisibility(show || !isIntro ? View.GONE : View.VISIBLE);
            feedbackProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showError() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            defaultLayout.setVisibility(View.GONE);
            defaultLayout.animate().setDuration(shortAnimTime).alpha(
                    0).setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            defaultLayout.setVisibility(View.GONE);
            } });

            introLayout.setVisibility(View.GONE);
            introLayout.animate().setDuration(shortAnimTime).alpha(
                    0).setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            introLayout.setVisibility(View.GONE);
            } });

            feedbackProgress.setVisibility(View.GONE);
            feedbackProgress.animate().setDuration(shortAnimTime).alpha(
                    0).setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            feedbackProgress.setVisibility(View.GONE);
            } });

        } else {
            defaultLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.GONE);
            feedbackProgress.setVisibility(View.GONE);
        }

        // defaultLayout serves only as the anchor from which Snackbar finds a parent to attach to,
        // even though that view has just been hidden.
        Snackbar.make(defaultLayout, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
    }

}
