/*
 * Routes a signed-in user through the intro. A missing user type goes to class choice; otherwise
 * the step of the cached or fetched intro picks the screen. Step 1 stays here and lists the
 * subjects as buttons, and a tap sends the pick, whose returned intro runs through
 * updateIntroActivity again. introListener carries both the first fetch and the pick, and
 * introLayout stays hidden until the buttons exist.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.model.api.general.Subject;
import ru.soltador.android.util.model.api.intro.Intro;

/**
 * First intro screen. It lists the subjects to pick the one to prepare for, or forwards to the
 * screen for the current intro step.
 */
public class IntroActivity extends BaseActivity {

    @Bind(R.id.introLayout)
    RelativeLayout introLayout;

    @Bind(R.id.introSubjects)
    LinearLayout introSubjects;

    /**
     * Used by both the initial fetch and setSubject. A successful reply replaces the cached intro
     * and re-routes, so picking a subject moves the user on.
     */
    Callback<Intro> introListener = new Callback<Intro>() {
        @Override
        public void onResponse(Call<Intro> call, Response<Intro> response) {
            if (response.isSuccess()) {
                app.setIntro(response.body());
                updateIntroActivity();
            } else {
                Snackbar.make(introLayout, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<Intro> call, Throwable t) {
            Snackbar.make(introLayout, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ButterKnife.bind(this);

        // A signed-out user goes straight to login, and finish keeps this screen off the back
        // stack.
        if (!app.getApi().isLogged()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Hidden until step 1 fills it, so nothing shows before a redirect.
            introLayout.setVisibility(View.GONE);

            // A cached intro skips the network; otherwise introListener stores the reply and then
            // routes.
            if (app.getIntro() == null) {
                app.getApi().getIntroService().getIntro().enqueue(introListener);
            } else {
                updateIntroActivity();
            }
        }
    }

    public void updateIntroActivity() {
        // The profile is read from app data, so setAppData must have run before this screen.
        if (app.getAppData().getProfile().getUser().getUserType() == null) {
            Intent intent = new Intent(this, IntroClassActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The entrance test and its feedback run on the app's subject, so it follows the
            // intro's one.
            if (app.getIntro().getSubject() != null) {
                app.setSubjectId(app.getIntro().getSubject().getId());
            }
            // Any step other than 1, 2 or 3 starts no screen.
            switch (app.getIntro().getStep()) {
                case 1:
                    // The subjects map is filled only by updateSubjects, so an empty map means a
                    // fetch first; showSubjects then reads the refilled map.
                    if (app.getSubjects().size() == 0) {
                        app.updateSubjects(new Callback<List<Subject>>() {
                            @Override
                            public void onResponse(Call<List<Subject>> call, Response<List<Subject>> response) {
                                if (response.isSuccess()) {
                                    showSubjects();
                                } else {
                                    Snackbar.make(introLayout, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<List<Subject>> call, Throwable t) {
                                Snackbar.make(introLayout, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        showSubjects();
                    }
                    break;
                case 2:
                    Intent intent = new Intent(this, Intro2Activity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 3:
                    // Step 3 with a forecast other than -99 goes to IntroVkActivity when VK is
                    // signed in and to the plan otherwise; a forecast of -99 goes to
                    // Intro3Activity.
                    if (app.getIntro().getForecast() != -99) {
                        if (VKSdk.isLoggedIn()) {
                            // intent is declared in case 2 and shares the switch's scope, so case
                            // 3 can assign it.
                            intent = new Intent(this, IntroVkActivity.class);
                        } else {
                            intent = new Intent(this, PlanActivity.class);
                        }
                    } else {
                        intent = new Intent(this, Intro3Activity.class);
                    }
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * One button per subject, in ascending getSort order.
     */
    private void showSubjects() {
        // HashMap values come in no set order, so they are copied into a list and sorted.
        ArrayList<Subject> subjects = new ArrayList<>(app.getSubjects().values());
        Collections.sort(subjects, new Comparator<Subject>() {
            @Override
            public int compare(Subject lhs, Subject rhs) {
                // Sorts ascending by getSort, for example 3, 1, 2 becomes 1, 2, 3. Equal values
                // compare 0 and keep the copy's order, since Collections.sort is stable.
                return lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() == rhs.getSort() ? 0 : 1);
            }
        });
        // Clearing first keeps a second call from doubling the buttons.
        introSubjects.removeAllViews();
        for (final Subject subject : subjects) {
            Button button = new Button(this);
            button.setText(subject.getTheme().getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // subject is final, so each click captures the subject from its own loop pass.
                    setSubject(subject.getId());
                }
            });
            introSubjects.addView(button);
        }
        introLayout.setVisibility(View.VISIBLE);
    }

    private void setSubject(int id) {
        // The id sent is the subject's getId, the same key the subjects map is built on.
        app.getApi().getIntroService().setSubject(id).enqueue(introListener);
    }
}
