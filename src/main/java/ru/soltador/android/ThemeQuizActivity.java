/*
 * Runs one quiz session for a theme. Each task is fetched from the server, rendered into freshly
 * created WebViews, and answered by typed text, yes/no buttons or a hint request, with the server
 * judging each answer through one shared callback. QuizModel holds the current task and is
 * replaced on every loadTask; the answer, hint and next handlers read it, and next asks the server
 * to advance before loading again. Optional task audio plays through a single MediaPlayer, whose
 * playerState is polled every 200 ms by a background executor that hands ticks to a main-thread
 * Handler. A second executor per task waits for the task HTML to render before hiding the progress
 * overlay, and the intro status decides whether the toolbar is shown.
 */
package ru.soltador.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

public class ThemeQuizActivity extends AppCompatActivity {
  /**
   * Bundle key under which introFinished survives recreation of the activity.
   */
  public static final String INTRO_FINISHED = "isIntroFinished";
  /**
   * Headings drawn at random in answerListener for a correct answer.
   */
  String[] goodTitles = {
    "Обалдеть!",
    "Класс!",
    "Браво!",
    "Гениально!",
    "Восхитительно!",
    "Изумительно!",
    "Отлично!",
    "Потрясающе!",
    "Великолепно!",
    "Поразительно!",
    "Прекрасно!",
    "Здорово!",
  };
  /**
   * Headings drawn at random for a wrong answer, used only when the task allows a single try.
   */
  String[] badTitles = { "Упс, неверно", "Ошибочка!", "Ой, ты ошибся", "Неа", "Неправильный ответ" };
  /**
   * Drawables picked by setRandAnswerImage: this array for wrong answers, quizGoodImgs for right
   * ones. The two arrays can differ in length because each draw uses its own array's length.
   */
  int[] quizBadImgs = {
    R.drawable.quiz_bad_1,
    R.drawable.quiz_bad_2,
    R.drawable.quiz_bad_3,
    R.drawable.quiz_bad_4,
    R.drawable.quiz_bad_5
  };
  int[] quizGoodImgs = {
    R.drawable.quiz_good_1,
    R.drawable.quiz_good_2,
    R.drawable.quiz_good_3,
    R.drawable.quiz_good_4,
    R.drawable.quiz_good_5,
    R.drawable.quiz_good_6,
    R.drawable.quiz_good_7,
    R.drawable.quiz_good_8,
    R.drawable.quiz_good_9,
    R.drawable.quiz_good_10,
    R.drawable.quiz_good_11,
    R.drawable.quiz_good_12,
    R.drawable.quiz_good_13,
    R.drawable.quiz_good_14,
  };
  /**
   * Injected by the ViewBinder during ButterKnife.bind. quizTask and solutionView are later
   * replaced by new WebViews in loadTaskText and loadSolution.
   */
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
   * Runs the audio progress poll for the whole life of the activity.
   */
  ScheduledExecutorService myScheduledExecutorService;
  /**
   * Holds the executor of the most recent task-render poll. Each poll shuts itself down once
   * content appears, and onDestroy shuts down whichever one is current.
   */
  ScheduledExecutorService quizExecutorService;
  boolean solutionLoading;
  boolean quizLoading;
  /**
   * 0 means no usable audio (loading, error or none), 1 means prepared but not playing, and 2
   * means playing. The poll only ticks while this is above 0.
   */
  int playerState;
  MediaPlayer player;
  /**
   * Remaining full plays. Each completion decrements it and onPlay ignores taps once it reaches 0,
   * so with the start value 2 the clip can be heard through twice.
   */
  int playTry = 2;
  private SoltadorApp app;
  private int themeId;
  private QuizModel quizModel;
  /**
   * Null while the intro state is unknown. It is set from the app's cached intro, from the server
   * reply, or from a restored Bundle.
   */
  Boolean introFinished = null;

