/*
 * Gson model of one theme's statistics: id and name, a float level and delta, counts of total and
 * correct tasks, a theory flag and a count of expired trial tasks. ThemesList holds these objects
 * in three arrays.
 */
package ru.soltador.android.util.model.api.themes;

public class Theme {

    private int id;
    private String name;
    /**
     * level and delta are floats that default to 0.0 when absent.
     */
    private float level;
    private float delta;
    /**
     * No ratio is computed from taskTotal and taskCorrect here, so a taskTotal of 0 causes no
     * division in this class.
     */
    private int taskTotal;
    private int taskCorrect;
    private boolean hasTheory;
    private int trialTasksExpired;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public float getDelta() {
        return delta;
    }

    public void setDelta(float delta) {
        this.delta = delta;
    }

    public int getTaskTotal() {
        return taskTotal;
    }

    public void setTaskTotal(int taskTotal) {
        this.taskTotal = taskTotal;
    }

    public int getTaskCorrect() {
        return taskCorrect;
    }

    public void setTaskCorrect(int taskCorrect) {
        this.taskCorrect = taskCorrect;
    }

    /**
     * The getter is named isHasTheory for the field hasTheory. Gson reads the field and does not
     * use the getter.
     */
    public boolean isHasTheory() {
        return hasTheory;
    }

    public void setHasTheory(boolean hasTheory) {
        this.hasTheory = hasTheory;
    }

    public int getTrialTasksExpired() {
        return trialTasksExpired;
    }

    public void setTrialTasksExpired(int trialTasksExpired) {
        this.trialTasksExpired = trialTasksExpired;
    }
}
