/*
 * Wraps the themes lists together with payment data. Either field is null when its key is missing
 * from the JSON.
 */
package ru.soltador.android.util.model.api.themes;

import ru.soltador.android.util.model.api.payment.PaymentSubject;

public class ThemesResult {

    private ThemesList themes;
    private PaymentSubject payment;

    public ThemesList getThemes() {
        return themes;
    }

    public void setThemes(ThemesList themes) {
        this.themes = themes;
    }

    public PaymentSubject getPayment() {
        return payment;
    }

    public void setPayment(PaymentSubject payment) {
        this.payment = payment;
    }
}
