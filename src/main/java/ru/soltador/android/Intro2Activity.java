/*
 * Second intro screen. After a login check, it reads the user's intro state from the app cache or
 * fetches it from the server, then routes by the step it holds. At step 2 it shows a number picker
 * for a target score or grade, and setTarget posts that value back. One callback stores every
 * server answer and reruns the routing, so the screen moves on whenever the server returns another
 * step.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vk.sdk.VKSdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.helper.UIHelper;
import ru.soltador.android.util.model.api.intro.Intro;

public class Intro2Activity extends BaseActivity {

    @Bind(R.id.introLayout)
    RelativeLayout introLayout;

    @Bind(R.id.textView2)
    TextView textView2;

    @Bind(R.id.textView3)
    TextView textView3;

    @Bind(R.id.numberPicker)
    NumberPicker np;

    /**
     * The initial fetch and the target post both use this callback. A non-success status or a
     * transport failure only shows a snackbar and leaves the screen unchanged.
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

    /**
     * Indexed directly by the subject id, so index 0 is an unused empty slot and an id above 13
     * would throw.
     */
    String[] titles = new String[]{"", "Математика — царица наук. Начнем с нее!", "Русский язык. Великий и могучий. Начнем с него!",
            "Начнем с общества, круто!", "Начнем с истории, круто!", "Начнем с биологии, круто!",
            "Начнем с физики, круто!", "Математика — царица наук. Начнем с нее!", "Начнем с химии, круто!",
            "Начнем с английского, круто!", "Математика — царица наук. Начнем с нее!", "Русский язык. Великий и могучий. Начнем с него!",
            "Начнем с географии, круто!", "Начнем с информатики, круто!"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro2);
        ButterKnife.bind(this);

        // A user who is not logged in is sent to login, and this screen finishes before any view
        // is filled.
        if (!app.getApi().isLogged()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            introLayout.setVisibility(View.GONE);

            // Using the cached intro skips the request when an earlier screen already loaded it.
            if (app.getIntro() == null) {
                app.getApi().getIntroService().getIntro().enqueue(introListener);
            } else {
                updateIntroActivity();
            }
        }
    }

    public void updateIntroActivity() {
        // A missing user type outranks every step and sends the user to class selection first.
        if (app.getAppData().getProfile().getUser().getUserType() == null) {
            Intent intent = new Intent(this, IntroClassActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Steps outside 1 to 3 match no case, so the layout stays hidden.
            switch (app.getIntro().getStep()) {
                case 1:
                    Intent intent = new Intent(this, IntroActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    textView2.setText(titles[app.getIntro().getSubject().getId()]);
                    if (app.getIntro().getSubject().isEge()) {
                        // EGE subjects pick a raw score from 50 to 100, starting at 70. Other
                        // subjects pick one of six grade labels, whose positions 1 to 6 setTarget
                        // converts to scores.
                        np.setMinValue(50);
                        np.setMaxValue(100);
                        np.setValue(70);
                        textView3.setText("Теперь укажи, сколько ты хочешь набрать баллов на ЕГЭ.");
                    } else {
                        np.setMinValue(1);
                        np.setMaxValue(6);
                        np.setDisplayedValues(new String[]{"3", "4-", "4", "5-", "5", "5+"});
                        np.setValue(3);
                        textView3.setText("Теперь укажи, сколько ты хочешь получить на ОГЭ.");
                    }
                    // Without wrapping, scrolling stops at either end instead of jumping from 100
                    // to 50 or from 5+ to 3.
                    np.setWrapSelectorWheel(false);
                    UIHelper.setNumberPickerTextColor(np, R.color.white);
                    introLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // A forecast of -99 leads to Intro3Activity. Any other forecast leads to
                    // IntroVkActivity when a VK session exists, and to PlanActivity otherwise.
                    if(app.getIntro().getForecast() != -99) {
                        if (VKSdk.isLoggedIn()) {
                            intent = new Intent(this, IntroVkActivity.class);
                            startActivity(intent);
                        } else {
                            intent = new Intent(this, PlanActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        intent = new Intent(this, Intro3Activity.class);
                        startActivity(intent);
                    }
                    finish();
                    break;
            }

        }
    }

    @OnClick(R.id.targetButton)
    public void setTarget() {
        // Example: grade label 4 sits at position 3, giving 3 * 10 + 40 = 70. EGE values are never
        // below 50, so they skip the conversion.
        int target = np.getValue();
        // OGE grades are picked as positions 1..6 and sent as scores 50..100
        if (target < 50) {
            target = target * 10 + 40;
        }
        // The reply goes through introListener, so it replaces the cached intro and runs the
        // routing again.
        app.getApi().getIntroService().setTarget(target).enqueue(introListener);
    }
}
