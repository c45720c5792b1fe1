/*
 * A payment result screen whose single action returns to the plan.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Shown when the payment page reports the order unpaid. The button leads back to the plan.
 */
public class PaymentFailureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_failure);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Оплата");
        setSupportActionBar(toolbar);
    }

    @OnClick(R.id.planButton)
    public void toPlan(View view) {
        Intent intent = new Intent(this, PlanActivity.class);
        // CLEAR_TOP closes any screens above a plan screen already in the task, so the plan is not
        // stacked twice.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing also removes this screen when no plan screen was in the task.
        finish();
    }
}
