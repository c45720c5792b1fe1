package ru.soltador.android.util.model.api.quiz;

/**
 * Gson model of the share of right answers in a quiz result, in percent.
 */
public class ResultPercentage {

    private int percent;

    public int getPercent() {
        return percent;
    }
}
