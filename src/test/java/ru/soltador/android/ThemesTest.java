/*
 * Exercises the theme screens of subjects 1 and 2 against the seeded backend. It covers the theme
 * list's sorting, knowledge labels and stars, and the theory page. It also covers the theme quiz
 * with its free-task limit, feedback, audio, error replies and player release, the payment offer
 * for a locked theme, and the theory list's subject switcher. Progress is set up through solve,
 * which calls the theme API directly, and the list is then built fresh so it reads that progress
 * from the server. Rows are looked up by their visible theme name, and stars are read from their
 * color filters.
 */
package ru.soltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.soltador.android.api.service.ThemeQuizService;

public class ThemesTest extends AppTestBase {

    /** Finishes one theme task through the app's API: right or, with oot, wrong at once. */
    private void solve(int themeId, String answer) throws IOException {
        ThemeQuizService s = app().getApi().getThemeQuizService();
        s.getTask(themeId).execute();
        s.answer(themeId, answer, true).execute();
        s.next(themeId).execute();
    }

    private ThemesActivity themes() {
        ThemesActivity a = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        // The seeded subject has three themes; the wait ends once all three rows are placed,
        // whichever sections they land in.
        waitFor(() -> a.unsortedContent.getChildCount() + a.goodContent.getChildCount() + a.badContent.getChildCount() == 3);
        return a;
    }

