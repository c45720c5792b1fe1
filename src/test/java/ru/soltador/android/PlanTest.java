/*
 * Robolectric tests for the plan screen, run against the stub backend. account signs up, marks the
 * subject as paid when asked, and finishes the intro. plan opens PlanActivity and returns only
 * once currentOv is non-null. passQuest drives subject 1's active quest through the plan quiz
 * service, one answer per task. The tests read the screen's views and, where a setting changes,
 * poll the backend's plan state for the new value.
 */
package ru.soltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.soltador.android.api.service.PlanQuizService;
import ru.soltador.android.util.dialog.DatePickerFragment;
import ru.soltador.stub.Backend;

/** The plan (units, quest split, items, overlays, payment mask), target and exam date. */
public class PlanTest extends AppTestBase {

    private String account(int subjectId, boolean paid) throws IOException {
        String email = signUp();
        if (paid) {
            // Payment is recorded before the intro is finished, so the plan is built for a paid
            // subject.
            backend.setPaid(email, subjectId);
        }
        finishIntro(subjectId);
        return email;
    }

    private PlanActivity plan() {
        PlanActivity p = Robolectric.setupActivity(PlanActivity.class);
        // Tests read the views only after currentOv has been set.
        waitFor(() -> p.currentOv != null);
        return p;
    }

    /** Passes subject 1's active quest through the app's API, one answer a task. */
    private void passQuest(String... answers) throws IOException {
        PlanQuizService quiz = app().getApi().getPlanQuizService();
        // The call order is getTask, then one answer per task with next between answers but not
        // before the first, then result. For example, passQuest("0.75", "6") runs getTask, answer,
        // next, answer, result.
        quiz.getTask(1).execute();
        for (int i = 0; i < answers.length; i++) {
            if (i > 0) {
                quiz.next(1).execute();
            }
            // Every answer is sent with false as the third argument.
            quiz.answer(1, answers[i], false).execute();
        }
        quiz.result(1).execute();
    }

