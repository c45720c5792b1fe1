/*
 * Third intro screen. After a login check, it uses the cached or freshly fetched intro state and
 * routes by its step, sending steps 1 and 2 back to their own screens. At step 3 it shows the
 * chosen target, as a pluralised score for EGE subjects and as a grade label for the others. The
 * quiz button then opens the entrance quiz and closes this screen.
 */
package ru.soltador.android;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.model.api.intro.Intro;

public class Intro3Activity extends BaseActivity {

    @Bind(R.id.introLayout)
    RelativeLayout introLayout;

    @Bind(R.id.textView2)
    TextView textView2;

    /**
     * Only the initial fetch uses this callback. A successful reply replaces the app-wide intro
     * before routing, while any failure shows a snackbar and leaves the layout hidden.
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
        setContentView(R.layout.activity_intro3);
        ButterKnife.bind(this);

        if (!app.getApi().isLogged()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Kept hidden until step 3 fills the text.
            introLayout.setVisibility(View.GONE);

            if (app.getIntro() == null) {
                app.getApi().getIntroService().getIntro().enqueue(introListener);
            } else {
                updateIntroActivity();
            }
        }
    }

    public void updateIntroActivity() {
        // A missing user type outranks the step and redirects to class selection.
        if (app.getAppData().getProfile().getUser().getUserType() == null) {
            Intent intent = new Intent(this, IntroClassActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Steps other than 1 to 3 match no case, so the layout stays hidden.
            switch (app.getIntro().getStep()) {
                case 1:
                    Intent intent = new Intent(this, IntroActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    intent = new Intent(this, Intro2Activity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 3:
                    Resources res = getResources();
                    if (app.getIntro().getSubject().isEge()) {
                        // The target serves both as the plural quantity and as the number
                        // formatted into the string.
                        String text = res.getQuantityString(R.plurals.intro_target_text, app.getIntro().getTarget(), app.getIntro().getTarget());
                        textView2.setText(text);
                    } else {
                        // Reverses Intro2Activity's grade-to-score conversion by tens. For
                        // example, 70 falls in 70..79 and shows 4, and exactly 100 shows 5+. A
                        // target outside 50..100 leaves the label empty.
                        String target = "";
                        if (app.getIntro().getTarget() >= 50 && app.getIntro().getTarget() < 60) {
                            target = "3";
                        } else if (app.getIntro().getTarget() >= 60 && app.getIntro().getTarget() < 70) {
                            target = "4-";
                        } else if (app.getIntro().getTarget() >= 70 && app.getIntro().getTarget() < 80) {
                            target = "4";
                        } else if (app.getIntro().getTarget() >= 80 && app.getIntro().getTarget() < 90) {
                            target = "5-";
                        } else if (app.getIntro().getTarget() >= 90 && app.getIntro().getTarget() < 100) {
                            target = "5";
                        } else if (app.getIntro().getTarget() == 100) {
                            target = "5+";
                        }

                        textView2.setText(String.format("Будем готовиться на %s.", target));
                    }
                    introLayout.setVisibility(View.VISIBLE);
                    break;
            }

        }
    }

    @OnClick(R.id.quizButton)
    public void toQuiz(View view) {
        // The quiz receives a fixed title under the key "title".
        Intent intent = new Intent(this, QuizActivity.class);
        intent.putExtra("title", "Вступительный тест");
        startActivity(intent);
        // Finishing here means leaving the quiz does not return to this screen.
        finish();
    }
}
