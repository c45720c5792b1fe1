package ru.soltador.android.util.model.api.review;

/**
 * One exam result in a review: the subject name and the score.
 */
public class EgeResult {

    private String subject;
    private int result;

    public String getSubject() {
        return subject;
    }

    public int getResult() {
        return result;
    }
}
