/*
 * Offers a user with a VK session the option to allow messages from the group, then continues to
 * the plan screen. onCreate hides the layout and fetches the intro, and introListener stores the
 * reply and calls updateIntroActivity. The layout is shown only when the step is 3, the forecast
 * is not -99 and VK is logged in; every other case redirects. From the visible layout, allow sends
 * a VK API request and next reacts to touches, and both end by starting PlanActivity and
 * finishing.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import retrofit2.Call;
import retrofit2.Response;

import ru.soltador.android.api.SoltadorApiConstant;
import ru.soltador.android.util.model.api.intro.Intro;

public class IntroVkActivity extends BaseActivity {
    @Bind(R.id.introLayout)
    RelativeLayout introLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_vk);
        ButterKnife.bind(this);
        introLayout.setVisibility(View.GONE);
        app.getApi().getIntroService().getIntro().enqueue(introListener);
    }

    @OnClick(R.id.vkAllow)
    public void allow(View view) {
        // The request needs the user id from the stored intro, so every link in that chain is
        // checked first. If any is missing, the user goes straight to the plan without a VK call.
        if(VKSdk.isLoggedIn() && app.getAppData() != null && app.getAppData().getIntro() != null) {
            // Passes the group id and the intro user's id, as "key", to the
            // messages.allowMessagesFromGroup method.
            VKRequest request = new VKRequest("messages.allowMessagesFromGroup", VKParameters.from("group_id", SoltadorApiConstant.VK_GROUP_ID, "key", app.getAppData().getIntro().getUser().getId()));
            // Completion, error and a failed attempt all open the plan. The outcome of the VK call
            // never keeps the user on this screen.
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    startActivity(new Intent(IntroVkActivity.this, PlanActivity.class));
                    finish();
                }

                @Override
                public void onError(VKError error) {
                    startActivity(new Intent(IntroVkActivity.this, PlanActivity.class));
                    finish();
                }

                @Override
                public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                    startActivity(new Intent(IntroVkActivity.this, PlanActivity.class));
                    finish();
                }
            });
        }
        else {
            startActivity(new Intent(this, PlanActivity.class));
            finish();
        }
    }
    /**
     * Consumes every touch event by returning true; only the lifting finger opens the plan.
     */
    @OnTouch(R.id.next) public boolean next(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        startActivity(new Intent(this, PlanActivity.class));
        finish();
        return true;
    }

    /**
     * Same handling as the class-choice screen. Success stores the intro and routes; any failure
     * shows a generic error while the layout stays hidden.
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
        // Unlike IntroClassActivity, this does not check the user type. A step outside 1 to 3
        // leaves the layout hidden and starts nothing.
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
                if (app.getIntro().getForecast() != -99) {
                    if(VKSdk.isLoggedIn()) {
                        // This is the only branch that keeps this screen open. Every other branch
                        // starts another activity and finishes this one.
                        introLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        startActivity(new Intent(this, PlanActivity.class));
                        finish();
                    }
                } else {
                    startActivity(new Intent(this, Intro3Activity.class));
                    finish();
                }
                break;
            }
        }
    }
}
