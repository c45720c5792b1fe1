/*
 * Covers the quest quiz screen against a backend seeded with two tasks. It checks right and wrong
 * answers, the try counter, the solution panel, the jump to the feedback screen, case-sensitive
 * answers, server errors and audio that prepares in the background. Each screen test starts from
 * paidQuiz, which pays for a subject on a new account and waits until the first task is shown. The
 * last test checks QuizModel alone, with the Quiz and Task built by hand.
 */
package ru.soltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.soltador.android.util.model.QuizModel;
import ru.soltador.android.util.model.api.quiz.Quiz;
import ru.soltador.android.util.model.api.quiz.Task;

/** The quest quiz and its feedback, its answer rules and QuizModel's. Seeded quest 101: 0.75, 6; 3 tries. */
public class QuizTest extends AppTestBase {

    /**
     * Types the answer and taps the button, so each call sends one answer through the screen's own
     * path.
     */
    private void answer(QuizActivity q, String text) {
        q.answerEdit.setText(text);
        q.answerButton.performClick();
    }

    /** A fresh account with the subject paid and its intro done, on the quest quiz's first of 2 tasks. */
    private QuizActivity paidQuiz(int subjectId, String title) throws Exception {
        // The subject is paid and its intro finished before the screen is built, so the quiz opens
        // already in that state.
        backend.setPaid(signUp(), subjectId);
        finishIntro(subjectId);
        QuizActivity q = Robolectric.buildActivity(QuizActivity.class,
                new Intent().putExtra("title", title)).setup().get();
        waitFor(() -> "Задание 1 из 2".equals(q.quizProgressText.getText().toString()));
        return q;
    }

    @Test
    public void questQuizToFeedback() throws Exception {
        QuizActivity q = paidQuiz(1, "Дроби");
        answer(q, "0,75");
        waitFor(() -> q.rightAnswerText.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, q.nextButton.getVisibility());
        q.nextButton.performClick();
        waitFor(() -> "Задание 2 из 2".equals(q.quizProgressText.getText().toString()));
        assertEquals(View.GONE, q.rightAnswerText.getVisibility());
        answer(q, "5");
        waitFor(() -> q.wrongAnswerText.getVisibility() == View.VISIBLE);
        // The seeded task allows 3 tries; one wrong answer leaves 2, which the message spells out.
        assertEquals("Неверно. Осталось 2 попытки", q.wrongAnswerText.getText().toString());
        assertEquals(View.GONE, q.solutionLayout.getVisibility());
        // After a wrong answer the solution stays hidden until asked for; the tap reveals the
        // answer, its header and the finish button.
        q.solutionButton.performClick();
        waitFor(() -> q.solutionLayout.getVisibility() == View.VISIBLE);
        assertEquals("Ответ: 6", q.answerText.getText().toString());
        assertEquals(View.VISIBLE, q.solutionHeader.getVisibility());
        assertEquals(View.VISIBLE, q.finishButton.getVisibility());
        q.finishButton.performClick();
        waitFor(() -> true);
        // Finishing both starts the feedback screen and closes the quiz.
        Intent next = shadowOf(q).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(q.isFinishing());

        // The feedback screen is built from the very intent the quiz started, so it sees the same
        // extras.
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        waitFor(() -> f.subtitle.getText().length() > 0);
        assertEquals("Ура! Квест пройден!", f.subtitle.getText().toString());
    }

    @Test
    public void stressAnswerKeepsItsLetterCase() throws Exception {
        QuizActivity q = paidQuiz(2, "Ударения");
        // All lower case is judged wrong and only the form with the stressed vowel capitalised
        // passes, so the answer is compared with its letter case.
        answer(q, "звонит");
        waitFor(() -> q.wrongAnswerText.getVisibility() == View.VISIBLE);
        answer(q, "звонИт");
        waitFor(() -> q.rightAnswerText.getVisibility() == View.VISIBLE);
    }