    private static View row(LinearLayout section, String name) {
        for (int i = 0; i < section.getChildCount(); i++) {
            View v = section.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.name)).getText().toString())) return v;
        }
        // Failing with the name points straight at a theme missing from the searched section.
        throw new AssertionError("no row " + name);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.knowledge)).getText().toString();
    }

    /** Number of lit (gold) stars of a row; they must be the first ones. */
    private static int stars(View row) {
        int[] ids = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
        int lit = 0;
        for (int id : ids) {
            if (((ImageView) row.findViewById(id)).getColorFilter() != null) lit++;
        }
        return lit;
    }

    /** Opens the theory page of the intent and checks that its text holds the given words. */
    private TheoryActivity theory(Intent intent, String words) {
        TheoryActivity t = Robolectric.buildActivity(TheoryActivity.class, intent).setup().get();
        WebView web = t.findViewById(R.id.webView);
        // The page text arrives asynchronously, so the wait is for loadDataWithBaseURL before its
        // data is read.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(words));
        return t;
    }

    @Test
    public void themesAreSortedByAnswersWithLabelAndStars() throws IOException {
        signUp();
        finishIntro(1);
        // One answer on theme 101 and a wrong one on 102 leave 103 untouched, which decides the
        // three sections below.
        solve(101, "0.75");
        solve(102, "0");
        ThemesActivity a = themes();
        View good = row(a.goodContent, "Дроби"), bad = row(a.badContent, "Уравнения");
        row(a.unsortedContent, "Логарифмы");
        assertEquals(View.VISIBLE, a.good.getVisibility());
        // A theme with one right answer reads мало знаний with 2 stars; one with only a wrong
        // answer reads нет знаний with none.
        assertEquals("мало знаний", label(good));
        assertEquals(2, stars(good));
        assertEquals("нет знаний", label(bad));
        assertEquals(0, stars(bad));
        // This good row still shows its tasks-left counter.
        assertEquals(View.VISIBLE, good.findViewById(R.id.tasksLeft).getVisibility());
    }

    @Test
    public void levelLabelsAndStarsFollowTheThresholds() throws IOException {
        String email = signUp();
        finishIntro(1);
        backend.setPaid(email, 1);
        // Answers on all three themes leave none unsorted, so the unsorted header hides below.
        solve(101, "0.75");
        solve(101, "6");
        solve(103, "3");
        solve(102, "4");
        ThemesActivity a = themes();
        View r66 = row(a.goodContent, "Дроби"), r100 = row(a.goodContent, "Логарифмы");
        // The two good rows sit on different thresholds: приличные знания with 4 stars and
        // идеальные знания with all 5.
        assertEquals("приличные знания", label(r66));
        assertEquals(4, stars(r66));
        assertEquals("идеальные знания", label(r100));
        assertEquals(5, stars(r100));
        // Unlike the single-answer case above, this row hides its tasks-left counter.
        assertEquals(View.GONE, r66.findViewById(R.id.tasksLeft).getVisibility());
        assertEquals(View.GONE, a.unsorted.getVisibility());
    }

    @Test
    public void themeOpensItsTheory() throws IOException {
        signUp();
        finishIntro(1);
        ThemesActivity a = themes();
        row(a.unsortedContent, "Логарифмы").findViewById(R.id.showTheory).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TheoryActivity.class.getName(), intent.getComponent().getClassName());
        // The theory intent carries both the theme and its subject.
        assertEquals(103, intent.getIntExtra("themeId", 0));
        assertEquals(1, intent.getIntExtra("subjectId", 0));
        theory(intent, "Логарифм b");
    }

    @Test
    public void unpaidThemeQuizEndsOnItsLastFreeTaskThenFeedbackClearsIt() throws IOException {
        String email = signUp();
        finishIntro(1);
        ThemesActivity list = themes();
        // Уравнения has no answers yet, so it is still in the unsorted section.
        row(list.unsortedContent, "Уравнения").findViewById(R.id.startQuiz).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        ThemeQuizActivity q = Robolectric.buildActivity(ThemeQuizActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(q.quizTask).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(q.quizTask).getLastLoadDataWithBaseURL().data.contains("2x + 3 = 11"));
        q.answerEdit.setText("5");
        q.answerButton.performClick();
        // A wrong first try leaves the task open for another answer.
        waitFor(() -> q.wrongAnswerText.getVisibility() == View.VISIBLE);
        q.answerEdit.setText("4");
        q.answerButton.performClick();
        waitFor(() -> q.rightAnswerText.getVisibility() == View.VISIBLE);
        // After the first task the finish button stays hidden and next leads on.
        assertEquals(View.GONE, q.finishButton.getVisibility());
        q.nextButton.performClick();
        waitFor(() -> shadowOf(q.quizTask).getLastLoadDataWithBaseURL().data.contains("5x - 5 = 0"));
        q.answerEdit.setText("1");
        q.answerButton.performClick();
        waitFor(() -> q.rightAnswerText.getVisibility() == View.VISIBLE);
        // On the second task, where the unpaid quiz ends, the finish button appears.
        assertEquals(View.VISIBLE, q.finishButton.getVisibility());
        q.finishButton.performClick();
        assertTrue(q.isFinishing());
        Intent fb = shadowOf(q).getNextStartedActivity();
        assertEquals(ThemeFeedbackActivity.class.getName(), fb.getComponent().getClassName());

        ThemeFeedbackActivity f = Robolectric.buildActivity(ThemeFeedbackActivity.class, fb).setup().get();
        waitFor(() -> f.header.getText().length() > 0);
        // The header counts 2 right of 2 even though the first task took a wrong try first.
        assertEquals("Тема «Уравнения»: верно 2 из 2", f.header.getText().toString());
        // The backend still holds the theme session until the feedback button is pressed.
        assertNotNull(backend.user(email).sessions.get("theme/102"));
        f.findViewById(R.id.feedbackButton).performClick();
        waitFor(f::isFinishing);
        Intent back = shadowOf(f).getNextStartedActivity();
        assertEquals(ThemesActivity.class.getName(), back.getComponent().getClassName());
        // Returning to the list clears the task stack, and the same tap removes the session.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(backend.user(email).sessions.get("theme/102"));
    }

    /** The theme quiz loads task audio off the main thread; an error reply to an answer or a hint leaves the task answerable; closing releases the player. */
    @Test
    public void themeQuizAudioErrorRepliesAndRelease() throws IOException {
        // The stream for task 2011 reports a 3000 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://quiz-site.example/i/audio/eng/2011.mp3"),
                new ShadowMediaPlayer.MediaInfo(95000, 3000));
        String email = signUp();
        finishIntro(2);
        long start = SystemClock.uptimeMillis();
        ActivityController<ThemeQuizActivity> c = Robolectric.buildActivity(ThemeQuizActivity.class,
                new Intent().putExtra("themeId", 201).putExtra("title", "Ударения")).setup();
        ThemeQuizActivity q = c.get();
        // quizTask may still be null right after setup, so it is checked before its shadow is
        // read.
        waitFor(() -> q.quizTask != null && shadowOf(q.quizTask).getLastLoadDataWithBaseURL() != null);
        // Less than 3 s of clock passed, so building the screen did not wait for the audio to
        // prepare.
        assertTrue(SystemClock.uptimeMillis() - start < 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, q.audioLayout.getVisibility());

        backend.user(email).failing.put("ut/theme/201/answer", 500);
        q.answerEdit.setText("звонИт");
        q.answerButton.performClick();
        waitForError(q);
        waitFor(q.answerButton::isEnabled);
        backend.user(email).failing.put("ut/theme/201/show_hint", 500);
        q.solutionButton.performClick();
        waitFor(q.solutionButton::isEnabled);
        backend.user(email).failing.clear();
        // The edit still holds the answer typed before the failure, so only the button is tapped.
        q.answerButton.performClick();
        waitFor(() -> q.rightAnswerText.getVisibility() == View.VISIBLE);
        // Pausing, stopping and destroying the screen must leave its player released, which the
        // shadow reports as END.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(q.player).getState());
    }

    @Test
    public void unpaidThemeWithoutTrialTasksOffersPayment() throws IOException {
        signUp();
        finishIntro(1);
        // A wrong answer on Логарифмы puts it in the bad section with no free task left for this
        // unpaid account.
        solve(103, "1");
        ThemesActivity a = themes();
        row(a.badContent, "Логарифмы").findViewById(R.id.startQuiz).performClick();
        // No quiz starts; a dialog appears instead, and its positive button leads to payment.
        assertNull(shadowOf(a).getNextStartedActivity());
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Payment1Activity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theoryListOfAnotherSubjectOpensATheoryPage() throws IOException {
        signUp();
        finishIntro(1);
        TheoryListActivity a = Robolectric.buildActivity(TheoryListActivity.class).setup().get();
        // Subject 1 lists three theory pages; the adapter may be null until the first load.
        waitFor(() -> a.listView.getAdapter() != null && a.listView.getAdapter().getCount() == 3);
        Spinner nav = a.findViewById(R.id.spinner_nav);
        // Spinner entries are read through the adapter's views, so the checked text is the label
        // the user sees.
        assertEquals("Математика (ЕГЭ)", ((TextView) nav.getAdapter().getView(0, null, nav)).getText().toString());
        assertEquals("Математика (ОГЭ)", ((TextView) nav.getAdapter().getView(2, null, nav)).getText().toString());
        // Choosing the second entry switches the app's current subject to 2, whose list holds one
        // theme.
        nav.setSelection(1);
        waitFor(() -> a.listView.getAdapter().getCount() == 1);
        assertEquals(2, app().getSubjectId());
        assertEquals("Ударения", a.listView.getAdapter().getItem(0));
        a.listView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(201, intent.getIntExtra("themeId", 0));
        // The page title comes from the theme name, and its text holds the stressed word.
        assertEquals("Ударения", theory(intent, "звонИт").getSupportActionBar().getTitle());
    }
}
