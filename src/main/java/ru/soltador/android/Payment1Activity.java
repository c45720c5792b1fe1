/*
 * Lists the cached or fetched tariffs as radio buttons and, for the chosen one, loads the subjects
 * it sells into a checkable list. Choosing a tariff reloads the list and disables next until a
 * subject is checked. next passes the tariff index and the adapter's subject string to
 * Payment3Activity. Replies for a tariff no longer chosen are ignored, keyed on tariffId.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.ui.PaymentSubjectAdapter;
import ru.soltador.android.util.model.api.payment.PaymentSubject;
import ru.soltador.android.util.model.api.payment.Tariff;

/**
 * First payment step: a tariff and the subjects to buy with it. The tariff is passed on as its
 * index in app.getTariffs(), which is how KassaActivity looks it up.
 */
public class Payment1Activity extends BaseActivity {

    @Bind(R.id.tariffs)
    RadioGroup tariffs;

    @Bind(R.id.subjects)
    ListView subjects;

    @Bind(R.id.nextButton)
    Button nextButton;

    PaymentSubjectAdapter adapter;
    /**
     * This is the index of the chosen tariff in app.getTariffs(), not the tariff's own
     * getTariffId.
     */
    int tariffId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment1);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Тарифы");
        setSupportActionBar(toolbar);

        subjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter exists once any row is shown, since rows come only from it.
                adapter.toggleChecked(position);
                adapter.notifyDataSetChanged();
                // next is enabled only while at least one subject is checked.
                nextButton.setEnabled(adapter.getCheckedCount() > 0);
            }
        });

        // Tariffs are cached on the app, as KassaActivity expects them.
        if (app.getTariffs() == null) {
            // A null cache means the tariffs were never loaded in this process; an empty list
            // counts as loaded.
            app.getApi().getPaymentService().getTariffs().enqueue(new Callback<List<Tariff>>() {
                @Override
                public void onResponse(Call<List<Tariff>> call, Response<List<Tariff>> response) {
                    if (response.isSuccess()) {
                        app.setTariffs(response.body());
                        showTariffs();
                    } else {
                        showError(R.string.error_unknown);
                    }
                }

                @Override
                public void onFailure(Call<List<Tariff>> call, Throwable t) {
                    showError(R.string.internet_connection_error);
                }
            });
        } else {
            showTariffs();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The fifth drawer item is marked as the current screen.
        navigationView.getMenu().getItem(4).setChecked(true);

        YandexMetrica.reportEvent("payment.tariffs");
    }

    /**
     * One radio button per tariff, its id the tariff's index; the first tariff starts chosen.
     */
    private void showTariffs() {
        List<Tariff> list = app.getTariffs();
        // Each button's id is its index: three tariffs give ids 0, 1 and 2, which the check
        // listener passes on as the index.
        for (int i = 0; i < list.size(); i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i);
            button.setText(list.get(i).getName());
            tariffs.addView(button);
        }
        // The listener is set before check(0) below, so that call already loads the first tariff's
        // subjects.
        tariffs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                loadSubjects(checkedId);
            }
        });
        // With no tariffs, nothing is checked and no subjects load.
        if (!list.isEmpty()) {
            tariffs.check(0);
        }
    }

    /**
     * Shows the subjects that can be bought with the tariff; any earlier choice is dropped.
     */
    private void loadSubjects(final int index) {
        // Set before the request, so the reply can tell whether it is still current.
        tariffId = index;
        // Checks in the old list no longer count, so next waits for a new choice.
        nextButton.setEnabled(false);
        Tariff tariff = app.getTariffs().get(index);
        app.getApi().getPaymentService().getSubjects(tariff.getPeriodId(), tariff.getTariffId()).enqueue(new Callback<TreeMap<Integer, PaymentSubject>>() {
            @Override
            public void onResponse(Call<TreeMap<Integer, PaymentSubject>> call, Response<TreeMap<Integer, PaymentSubject>> response) {
                // A reply for a tariff no longer chosen is dropped.
                if (index != tariffId) return;
                if (response.isSuccess()) {
                    // A fresh adapter for each reply drops all earlier checks. The map's values
                    // come in ascending key order, as TreeMap iterates.
                    adapter = new PaymentSubjectAdapter(Payment1Activity.this, new ArrayList<PaymentSubject>(response.body().values()));
                    subjects.setAdapter(adapter);
                } else {
                    showError(R.string.error_unknown);
                }
            }

            @Override
            public void onFailure(Call<TreeMap<Integer, PaymentSubject>> call, Throwable t) {
                showError(R.string.internet_connection_error);
            }
        });
    }

    private void showError(int message) {
        Snackbar.make(subjects, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Payment3Activity reads these extras; the subjects string is whatever the adapter's
     * getSubjectsString builds.
     */
    @OnClick(R.id.nextButton)
    public void next(View view) {
        Intent intent = new Intent(this, Payment3Activity.class);
        intent.putExtra("tariffId", tariffId);
        intent.putExtra("subjects", adapter.getSubjectsString());
        startActivity(intent);
    }
}
