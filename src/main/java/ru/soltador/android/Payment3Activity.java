/*
 * Third payment step: shows a fixed list of payment methods, lets the user pick one and passes the
 * choice to Payment4Activity. onCreate binds the views, builds PaymentType items from the pts
 * table, and connects list taps to the adapter's single selection and to the next button. It also
 * sets up the toolbar, the drawer and the navigation menu, and logs an analytics event. next
 * forwards the tariffId and subjects it received, plus the adapter's selected type.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;

import ru.soltador.android.ui.PaymentTypeAdapter;
import ru.soltador.android.util.model.api.payment.PaymentType;

public class Payment3Activity extends BaseActivity {

    @Bind(R.id.paymentTypes)
    ListView paymentTypes;

    @Bind(R.id.nextButton)
    Button nextButton;

    PaymentTypeAdapter adapter;
    int tariffId;
    String subjects;

    /**
     * Each row is a display label followed by a code, and becomes new PaymentType(label, code) in
     * the order listed.
     */
    private String pts[][] = new String[][]{
            {"Банковская карта", "AC"},
            {"Наличными через терминал", "GP"},
            {"QIWI кошелек", "QW"},
            {"Яндекс.Деньги", "PC"},
            {"Альфа-Клик", "AB"},
            {"Сбербанк онлайн", "SB"},
            {"Купить в кредит", "KV"}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment3);
        // Binding must follow setContentView, because the views are looked up in the layout
        // inflated there.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Тарифы");
        setSupportActionBar(toolbar);

        Intent intent = getIntent();

        // A missing tariffId becomes 0, and a missing subjects becomes null; both are passed on
        // unchanged.
        tariffId = intent.getIntExtra("tariffId", 0);
        subjects = intent.getStringExtra("subjects");

        ArrayList<PaymentType> types = new ArrayList<PaymentType>();

        for(String[] t : pts) {
            types.add(new PaymentType(t[0], t[1]));
        }

        adapter = new PaymentTypeAdapter(this, types);
        paymentTypes.setAdapter(adapter);
        paymentTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks the tapped position in the adapter, then notifies it so the visible rows
                // redraw with the new selection.
                adapter.checkSingle(position);
                adapter.notifyDataSetChanged();

                // Enables the button once a row has been tapped, so next reads a type the user
                // actually chose.
                nextButton.setEnabled(true);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Index 4 is the tariffs entry, which this payment step belongs to.
        navigationView.getMenu().getItem(4).setChecked(true);

        YandexMetrica.reportEvent("payment.types");

    }

    @OnClick(R.id.nextButton)
    public void next(View view) {
        Intent intent = new Intent(this, Payment4Activity.class);
        intent.putExtra("tariffId", tariffId);
        intent.putExtra("subjects", subjects);
        // The payment type comes from the adapter's current selection, not from the tapped view.
        intent.putExtra("pt", adapter.getSelectedType());

        startActivity(intent);

    }

}
