package ru.soltador.android.util.model.api.quiz;

/**
 * Gson model of the reply to an answer or a hint request. answer is the right answer, null when
 * the server does not reveal it yet.
 */
public class TaskAnswer {

    private boolean correct;
    private String answer;

    public boolean isCorrect() {
        return correct;
    }

    public String getAnswer() {
        return answer;
    }
}
