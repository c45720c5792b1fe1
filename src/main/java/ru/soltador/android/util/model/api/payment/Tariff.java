package ru.soltador.android.util.model.api.payment;

/**
 * Gson model of a tariff. hash, periodId and tariffId are sent back when an order is created.
 */
public class Tariff {

    private int tariffId;
    private int periodId;
    private String name;
    private String hash;

    public int getTariffId() {
        return tariffId;
    }

    public int getPeriodId() {
        return periodId;
    }

    public String getName() {
        return name;
    }

    public String getHash() {
        return hash;
    }
}
