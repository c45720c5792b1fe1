/*
 * Checks the reviews screen against two seeded reviews. The list fills and the progress hides, the
 * first row shows its author, text and date, and the action button opens the reviews web page with
 * ACTION_VIEW. Optional blocks (exam results, the profile link, the video and the divider) appear
 * only for the review that has them.
 */
package ru.soltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReviewTest extends AppTestBase {

    /**
     * Reads the text of one TextView inside a review row by its id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void reviewsListAndActionOpensTheSite() {
        signUp();
        ReviewActivity a = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        waitFor(() -> a.root.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.progress.getVisibility());
        // One row per seeded review.
        assertEquals(2, a.reviewsLayout.getChildCount());
        View first = a.reviewsLayout.getChildAt(0);
        assertEquals("Анна К.", text(first, R.id.author));
        assertEquals("Готовилась по плану каждый день, все получилось.", text(first, R.id.review));
        assertEquals("12.07.2026", text(first, R.id.date));
        a.findViewById(R.id.action).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // runs ButterKnife's debounce reset
        // getNextStartedActivity removes the intent it returns, so each started activity is read
        // only once.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("https://soltador.ru/reviews"));
    }

    @Test
    public void optionalBlocksShowOnlyWhenPresent() {
        signUp();
        ReviewActivity a = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        waitFor(() -> a.root.getVisibility() == View.VISIBLE);
        // The first seeded review has results and a profile link; the second has neither.
        View withAll = a.reviewsLayout.getChildAt(0), plain = a.reviewsLayout.getChildAt(1);

        assertEquals(View.VISIBLE, withAll.findViewById(R.id.resultsLayout).getVisibility());
        // When the results block shows the divider is hidden, and the other way round for the
        // plain row below.
        assertEquals(View.GONE, withAll.findViewById(R.id.divider).getVisibility());
        assertEquals("Набрала на ЕГЭ:", text(withAll, R.id.resultsHead));
        assertEquals("Математика: 86\nРусский язык: 91", text(withAll, R.id.results));
        assertEquals(View.VISIBLE, withAll.findViewById(R.id.vk).getVisibility());
        // Tapping the author of a review with a profile link opens that link.
        withAll.findViewById(R.id.authorLayout).performClick();
        assertEquals("https://vk.com/id1", shadowOf(a).getNextStartedActivity().getDataString());

        assertEquals(View.GONE, plain.findViewById(R.id.resultsLayout).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.divider).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.vk).getVisibility());
        plain.findViewById(R.id.authorLayout).performClick();
        // The earlier intent was already taken at the previous assertion, so null here means the
        // tap on a row without a link started nothing.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertEquals(View.GONE, plain.findViewById(R.id.videoLayout).getVisibility());
    }
}
