package ru.soltador.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.soltador.android.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host, not a test: Robolectric plays the Android device. It starts the
 * backend stand-in on this machine, points the app at it, launches MainActivity with SoltadorApp
 * as Android would, follows each screen the app starts, and prints where the app lands: its
 * activity and visible texts. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Backend backend = Backend.start(Integer.getInteger("backend.port", 0));
        System.setProperty("soltador.api.url", backend.url());
        System.out.println("Backend stand-in: " + backend.url());
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
            for (int step = 0; step < 10; step++) {
                settle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            System.out.println("Landed on: " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    // Lets the app's HTTP callbacks, which Retrofit posts to the main looper, run.
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
