package ru.soltador.android.util.model.api.payment;

/**
 * Gson model of a promo code check: whether the code applies, and the text to show either way.
 */
public class PromocodeAnswer {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
