/*
 * Shows one quiz task at a time for the subject held by SoltadorApp: it fetches the task from the
 * plan-quiz service, renders its task and solution HTML in new WebViews, and takes the answer as
 * typed text or numbers or through yes/no buttons. Answer replies update the shared QuizModel and
 * the feedback views. Once the answer is shown, next asks the server to advance and reloads
 * through loadTask, and the last step leads to FeedbackActivity instead. An optional audio clip
 * plays through one MediaPlayer whose state sits in playerState, and a 200 ms scheduled poll
 * refreshes its timeline. The toolbar depends on whether the intro is finished.
 */
package ru.soltador.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yandex.metrica.YandexMetrica;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.helper.UIHelper;
import ru.soltador.android.util.model.QuizModel;
import ru.soltador.android.util.model.api.intro.Intro;
import ru.soltador.android.util.model.api.quiz.Quiz;
import ru.soltador.android.util.model.api.quiz.TaskAnswer;

public class QuizActivity extends AppCompatActivity {
	@Bind(R.id.quizTask)
	WebView quizTask;
	@Bind(R.id.solutionView)
	WebView solutionView;
	@Bind(R.id.quizProgressText)
	TextView quizProgressText;
	@Bind(R.id.progressBar)
	ProgressBar progressBar;
	@Bind(R.id.rightAnswerText)
	TextView rightAnswerText;
	@Bind(R.id.wrongAnswerText)
	TextView wrongAnswerText;
	@Bind(R.id.answerEdit)
	EditText answerEdit;
	@Bind(R.id.solutionHeader)
	TextView solutionHeader;
	@Bind(R.id.answer)
	TextView answerText;
	@Bind(R.id.abc)
	TextView abc;
	@Bind(R.id.solutionLayout)
	LinearLayout solutionLayout;
	@Bind(R.id.answerButton)
	Button answerButton;
	@Bind(R.id.nextButton)
	Button nextButton;
	@Bind(R.id.finishButton)
	Button finishButton;
	@Bind(R.id.solutionButton)
	Button solutionButton;
	@Bind(R.id.buttonNo)
	Button buttonNo;
	@Bind(R.id.buttonDontKnow)
	Button buttonDontKnow;
	@Bind(R.id.buttonYes)
	Button buttonYes;
	@Bind(R.id.skipTest)
	Button skipTest;
	@Bind(R.id.answerImage)
	ImageView answerImage;
	@Bind(R.id.audioPlay)
	ImageView audioPlay;
	@Bind(R.id.yesNoButtons)
	LinearLayout yesNoButtons;
	@Bind(R.id.answerControls)
	LinearLayout answerControls;
	@Bind(R.id.scrollView)
	ScrollView scrollView;
	@Bind(R.id.quizProgress)
	View quizProgress;
	@Bind(R.id.controlTutor)
	View controlTutor;
	@Bind(R.id.audioProgress)
	ProgressBar audioProgress;
	@Bind(R.id.audioTime)
	TextView audioTime;
	@Bind(R.id.audioTryCount)
	TextView audioTryCount;
	@Bind(R.id.audioLayout)
	LinearLayout audioLayout;
	@Bind(R.id.taskLayout)
	LinearLayout taskLayout;
	@Bind(R.id.solutionTextLayout)
	LinearLayout solutionTextLayout;

	/**
	 * Created once in onCreate and released in onDestroy. loadTask reuses it for each task through
	 * reset.
	 */
	MediaPlayer player;
	/**
	 * The states are ordered so that playerState > STOP means a prepared stream, and both the poll
	 * and its handler rely on that comparison.
	 */
	static final int STOP = 0;
	static final int PAUSE = 1;
	static final int PLAY = 2;
	int playerState;
	ScheduledExecutorService myScheduledExecutorService;
	/**
	 * Remaining full plays. Each completed playback decrements it, and onPlay ignores taps once it
	 * reaches 0. Only this initial value sets it, so loading a new task leaves the count as it is.
	 */
	int playTry = 2;

