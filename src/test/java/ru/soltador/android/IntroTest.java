/*
 * Robolectric tests that drive the intro screens against the stub backend reached through the
 * app's API. Each test builds an account through intro service calls, loads the general app data,
 * opens an activity, clicks its views and follows the intents it starts into the next screen. The
 * account helper decides which intro step a screen opens at, because it sets the user type and
 * then, optionally, the subject and the target before reloading the app data. The started helper
 * both waits for and consumes the next started intent, so it is called once for each hand-over a
 * test expects. The "ru" qualifier makes the screens show the Russian strings the assertions
 * compare.
 */
package ru.soltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ru.soltador.android.api.service.IntroService;

/** The intro: subject, class, target, entrance test with its feedback, VK offer. */
@Config(qualifiers = "ru")
public class IntroTest extends AppTestBase {

    /**
     * Read from the app's current API on every call rather than kept in a field.
     */
    private IntroService intro() {
        return app().getApi().getIntroService();
    }

    /**
     * Replaces the app data with a fresh copy from the backend; tests call it after intro service
     * calls so that activities opened later see the new intro state.
     */
    private void loadGeneral() throws IOException {
        app().setAppData(app().getApi().getAppService().getAppData().execute().body());
    }

    /** Waits for the activity that a starts, checks its class and returns its intent. */
    private Intent started(Activity a, Class<?> expected) {
        // The wait only peeks at the queue; the get on the next line removes the intent, so a
        // later call waits for a newer start instead of matching this one again.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A fresh account with a user type, past the given intro steps, with general loaded; returns its e-mail. */
    private String account(int subject, int target) throws IOException {
        // A subject or target of 0 skips that step: account(1, 0) leaves the user choosing a
        // target, and account(1, 70) leaves them at the entrance test.
        String email = signUp();
        intro().setUserType("11").execute();
        if (subject > 0) {
            intro().setSubject(subject).execute();
            // The app's own subject id is set to match the subject just sent to the backend.
            app().setSubjectId(subject);
        }
        if (target > 0) intro().setTarget(target).execute();
        // Loaded last so the app data reflects every step made above.
        loadGeneral();
        return email;
    }

    @Test
    public void pickSubject() throws IOException {
        account(0, 0);
        IntroActivity a = Robolectric.setupActivity(IntroActivity.class);
        // Waits until three subject buttons exist; the third, at index 2, is OGE maths, whose id
        // 10 is checked after the click.
        waitFor(() -> a.introSubjects.getChildCount() == 3);
        Button oge = (Button) a.introSubjects.getChildAt(2);
        assertEquals("Математика (ОГЭ)", oge.getText().toString());
        oge.performClick();
        started(a, Intro2Activity.class);
        // One click both records the subject in the intro and sets the app's subject id.
        assertEquals(10, app().getIntro().getSubject().getId());
        assertEquals(10, app().getSubjectId());
    }

    @Test
    public void pickClass() throws IOException {
        String email = signUp();
        loadGeneral();
        IntroClassActivity a = Robolectric.setupActivity(IntroClassActivity.class);
        // The layout becomes visible once the screen's data has loaded, so the button texts can be
        // read after this wait.
        waitFor(() -> a.introLayout.getVisibility() == View.VISIBLE);
        assertEquals("Уже не школьник", a.introSubjectButton5.getText().toString());
        a.findViewById(R.id.introSubjectButton6).performClick();
        started(a, IntroActivity.class);
        // The sixth button stands for the "parent" user type, which the backend stores before the
        // screen hands back to IntroActivity.
        assertEquals("parent", backend.user(email).userType);
    }

    /** EGE: points picked as they are, shown with the plural. */
    @Test
    public void pickEgeTarget() throws IOException {
        account(1, 0);
        Intro2Activity a = Robolectric.setupActivity(Intro2Activity.class);
        // For EGE the picker's values are the points themselves, so 85 reaches Intro3 unchanged
        // and is quoted there.
        assertEquals(50, a.np.getMinValue());
        assertEquals(100, a.np.getMaxValue());
        a.np.setValue(85);
        a.findViewById(R.id.targetButton).performClick();
        Intro3Activity b = Robolectric.buildActivity(Intro3Activity.class, started(a, Intro3Activity.class)).setup().get();
        assertEquals("Будем готовиться на 85 баллов.", b.textView2.getText().toString());
    }

    /** OGE: grade positions 1..6 are sent as 50..100 and read back as the grade. */
    @Test
    public void ogeGradeMapping() throws IOException {
        // Picker positions and the grade labels expected at them; each loop pass uses a fresh
        // account, so every target is set from a clean start.
        int[] positions = {1, 4, 6};
        String[] grades = {"3", "5-", "5+"};
        for (int k = 0; k < positions.length; k++) {
            account(10, 0);
            Intro2Activity a = Robolectric.setupActivity(Intro2Activity.class);
            // The displayed values are indexed from 0 while positions start at 1, hence
            // positions[k] - 1: position 4 reads index 3, "5-".
            assertEquals(grades[k], a.np.getDisplayedValues()[positions[k] - 1]);
            a.np.setValue(positions[k]);
            a.findViewById(R.id.targetButton).performClick();
            Intro3Activity b = Robolectric.buildActivity(Intro3Activity.class, started(a, Intro3Activity.class)).setup().get();
            // A position is stored as points: position 1 gives 50, 4 gives 80 and 6 gives 100.
            assertEquals(positions[k] * 10 + 40, app().getIntro().getTarget());
            assertEquals("Будем готовиться на " + grades[k] + ".", b.textView2.getText().toString());
        }
        // The intro feedback names the grade, not points.
        entranceTest(10, "да");
        // The last account in the loop targets position 6, so its feedback quotes the grade "5+".
        FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
        waitFor(() -> f.introLayout.getVisibility() == View.VISIBLE);
        assertTrue(f.introDescript.getText().toString().contains("на ОГЭ не менее 5+,"));
    }

    /** Intro3 -> quiz: yes (right), no (right), don't know (wrong) -> level 5 of 8 on the gauge. */
    @Test
    public void entranceTestFeedback() throws IOException {
        // Subject 1 with target 70 opens the intro at the entrance test.
        String email = account(1, 70);
        Intro3Activity i3 = Robolectric.setupActivity(Intro3Activity.class);
        i3.findViewById(R.id.quizButton).performClick();
        QuizActivity q = Robolectric.buildActivity(QuizActivity.class, started(i3, QuizActivity.class)).setup().get();
        // The three answers are given in this order, one question each.
        int[] buttons = {R.id.buttonYes, R.id.buttonNo, R.id.buttonDontKnow};
        for (int b : buttons) {
            // Each question is ready when its yes/no buttons show and the next button is still
            // hidden.
            waitFor(() -> q.yesNoButtons.getVisibility() == View.VISIBLE && q.nextButton.getVisibility() == View.GONE);
            if (b == R.id.buttonDontKnow) {
                // An error reply leaves the buttons on, to try again.
                backend.user(email).failing.put("ut/quiz/1/show_hint", 500);
                q.buttonDontKnow.performClick();
                // Waiting for the button to be enabled again shows that the failed request left it
                // usable; the failure is then cleared so the second click below succeeds.
                waitFor(q.buttonDontKnow::isEnabled);
                backend.user(email).failing.clear();
            }
            q.findViewById(b).performClick();
            // After an answer either the next button or, on the last question, the finish button
            // appears.
            waitFor(() -> q.nextButton.getVisibility() == View.VISIBLE || q.finishButton.getVisibility() == View.VISIBLE);
            // The "don't know" answer comes last, so only the finish button follows it.
            if (b != R.id.buttonDontKnow) q.nextButton.performClick();
        }
        q.finishButton.performClick();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, started(q, FeedbackActivity.class)).setup().get();
        waitFor(() -> f.introLayout.getVisibility() == View.VISIBLE);
        assertEquals("Твой уровень: Выше среднего", f.introSubtitle.getText().toString());
        assertEquals(View.VISIBLE, f.introArrow.getVisibility());
        // The gauge arrow's rotation for this level is checked to within 0.1 degrees.
        assertEquals(115f, f.introArrow.getRotation(), 0.1f);
        assertEquals("Регулярно готовясь на Экзамере, ты сможешь набрать на ЕГЭ не менее 66 баллов, "
                + "но для этого тебе придется чуточку позаниматься.", f.introDescript.getText().toString());
    }

