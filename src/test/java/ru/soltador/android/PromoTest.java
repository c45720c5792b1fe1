/*
 * Checks the referral promo screen end to end. An owner account reads its referral code, a second
 * account orders a tariff with that code, and the owner logs back in before the screen opens. The
 * screen is opened twice: before the friend is marked paid it shows a zero bonus. After, it shows
 * the code, the bonus, the code inside the first step text, and the code copied to the clipboard
 * on a tap.
 */
package ru.soltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.soltador.android.api.service.PaymentService;
import ru.soltador.android.util.model.api.Token;
import ru.soltador.android.util.model.api.payment.Tariff;

/** The referral promo screen; a friend's order with the code earns the seeded 150 р bonus once paid. */
public class PromoTest extends AppTestBase {

    @Test
    public void showsCodeAndBonusAndCopiesCode() throws Exception {
        String owner = signUp();
        PaymentService ps = app().getApi().getPaymentService();
        // The owner's code, read before the friend account is created.
        String code = ps.getBonus().execute().body().getRefCode();
        String friend = signUp();
        Tariff t = ps.getTariffs().execute().body().get(0);
        // The friend's order carries the owner's code as its promo argument, and it is placed
        // before the friend is marked paid below.
        assertEquals(891, ps.createOrder(t.getHash(), t.getPeriodId(), code, "1", t.getTariffId(), "AC")
                .execute().body().getGmv());
        // The flag is written from the Retrofit callback and polled by waitFor, hence an
        // AtomicBoolean; a failed login leaves it false.
        final AtomicBoolean in = new AtomicBoolean();
        app().getApi().login(owner, "secret", new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                in.set(response.isSuccess());
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
            }
        });
        waitFor(in::get);

        // Opened before setPaid, so no paid referral exists yet and the bonus reads zero.
        PromoActivity unpaid = Robolectric.setupActivity(PromoActivity.class);
        waitFor(() -> unpaid.bonusSum.getText().length() > 0);
        assertEquals("0 р", unpaid.bonusSum.getText().toString());

        backend.setPaid(friend, 1);
        // A fresh screen is built because the first one already loaded its figures before the
        // friend was paid.
        PromoActivity promo = Robolectric.setupActivity(PromoActivity.class);
        waitFor(() -> promo.promocode.getText().length() > 0);
        assertEquals(code, promo.promocode.getText().toString());
        assertEquals("150 р", promo.bonusSum.getText().toString());
        assertTrue(promo.promo1Step.getText().toString().contains(code));
        // The tap on the code itself is what puts it on the clipboard read below.
        promo.promocode.performClick();
        ClipboardManager clipboard = (ClipboardManager) promo.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
