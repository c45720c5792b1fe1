/*
 * Runs a payment for a chosen tariff inside a web view and turns the payment page's outcome into a
 * success or failure screen. onCreate sets up the web view with a JavaScript bridge, then fetches
 * the tariff list unless the app already has it. createOrder requests an order and posts its
 * details to the Yandex.Money eshop form. Each finished page is read back through the bridge, and
 * a result block in its HTML starts PaymentSuccessActivity or PaymentFailureActivity. showProgress
 * swaps the spinner and the web view, and showError stops the spinner and shows a Snackbar.
 */
package ru.soltador.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.yandex.metrica.YandexMetrica;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import ru.soltador.android.util.model.api.payment.Order;
import ru.soltador.android.util.model.api.payment.Tariff;

public class KassaActivity extends BaseActivity {
    @Bind(R.id.paymentWebView)
    WebView paymentWebView;
    @Bind(R.id.kassaProgress)
    ProgressBar kassaProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kassa);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Тарифы");
        setSupportActionBar(toolbar);
        // The spinner covers the web view until the first page finishes loading or an error is
        // shown.
        showProgress(true);

        WebSettings webSettings = paymentWebView.getSettings();
        // JavaScript must be on for the bridge call that onPageFinished injects into every page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        // WebView calls @JavascriptInterface methods on a background thread, not the UI thread.
        // That is why processHTML posts each activity switch through runOnUiThread.
        class MyJavaScriptInterface {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void processHTML(final String html) {
                // Both checks are plain substring matches on the page HTML. A page with neither
                // marker leaves the payment screen as it is.
                if(html.contains("div class=\"result result_status_error\"")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toFailure();
                        }
                    });
                }
                if(html.contains("div class=\"result result_status_success\"")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toSuccess();
                        }
                    });
                }
            }
        }
        // "HTMLOUT" is the global name that the injected script calls as
        // window.HTMLOUT.processHTML.
        paymentWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

        paymentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The base implementation returns false, so every navigation loads inside this
                // WebView. Each redirect of the payment flow therefore reaches onPageFinished.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showProgress(false);
                // After each page finishes, the page's html innerHTML is wrapped in a head tag and
                // passed to processHTML. The success and error markers are thus checked on every
                // page, including the page the payment returns to.
                paymentWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });

        app = (SoltadorApp) getApplicationContext();
        // Tariffs are cached on the app. If the fetch fails or is unsuccessful, no order is
        // created and an error shows in place of the spinner.
        if(app.getTariffs() == null) {
            app.getApi().getPaymentService().getTariffs().enqueue(new retrofit2.Callback<List<Tariff>>() {
                @Override
                public void onResponse(Call<List<Tariff>> call, Response<List<Tariff>> response) {
                    if(response.isSuccess()) {
                        app.setTariffs(response.body());
                        createOrder();
                    } else showError();
                }

                @Override
                public void onFailure(Call<List<Tariff>> call, Throwable t) {
                    showError();
                }
            });
        }
        else {
            createOrder();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Checks the fifth menu entry (index 4) to mark this screen in the drawer. This depends on
        // the order of the menu items.
        navigationView.getMenu().getItem(4).setChecked(true);
        YandexMetrica.reportEvent("payment.order");
    }

    private void createOrder() {
        Intent intent = getIntent();
        // tariffId is used as a position in the cached tariff list, not as the tariff's own id. A
        // missing extra gives 0, the first tariff, and a position past the end throws
        // IndexOutOfBoundsException at get.
        final int tariffId = intent.getIntExtra("tariffId", 0);
        String subjects = intent.getStringExtra("subjects");
        String pt = intent.getStringExtra("pt");
        String promocode = intent.getStringExtra("promocode");
        final String email = intent.getStringExtra("email");
        final Tariff tariff = app.getTariffs().get(tariffId);
        // Hash, period id and tariff id come from the selected tariff. promocode, subjects and pt
        // come from the intent extras and may be null.
        app.getApi().getPaymentService().createOrder(tariff.getHash(), tariff.getPeriodId(), promocode, subjects, tariff.getTariffId(), pt).enqueue(new retrofit2.Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                if(response.isSuccess()) {
                    Order order = response.body();
                    // Values are form-encoded, with no JSON escaping. The receipt has one item of
                    // quantity 1 priced at the full order sum.
                    String postData = "shopId=YOUR_SHOP_ID" +
                            "&scid=YOUR_SCID" +
                            "&paymentType=" + Uri.encode(order.getPaymentType()) +
                            "&sum=" + order.getGmv() +
                            "&customerNumber=" + Uri.encode(order.getUser().getUsername()) +
                            "&orderNumber=" + Uri.encode(order.getExternalId()) +
                            "&ym_merchant_receipt=" + Uri.encode("{\"customerContact\":\"" + email + "\"," +
                                "\"items\":[{" +
                                   "\"quantity\":1," +
                                   "\"price\":{" +
                                      "\"amount\":" + order.getGmv() + "" +
                                   "}," +
                                   "\"tax\":1," +
                                   "\"text\":\"" + tariff.getName() + " до 1 июля 2018 года" + "\"" +
                                "}]" +
                            "}");
                    // postUrl sends postData as a form POST body. Uri.encode turns every text
                    // field into ASCII percent-encoding, so the bytes are plain ASCII. For a gmv
                    // of 500, the body carries "sum=500" and an amount of 500 inside the receipt.
                    paymentWebView.postUrl("https://money.yandex.ru/eshop.xml", postData.getBytes());
                } else showError();
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                showError();
            }
        });
    }

    /**
     * showProgress(false) fades the web view back in, so the user sees it together with the error.
     */
    private void showError() {
        showProgress(false);
        Snackbar.make(kassaProgress, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
    }

    private void hideWebView() {
        paymentWebView.setVisibility(View.GONE);
    }

    /**
     * Reached on the UI thread through runOnUiThread from the bridge. finish removes the payment
     * page from the back stack.
     */
    private void toSuccess() {
        startActivity(new Intent(this, PaymentSuccessActivity.class));
        finish();
    }

    private void toFailure() {
        startActivity(new Intent(this, PaymentFailureActivity.class));
        finish();
    }

    /**
     * The two views fade in opposite directions over the system's short animation time. Visibility
     * is set both before and at the end of each fade. With show true, the web view disappears at
     * once and fades to alpha 0, while the spinner appears and fades to alpha 1.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            paymentWebView.setVisibility(show ? View.GONE : View.VISIBLE);
            paymentWebView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    paymentWebView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            kassaProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            kassaProgress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    kassaProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Below that API level, only visibility flips, with no fade.
            paymentWebView.setVisibility(show ? View.GONE : View.VISIBLE);
            kassaProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
