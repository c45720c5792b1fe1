package ru.soltador.android.util.model.api.payment;

/**
 * Gson model of the referral promo: the user's own code and the bonus sum in roubles.
 */
public class Bonus {

    private String refCode;
    private int bonus;

    public String getRefCode() {
        return refCode;
    }

    public int getBonus() {
        return bonus;
    }
}
