package ru.soltador.android.util.model.api.payment;

import ru.soltador.android.util.model.api.general.Subject;

/**
 * Gson model of a subject's payment state. expired is the end of paid access as text, or null.
 */
public class PaymentSubject {

    private boolean paid;
    private boolean trial;
    private String expired;
    private Subject subject;

    public boolean isPaid() {
        return paid;
    }

    public boolean isTrial() {
        return trial;
    }

    public String getExpired() {
        return expired;
    }

    public Subject getSubject() {
        return subject;
    }
}
