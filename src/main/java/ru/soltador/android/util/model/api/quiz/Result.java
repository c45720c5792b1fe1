/*
 * Gson model of a quiz result. It holds the score and pass score, the titles, the quest name and a
 * percentage object, plus three fields read from the short keys "l", "m" and "r". The level field
 * starts at a value that marks "not sent", and isStartQuizFeedback uses it to tell whether the
 * result came with a level.
 */
package ru.soltador.android.util.model.api.quiz;

import com.google.gson.annotations.SerializedName;

public class Result {

    // -10 means no level was sent
    @SerializedName("l")
    private int level = -10;
    private String title;
    private int score;
    private int currentPassScore;
    private String nextStepTitle;
    private String currentQuestName;
    private ResultPercentage percentage;
    /**
     * The short keys "m" and "r" map to forecast and targetR.
     */
    @SerializedName("m")
    private int forecast;
    /**
     * Read as a float from the "r" key, and it stays 0.0 when the key is absent.
     */
    @SerializedName("r")
    private float targetR;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCurrentPassScore() {
        return currentPassScore;
    }

    public void setCurrentPassScore(int currentPassScore) {
        this.currentPassScore = currentPassScore;
    }

    public String getNextStepTitle() {
        return nextStepTitle;
    }

    public void setNextStepTitle(String nextStepTitle) {
        this.nextStepTitle = nextStepTitle;
    }

    public String getCurrentQuestName() {
        return currentQuestName;
    }

    public void setCurrentQuestName(String currentQuestName) {
        this.currentQuestName = currentQuestName;
    }

    public ResultPercentage getPercentage() {
        return percentage;
    }

    public void setPercentage(ResultPercentage percentage) {
        this.percentage = percentage;
    }

    public int getForecast() {
        return forecast;
    }

    public void setForecast(int forecast) {
        this.forecast = forecast;
    }

    public float getTargetR() {
        return targetR;
    }

    public void setTargetR(float targetR) {
        this.targetR = targetR;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns true for any level other than -10, including 0 and other negative values, such as
     * -1.
     */
    public boolean isStartQuizFeedback() {
        return getLevel() != -10;
    }
}