    /** An error reply to an answer or a hint leaves the task answerable. */
    @Test
    public void failedRepliesLeaveTheTaskAnswerable() throws Exception {
        QuizActivity q = paidQuiz(1, "Дроби");
        // The backend keys failures by request path for the signed-in user's email; each entry
        // makes that path reply with the given status.
        Map<String, Integer> failing = backend.user(app().getAppData().getProfile().getUser().getEmail()).failing;
        failing.put("ut/quiz/1/answer", 500);
        answer(q, "0,75");
        waitForError(q);
        // The button must come back enabled after the error so the same task can be answered
        // again.
        waitFor(q.answerButton::isEnabled);
        failing.put("ut/quiz/1/show_hint", 500);
        q.solutionButton.performClick();
        waitFor(q.solutionButton::isEnabled);
        // With the failures removed, the same answer goes through on the same task.
        failing.clear();
        answer(q, "0,75");
        waitFor(() -> q.rightAnswerText.getVisibility() == View.VISIBLE);
    }

    /** Task audio loads off the main thread and shows once ready, on every task that has it. */
    @Test
    public void taskAudioShowsOnceLoadedOnEveryTask() throws Exception {
        for (int task : new int[] {2011, 2012}) {
            // Each task's stream reports 95000 ms long with a 3000 ms preparation delay, so the
            // player is ready only after the main looper's clock moves 3 s.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://learnsite.example/i/audio/eng/" + task + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(95000, 3000));
        }
        long start = SystemClock.uptimeMillis();
        QuizActivity q = paidQuiz(2, "Ударения");
        // The screen did not wait the 3 s that the stream takes to load.
        assertTrue(SystemClock.uptimeMillis() - start < 3000);
        // Hidden until the 3 s preparation delay has passed.
        assertEquals(View.GONE, q.audioLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, q.audioLayout.getVisibility());
        answer(q, "звонИт");
        waitFor(() -> q.rightAnswerText.getVisibility() == View.VISIBLE);
        q.nextButton.performClick();
        waitFor(() -> "Задание 2 из 2".equals(q.quizProgressText.getText().toString()));
        // The second task's stream needs its own 3 s before its audio block shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, q.audioLayout.getVisibility());
    }

    /**
     * Builds a one-task Quiz by hand so QuizModel can be checked without the screen or the
     * backend.
     */
    private static QuizModel model(String type, int tries, String format, boolean digits) {
        Task t = new Task();
        t.setTryCount(tries);
        t.setAnswerFormat(format);
        t.setDigitsAnswer(digits);
        Quiz q = new Quiz();
        q.setQuizType(type);
        q.setTask(t);
        return new QuizModel(q);
    }

    @Test
    public void quizModelKindsAndTries() {
        // Type start reads as a yes/no question with a single try even though the task says 2; one
        // decrement already counts as the hint shown.
        QuizModel start = model("start", 2, null, false);
        assertTrue(start.isYesNo() && start.isOnlyOneTry() && !start.isSolution());
        start.decTryCount();
        assertTrue(start.isHintShowed());

        // An empty answer format is not a table, and 1 try makes it a single-try task.
        QuizModel control = model("unit_control", 1, "", true);
        assertTrue(!control.isYesNo() && control.isOnlyOneTry() && !control.isTable() && control.isDigitsAnswer());

        // A non-empty answer format makes a table task. With 2 tries, one decrement leaves 1 and
        // no hint. Two more stop at 0, not -1, and then the hint counts as shown.
        QuizModel table = model("unit", 2, "АБ", true);
        assertTrue(table.isTable() && !table.isOnlyOneTry());
        table.decTryCount();
        assertEquals(1, table.getTryCount());
        assertFalse(table.isHintShowed());
        table.decTryCount();
        table.decTryCount();
        assertEquals(0, table.getTryCount());
        assertTrue(table.isHintShowed());

        // A null type with no format turns every kind flag off.
        QuizModel theme = model(null, 2, null, false);
        assertFalse(theme.isYesNo() || theme.isOnlyOneTry() || theme.isTable() || theme.isDigitsAnswer());
    }
}
