/*
 * Displays one exam variant as a web page in a WebView. The URL is built from the subject alias
 * and variant number passed in the intent, and the API token is sent as a bearer Authorization
 * header. The toolbar shows the variant number, and then the theme name of the subject whose alias
 * matches; the subjects are fetched first when the app's map is empty. Page scripts can close the
 * activity through the object exposed as Android, and the toolbar's up button closes it too.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.model.api.general.Subject;

public class VariantCurrentActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_variant);
        ButterKnife.bind(this);

        SoltadorApp app = (SoltadorApp) getApplicationContext();
        Intent intent = getIntent();
        // 0 is the value when the extra is missing and is taken to mean that no variant was given.
        final int num = intent.getIntExtra("num", 0);
        final String alias = intent.getStringExtra("subjectAlias");

        if (num == 0)
        {
            finish();
        }

        WebView wv = (WebView) findViewById(R.id.xwalk);
        WebSettings webSettings = wv.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setWebViewClient(new WebViewClient());

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The token goes along as a bearer header with the page request rather than in the URL.
        extraHeaders.put("Authorization", "Bearer " + app.getApi().getToken());

        // Page scripts call Android.finish() to close this screen; only methods annotated with
        // @JavascriptInterface are reachable from JavaScript.
        wv.addJavascriptInterface(new WebAppInterface(), "Android");
        wv.loadUrl("https://app-host.example/m/app/" + alias + "/variants/" + num, extraHeaders);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Вариант " + num);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (app.getSubjects().size() == 0)
        {
            app.updateSubjects(new Callback<List<Subject>>() {
                @Override
                public void onResponse(Call<List<Subject>> call, Response<List<Subject>> response)
                {
                    if (response.isSuccess())
                    {
                        for (Subject s : response.body())
                        {
                            // Each subject whose theme alias equals the intent's alias sets the
                            // title, so with several matches the last one iterated wins, and with
                            // none the number-only title stays.
                            if (s.getTheme().getAlias().equals(alias))
                            {
                                toolbar.setTitle("Вариант " + num + ". " + s.getTheme().getName());
                            }
                        }
                    }
                }

                // On failure the number-only title stays in place.
                @Override
                public void onFailure(Call<List<Subject>> call, Throwable t)
                {

                }
            });
        }
        else
        {
            // Same alias match as above, but run on the cached map without a request.
            for (Map.Entry<Integer, Subject> s : app.getSubjects().entrySet())
            {
                if (s.getValue().getTheme().getAlias().equals(alias))
                {
                    toolbar.setTitle("Вариант " + num + ". " + s.getValue().getTheme().getName());
                }
            }
        }

        YandexMetrica.reportEvent("variant.open");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home id is the up arrow enabled on the action bar in onCreate.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Bridge object handed to the WebView; its single method lets the page end the activity.
     */
    public class WebAppInterface
    {
        @JavascriptInterface
        public void finish()
        {
            // The qualified this targets the activity, because a bare finish() here would call
            // this method itself.
            VariantCurrentActivity.this.finish();
        }
    }
}
