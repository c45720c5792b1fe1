/*
 * Robolectric tests for buying access, run against the stub backend. The flow goes Payment1
 * (tariff and subjects), Payment3 (payment type), Payment4 (receipt e-mail and promo code), then
 * KassaActivity and its success or failure screens. Other tests cover the selection rules of the
 * first two screens, the errors shown when tariffs or the order cannot be loaded, and the order
 * sums the backend computes. buyAccess runs with the PaymentPage.Post shadow, so the form sent to
 * the payment page is captured in PaymentPage.Post.form and the page's answer can be handed back
 * to the web view.
 */
package ru.soltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ru.soltador.android.api.service.PaymentService;
import ru.soltador.android.util.model.api.payment.Tariff;
import ru.soltador.stub.PaymentPage;

/** Buying access, and the selection and order sum rules it rests on. Seeded: Премиум 1990 per subject. */
public class PaymentTest extends AppTestBase {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Built from the given intent, so the extras chosen on the previous screen reach the new
        // one.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Intent next(Activity activity) {
        // Peeks first, so the intent is removed only once it is there.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Payment1 with the second tariff (Премиум) loaded. */
    private Payment1Activity premium() {
        // The first adapter is remembered so that the reload after the tariff switch can be told
        // apart from it.
        Payment1Activity p1 = Robolectric.setupActivity(Payment1Activity.class);
        waitFor(() -> p1.adapter != null);
        Object first = p1.adapter;
        ((RadioButton) p1.tariffs.getChildAt(1)).performClick();
        // The reload is done once the adapter is a new instance.
        waitFor(() -> p1.adapter != first);
        return p1;
    }

    private void click(ListView list, int position) {
        // No row view is passed; the position is also given as the row id.
        list.performItemClick(null, position, position);
        waitFor(() -> true);
    }

    @Test
    @Config(shadows = PaymentPage.Post.class)
    public void buyAccess() throws Exception {
        String email = signUp();
        // The app data is loaded before the payment screens open.
        app().setAppData(app().getApi().getAppService().getAppData().execute().body());
        Payment1Activity p1 = premium();
        // Rows 0 and 2 are EGE maths and OGE maths, as checked in selectionRules.
        click(p1.subjects, 0);
        click(p1.subjects, 2);
        p1.nextButton.performClick();
        Payment3Activity p3 = open(Payment3Activity.class, next(p1));
        // The drawer item at index 4 is checked on the payment type screen.
        assertTrue(((NavigationView) p3.findViewById(R.id.nav_view)).getMenu().getItem(4).isChecked());
        click(p3.paymentTypes, 0);
        p3.nextButton.performClick();
        Payment4Activity p4 = open(Payment4Activity.class, next(p3));
        // The receipt e-mail starts out as the account's own address.
        assertEquals(email, p4.email.getText().toString());
        p4.promocode.setText("NOPE");
        p4.findViewById(R.id.promocodeButton).performClick();
        waitFor(() -> p4.promocodeAnswer.getText().length() > 0);
        // An unknown code is answered with "Промокод не найден"; a known one gets an answer
        // starting "Скидка".
        assertEquals("Промокод не найден", p4.promocodeAnswer.getText().toString());
        p4.promocode.setText("HALF");
        p4.findViewById(R.id.promocodeButton).performClick();
        waitFor(() -> p4.promocodeAnswer.getText().toString().startsWith("Скидка"));
        // A receipt e-mail with a plus sign reaches the payment page as typed.
        String receipt = "ivan+exam@test.ru";
        p4.email.setText(receipt);
        p4.findViewById(R.id.payButton).performClick();
        Intent pay = next(p4);
        // The typed address travels in the intent extras and is stored by the backend as the
        // receipt e-mail.
        assertEquals(receipt, pay.getStringExtra("email"));
        assertEquals(receipt, backend.user(email).receipt.get("email"));

        List<Map<String, Object>> orders = backend.user(email).orders;
        KassaActivity unpaid = open(KassaActivity.class, pay);
        // The first KassaActivity creates an order; the test waits until its form has been posted.
        waitFor(() -> PaymentPage.Post.form != null);
        // The order number sent to the page is the external_id of the backend's first order.
        String number = (String) orders.get(0).get("external_id");
        assertEquals(1990, ((Number) orders.get(0).get("gmv")).intValue());
        Map<String, String> form = fields(PaymentPage.Post.form);
        assertEquals("AC", form.get("paymentType"));
        assertEquals("1990", form.get("sum"));
        assertEquals(number, form.get("orderNumber"));
        // The receipt JSON starts with the customer contact, so this shows the plus sign survived
        // encoding; the message shows the full field on failure.
        assertTrue(form.get("ym_merchant_receipt"), form.get("ym_merchant_receipt").startsWith("{\"customerContact\":\"" + receipt + "\","));
        // Handing over the page's answer for this order sends the first payment to the failure
        // screen.
        PaymentPage.handOver(unpaid.paymentWebView, PaymentPage.answer(number));
        Intent failure = next(unpaid);
        assertEquals(PaymentFailureActivity.class.getName(), failure.getComponent().getClassName());

        // A second KassaActivity from the same intent creates a second order; a page body with the
        // success status then leads to the success screen.
        KassaActivity paid = open(KassaActivity.class, pay);
        waitFor(() -> orders.size() == 2);
        PaymentPage.handOver(paid.paymentWebView, "<body><div class=\"result result_status_success\">Оплачено</div></body>");
        assertEquals(PaymentSuccessActivity.class.getName(), next(paid).getComponent().getClassName());

        PaymentFailureActivity result = open(PaymentFailureActivity.class, failure);
        // The plan button on the failure screen leads to the plan.
        result.findViewById(R.id.planButton).performClick();
        assertEquals(PlanActivity.class.getName(), next(result).getComponent().getClassName());
    }

