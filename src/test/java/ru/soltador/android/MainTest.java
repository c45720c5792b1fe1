/*
 * Robolectric tests for where MainActivity and the navigation drawer send the user, run against
 * the stub backend. launch builds a MainActivity from a given intent, and waitForNext waits for
 * its next started intent, removes it from the queue and returns its class name. The tests set up
 * the account, network or backend state first, then launch and check the screen that follows or
 * the record the backend kept.
 */
package ru.soltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.soltador.stub.Backend;

public class MainTest extends AppTestBase {

    private Activity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private String waitForNext(Activity activity) {
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it removes from the queue.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void signedOutGoesToLogin() {
        // No signUp has run, so there is no session and the user is sent to login.
        assertEquals(LoginActivity.class.getName(), waitForNext(launch(new Intent())));
    }

    @Test
    public void signedInGoesToIntroThenPlanAndSendsPushToken() throws Exception {
        String email = signUp();
        assertEquals(IntroActivity.class.getName(), waitForNext(launch(new Intent())));
        // The token comes from Firebase; the wait passes only once the backend has stored the same
        // value for this user.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> token.equals(backend.user(email).pushToken));
        // Once the intro is finished, a new launch goes to the plan instead of the intro.
        finishIntro(1);
        assertEquals(PlanActivity.class.getName(), waitForNext(launch(new Intent())));
    }

    @Test
    public void pushIdLogsClick() {
        String email = signUp();
        launch(new Intent().putExtra("pushId", "42"));
        // A launch with a pushId extra makes the backend log a click for that push.
        waitFor(() -> backend.user(email).log.contains("push/log {action=click, pushId=42}"));
    }

    @Test
    public void offlineSnackbarRetriesOnceOnline() {
        signUp();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is reported as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                State.DISCONNECTED));
        Activity main = launch(new Intent());
        // The test waits for the snackbar's action button, which offers the retry.
        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_action) != null);
        assertEquals(app().getString(R.string.internet_connection_error),
                ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // While offline, nothing is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Reconnecting alone is not enough; the test then taps the retry action, after which the
        // routing goes on to the intro.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                State.CONNECTED));
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(IntroActivity.class.getName(), waitForNext(main));
    }

    @Test
    public void drawerOpensScreensAndSignsOut() {
        signUp();
        // The drawer is tested on PromoActivity; items[i] must open screens[i], so both arrays
        // keep the same order.
        Activity promo = Robolectric.buildActivity(PromoActivity.class).setup().get();
        NavigationView nav = promo.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_plan, R.id.nav_variants, R.id.nav_themes, R.id.nav_theory, R.id.nav_tariffs,
                R.id.nav_promo, R.id.nav_reviews, R.id.nav_logout};
        Class<?>[] screens = {PlanActivity.class, VariantsActivity.class, ThemesActivity.class,
                TheoryListActivity.class, Payment1Activity.class, PromoActivity.class, ReviewActivity.class,
                LoginActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Each start is consumed here, so the next pass checks only its own item.
            assertEquals(screens[i].getName(), shadowOf(promo).getNextStartedActivity().getComponent().getClassName());
        }
        // The logout item, the last one, also ends the session and finishes the screen.
        waitFor(() -> !app().getApi().isLogged());
        assertTrue(promo.isFinishing());
    }

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        String email = signUp();
        // The backend forgets the account's sessions, as when they expire.
        Field tokens = Backend.class.getDeclaredField("tokens");
        tokens.setAccessible(true);
        // values().remove drops one entry mapped to this user, while the backend's monitor is
        // held.
        synchronized (backend) {
            ((Map<?, ?>) tokens.get(backend)).values().remove(backend.user(email));
        }
        launch(new Intent());
        Intent[] next = new Intent[1];
        // The login start is expected on the application rather than on the activity, with
        // FLAG_ACTIVITY_CLEAR_TASK set, and the API then reports that it is signed out.
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(app().getApi().isLogged());
    }
}
