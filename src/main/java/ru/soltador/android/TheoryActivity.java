/*
 * Shows the theory text for one theme in a WebView, with a progress bar in place of the content
 * until the page finishes. onCreate reads the theme and subject ids from the launching intent and
 * requests the theory from the API. On success it sets the toolbar title and loads the returned
 * HTML, and the WebViewClient's page-finished callback then calls showProgress(false). A failed or
 * unsuccessful request goes to showError, which hides both views and shows a snackbar.
 */
package ru.soltador.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.model.api.theory.Theory;

public class TheoryActivity extends AppCompatActivity {

    /**
     * Bound by ButterKnife.bind in onCreate, which must run before showProgress or showError touch
     * them.
     */
    @Bind(R.id.theoryProgress) ProgressBar theoryProgress;
    @Bind(R.id.scrollView) ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theory);
        ButterKnife.bind(this);

        // Content is hidden and the progress bar shown before the request, so the user sees
        // progress until onPageFinished or an error.
        showProgress(true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // Missing extras default to 0; ThemesActivity supplies both.
        int themeId = intent.getIntExtra("themeId", 0);
        int subjectId = intent.getIntExtra("subjectId", 0);

        // The cast requires the application class to be SoltadorApp.
        SoltadorApp app = (SoltadorApp) getApplicationContext();

        final WebView view = (WebView) findViewById(R.id.webView);

        // Fires when the loaded HTML finishes and is the only place that ends the progress state
        // on success.
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                showProgress(false);
            }
        };

        view.setWebViewClient(client);
        WebSettings webSettings = view.getSettings();
        // The theory HTML runs with JavaScript, DOM storage and universal access from file URLs
        // enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        app.getApi().getTheoryService().getTheory(subjectId, themeId).enqueue(new Callback<Theory>() {

            @Override
            public void onResponse(Call<Theory> call, Response<Theory> response) {
                if (response.isSuccess()) {
                    if (actionBar != null) {
                        actionBar.setTitle(response.body().getTitle());
                    }
                    // A fixed base URL makes relative links and resources in the HTML resolve
                    // against that site. The content is decoded as UTF-8, with an empty history
                    // URL.
                    view.loadDataWithBaseURL("https://site.example", response.body().getTheory(),
                            "text/html", "UTF-8", "");
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<Theory> call, Throwable t) {
                showError();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the caller.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Switches between content and progress bar. On API levels with view property animation it
     * also fades them, setting visibility at once and again when each fade ends; on older levels
     * it sets visibility only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            scrollView.setVisibility(show ? View.GONE : View.VISIBLE);
            scrollView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            theoryProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            theoryProgress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    theoryProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            scrollView.setVisibility(show ? View.GONE : View.VISIBLE);
            theoryProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides both the content and the progress bar, fading them on newer API levels, then shows an
     * error snackbar. Nothing retries the request, so the screen stays empty until the user
     * leaves.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showError() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            scrollView.setVisibility(View.GONE);
            scrollView.animate().setDuration(shortAnimTime).alpha(
                    0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollView.setVisibility(View.GONE);
                }
            });

            theoryProgress.setVisibility(View.GONE);
            theoryProgress.animate().setDuration(shortAnimTime).alpha(
                    0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    theoryProgress.setVisibility(View.GONE);
                }
            });
        } else {
            scrollView.setVisibility(View.GONE);
            theoryProgress.setVisibility(View.GONE);
        }
        Snackbar.make(scrollView, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
    }
}