    private static String header(LinearLayout list, int i, int id) {
        // Reads the text of the view with the given id inside row i of the list.
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void planShowsUnitQuestsAndItems() throws Exception {
        account(1, true);
        PlanActivity p = plan();
        // A paid subject 1 opens on quest 1 of 3 in unit 1, with nothing passed and quests 2 and 3
        // locked.
        assertEquals("Юнит 1. Алгебра", p.unitHeader.getText().toString());
        assertEquals("Квест 1 из 3", p.unitProgress.getText().toString());
        assertEquals(0, p.passedItems.getChildCount());
        assertEquals("1. Дроби", p.activeQuestHeader.getText().toString());
        assertEquals(2, p.lockedItems.getChildCount());
        assertEquals("3. Контрольная работа", header(p.lockedItems, 1, R.id.lockedQuestHeader));
        // The plan has six rows, the entrance test first.
        assertEquals(6, p.planLayout.getChildCount());
        assertEquals("Вступительный тест", header(p.planLayout, 0, R.id.planHeader));
        assertTrue(p.planTargetText.getText().toString().startsWith("70"));
        assertEquals("План подготовки к ЕГЭ", p.planMainHeader.getText().toString());
        // For a paid subject, neither the payment mask nor the tutor overlay shows.
        assertEquals(View.GONE, p.overlayMask.getVisibility());
        assertEquals(View.GONE, p.introTutor.getVisibility());
    }

    @Test
    public void unpaidSubjectShowsPaymentMask() throws Exception {
        account(1, false);
        PlanActivity p = plan();
        // For an unpaid subject, the mask asks to open access, and its button leads to Payment1.
        assertEquals(View.VISIBLE, p.overlayMask.getVisibility());
        assertEquals("Открой доступ", p.notifyTitle.getText().toString());
        p.findViewById(R.id.paymentButton).performClick();
        waitFor(() -> true);
        assertEquals(Payment1Activity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void targetAndDateRebuildPlan() throws Exception {
        String email = account(10, true);
        PlanActivity p = plan();
        // Subject 10 shows its target as a grade rather than points.
        assertEquals("4", p.planTargetText.getText().toString());
        // The backend's plan object is read directly; its target and exam fields are polled below.
        Backend.Plan state = backend.user(email).plans.get(10);
        String[] grades = {"3", "4-", "4", "5-", "5", "5+"};
        // Goes from picker value 6 down to 1. Value v shows grades[v - 1] and the backend receives
        // v × 10 + 40 points: v = 2 shows "4-" and stores 60.
        for (int v = 6; v >= 1; v--) {
            p.planTargetControls.performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(v);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
            assertEquals(grades[v - 1], p.planTargetText.getText().toString());
            int target = v * 10 + 40;
            waitFor(() -> state.target == target);
        }

        p.planDateControls.performClick();
        // The picker is a fragment tagged "Date Picker" that appears only after the click, so the
        // test waits for it.
        waitFor(() -> p.getSupportFragmentManager().findFragmentByTag("Date Picker") != null);
        DatePickerFragment f = (DatePickerFragment) p.getSupportFragmentManager().findFragmentByTag("Date Picker");
        DatePickerDialog d = (DatePickerDialog) f.getDialog();
        // DatePickerDialog months start at 0, so 0 is January and the date is 15 January 2030.
        d.updateDate(2030, 0, 15);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The date shows as day.month.year, reaches the backend as the exam date and ends the due
        // date of the last plan row.
        assertEquals("15.01.2030", p.planDate.getText().toString());
        waitFor(() -> LocalDate.of(2030, 1, 15).equals(state.exam));
        int last = p.planLayout.getChildCount() - 1;
        waitFor(() -> header(p.planLayout, last, R.id.planDueDate).endsWith("15.01.2030"));
    }

    @Test
    public void passedQuestUnlocksNextWithOverlays() throws Exception {
        String email = account(1, true);
        // Two answers pass the first quest.
        passQuest("0.75", "6");
        // A badge that the app has no art for (set 10 comes first) shows without an image.
        JsonObject artless = new JsonObject();
        // The badge is added to the user's new badges before the plan opens.
        artless.addProperty("badge_set_id", 10);
        artless.addProperty("badge_set_num", 1);
        artless.addProperty("name", "Знаток");
        backend.user(email).newBadges.add(artless);

        PlanActivity p = plan();
        // The passed quest moves to the passed list, quest 2 becomes active and one quest stays
        // locked.
        assertEquals("1. Дроби", header(p.passedItems, 0, R.id.lockedQuestHeader));
        assertEquals("2. Уравнения", p.activeQuestHeader.getText().toString());
        assertEquals(1, p.lockedItems.getChildCount());
        assertEquals("Квест пройден!", p.notifyTitle.getText().toString());
        assertEquals(View.VISIBLE, p.badgeLayout.getVisibility());
        assertEquals("Ты получил 2 новых значка", p.badgeSubtitle.getText().toString());
        ViewPager pager = p.findViewById(R.id.badgeVP);
        // The pager holds two badges, the artless one among them; only "Знаток" may lack an image.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            String name = ((TextView) pager.getChildAt(i).findViewById(R.id.badgeName)).getText().toString();
            assertEquals(name, !name.equals("Знаток"),
                    ((ImageView) pager.getChildAt(i).findViewById(R.id.badgeImg)).getDrawable() != null);
        }

        // The rating dialog is the latest one shown; accepting it logs a review step on the
        // backend.
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        // Closing the badge overlay hides it and makes the backend log badges/notify.
        p.badgeButton.performClick();
        waitFor(() -> true);
        assertEquals(View.GONE, p.badgeLayout.getVisibility());
        waitFor(() -> backend.user(email).log.contains("badges/notify")
                && backend.user(email).log.contains("poll/review/log {action=true, step=1}"));
    }

    @Test
    public void passingTheLastQuestOfAUnitMovesToTheNextUnit() throws Exception {
        account(1, true);
        // Three passed quests finish all three quests of unit 1.
        passQuest("0.75", "6");
        passQuest("4", "1");
        passQuest("0.5", "12");

        PlanActivity p = plan();
        assertEquals("Юнит 2. Логарифмы", p.unitHeader.getText().toString());
        assertEquals("1. Логарифмы", p.activeQuestHeader.getText().toString());
        // The active quest is the first of unit 2, so neither the passed list nor the locked list
        // has rows.
        assertEquals(0, p.passedItems.getChildCount() + p.lockedItems.getChildCount());
        p.findViewById(R.id.startQuiz).performClick();
        // Starting the quiz passes the quest's name as the "title" extra.
        Intent intent = shadowOf(p).getNextStartedActivity();
        assertEquals("Логарифмы", intent.getStringExtra("title"));
        QuizActivity q = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        // The quiz's task is checked only after the web view has loaded HTML.
        waitFor(() -> shadowOf(q.quizTask).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(q.quizTask).getLastLoadDataWithBaseURL().data.contains("log2 8"));
    }
}
