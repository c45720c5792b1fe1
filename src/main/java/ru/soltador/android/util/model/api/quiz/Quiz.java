package ru.soltador.android.util.model.api.quiz;

/**
 * Gson model of one quiz step. Its JSON keys are the field names in snake case. A missing step or
 * total stays 0, and missing HTML strings stay null.
 */
public class Quiz {

    private Task task;
    private int step;
    private int total;
    private String solutionHtml;
    private String quizType;
    private boolean controlTutorShowed;
    private String taskHtml;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public String getTaskHtml() {
        return taskHtml;
    }

    public void setTaskHtml(String taskHtml) {
        this.taskHtml = taskHtml;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getSolutionHtml() {
        return solutionHtml;
    }

    public void setSolutionHtml(String solutionHtml) {
        this.solutionHtml = solutionHtml;
    }

    public String getQuizType() {
        return quizType;
    }

    public void setQuizType(String quizType) {
        this.quizType = quizType;
    }

    public boolean isControlTutorShowed() {
        return controlTutorShowed;
    }

    public void setControlTutorShowed(boolean controlTutorShowed) {
        this.controlTutorShowed = controlTutorShowed;
    }
}