    /** The posted form's fields, decoded as the payment page decodes them. */
    private static Map<String, String> fields(String posted) throws Exception {
        Map<String, String> m = new HashMap<>();
        // Takes the text after the first '?', or all of it when there is none, since -1 + 1 is 0.
        // It splits the text on '&' and each pair only at its first '='. For example
        // "x?a=1&b=c%2Bd" gives {a=1, b=c+d}, while a bare '+' decodes to a space.
        for (String pair : posted.substring(posted.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return m;
    }

    /** Without tariffs or an order there is no payment page: the spinner gives way to an error. */
    @Test
    public void failedTariffsOrOrderShowAnError() {
        String email = signUp();
        // The extras KassaActivity reads: tariff, subjects, payment type and e-mail.
        Intent pay = new Intent().putExtra("tariffId", 1).putExtra("subjects", "1").putExtra("pt", "AC")
                .putExtra("email", email);
        // First the tariffs request fails, and then, in a separate run, only the order request.
        backend.user(email).failing.put("payment/tariffs", 500);
        KassaActivity noTariffs = open(KassaActivity.class, pay);
        waitForError(noTariffs);
        // In both cases the progress spinner is hidden once the error shows.
        assertEquals(View.GONE, noTariffs.kassaProgress.getVisibility());
        backend.user(email).failing.clear();
        backend.user(email).failing.put("payment/order", 500);
        KassaActivity noOrder = open(KassaActivity.class, pay);
        waitForError(noOrder);
        assertEquals(View.GONE, noOrder.kassaProgress.getVisibility());
    }

    @Test
    public void selectionRules() {
        signUp();
        Payment1Activity p1 = premium();
        assertEquals("Математика (ЕГЭ)", ((CheckBox) p1.adapter.getView(0, null, p1.subjects).findViewById(R.id.checkBox1)).getText().toString());
        assertEquals("Математика (ОГЭ)", ((CheckBox) p1.adapter.getView(2, null, p1.subjects).findViewById(R.id.checkBox1)).getText().toString());
        // With no subject checked, the next button stays disabled; checking subject row 1 enables
        // it and unchecking it disables it again.
        assertFalse(p1.nextButton.isEnabled());
        click(p1.subjects, 1);
        assertTrue(p1.nextButton.isEnabled());
        click(p1.subjects, 1);
        assertFalse(p1.nextButton.isEnabled());
        click(p1.subjects, 2);
        click(p1.subjects, 0);
        // Rows 2 and 0 are clicked in that order, but the string lists ids in row order: row 0 is
        // subject 1 and row 2 is subject 10, giving "1 10".
        assertEquals("1 10", p1.adapter.getSubjectsString());
        ((RadioButton) p1.tariffs.getChildAt(0)).performClick();
        // Switching to the first tariff resets tariffId to 0 and clears every checked subject.
        waitFor(() -> p1.tariffId == 0 && p1.adapter.getCheckedCount() == 0);
        assertFalse(p1.nextButton.isEnabled());

        // Payment3 is opened directly with the extras Payment1 would pass.
        Payment3Activity p3 = open(Payment3Activity.class, new Intent().putExtra("tariffId", 1).putExtra("subjects", "2"));
        assertFalse(p3.nextButton.isEnabled());
        // Row 3 of the payment types has an icon.
        assertNotNull(((ImageView) p3.adapter.getView(3, null, p3.paymentTypes).findViewById(R.id.img)).getDrawable());
        // Clicking row 0 and then row 5 leaves only row 5 selected; its code and the incoming
        // tariffId are passed on to Payment4.
        click(p3.paymentTypes, 0);
        click(p3.paymentTypes, 5);
        p3.nextButton.performClick();
        Intent i4 = next(p3);
        assertEquals("SB", i4.getStringExtra("pt"));
        assertEquals(1, i4.getIntExtra("tariffId", -1));
    }

    @Test
    public void orderSumRules() throws Exception {
        String email = signUp();
        PaymentService ps = app().getApi().getPaymentService();
        // The tariff at index 1 is the Premium one, at 1990 per subject.
        Tariff t = ps.getTariffs().execute().body().get(1);
        String own = ps.getBonus().execute().body().getRefCode();
        // Each case holds the subject ids, the promo code and the expected sum. Three subjects
        // cost 3 × 1990 = 5970. An unknown code leaves two subjects at 3980, while "start10" gives
        // 3582, that is 90% of 3980. The account's own referral code gives no discount, and a null
        // or empty code leaves the price unchanged.
        String[][] cases = {{"1", null, "1990"}, {"1 2 10", "", "5970"}, {"1 2", "NOPE", "3980"},
                {"1 2", "start10", "3582"}, {"2", own, "1990"}};
        for (String[] c : cases) {
            // The promo code is used as the assertion message, so a failure names the case.
            assertEquals(c[1], Integer.parseInt(c[2]), ps.createOrder(t.getHash(), t.getPeriodId(), c[1], c[0],
                    t.getTariffId(), "AC").execute().body().getGmv());
        }
        // Each createOrder call adds one order on the backend.
        assertEquals(cases.length, backend.user(email).orders.size());
    }
}
