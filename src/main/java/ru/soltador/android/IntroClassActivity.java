/*
 * Lets a new user pick a user type, then routes them to the intro step the server reports.
 * onCreate hides the layout and requests the intro; every reply lands in introListener, which
 * stores it on the app and calls updateIntroActivity. That method shows the choice buttons while
 * the profile has no user type. Otherwise it starts the activity for the current step and finishes
 * this one. Picking a type stores it locally, posts it, and reuses the same listener, so the reply
 * moves the user past this screen.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vk.sdk.VKSdk;

import retrofit2.Call;
import retrofit2.Response;

import ru.soltador.android.util.model.api.intro.Intro;

public class IntroClassActivity extends BaseActivity {
    @Bind(R.id.introLayout) RelativeLayout introLayout;
    @Bind(R.id.introSubjectButton5) Button introSubjectButton5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_class);
        ButterKnife.bind(this);
        // Stays hidden until the first reply decides whether a choice is needed. A user who
        // already has a type is redirected without seeing the buttons.
        introLayout.setVisibility(View.GONE);
        app.getApi().getIntroService().getIntro().enqueue(introListener);
    }
    /**
     * Each button sends its user type: a school class, school finished, parent, teacher or other.
     */
    @OnClick(R.id.introSubjectButton1) public void setUserType11(View view) {
        // Button numbers run opposite to the values sent: button 1 sends "11" and button 4 sends
        // "8".
        setUserType("11");
    }
    @OnClick(R.id.introSubjectButton2) public void setUserType10(View view) {
        setUserType("10");
    }
    @OnClick(R.id.introSubjectButton3) public void setUserType9(View view) {
        setUserType("9");
    }
    @OnClick(R.id.introSubjectButton4) public void setUserType8(View view) {
        setUserType("8");
    }
    @OnClick(R.id.introSubjectButton5) public void setUserTypeEnd(View view) {
        setUserType("end");
    }
    @OnClick(R.id.introSubjectButton6) public void setUserTypeParent(View view) {
        setUserType("parent");
    }
    @OnClick(R.id.introSubjectButton7) public void setUserTypeTeacher(View view) {
        setUserType("teacher");
    }
    @OnClick(R.id.introSubjectButton8) public void setUserTypeOther(View view) {
        setUserType("other");
    }

    private void setUserType(String type) {
        // The local profile is updated before the request. When introListener then calls
        // updateIntroActivity, getUserType is non-null, so the step switch runs instead of the
        // choice being shown again.
        app.getAppData().getProfile().getUser().setUserType(type);
        app.getApi().getIntroService().setUserType(type).enqueue(introListener);
    }

    /**
     * Shared by the initial fetch and by every setUserType call. A non-successful response or a
     * network failure shows a generic error on introLayout and leaves the screen unchanged.
     */
    retrofit2.Callback<Intro> introListener = new retrofit2.Callback<Intro>() {
        @Override
        public void onResponse(Call<Intro> call, Response<Intro> response) {
            if(response.isSuccess()) {
                app.setIntro(response.body());
                updateIntroActivity();
            }
            else {
                Snackbar.make(introLayout, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<Intro> call, Throwable t) {
            Snackbar.make(introLayout, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
        }
    };

    public void updateIntroActivity() {
        // A null type means no choice has been made yet. Only then are the buttons revealed.
        if(app.getAppData().getProfile().getUser().getUserType() == null) {
            // The label's ending depends on gender: "f" gives "ца", and any other value gives "к".
            introSubjectButton5.setText(String.format("Уже не школьни%s", app.getAppData().getProfile().getUser().getGender().equals("f")?"ца":"к"));
            introLayout.setVisibility(View.VISIBLE);
        }
        else {
            // A step other than 1, 2 or 3 matches no case. Nothing starts, and this activity stays
            // in whatever state it was in.
            switch (app.getIntro().getStep()) {
                case 1: {
                    startActivity(new Intent(this, IntroActivity.class));
                    finish();
                    break;
                }
                case 2: {
                    startActivity(new Intent(this, Intro2Activity.class));
                    finish();
                    break;
                }
                case 3: {
                    // Any forecast other than -99 moves on: to IntroVkActivity when a VK session
                    // exists, otherwise straight to PlanActivity. Exactly -99 goes to
                    // Intro3Activity.
                    if (app.getIntro().getForecast() != -99) {
                        if(VKSdk.isLoggedIn()) {
                            startActivity(new Intent(this, IntroVkActivity.class));
                        }
                        else {
                            startActivity(new Intent(this, PlanActivity.class));
                        }
                    } else {
                        startActivity(new Intent(this, Intro3Activity.class));
                    }
                    finish();
                    break;
                }
            }
        }
    }
}
