/*
 * Shows the user's referral promo code and bonus sum, fetched from the payment service, on a
 * screen with a toolbar and navigation drawer. onCreate binds the views, sets up the drawer, shows
 * the spinner and enqueues one bonus request. Its callback fills the code, the bonus text and two
 * step instructions, then swaps the spinner back for the content, or calls showError. The pending
 * call is kept in bonusCall so onDestroy can cancel it, and onFailure skips the error when that
 * cancel is the cause. showProgress and showError fade views the same way: each view gets its
 * final visibility at once, has its alpha animated, and gets that visibility again when the
 * animation ends.
 */
package ru.soltador.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.yandex.metrica.YandexMetrica;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.model.api.payment.Bonus;

/**
 * The app field used to reach the API comes from BaseActivity, and passing this as the drawer's
 * item listener relies on BaseActivity handling those selections.
 */
public class PromoActivity extends BaseActivity {

    @Bind(R.id.promoProgress)
    View promoProgress;

    @Bind(R.id.scrollView)
    View scrollView;

    @Bind(R.id.promocode)
    TextView promocode;

    @Bind(R.id.bonusSum)
    TextView bonusSum;

    @Bind(R.id.promo1Step)
    TextView promo1Step;

    @Bind(R.id.promo2Step)
    TextView promo2Step;

    /**
     * Held as a field so onDestroy can cancel the request started in onCreate; onCreate assigns it
     * before anything else reads it.
     */
    Call<Bonus> bonusCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        // Binding must come after setContentView, because the binder looks the views up in the
        // inflated layout; from here on the six bound fields are set.
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Как заниматься бесплатно");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Marks the drawer menu item at index 5 as the current screen.
        navigationView.getMenu().getItem(5).setChecked(true);

        // Hides the content and shows the spinner until the bonus request answers.
        showProgress(true);

        bonusCall = app.getApi().getPaymentService().getBonus();
        bonusCall.enqueue(new Callback<Bonus>() {
            @Override
            public void onResponse(Call<Bonus> call, final Response<Bonus> response) {
                // Only a successful HTTP status fills the screen; any other status goes to
                // showError, which leaves both the spinner and the content hidden.
                if (response.isSuccess()) {
                    promocode.setText(response.body().getRefCode());
                    // The click listener captures the final response, so a tap copies the code
                    // that was received, not whatever the TextView shows later.
                    promocode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            // The first argument is only a label describing the clip; the copied
                            // text is the referral code.
                            ClipData clip = ClipData.newPlainText("promocode", response.body().getRefCode());
                            clipboard.setPrimaryClip(clip);

                            Snackbar.make(scrollView, "Промокод «" + response.body().getRefCode() + "» скопирован", Snackbar.LENGTH_LONG).show();
                        }
                    });
                    // Appends a space and a ruble suffix, so a bonus of 500 shows as "500 р".
                    bonusSum.setText(response.body().getBonus() + " р");
                    Resources res = getResources();
                    // Each step string resource is a format pattern whose placeholder receives the
                    // referral code.
                    promo1Step.setText(String.format(res.getString(R.string.promo_1_step), response.body().getRefCode()));
                    promo2Step.setText(String.format(res.getString(R.string.promo_2_step), response.body().getRefCode()));
                    // The spinner is swapped out only after all four texts are set, so the content
                    // fades in already filled.
                    showProgress(false);
                } else {
                    showError();
                }

            }

            @Override
            public void onFailure(Call<Bonus> call, Throwable t) {
                // A cancelled call also ends in onFailure; this check keeps the cancel issued in
                // onDestroy from showing an error Snackbar.
                if (!call.isCanceled()) showError();
            }
        });

        YandexMetrica.reportEvent("promocode");
    }

    @Override
    protected void onDestroy() {
        // A pending bonus request would otherwise call back into this destroyed screen.
        bonusCall.cancel();
        super.onDestroy();
    }

    /**
     * The runtime version check inside keeps older devices on the plain visibility path, where
     * animate() is not called.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both fades use the platform's short animation duration, so content and spinner
            // change together.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set before the fade as well as when it ends, so the final state is in
            // place at once and holds after the animation; with show true the content is GONE at
            // once, so its fade-out is not seen.
            scrollView.setVisibility(show ? View.GONE : View.VISIBLE);
            scrollView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            promoProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            // The spinner fades to alpha 1 when show is true and to 0 otherwise, the opposite of
            // the content's fade.
            promoProgress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    promoProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            scrollView.setVisibility(show ? View.GONE : View.VISIBLE);
            promoProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showError() {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade out
        // both the content and the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Unlike showProgress, both views end GONE at alpha 0, so after an error neither the
            // spinner nor the content is visible.
            scrollView.setVisibility(View.GONE);
            scrollView.animate().setDuration(shortAnimTime).alpha(
                    0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollView.setVisibility(View.GONE);
                }
            });

            promoProgress.setVisibility(View.GONE);
            promoProgress.animate().setDuration(shortAnimTime).alpha(
                    0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    promoProgress.setVisibility(View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply hide
            // the relevant UI components.
            scrollView.setVisibility(View.GONE);
            promoProgress.setVisibility(View.GONE);
        }
        // Shown after the views are hidden in both branches; the message comes from the generic
        // error string resource.
        Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
    }
}
