/*
 * Robolectric tests for the sign-in screen against the stub backend. submit fills in the e-mail
 * and password fields of one LoginActivity and clicks the given button. landsOnIntro then follows
 * the hand-over to MainActivity and from it to IntroActivity, while refused checks that a snackbar
 * message appears and that the form keeps its input. The login field is created the first time
 * submit runs, or set directly in the VK test, and is then reused, so repeated attempts within a
 * test go to the same activity.
 */
package ru.soltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    /**
     * Holds the screen shared by submit, landsOnIntro and refused within one test; it stays null
     * until submit or the VK test builds it.
     */
    private Activity login;

    private void submit(String email, String password, int button) {
        // Built only once, so later submissions type into the same form.
        if (login == null) {
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        }
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(button).performClick();
    }

    /** LoginActivity hands over to MainActivity, which routes the new account to its intro. */
    private void landsOnIntro() {
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda store the intent it removes from the queue.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // MainActivity is built from the very intent LoginActivity sent, so it receives any extras
        // on it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(IntroActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void register() {
        submit("new@test.ru", "pass1", R.id.registerButton);
        landsOnIntro();
        // The backend keeps the password as typed in the form.
        assertEquals("pass1", backend.user("new@test.ru").password);
    }

    @Test
    public void signIn() {
        String email = signUp();
        // signUp leaves a session; logging out and waiting until the API reports it means the
        // sign-in below really goes through the form.
        app().getApi().logout();
        waitFor(() -> !app().getApi().isLogged());
        submit(email, "secret", R.id.signInButton);
        landsOnIntro();
    }

    @Test
    public void signInWithVk() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.vkButton).performClick();
        Intent vk = shadowOf(login).getNextStartedActivity();
        assertEquals(VKServiceActivity.class.getName(), vk.getComponent().getClassName());
        try {
            // VK's sign-in page answers VKServiceActivity with this token, which the SDK keeps; the
            // service activity then returns RESULT_OK to LoginActivity.
            VKAccessToken.tokenFromUrlString("access_token=vk-token&expires_in=0&user_id=777&email=vk777@test.ru").save();
            // Delivers the service activity's RESULT_OK to LoginActivity as an activity result,
            // with no data intent.
            shadowOf(login).receiveResult(vk, Activity.RESULT_OK, null);
            landsOnIntro();
            // The backend links the VK user id from the token to the e-mail given in it.
            assertEquals("777", backend.user("vk777@test.ru").vkId);
        } finally {
            VKSdk.logout();
        }
    }

    @Test
    public void refusedWithBackendMessage() {
        String email = signUp();
        app().getApi().logout();
        waitFor(() -> !app().getApi().isLogged());
        // Each row holds the e-mail, the password and the snackbar text expected for it: a wrong
        // password, then an empty one.
        String[][] cases = {
                {email, "wrong", "Неверный e-mail или пароль"},
                {email, "", "Заполни e-mail и пароль"},
        };
        for (String[] c : cases) {
            submit(c[0], c[1], R.id.signInButton);
            refused(c[2], c[0], c[1]);
        }
        // Registering with an address that is already taken is refused as well.
        submit(email, "other", R.id.registerButton);
        refused("Этот e-mail уже занят", email, "other");
    }

    private void refused(String message, String email, String password) {
        // Waits until the snackbar shows exactly this message.
        waitFor(() -> message.equals(snackbarText()));
        assertEquals(email, ((EditText) login.findViewById(R.id.email)).getText().toString());
        assertEquals(password, ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.loginForm).getVisibility());
        // A refusal must start no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The snackbar times out before the next one shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private String snackbarText() {
        // Null while no snackbar is showing, so the wait in refused keeps polling.
        TextView text = login.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
