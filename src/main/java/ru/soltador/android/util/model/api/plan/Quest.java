package ru.soltador.android.util.model.api.plan;

/**
 * Gson model of a quest in the current unit. status is "passed", "active" or "locked"; scores
 * are out of 100.
 */
public class Quest {

    private long id;
    private String name;
    private String status;
    private int passScore;
    private int highScore;
    private int tryCount;
    private boolean hasTheory;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public int getPassScore() {
        return passScore;
    }

    public int getHighScore() {
        return highScore;
    }

    public int getTryCount() {
        return tryCount;
    }

    /**
     * The getter keeps the "is" prefix in front of the field name.
     */
    public boolean isHasTheory() {
        return hasTheory;
    }
}
