package ru.soltador.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.soltador.android.api.SoltadorApi;
import ru.soltador.android.api.service.PlanQuizService;
import ru.soltador.android.util.model.api.Token;
import ru.soltador.android.util.model.api.quiz.Quiz;
import ru.soltador.stub.Backend;

/** Shared base of the app tests: one backend stand-in per JVM, a fresh account per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("soltador.api.url", backend.url());
        }
    }

    @Before
    public void noImageDownloads() {
        // Notification images point at an outside host: tests load none.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app()).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    throw new IOException("no downloads in tests");
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
        }
    }

    @After
    public void idleMainLooper() {
        // A click left to a later idle keeps ButterKnife's click lock on for the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SoltadorApp app() {
        return (SoltadorApp) RuntimeEnvironment.getApplication();
    }

    /** Registers a fresh account through the app's own API (token kept by it); returns its e-mail. */
    protected String signUp() {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@test.ru";
        final AtomicBoolean done = new AtomicBoolean();
        app().getApi().register(email, "secret", new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                done.set(true);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                done.set(true);
            }
        });
        waitFor(done::get);
        assertTrue(app().getApi().isLogged());
        return email;
    }

    /** Idles the main looper until done holds; fails after about 10 s. */
    protected void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Waits until a shown view of the activity reads the app's error message (its Snackbar). */
    protected void waitForError(Activity a) {
        String text = app().getString(R.string.error_unknown);
        waitFor(() -> shows(a.getWindow().getDecorView(), text));
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Runs the entrance test answering every task with the given answer ("да"/"нет"). */
    protected void entranceTest(int subjectId, String answer) throws IOException {
        PlanQuizService quiz = app().getApi().getPlanQuizService();
        Quiz q;
        do {
            q = quiz.getTask(subjectId).execute().body();
            quiz.answer(subjectId, answer, true).execute();
        } while (q.getStep() < q.getTotal() - 1 && quiz.next(subjectId).execute().isSuccess());
        quiz.result(subjectId).execute();
    }

    /** Takes a fresh account through the intro (type "11", target 70, test answered "да", tutor closed); loads general. */
    protected void finishIntro(int subjectId) throws IOException {
        SoltadorApi api = app().getApi();
        api.getIntroService().setSubject(subjectId).execute();
        api.getIntroService().setUserType("11").execute();
        api.getIntroService().setTarget(70).execute();
        entranceTest(subjectId, "да");
        api.getIntroService().finish().execute();
        app().setAppData(api.getAppService().getAppData().execute().body());
        app().setSubjectId(subjectId);
    }
}
