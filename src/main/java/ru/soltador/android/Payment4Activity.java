/*
 * Reads the order from its extras, fills the e-mail from the user's profile and lets the user
 * check a promo code against the chosen tariff. Paying first saves the receipt e-mail through the
 * auth service. Only a successful reply opens KassaActivity with the order, the code and the
 * e-mail. Errors show as a snackbar anchored on the e-mail field.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yandex.metrica.YandexMetrica;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.model.api.payment.PromocodeAnswer;
import ru.soltador.android.util.model.api.payment.Tariff;

/**
 * Last step before the payment page: the e-mail for the receipt and an optional promo code.
 * Extras from Payment3Activity are handed on to KassaActivity together with both.
 */
public class Payment4Activity extends BaseActivity {

    @Bind(R.id.email)
    EditText email;

    @Bind(R.id.promocode)
    EditText promocode;

    @Bind(R.id.promocodeAnswer)
    TextView promocodeAnswer;

    /**
     * Order data from the extras, passed on unchanged; pt is not used on this screen.
     */
    int tariffId;
    String subjects;
    String pt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment4);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Тарифы");
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // Without the extra, the index falls back to 0, the first tariff.
        tariffId = intent.getIntExtra("tariffId", 0);
        subjects = intent.getStringExtra("subjects");
        pt = intent.getStringExtra("pt");

        // App data must be loaded, since the profile is read from it.
        email.setText(app.getAppData().getProfile().getUser().getEmail());

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(4).setChecked(true);

        YandexMetrica.reportEvent("payment.email");
    }

    @OnClick(R.id.promocodeButton)
    public void checkPromocode(View view) {
        // Looks the tariff up by index in the app's tariff cache, so that cache must still be set.
        Tariff tariff = app.getTariffs().get(tariffId);
        // The code goes as typed, untrimmed, along with the tariff's period and tariff ids.
        app.getApi().getPaymentService().checkPromocode(promocode.getText().toString(), tariff.getPeriodId(), tariff.getTariffId()).enqueue(new Callback<PromocodeAnswer>() {
            @Override
            public void onResponse(Call<PromocodeAnswer> call, Response<PromocodeAnswer> response) {
                if (response.isSuccess()) {
                    // The server's message is shown as is; nothing here checks whether the code is
                    // valid.
                    promocodeAnswer.setText(response.body().getMessage());
                } else {
                    showError(R.string.error_unknown);
                }
            }

            @Override
            public void onFailure(Call<PromocodeAnswer> call, Throwable t) {
                showError(R.string.internet_connection_error);
            }
        });
    }

    /**
     * Stores the receipt e-mail, then opens the payment page with the whole order.
     */
    @OnClick(R.id.payButton)
    public void pay(View view) {
        // The e-mail is taken at tap time, and the same value goes to both the receipt call and
        // the extras.
        final String mail = email.getText().toString();
        app.getApi().getAuthService().receipt("email", mail).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccess()) {
                    Intent intent = new Intent(Payment4Activity.this, KassaActivity.class);
                    intent.putExtra("tariffId", tariffId);
                    intent.putExtra("subjects", subjects);
                    intent.putExtra("pt", pt);
                    // The promo code is read when the reply arrives, so an edit made in the
                    // meantime is what gets sent.
                    intent.putExtra("promocode", promocode.getText().toString());
                    intent.putExtra("email", mail);
                    // This screen stays open, so Back from the payment page returns here.
                    startActivity(intent);
                } else {
                    showError(R.string.error_unknown);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showError(R.string.internet_connection_error);
            }
        });
    }

    private void showError(int message) {
        Snackbar.make(email, message, Snackbar.LENGTH_LONG).show();
    }
}