	private SoltadorApp app;
	private QuizModel quizModel;
	public static final String INTRO_FINISHED = "isIntroFinished";
	/**
	 * Boxed so that null can mean the intro state is not known yet. onSaveInstanceState writes it
	 * only when it is set.
	 */
	Boolean introFinished = null;
	boolean quizLoading;
	boolean solutionLoading;
	/**
	 * One title is picked at random after a correct answer. badTitles is used only for wrong
	 * answers in single-try mode.
	 */
	String[] goodTitles = {"Обалдеть!", "Класс!", "Браво!", "Гениально!", "Восхитительно!", "Изумительно!", "Отлично!", "Потрясающе!", "Великолепно!", "Поразительно!", "Прекрасно!", "Здорово!"};
	String[] badTitles = {"Упс, неверно", "Ошибочка!", "Ой, ты ошибся", "Неа", "Неправильный ответ"};
	/**
	 * Drawables picked at random by setRandAnswerImage, good or bad depending on the answer.
	 */
	int[] quizBadImgs = {R.drawable.quiz_bad_1, R.drawable.quiz_bad_2, R.drawable.quiz_bad_3, R.drawable.quiz_bad_4, R.drawable.quiz_bad_5};
	int[] quizGoodImgs = {R.drawable.quiz_good_1, R.drawable.quiz_good_2, R.drawable.quiz_good_3, R.drawable.quiz_good_4, R.drawable.quiz_good_5, R.drawable.quiz_good_6, R.drawable.quiz_good_7, R.drawable.quiz_good_8, R.drawable.quiz_good_9, R.drawable.quiz_good_10, R.drawable.quiz_good_11, R.drawable.quiz_good_12, R.drawable.quiz_good_13, R.drawable.quiz_good_14};
	/**
	 * Holds the content-height poll started by the latest loadTask so that onDestroy can shut it
	 * down. Each loadTask replaces it.
	 */
	ScheduledExecutorService quizExecutorService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);
		// Must follow setContentView, since the binder looks the views up in the inflated layout.
		ButterKnife.bind(this);

		// The cast requires the application class to be SoltadorApp, which holds the API, the
		// subject id and the cached intro.
		app = (SoltadorApp) getApplicationContext();

		// The intro cached on SoltadorApp is reused. Otherwise it is fetched and cached, and the
		// toolbar is set only when the reply arrives.
		if (app.getIntro() != null) {
			introFinished = app.getIntro().isFinished();
			updateToolbar(introFinished);
		} else if (introFinished == null) {
			app.getApi().getIntroService().getIntro().enqueue(new Callback<Intro>() {
				@Override
				public void onResponse(Call<Intro> call, Response<Intro> response) {
					if (response.isSuccess()) {
						app.setIntro(response.body());
						introFinished = response.body().isFinished();
						updateToolbar(introFinished);
					} else {
						Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();

					}
				}

				@Override
				public void onFailure(Call<Intro> call, Throwable t) {
					Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
				}
			});
		} else {
			updateToolbar(introFinished);
		}

		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Each finished playback uses up one try. stop then rewinds and leaves the state
				// at PAUSE, so the next tap replays from the start.
				playTry--;
				stop();
			}
		});
		// The player shows once its stream is prepared, and hides again if the stream fails.
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// PAUSE here means ready but not playing, so the first tap in onPlay calls play.
				playerState = PAUSE;
				audioLayout.setVisibility(View.VISIBLE);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				playerState = STOP;
				audioLayout.setVisibility(View.GONE);
				// Returning true marks the error as handled, so MediaPlayer does not also invoke
				// the completion listener and use up a try.
				return true;
			}
		});
		playerState = STOP;

		// Updates the audio timeline on the UI thread while audio is loaded
		final Handler monitorHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The state is checked again here because it can change between the background
				// check and delivery on the main thread.
				if (playerState > STOP) {
					mediaPlayerMonitor();
				}
			}
		};

		// A single background thread ticks every 200 ms from the start and runs until onDestroy.
		// It only posts a message while a stream is prepared.
		myScheduledExecutorService = Executors.newScheduledThreadPool(1);
		myScheduledExecutorService.scheduleWithFixedDelay(
				new Runnable() {
					public void run() {
						if (playerState > STOP) monitorHandler.sendMessage(monitorHandler.obtainMessage());
					}
				},
				0, 200, TimeUnit.MILLISECONDS);

		loadTask();

		YandexMetrica.reportEvent("plan.quiz");
	}

	/**
	 * The title comes from the intent extra "title". With the intro unfinished the toolbar is
	 * hidden and no action bar with up navigation is installed.
	 */
	private void updateToolbar(boolean finished) {
		String title = getIntent().getStringExtra("title");

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (finished) {
			toolbar.setVisibility(View.VISIBLE);
			toolbar.setTitle(title);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			toolbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getBoolean yields false when the key is absent, which happens when introFinished was
		// still null at save time.
		introFinished = savedInstanceState.getBoolean(INTRO_FINISHED);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Guarded because unboxing a null Boolean would throw NullPointerException.
		if (introFinished != null) {
			savedInstanceState.putBoolean(INTRO_FINISHED, introFinished);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			// The up arrow exists only when updateToolbar installed the action bar, and here it
			// simply closes this screen.
			case android.R.id.home:
				this.finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	private void mediaPlayerMonitor() {
		updatePlayerTime();
	}

	private void updatePlayerTime() {
		int mediaDuration = player.getDuration();
		int mediaPosition = player.getCurrentPosition();

		audioProgress.setMax(mediaDuration);
		audioProgress.setProgress(mediaPosition);

		// Both values are in milliseconds. Formatting them as mm:ss in UTC keeps the device time
		// zone from shifting them: 83000 ms shows as 01:23, while a +05:30 zone would add 30
		// minutes. Minutes wrap at an hour, so 3660000 ms shows as 01:00.
		Date date = new Date(mediaDuration);
		Date datePosition = new Date(mediaPosition);
		DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String mediaDurationStr = formatter.format(date);
		String mediaPositionStr = formatter.format(datePosition);

		Resources res = getResources();
		audioTime.setText(String.format(res.getString(R.string.audio_timeline), mediaPositionStr, mediaDurationStr));
		audioTryCount.setText(String.format(res.getString(R.string.play_try_left), playTry));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebView createNewWebView() {
		WebView wv = new WebView(this);
		wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) wv.getLayoutParams();
		margins.setMargins(0, (int) getResources().getDimension(R.dimen.margin_top_medium), 0, 0);
		wv.requestLayout();

		WebSettings webSettings = wv.getSettings();
		// JavaScript and DOM storage are on for the task HTML, while file-URL pages are not
		// allowed to reach other origins or files.
		webSettings.setJavaScriptEnabled(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(true);

		return wv;
	}

	private void hideProgress() {
		showProgress(false);

		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Shows the progress overlay and fetches the current task for the subject. On success it
	 * rebuilds the task and solution views, the audio, the progress and the answer state; a poll
	 * hides the overlay once rendering has produced content. Any failure goes to showError.
	 */
	private void loadTask() {
		showProgress(true);

		app.getApi().getPlanQuizService().getTask(app.getSubjectId()).enqueue(new Callback<Quiz>() {
			@Override
			public void onResponse(Call<Quiz> call, Response<Quiz> response) {
				if (response.isSuccess()) {
					quizModel = new QuizModel(response.body());

					// The control tutorial overlay appears only for unit-control quizzes whose
					// tutorial has not been shown yet.
					if (quizModel.getQuizType().equals(QuizModel.TYPE_UNIT_CONTROL) && !quizModel.isControlTutorialShowed()) {
						UIHelper.fadeIn(controlTutor);
					} else {
						UIHelper.fadeOut(controlTutor);
					}

					// An audio id of 0 means the task has no audio. The stream is prepared off the
					// main thread, and any failure hides the player instead of failing the task.
					if (quizModel.getAudioId() != 0) {
						try {
							playerState = STOP;
							audioLayout.setVisibility(View.GONE);
							// reset returns the player to idle, which setDataSource requires, and
							// drops any stream left from the previous task.
							player.reset();
							player.setDataSource("https://learnsite.example/i/audio/eng/" + quizModel.getAudioId() + ".mp3");
							// prepareAsync returns at once, and the prepared listener later
							// reveals the audio block.
							player.prepareAsync();
						} catch (Exception e) {
							playerState = STOP;
							audioLayout.setVisibility(View.GONE);
						}
					} else {
						audioLayout.setVisibility(View.GONE);
						playerState = STOP;
					}

					// Both WebViews are rebuilt before the answer state is set, because showAnswer
					// toggles solutionView, which loadSolution replaces.
					loadTaskText();
					loadSolution();

					updateQuizProgress();
					// A task whose hint was already shown opens directly with the answer revealed
					// instead of the input controls.
					if (quizModel.isHintShowed()) {
						showAnswer();
					} else {
						hideAnswer();
						updateAnswerEdit();
					}

					// Keep the progress shown until the task WebView has rendered its content
					final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
					quizExecutorService = executor;
					quizExecutorService.scheduleWithFixedDelay(
							new Runnable() {
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// A content height of 0 means nothing is rendered yet,
											// so the check repeats every 200 ms. It shuts down the
											// captured executor, so a poll still ends even after a
											// later loadTask has replaced quizExecutorService.
											if (quizTask != null && quizTask.getContentHeight() > 0) {
												showProgress(false);
												scrollView.fullScroll(ScrollView.FOCUS_UP);
												executor.shutdown();
											}
										}
									});
								}
							},
							0, 200, TimeUnit.MILLISECONDS);
				} else {
					showError();
				}
			}

			@Override
			public void onFailure(Call<Quiz> call, Throwable t) {
				showError();
			}
		});
	}

	/**
	 * Yes/no tasks swap the text entry for the yes, no and don't-know buttons plus skip. Other
	 * tasks clear the field, wire the keyboard's Done key to answer and choose the keyboard type.
	 */
	private void updateAnswerEdit() {
		if (quizModel.isYesNo()) {
			answerEdit.setVisibility(View.GONE);
			answerButton.setVisibility(View.GONE);
			solutionButton.setVisibility(View.GONE);
			yesNoButtons.setVisibility(View.VISIBLE);
			skipTest.setVisibility(View.VISIBLE);
		} else {
			yesNoButtons.setVisibility(View.GONE);
			skipTest.setVisibility(View.GONE);
			answerEdit.setVisibility(View.VISIBLE);
			answerButton.setVisibility(View.VISIBLE);
			solutionButton.setVisibility(View.VISIBLE);

			answerEdit.setText("");
			answerEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					boolean result;

					// Only Done submits. Returning false for other actions lets the system handle
					// them as usual.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						answer(textView);
						result = true;
					} else {
						result = false;
					}

					return result;
				}
			});

			// Table tasks take digits only and show the expected answer format in abc. Digit
			// answers also allow a sign and a decimal point.
			if (quizModel.isTable()) {
				answerEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				abc.setText(quizModel.getAnswerFormat());
				abc.setVisibility(View.VISIBLE);
			} else if (quizModel.isDigitsAnswer()) {
				answerEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
				abc.setVisibility(View.GONE);
			} else {
				answerEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				abc.setVisibility(View.GONE);
			}
		}
	}

	private void updateQuizProgress() {
		// step is zero-based: step 2 of total 10 shows 3 and 10 in the text, with the bar at 2 of
		// 10.
		String text = String.format(getResources().getString(R.string.tasks_passed_text), (quizModel.getStep() + 1), quizModel.getTotal());

		quizProgressText.setText(text);
		progressBar.setMax(quizModel.getTotal());
		progressBar.setProgress(quizModel.getStep());
	}

	private void loadTaskText() {
		// Clears the previous task's WebView. The new one becomes quizTask, which the
		// content-height poll in loadTask checks.
		taskLayout.removeAllViews();
		quizTask = createNewWebView();
		taskLayout.addView(quizTask, 0);
		// The base URL gives relative links and images in the task HTML a host to resolve against.
		quizTask.loadDataWithBaseURL("https://learnsite.example", quizModel.getTaskHtml(), "text/html", "UTF-8", "");
	}

	@OnClick(R.id.answerButton)
	public void answer(View view) {
		String userAnswer = answerEdit.getText().toString();

		// An empty answer sends nothing and leaves the buttons enabled.
		if (!userAnswer.isEmpty()) {
			// The buttons stay disabled until answerListener enables them again, so a second
			// answer cannot be sent while one is pending.
			setAnswerButtonsEnabled(false);

			app.getApi().getPlanQuizService().answer(app.getSubjectId(), userAnswer, quizModel.isOnlyOneTry()).enqueue(answerListener);

			View focusedView = getCurrentFocus();
			if (focusedView != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			}
		}
	}

	@OnClick(R.id.nextButton)
	public void next(View view) {
		// Disabled until the reply arrives. On success loadTask builds the next task, and its
		// hideAnswer hides this button anyway.
		nextButton.setEnabled(false);

		app.getApi().getPlanQuizService().next(app.getSubjectId()).enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				if (response.isSuccess()) {
					loadTask();
				} else {
					Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
				}

				nextButton.setEnabled(true);
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				nextButton.setEnabled(true);
				Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
			}
		});
	}

	@OnClick(R.id.solutionButton)
	public void showHint(View view) {
		setAnswerButtonsEnabled(false);

		app.getApi().getPlanQuizService().showHint(app.getSubjectId()).enqueue(new Callback<TaskAnswer>() {
			@Override
			public void onResponse(Call<TaskAnswer> call, Response<TaskAnswer> response) {
				if (response.isSuccess()) {
					setAnswerButtonsEnabled(true);

					// The answer is stored in the model before showAnswer reads it through
					// getAnswer.
					quizModel.setAnswer(response.body().getAnswer());
					showAnswer();
				} else {
					setAnswerButtonsEnabled(true);
					Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<TaskAnswer> call, Throwable t) {
				setAnswerButtonsEnabled(true);
				Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
			}
		});
	}

	@OnClick(R.id.finishButton)
	public void finish(View view) {
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
		finish();
	}

	@OnClick(R.id.buttonYes)
	public void answerYes(View view) {
		if (quizModel != null) {
			setAnswerButtonsEnabled(false);
			// The fixed string goes to the server as the answer text through the same listener as
			// typed answers.
			app.getApi().getPlanQuizService().answer(app.getSubjectId(), "да", quizModel.isOnlyOneTry()).enqueue(answerListener);
		}
	}

	@OnClick(R.id.buttonNo)
	public void answerNo(View view) {
		if (quizModel != null) {
			setAnswerButtonsEnabled(false);
			app.getApi().getPlanQuizService().answer(app.getSubjectId(), "нет", quizModel.isOnlyOneTry()).enqueue(answerListener);
		}
	}

	@OnClick(R.id.skipTest)
	public void skipTest(View view) {
		// Skipping disables the answer buttons and then leaves for the feedback screen exactly
		// like finish.
		setAnswerButtonsEnabled(false);
		finish(view);
	}

	@OnClick(R.id.buttonDontKnow)
	public void answerDontKnow(View view) {
		if (quizModel != null) {
			setAnswerButtonsEnabled(false);

			// Fetches the right answer through the hint service. On success it shows a fixed
			// reassurance text and the search image in place of a random title and image, then
			// reveals the answer.
			app.getApi().getPlanQuizService().showHint(app.getSubjectId()).enqueue(new Callback<TaskAnswer>() {
				@Override
				public void onResponse(Call<TaskAnswer> call, Response<TaskAnswer> response) {
					if (response.isSuccess()) {
						setAnswerButtonsEnabled(true);

						quizModel.setAnswer(response.body().getAnswer());
						rightAnswerText.setText("Ничего страшного. Будем изучать.");
						rightAnswerText.setVisibility(View.VISIBLE);
						wrongAnswerText.setVisibility(View.GONE);
						changeAnswerImage(R.drawable.search);
						answerImage.setVisibility(View.VISIBLE);
						showAnswer();
					} else {
						setAnswerButtonsEnabled(true);
						Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(Call<TaskAnswer> call, Throwable t) {
					setAnswerButtonsEnabled(true);
					Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Covers only the answering controls. Next and finish are handled separately.
	 */
	private void setAnswerButtonsEnabled(boolean enable) {
		answerButton.setEnabled(enable);
		buttonYes.setEnabled(enable);
		buttonNo.setEnabled(enable);
		buttonDontKnow.setEnabled(enable);
		solutionButton.setEnabled(enable);
		skipTest.setEnabled(enable);
	}

	/**
	 * Shared by typed and yes/no answers. A correct answer gets a random praise title and image
	 * and reveals the answer. A wrong one uses up a try and shows a message chosen by try mode.
	 */
	retrofit2.Callback<TaskAnswer> answerListener = new Callback<TaskAnswer>() {
		@Override
		public void onResponse(Call<TaskAnswer> call, Response<TaskAnswer> response) {
			if (response.isSuccess()) {
				TaskAnswer ta = response.body();
				setAnswerButtonsEnabled(true);

				// The answer is stored only when the server sent one, so a reply without it keeps
				// the stored value.
				if (ta.getAnswer() != null) quizModel.setAnswer(ta.getAnswer());

				if (ta.isCorrect()) {
					rightAnswerText.setText(goodTitles[new Random().nextInt(goodTitles.length)]);
					rightAnswerText.setVisibility(View.VISIBLE);
					wrongAnswerText.setVisibility(View.GONE);
					setRandAnswerImage(true);
					answerImage.setVisibility(View.VISIBLE);
					showAnswer();
				} else {
					// The count is decremented before it is read, so the message shows the tries
					// left after this miss: from 3 it shows 2, and from 1 it shows the zero-tries
					// string.
					quizModel.decTryCount();

					Resources res = getResources();
					String wrongText;

					if (quizModel.isOnlyOneTry()) {
						wrongText = badTitles[new Random().nextInt(badTitles.length)];
					} else {
						if (quizModel.getTryCount() > 0) {
							wrongText = res.getQuantityString(R.plurals.wrong_answer_text, quizModel.getTryCount(), quizModel.getTryCount());
						} else {
							wrongText = res.getString(R.string.wrong_answer_text_zero);
						}
					}

					wrongAnswerText.setText(wrongText);
					wrongAnswerText.setVisibility(View.VISIBLE);
					rightAnswerText.setVisibility(View.GONE);
					setRandAnswerImage(false);
					answerImage.setVisibility(View.VISIBLE);

					// After a miss the answer is revealed only when the model reports the hint as
					// shown; otherwise the controls stay open for another try.
					if (quizModel.isHintShowed()) {
						showAnswer();
					}
				}
			} else {
				setAnswerButtonsEnabled(true);
				Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(Call<TaskAnswer> call, Throwable t) {
			setAnswerButtonsEnabled(true);
			Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
		}
	};

	/**
	 * Reveals the answer block and hides the input controls. It then offers next, or finish on the
	 * last step.
	 */
	private void showAnswer() {
		Resources res = getResources();
		solutionLayout.setVisibility(View.VISIBLE);

		if (quizModel.isSolution()) {
			showSolution();
		} else {
			solutionHeader.setVisibility(View.GONE);
			solutionView.setVisibility(View.GONE);
		}

		answerText.setText(String.format(res.getString(R.string.answer), quizModel.getAnswer()));
		answerControls.setVisibility(View.GONE);
		solutionButton.setVisibility(View.GONE);

		// The last step is step total - 1: with total 10, step 9 gives 9 >= 9 and shows finish.
		if (quizModel.getStep() >= quizModel.getTotal() - 1) {
			finishButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
			finishButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the solution WebView only when the task has a solution. showAnswer makes it visible
	 * only under the same check.
	 */
	private void loadSolution() {
		solutionTextLayout.removeAllViews();

		if (quizModel.isSolution()) {
			solutionView = createNewWebView();
			solutionTextLayout.addView(solutionView, 0);
			solutionView.loadDataWithBaseURL("https://learnsite.example", quizModel.getSolutionHtml(), "text/html", "UTF-8", "");
		}
	}

	private void showSolution() {
		solutionHeader.setVisibility(View.VISIBLE);
		solutionView.setVisibility(View.VISIBLE);
	}

	private void hideAnswer() {
		solutionLayout.setVisibility(View.GONE);
		answerImage.setVisibility(View.GONE);
		rightAnswerText.setVisibility(View.GONE);
		wrongAnswerText.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		finishButton.setVisibility(View.GONE);
		answerControls.setVisibility(View.VISIBLE);
		solutionButton.setVisibility(View.VISIBLE);
	}

	private void changeAnswerImage(@DrawableRes int drawableId) {
		// On API 21 and up the drawable is resolved against the app theme. Older versions use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			answerImage.setImageDrawable(getResources().getDrawable(drawableId, getApplicationContext().getTheme()));
		} else {
			answerImage.setImageDrawable(getResources().getDrawable(drawableId));
		}
	}

	private void setRandAnswerImage(boolean isGood) {
		if (isGood) {
			// nextInt(length) keeps the index within 0 to length - 1 of the chosen array.
			changeAnswerImage(quizGoodImgs[new Random().nextInt(quizGoodImgs.length)]);
		} else {
			changeAnswerImage(quizBadImgs[new Random().nextInt(quizBadImgs.length)]);
		}
	}

	private void showProgress(final boolean show) {
		UIHelper.fade(quizProgress, show);
	}

	@Override
	protected void onDestroy() {
		// Both executors are shut down so no more ticks post to this screen after it is destroyed,
		// and a tick already posted finds the released player stopped.
		if (player != null && player.isPlaying()) player.stop();
		playerState = STOP;
		// release frees the native player, so nothing may call it afterwards.
		if (player != null) player.release();
		if (myScheduledExecutorService != null) myScheduledExecutorService.shutdown();
		if (quizExecutorService != null) quizExecutorService.shutdown();
		super.onDestroy();
	}

	/**
	 * Taps are ignored once the tries run out. From PAUSE a tap plays, and from any other state it
	 * pauses.
	 */
	@OnClick(R.id.audioPlay)
	public void onPlay(View view) {
		if (playTry > 0) {
			if (playerState == PAUSE) {
				play();
			} else {
				pause();
			}
		}
	}

	private void pause() {
		player.pause();
		playerState = PAUSE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow, getApplicationContext().getTheme()));
		} else {
			audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow));
		}
	}

	/**
	 * Rewinds to the start and keeps the state at PAUSE rather than STOP, so the audio block stays
	 * visible and the poll keeps refreshing the timeline.
	 */
	private void stop() {
		player.pause();
		player.seekTo(0);
		playerState = PAUSE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow, getApplicationContext().getTheme()));
		} else {
			audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow));
		}
	}

	private void play() {
		player.start();
		playerState = PLAY;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause, getApplicationContext().getTheme()));
		} else {
			audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
		}
	}

	/**
	 * Fades out the whole content and the progress overlay, leaving only the error snackbar.
	 */
	private void showError() {
		UIHelper.fadeOut(scrollView);
		UIHelper.fadeOut(quizProgress);
		Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
	}

	@OnClick(R.id.controlButton)
	public void controlButton(View view) {
		// Tells the server that the timed control starts and ignores the reply either way; the
		// tutorial is hidden at once without waiting for it.
		app.getApi().getPlanQuizService().startTime(app.getSubjectId()).enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {

			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {

			}
		});

		UIHelper.fadeOut(controlTutor);
	}
}
