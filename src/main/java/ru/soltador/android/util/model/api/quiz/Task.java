/*
 * Gson model of one quiz task. It holds the id and number, the texts, the answer and its format,
 * the try count, the solution, the score limit, the audio and extra-text ids, and answer flags.
 * Only getters and setters are shown, and Gson fills the fields directly from the JSON.
 */
package ru.soltador.android.util.model.api.quiz;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a task. Unannotated fields are read under their names in snake case.
 */
public class Task {

    /**
     * The id is a long, unlike the int ids elsewhere in the task.
     */
    private long id;
    /**
     * Read from the key ege_tasknum and kept as a string, so it is never parsed as a number here.
     */
    private String egeTasknum;
    private String taskText;
    /**
     * These annotations keep the camelCase JSON keys against the snake case naming policy.
     */
    @SerializedName("addTextId")
    private int addTextId;
    /**
     * addTextId and maxScore both stay 0 when their keys are missing.
     */
    @SerializedName("maxScore")
    private int maxScore;
    private boolean hintShowed;
    private String answer;
    private String answerFormat;
    /**
     * Stays 0 when the key is absent, so 0 also stands for no tries reported.
     */
    private int tryCount;
    private String solutionText;
    /**
     * The keys are "is_digits_answer", "is_written_answer" and "is_correct", the field names in
     * snake case, even though the setters drop the "is".
     */
    private boolean isDigitsAnswer;
    /**
     * audioId is an int that defaults to 0 when the key is absent.
     */
    private int audioId;
    private boolean isWrittenAnswer;
    private boolean isCorrect;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEgeTasknum() {
        return egeTasknum;
    }

    public void setEgeTasknum(String egeTasknum) {
        this.egeTasknum = egeTasknum;
    }

    public String getTaskText() {
        return taskText;
    }

    public void setTaskText(String taskText) {
        this.taskText = taskText;
    }

    public boolean isHintShowed() {
        return hintShowed;
    }

    public void setHintShowed(boolean hintShowed) {
        this.hintShowed = hintShowed;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerFormat() {
        return answerFormat;
    }

    public void setAnswerFormat(String answerFormat) {
        this.answerFormat = answerFormat;
    }

    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public String getSolutionText() {
        return solutionText;
    }

    public void setSolutionText(String solutionText) {
        this.solutionText = solutionText;
    }

    public boolean isDigitsAnswer() {
        return isDigitsAnswer;
    }

    /**
     * The setters drop the "is", so bean-style tools see the properties as digitsAnswer,
     * writtenAnswer and correct. Gson reads the fields directly and does not use these setters.
     */
    public void setDigitsAnswer(boolean digitsAnswer) {
        isDigitsAnswer = digitsAnswer;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public boolean isWrittenAnswer() {
        return isWrittenAnswer;
    }

    public void setWrittenAnswer(boolean writtenAnswer) {
        isWrittenAnswer = writtenAnswer;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    public int getAddTextId() {
        return addTextId;
    }

    public void setAddTextId(int addTextId) {
        this.addTextId = addTextId;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }
}
