package ru.soltador.android.util.model.api.payment;

/**
 * Gson model of a promo code check: the text to show, whether the code applies or not.
 */
public class PromocodeAnswer {

    private String message;

    public String getMessage() {
        return message;
    }
}
