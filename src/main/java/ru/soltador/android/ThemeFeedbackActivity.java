/*
 * Shows a quiz-theme result screen. On creation it reads a theme id, shows a progress indicator
 * and asks the API for that theme's result. A successful response fills the header, image and
 * description and shows the default layout; any failure hides everything and shows an error
 * snackbar. The action button asks the server to clear the result and, only on success, restarts
 * navigation at the themes list in a fresh task. showProgress decides which of the three panes is
 * visible, with a fade on newer platforms.
 */
package ru.soltador.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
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

import com.yandex.metrica.YandexMetrica;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.model.api.quiz.Result;

public class ThemeFeedbackActivity extends BaseActivity {

	@Bind(R.id.header)
	TextView header;

	@Bind(R.id.subtitle)
	TextView subtitle;

	@Bind(R.id.descript)
	TextView descript;

	@Bind(R.id.feedbackImage)
	ImageView feedbackImage;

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

	/**
	 * Theme whose result is loaded and cleared; read once from the launching intent.
	 */
	private int themeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ButterKnife.bind(this);

		// If the intent has no "themeId" extra, the id is 0 and that value is sent to the API
		// unchanged.
		this.themeId = getIntent().getIntExtra("themeId", 0);

		// Runs after ButterKnife.bind, because loadFeedback touches the bound views at once.
		loadFeedback();

		YandexMetrica.reportEvent("plan.feedback");
	}

	private void loadFeedback() {
		showProgress();

		// Retrofit's enqueue runs the request in the background and calls back on the main thread,
		// so the callbacks may update views directly.
		this.app.getApi().getThemeQuizService().result(themeId).enqueue(new Callback<Result>() {
			@Override public void onResponse(Call<Result> call, Response<Result> response) {
				// A non-2xx HTTP status takes the same error path as a network failure.
				if (response.isSuccess()) {
					processDefaultFeedback(response.body());
				} else {
					showError();
				}
			}

			@Override public void onFailure(Call<Result> call, Throwable t) {
				showError();
			}
		});
	}

	/**
	 * Fills the default pane from the result's title with a fixed description and the positive
	 * image, then reveals it.
	 */
	private void processDefaultFeedback(Result result) {
		header.setText(result.getTitle());
		changeFeedbackImage(true);
		subtitle.setText("");

		descript.setText("Продолжай решать задачи по этой теме и следи за своим прогрессом в анализе знаний.");

		defaultLayout.setVisibility(View.VISIBLE);
		introLayout.setVisibility(View.GONE);

		// Example: show=false, intro=false gives default pane VISIBLE, intro pane GONE and
		// progress GONE.
		showProgress(false, false);
	}

	private void changeFeedbackImage(boolean good) {
		int 	resource = good ? R.drawable.rock : R.drawable.quiz_bad_1;

		// noinspection deprecation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, the drawable is resolved against the app theme.
			feedbackImage.setImageDrawable(getResources().getDrawable(resource, getApplicationContext().getTheme()));
		} else {
			feedbackImage.setImageDrawable(getResources().getDrawable(resource));
		}
	}

	/**
	 * Called by the bound click listener on the feedback button.
	 */
	@OnClick(R.id.feedbackButton)
	public void onAction(View view) {
		// Navigation happens only once the server has cleared the result.
		this.app.getApi().getThemeQuizService().clear(themeId).enqueue(new Callback<Void>() {
			@Override public void onResponse(Call<Void> call, Response<Void> response) {
				if (!response.isSuccess()) {
					Snackbar.make(defaultLayout, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(ThemeFeedbackActivity.this, ThemesActivity.class);
				// CLEAR_TASK with NEW_TASK clears the current task and makes the themes list its
				// root, so Back does not return to this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// Finishing here also covers the case where the flags leave this activity alive.
				ThemeFeedbackActivity.this.finish();
			}

			@Override public void onFailure(Call<Void> call, Throwable t) {
				Snackbar.make(defaultLayout, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Loading state: both content panes hidden, progress shown.
	 */
	private void showProgress() {
		showProgress(true, true);
	}

	/**
	 * Switches between the progress indicator and the feedback layouts.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show, final boolean intro) {
		// Example: show=true, intro=true hides default, hides intro and shows progress;
		// show=false, intro=true shows only the intro pane.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			defaultLayout.setVisibility(intro || show ? View.GONE : View.VISIBLE);
			defaultLayout.animate().setDuration(shortAnimTime).alpha(
					intro || show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Visibility is set again when the fade ends, so the pane's final state
					// matches the requested one once the animation finishes.
					defaultLayout.setVisibility(intro || show ? View.GONE : View.VISIBLE);
				}
			});

			introLayout.setVisibility(intro && !show ? View.VISIBLE : View.GONE);
			introLayout.animate().setDuration(shortAnimTime).alpha(
					intro && !show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					introLayout.setVisibility(intro && !show ? View.VISIBLE : View.GONE);
				}
			});

			// The progress bar's visibility depends only on show; intro has no effect on it.
			feedbackProgress.setVisibility(show ? View.VISIBLE : View.GONE);
			feedbackProgress.animate().setDuration(shortAnimTime).alpha(
					show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					feedbackProgress.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		} else {
			// Before API 13 there is no view animate(), so visibility is switched without a fade.
			defaultLayout.setVisibility(intro || show ? View.GONE : View.VISIBLE);
			introLayout.setVisibility(intro && !show ? View.VISIBLE : View.GONE);
			feedbackProgress.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Hides all three panes and shows a generic error.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showError() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			defaultLayout.setVisibility(View.GONE);
			defaultLayout.animate().setDuration(shortAnimTime).alpha(0).setListener(
					new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							defaultLayout.setVisibility(View.GONE);
						}
					});

			introLayout.setVisibility(View.GONE);
			introLayout.animate().setDuration(shortAnimTime).alpha(0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							introLayout.setVisibility(View.GONE);
						}
					});

			feedbackProgress.setVisibility(View.GONE);
			feedbackProgress.animate().setDuration(shortAnimTime).alpha(0).setListener(
					new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							feedbackProgress.setVisibility(View.GONE);
						}
					});
		} else {
			defaultLayout.setVisibility(View.GONE);
			introLayout.setVisibility(View.GONE);
			feedbackProgress.setVisibility(View.GONE);
		}

		// The snackbar is shown on both API branches, after the panes are hidden.
		Snackbar.make(defaultLayout, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
	}
}
