package ru.soltador.android.util.model.api.payment;

import ru.soltador.android.util.model.api.general.User;

/**
 * Gson model of a created order. gmv is the order sum in roubles.
 */
public class Order {

    private String externalId;
    private String paymentType;
    private int gmv;
    private User user;

    public String getExternalId() {
        return externalId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public int getGmv() {
        return gmv;
    }

    public User getUser() {
        return user;
    }
}
