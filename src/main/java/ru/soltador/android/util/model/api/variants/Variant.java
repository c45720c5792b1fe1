package ru.soltador.android.util.model.api.variants;

/**
 * Gson model of one exam variant. highFinalScore is null until the variant has been solved.
 */
public class Variant {

    private int num;
    private boolean free;
    private Integer highFinalScore;

    public int getNum() {
        return num;
    }

    public boolean isFree() {
        return free;
    }

    public Integer getHighFinalScore() {
        return highFinalScore;
    }
}