    @Test
    public void skippedTestIsSecret() throws IOException {
        // Subject 2 with target 70, still before the entrance test.
        account(2, 70);
        QuizActivity q = Robolectric.setupActivity(QuizActivity.class);
        waitFor(() -> q.skipTest.getVisibility() == View.VISIBLE);
        // Skipping the test goes straight to the feedback, which shows the "secret" view in place
        // of the arrow.
        q.skipTest.performClick();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, started(q, FeedbackActivity.class)).setup().get();
        waitFor(() -> f.introLayout.getVisibility() == View.VISIBLE);
        assertEquals("Твой уровень: Загадка", f.introSubtitle.getText().toString());
        assertEquals(View.VISIBLE, f.introSecret.getVisibility());
        assertEquals(View.GONE, f.introArrow.getVisibility());
    }

    /** The intro feedback needs the intro: it shows an error while the intro can't be had, then the level. */
    @Test
    public void introFeedbackWithoutTheIntro() throws IOException {
        String email = account(1, 70);
        entranceTest(1, "нет");
        // Clearing the cached intro makes FeedbackActivity fetch intro/overview, which the backend
        // fails with a 500 until the failure is cleared below.
        app().setIntro(null);
        backend.user(email).failing.put("intro/overview", 500);
        FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
        waitForError(f);
        // While the intro is missing, the level layout stays hidden and only the error shows.
        assertEquals(View.GONE, f.introLayout.getVisibility());
        backend.user(email).failing.clear();
        // A new activity, opened once the failure is cleared, fetches the intro and shows the
        // level.
        FeedbackActivity g = Robolectric.setupActivity(FeedbackActivity.class);
        waitFor(() -> g.introLayout.getVisibility() == View.VISIBLE);
        assertTrue(g.introDescript.getText().toString().contains("на ЕГЭ не менее"));
    }

    /** After the feedback: the plan without a VK session, the VK offer with one, then the plan. */
    @Test
    public void vkOfferOrPlan() throws IOException {
        account(1, 70);
        entranceTest(1, "нет");
        // The intro is cached first so that FeedbackActivity has it without fetching.
        app().setIntro(intro().getIntro().execute().body());
        FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
        waitFor(() -> f.introLayout.getVisibility() == View.VISIBLE);
        // With no VK session, the feedback button goes straight to the plan.
        f.introFeedbackButton.performClick();
        started(f, PlanActivity.class);

        // Saving a token gives the VK SDK a session; the finally block logs out so the token does
        // not reach later tests.
        VKAccessToken.tokenFromUrlString("access_token=t1&user_id=7&expires_in=0").save();
        try {
            FeedbackActivity g = Robolectric.setupActivity(FeedbackActivity.class);
            waitFor(() -> g.introLayout.getVisibility() == View.VISIBLE);
            g.introFeedbackButton.performClick();
            IntroVkActivity v = Robolectric.buildActivity(IntroVkActivity.class, started(g, IntroVkActivity.class)).setup().get();
            waitFor(() -> v.introLayout.getVisibility() == View.VISIBLE);
            // One tap: down, move and up open the plan once, when the finger lifts.
            long t = SystemClock.uptimeMillis();
            // All three events share one timestamp; only ACTION_MOVE and ACTION_UP move x from 1
            // to 2.
            View next = v.findViewById(R.id.next);
            next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, 1, 0));
            // Nothing may start on down or move.
            assertNull(shadowOf(v).peekNextStartedActivity());
            next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 2, 1, 0));
            started(v, PlanActivity.class);
            // The queue is empty after the one start, which shows the plan was opened only once.
            assertNull(shadowOf(v).getNextStartedActivity());
        } finally {
            VKSdk.logout();
        }
    }

    /** IntroActivity sends each intro state to its screen. */
    @Test
    public void stepRouting() throws IOException {
        signUp();
        loadGeneral();
        // With no user type set, IntroActivity sends the user to the class screen.
        started(Robolectric.setupActivity(IntroActivity.class), IntroClassActivity.class);
        intro().setUserType("11").execute();
        intro().setSubject(1).execute();
        loadGeneral();
        started(Robolectric.setupActivity(IntroActivity.class), Intro2Activity.class);
        // This test never calls setSubjectId, so the subject id 1 comes from the intro state
        // loaded above.
        assertEquals(1, app().getSubjectId());
        intro().setTarget(70).execute();
        loadGeneral();
        started(Robolectric.setupActivity(IntroActivity.class), Intro3Activity.class);
        // Once the entrance test is done, the intro routes to the plan.
        entranceTest(1, "да");
        loadGeneral();
        started(Robolectric.setupActivity(IntroActivity.class), PlanActivity.class);
    }
}