  /**
   * Binds views first, because every later step touches bound fields. It then resolves the intro
   * state, sets up the player and its poll, and loads the first task for the themeId extra.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_quiz);
    ButterKnife.bind(this);

    // The application object supplies the shared API client and caches the intro.
    app = (SoltadorApp) getApplicationContext();

    // A cached intro avoids a network call. Otherwise the intro is fetched below.
    if(app.getIntro() != null) {
      introFinished = app.getIntro().isFinished();
      updateToolbar(introFinished);
    } else {
      if(introFinished == null) {
        app.getApi().getIntroService().getIntro().enqueue(new Callback<Intro>() {
          @Override
          public void onResponse(Call<Intro> call, Response<Intro> response) {
            // On success the intro is cached on the app for later reuse, then the toolbar is set
            // up. On an error status or a failure, only a message appears and the toolbar keeps
            // its layout state.
            if(response.isSuccess()) {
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
    }

    // A single player is created per activity and reused across tasks; loadTask resets it before
    // each new source.
    player = new MediaPlayer();
    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        // A finished playback uses up one try and rewinds through stop, which leaves state 1 so
        // the clip can be replayed while tries remain.
        playTry--;
        stop();
      }
    });
    // The player shows once its stream is prepared, and hides again if the stream fails.
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        playerState = 1; // ready to play
        audioLayout.setVisibility(View.VISIBLE);
      }
    });
    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        playerState = 0; // error
        audioLayout.setVisibility(View.GONE);
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener, which would otherwise use up a try.
        return true;
      }
    });

    playerState = 0;
    // Created on the main thread, so handleMessage runs there and may touch views. The state is
    // checked again because playback may have ended between the post and its delivery.
    final Handler monitorHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if(playerState > 0) {
          mediaPlayerMonitor();
        }
      }
    };

    // A single background thread ticks every 200 ms from the start. It never touches views itself
    // and only posts while audio is ready or playing.
    myScheduledExecutorService = Executors.newScheduledThreadPool(1);
    myScheduledExecutorService.scheduleWithFixedDelay(
      new Runnable() {
        @Override
        public void run() {
          if(playerState > 0) {
            monitorHandler.sendMessage(monitorHandler.obtainMessage());
          }
        }
      },
      0,
      200,
      TimeUnit.MILLISECONDS
    );

    // Defaults to 0 when the caller passed no themeId.
    themeId = getIntent().getIntExtra("themeId", 0);
    loadTask();

    // Reports an analytics event for opening the quiz.
    YandexMetrica.reportEvent("themes.quiz");
  }

  /**
   * Only a finished intro gets a visible toolbar, titled from the title extra and showing an up
   * arrow. Otherwise the toolbar is removed from the layout.
   */
  private void updateToolbar(boolean isFinished) {
    String title = getIntent().getStringExtra("title");

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    if(isFinished) {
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
    // The key is written only when the intro state was known, so its absence leaves introFinished
    // untouched.
    if (savedInstanceState.containsKey(INTRO_FINISHED)) {
      introFinished = savedInstanceState.getBoolean(INTRO_FINISHED);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // the intro state may still be loading
    if (introFinished != null) {
      savedInstanceState.putBoolean(INTRO_FINISHED, introFinished);
    }
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    // The up arrow set in updateToolbar arrives as android.R.id.home and closes this screen. Other
    // items fall through to the default handling.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * Called from the monitor Handler on the main thread for each tick.
   */
  private void mediaPlayerMonitor() {
    updatePlayerTime();
  }

  /**
   * Mirrors the playback position on the progress bar in milliseconds and shows both times as
   * mm:ss. Formatting the millisecond count as a Date gives elapsed minutes and seconds, so 95000
   * ms shows as 01:35. The tries label is refreshed from playTry on every tick.
   */
  private void updatePlayerTime() {
    int mediaDuration = player.getDuration(); // in milliseconds
    int mediaPosition = player.getCurrentPosition(); // in milliseconds
    audioProgress.setMax(mediaDuration);
    audioProgress.setProgress(mediaPosition);
    Date date = new Date(mediaDuration);
    Date datePosition = new Date(mediaPosition);
    DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.US);
    // UTC keeps the device time zone from shifting the elapsed value shown.
    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    String mediaDurationStr = formatter.format(date);
    String mediaPositionStr = formatter.format(datePosition);

    Resources res = getResources();
    audioTime.setText(String.format(res.getString(R.string.audio_timeline), mediaPositionStr, mediaDurationStr));
    audioTryCount.setText(String.format(res.getString(R.string.play_try_left), playTry));
  }

  /**
   * Builds a full-width, content-height WebView with a top margin. The cast to MarginLayoutParams
   * holds because LinearLayout.LayoutParams extends it, and requestLayout applies the changed
   * margin. Scripting, DOM storage and zoom are switched on for the server-supplied HTML.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private WebView createNewWebView() {
    WebView wv = new WebView(this);
    wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) wv.getLayoutParams();
    p.setMargins(0, (int) getResources().getDimension(R.dimen.margin_top_medium), 0, 0);
    wv.requestLayout();
    WebSettings webSettings = wv.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setAllowUniversalAccessFromFileURLs(true);
    webSettings.setBuiltInZoomControls(true);
    return wv;
  }

  private void hideProgress() {
    showProgress(false);
    scrollView.fullScroll(ScrollView.FOCUS_UP);
  }

  /**
   * Shows the progress overlay, fetches the current task for themeId and rebuilds the screen from
   * it: tutorial overlay, audio, task and solution HTML, progress and answer controls. A success
   * then starts a poll that hides the overlay once the task WebView has content. An error status
   * or a failure goes to showError.
   */
  private void loadTask() {
    showProgress(true);
    app.getApi().getThemeQuizService().getTask(themeId).enqueue(new Callback<Quiz>() {
      @Override
      public void onResponse(Call<Quiz> call, Response<Quiz> response) {
        if(response.isSuccess()) {
          quizModel = new QuizModel(response.body());
          // The control tutorial appears only for unit-control quizzes that have not shown it yet.
          // The null check guards the equals call on the quiz type.
          if(quizModel.getQuizType() != null && quizModel.getQuizType().equals(QuizModel.TYPE_UNIT_CONTROL) && !quizModel.isControlTutorialShowed()) {
            UIHelper.fadeIn(controlTutor);
          } else {
            UIHelper.fadeOut(controlTutor);
          }

          // An audio id of 0 means the task has no audio.
          if(quizModel.getAudioId() != 0) {
            try {
              // The player stays hidden until the stream is prepared. reset returns the player to
              // idle, so setDataSource is allowed even when the previous task had audio.
              playerState = 0; // loading
              audioLayout.setVisibility(View.GONE);
              player.reset();
              player.setDataSource("https://quiz-site.example/i/audio/eng/" + quizModel.getAudioId() + ".mp3");
              // prepareAsync opens the stream off the main thread.
              player.prepareAsync();
            } catch (Exception e) {
              playerState = 0; // error
              audioLayout.setVisibility(View.GONE);
            }
          } else {
            audioLayout.setVisibility(View.GONE);
            playerState = 0; // no audio
          }

          // Both HTML views are rebuilt before visibility is decided, so showAnswer can reveal a
          // solution that is already loading.
          loadTaskText();
          loadSolution();
          updateQuizProgress();

          // A task whose hint was already shown reopens in its answered state. Otherwise the
          // answer controls are reset for the task's input type.
          if(quizModel.isHintShowed()) {
            showAnswer();
          } else {
            hideAnswer();
            updateAnswerEdit();
          }
          // The poll shuts down the captured local executor, not the field, so it stops its own
          // thread even after a later loadTask has replaced quizExecutorService.
          final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
          quizExecutorService = executor;
          quizExecutorService.scheduleWithFixedDelay(
            new Runnable() {
              @Override
              public void run() {
                // getContentHeight is read on the main thread, where WebView calls belong. A
                // height above 0 means the task HTML has rendered.
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    if (quizTask != null && quizTask.getContentHeight() > 0) {
                      showProgress(false);
                      scrollView.fullScroll(ScrollView.FOCUS_UP);
                      executor.shutdown();
                    }
                  }
                });
              }
            },
            0,
            200,
            TimeUnit.MILLISECONDS
          );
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
   * Switches between yes/no mode, which also shows skip, and typed mode, which has its own answer
   * and hint buttons. Typed mode clears the field, makes the keyboard's done action submit through
   * answer, and picks an input type. Table tasks take digits and show the expected format in abc,
   * digit tasks accept signed decimals, and all others take text.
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
      // Setting the listener again for each task replaces the previous one, so done never submits
      // twice.
      answerEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
          if (id == EditorInfo.IME_ACTION_DONE) {
            answer(textView);
            return true;
          }
          return false;
        }
      });
      if (quizModel.isTable()) {
        answerEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        abc.setText(quizModel.getAnswerFormat());
        abc.setVisibility(View.VISIBLE);
      } else if (quizModel.isDigitsAnswer()) {
        answerEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        abc.setVisibility(View.GONE);
      } else {
        answerEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        abc.setVisibility(View.GONE);
      }
    }
  }

  /**
   * step is zero-based. The label receives step + 1, while the bar shows completed tasks: step 2
   * of total 10 passes 3 and 10 to the label and sets the bar to 2 of 10.
   */
  private void updateQuizProgress() {
    String text = String.format(getResources().getString(R.string.tasks_passed_text), quizModel.getStep() + 1, quizModel.getTotal());
    quizProgressText.setText(text);
    progressBar.setMax(quizModel.getTotal());
    progressBar.setProgress(quizModel.getStep());
  }

  /**
   * Each task gets a new WebView in the first slot of taskLayout, and quizTask is rebound to it;
   * that is the view the render poll measures. The base URL lets relative links in the HTML
   * resolve against the quiz site.
   */
  private void loadTaskText() {
    taskLayout.removeAllViews();
    quizTask = createNewWebView();
    taskLayout.addView(quizTask, 0);
    quizTask.loadDataWithBaseURL("https://quiz-site.example", quizModel.getTaskHtml(), "text/html", "UTF-8", "");
  }

  /**
   * Ignores an empty entry. Otherwise it disables the answer buttons until answerListener runs,
   * sends the text with the one-try flag, and hides the soft keyboard from the focused view.
   */
  @OnClick(R.id.answerButton)
  public void answer(View view) {
    String userAnswer = answerEdit.getText().toString();
    if (!userAnswer.isEmpty()) {
      setAnswerButtonsEnabled(false);

      app.getApi().getThemeQuizService().answer(themeId, userAnswer, quizModel.isOnlyOneTry()).enqueue(answerListener);

      View v = this.getCurrentFocus();
      if (v != null) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }
    }
  }

  /**
   * nextButton stays disabled while the request is pending and is re-enabled in both outcomes.
   * Only a successful advance reloads the task.
   */
  @OnClick(R.id.nextButton)
  public void next(View view) {
    nextButton.setEnabled(false);

    app.getApi().getThemeQuizService().next(themeId).enqueue(new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        if(response.isSuccess()) {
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

  /**
   * Asks the server for the answer, stores it in the model and switches to the answered state. The
   * buttons are re-enabled in every outcome.
   */
  @OnClick(R.id.solutionButton)
  public void showHint(View view) {
    setAnswerButtonsEnabled(false);

    app.getApi().getThemeQuizService().showHint(themeId).enqueue(new Callback<TaskAnswer>() {
      @Override
      public void onResponse(Call<TaskAnswer> call, Response<TaskAnswer> response) {
        if(response.isSuccess()) {
          setAnswerButtonsEnabled(true);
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

  /**
   * Opens the feedback screen for the same theme and closes this one. The no-argument finish call
   * is the Activity method, not this overload.
   */
  @OnClick(R.id.finishButton)
  public void finish(View view) {
    Intent intent = new Intent(this, ThemeFeedbackActivity.class);
    intent.putExtra("themeId", themeId);
    startActivity(intent);
    finish();
  }

  /**
   * The null check skips taps that arrive before the first task has loaded. The fixed yes string
   * goes through the same answer request and listener as typed input.
   */
  @OnClick(R.id.buttonYes)
  public void answerYes(View view) {
    if(quizModel != null) {
      setAnswerButtonsEnabled(false);
      app.getApi().getThemeQuizService().answer(themeId, "да", quizModel.isOnlyOneTry()).enqueue(answerListener);
    }
  }

  /**
   * Same as answerYes, but sends the fixed no string.
   */
  @OnClick(R.id.buttonNo)
  public void answerNo(View view) {
    if(quizModel != null) {
      setAnswerButtonsEnabled(false);
      app.getApi().getThemeQuizService().answer(themeId, "нет", quizModel.isOnlyOneTry()).enqueue(answerListener);
    }
  }

  /**
   * Disables answering first, so no request can start while the feedback screen opens.
   */
  @OnClick(R.id.skipTest)
  public void skipTest(View view) {
    setAnswerButtonsEnabled(false);
    finish(view);
  }

  /**
   * Works like showHint, but also shows a fixed consoling message and a search image before
   * revealing the answer.
   */
  @OnClick(R.id.buttonDontKnow)
  public void answerDontKnow(View view) {
    if(quizModel != null) {
      setAnswerButtonsEnabled(false);

      app.getApi().getThemeQuizService().showHint(themeId).enqueue(new Callback<TaskAnswer>() {
        @Override
        public void onResponse(Call<TaskAnswer> call, Response<TaskAnswer> response) {
          if(response.isSuccess()) {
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
   * Covers the controls that start an answer, hint or skip. nextButton is managed separately by
   * next.
   */
  private void setAnswerButtonsEnabled(boolean isEnabled) {
    answerButton.setEnabled(isEnabled);
    buttonYes.setEnabled(isEnabled);
    buttonNo.setEnabled(isEnabled);
    buttonDontKnow.setEnabled(isEnabled);
    solutionButton.setEnabled(isEnabled);
    skipTest.setEnabled(isEnabled);
  }

  /**
   * Reveals the answer panel, including the solution only when the task has one, and hides the
   * input controls. step >= total - 1 marks the last task: with total 10, step 9 shows finish and
   * step 8 shows next.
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
    if (quizModel.getStep() >= quizModel.getTotal() - 1) {
      finishButton.setVisibility(View.VISIBLE);
      nextButton.setVisibility(View.GONE);
    } else {
      nextButton.setVisibility(View.VISIBLE);
      finishButton.setVisibility(View.GONE);
    }
  }

  private void loadSolution() {
    solutionTextLayout.removeAllViews();
    if (quizModel.isSolution()) {
      solutionView = createNewWebView();
      solutionTextLayout.addView(solutionView, 0);
      solutionView.loadDataWithBaseURL("https://quiz-site.example", quizModel.getSolutionHtml(), "text/html", "UTF-8", "");
    }
  }

  private void showSolution() {
    solutionHeader.setVisibility(View.VISIBLE);
    solutionView.setVisibility(View.VISIBLE);
  }

  /**
   * Returns the screen to the unanswered state for a new task: feedback, answer panel and
   * navigation are hidden, and the input controls are shown.
   */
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

  /**
   * API 21 and later resolve the drawable against the app theme. Older versions use the
   * single-argument overload.
   */
  private void changeAnswerImage(@DrawableRes int image) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      answerImage.setImageDrawable(getResources().getDrawable(image, getApplicationContext().getTheme()));
    } else {
      answerImage.setImageDrawable(getResources().getDrawable(image));
    }
  }

  /**
   * nextInt(length) yields 0 to length - 1, so any drawable in the chosen array can appear: one of
   * 14 for a good answer, one of 5 for a bad one.
   */
  private void setRandAnswerImage(boolean isGood) {
    if (isGood) {
      changeAnswerImage(quizGoodImgs[new Random().nextInt(quizGoodImgs.length)]);
    } else {
      changeAnswerImage(quizBadImgs[new Random().nextInt(quizBadImgs.length)]);
    }
  }

  private void showProgress(boolean show) {
    UIHelper.fade(quizProgress, show);
  }

  /**
   * Stops and releases audio and stops both executors so no ticks reach a destroyed screen; a tick
   * already posted finds the player stopped.
   */
  @Override
  protected void onDestroy() {
    if (player != null) {
      if (player.isPlaying()) {
        player.stop();
      }
      playerState = 0;
      player.release();
    }
    if (myScheduledExecutorService != null) {
      myScheduledExecutorService.shutdown();
    }
    if (quizExecutorService != null) {
      quizExecutorService.shutdown();
    }
    super.onDestroy();
  }

  /**
   * Taps count only while tries remain. A prepared, stopped player (state 1) starts playing, and a
   * playing one (state 2) pauses.
   */
  @OnClick(R.id.audioPlay)
  public void onPlay(View v) {
    if (playTry > 0) {
      if (playerState == 1) {
        play();
      } else {
        pause();
      }
    }
  }

  /**
   * Pausing keeps the position and returns to state 1, so the next tap resumes. The icon switches
   * back to play.
   */
  private void pause() {
    player.pause();
    playerState = 1;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow, getApplicationContext().getTheme()));
    } else {
      audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow));
    }
  }

  /**
   * Rewinds to 0 after pausing, so the next play starts over. It leaves state 1 so the monitor
   * keeps refreshing the tries label.
   */
  private void stop() {
    player.pause();
    player.seekTo(0);
    playerState = 1;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow, getApplicationContext().getTheme()));
    } else {
      audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow));
    }
  }

  /**
   * State 2 keeps the monitor ticking while audio plays, and the icon switches to pause.
   */
  private void play() {
    player.start();
    playerState = 2;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause, getApplicationContext().getTheme()));
    } else {
      audioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
    }
  }

  /**
   * Hides the content and the overlay, leaving only the message anchored to scrollView.
   */
  private void showError() {
    UIHelper.fadeOut(scrollView);
    UIHelper.fadeOut(quizProgress);
    Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
  }

  /**
   * Tells the server to start timing for the theme without waiting for or checking the reply, and
   * dismisses the tutorial overlay at once.
   */
  @OnClick(R.id.controlButton)
  public void controlButton(View view) {
    app.getApi().getThemeQuizService().startTime(themeId).enqueue(new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
      }

      @Override
      public void onFailure(Call<Void> call, Throwable t) {
      }
    });

    UIHelper.fadeOut(controlTutor);
  }

  /**
   * Shared by typed and yes/no answers. A correct answer shows a random heading and image and
   * reveals the answer. A wrong one uses up a try and reveals the answer only if the model then
   * reports the hint as shown.
   */
  retrofit2.Callback<TaskAnswer> answerListener = new Callback<TaskAnswer>() {
    @Override
    public void onResponse(Call<TaskAnswer> call, Response<TaskAnswer> response) {
      if (response.isSuccess()) {
        TaskAnswer ta = response.body();
        setAnswerButtonsEnabled(true);
        // A null answer in the reply leaves the stored answer unchanged.
        if (ta.getAnswer() != null) {
          quizModel.setAnswer(ta.getAnswer());
        }
        if (ta.isCorrect()) {
          rightAnswerText.setText(goodTitles[new Random().nextInt(goodTitles.length)]);
          rightAnswerText.setVisibility(View.VISIBLE);
          wrongAnswerText.setVisibility(View.GONE);
          setRandAnswerImage(true);
          answerImage.setVisibility(View.VISIBLE);
          showAnswer();
        } else {
          // The count is decremented before the message is built, so the message reports the tries
          // left after this wrong answer.
          quizModel.decTryCount();
          Resources res = getResources();
          String wrongText;
          // One-try tasks get a random heading. Otherwise the message states the remaining tries
          // through a plural resource: tryCount 2 selects the form for 2 and passes 2. A count of
          // 0 uses a separate string.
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
}
