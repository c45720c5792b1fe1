/*
 * Checks the variants grid. A free variant opens an authorised web page, a locked one offers
 * payment until the subject is paid, and a subject with no variants shows its empty state.
 * variants prepares a fresh account for a chosen subject, fills the app's subject cache, builds
 * the screen and waits for it to finish loading. It also keeps the account's email for tests that
 * later mark it paid.
 */
package ru.soltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.soltador.android.adapter.VariantsAdapter;
import ru.soltador.android.util.model.api.general.Subject;

public class VariantsTest extends AppTestBase {

    /**
     * Set by variants and used afterwards to mark the same account paid.
     */
    private String email;

    private ActivityController<VariantsActivity> variants(int subjectId) throws IOException {
        email = signUp();
        // The intro is finished for subject 1 whichever subject is opened afterwards.
        finishIntro(1);
        app().setSubjectId(subjectId);
        // Cached as after the plan screen, which loads them.
        for (Subject s : app().getApi().getAppService().getSubjects().execute().body()) app().getSubjects().put(s.getId(), s);
        ActivityController<VariantsActivity> c = Robolectric.buildActivity(VariantsActivity.class).setup();
        loaded(c.get());
        return c;
    }

    private void loaded(VariantsActivity a) {
        // Loading is over when the progress is hidden and either the grid has an adapter or the
        // empty message is up, so the same wait serves filled and empty subjects.
        waitFor(() -> a.progress.getVisibility() != View.VISIBLE
                && (a.gridview.getAdapter() != null || a.noVariants.getVisibility() == View.VISIBLE));
    }

    @Test
    public void freeVariantOpensItsPage() throws IOException {
        VariantsActivity a = variants(1).get();
        assertEquals(4, a.gridview.getAdapter().getCount());
        // Position 1 is the second cell; its intent carries num 2, one more than the position.
        a.gridview.performItemClick(null, 1, 1);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("num", 0));
        VariantCurrentActivity v = Robolectric.buildActivity(VariantCurrentActivity.class, intent).setup().get();
        WebView web = v.findViewById(R.id.xwalk);
        // The page loads with the app's API token in a Bearer header, so the web side sees the
        // same account.
        assertEquals("https://app-host.example/m/app/math/variants/2", shadowOf(web).getLastLoadedUrl());
        assertEquals("Bearer " + app().getApi().getToken(),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void lockedVariantOffersPurchaseUntilPaid() throws IOException {
        ActivityController<VariantsActivity> c = variants(1);
        VariantsActivity a = c.get();
        View cell = a.gridview.getAdapter().getView(2, null, a.gridview);
        // The unpaid cell at position 2 shows the lock line instead of the star line.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.lockLine).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.starLine).getVisibility());
        a.gridview.performItemClick(null, 2, 2);
        // Tapping a locked variant starts nothing directly; the dialog's positive button opens
        // payment.
        assertNull(shadowOf(a).getNextStartedActivity());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Payment1Activity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        backend.setPaid(email, 1);
        // Pausing and resuming makes the screen load again, picking up the new paid state.
        c.pause().resume();
        // Waiting on isPaid as well as the progress makes sure the new load has finished before
        // the lock is checked.
        waitFor(() -> ((VariantsAdapter) a.gridview.getAdapter()).isPaid() && a.progress.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, a.gridview.getAdapter().getView(2, null, a.gridview).findViewById(R.id.lockLine).getVisibility());
        a.gridview.performItemClick(null, 2, 2);
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("num", 0));
    }

    @Test
    public void subjectWithoutVariantsShowsNoVariants() throws IOException {
        // Subject 10 has no variants seeded, so the grid hides and the message shows.
        VariantsActivity a = variants(10).get();
        assertEquals(View.VISIBLE, a.noVariants.getVisibility());
        assertEquals(View.GONE, a.gridview.getVisibility());
    }
}
