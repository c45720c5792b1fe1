package ru.soltador.android.util.model;

import ru.soltador.android.util.model.api.quiz.Quiz;
import ru.soltador.android.util.model.api.quiz.Task;

/**
 * The quiz screens' view of one loaded step: the Quiz reply and its Task, with the rules for the
 * kind of task and for the tries left.
 * <ul>
 * <li>The entrance test ("start") is answered by yes / no / don't know.</li>
 * <li>The entrance test and the control work ("unit_control") give one try per task; other
 * quizzes give the task's tryCount.</li>
 * <li>A task with an answer format (the table's letters) takes a table code; otherwise the task's
 * isDigitsAnswer flag tells digits from text.</li>
 * <li>Once no try is left, the answer counts as shown, as if the hint was taken.</li>
 * </ul>
 */
public class QuizModel {

    public static final String TYPE_START = "start";
    public static final String TYPE_UNIT_CONTROL = "unit_control";

    private final Quiz quiz;
    private final Task task;

    public QuizModel(Quiz quiz) {
        this.quiz = quiz;
        this.task = quiz.getTask();
    }

    public String getQuizType() {
        return quiz.getQuizType();
    }

    public boolean isControlTutorialShowed() {
        return quiz.isControlTutorShowed();
    }

    public int getStep() {
        return quiz.getStep();
    }

    public int getTotal() {
        return quiz.getTotal();
    }

    public String getTaskHtml() {
        return quiz.getTaskHtml();
    }

    public String getSolutionHtml() {
        return quiz.getSolutionHtml();
    }

    public boolean isSolution() {
        return !isEmpty(quiz.getSolutionHtml());
    }

    public int getAudioId() {
        return task.getAudioId();
    }

    public boolean isYesNo() {
        return TYPE_START.equals(quiz.getQuizType());
    }

    public boolean isOnlyOneTry() {
        return isYesNo() || TYPE_UNIT_CONTROL.equals(quiz.getQuizType());
    }

    public boolean isTable() {
        return !isEmpty(task.getAnswerFormat());
    }

    public String getAnswerFormat() {
        return task.getAnswerFormat();
    }

    public boolean isDigitsAnswer() {
        return task.isDigitsAnswer();
    }

    public int getTryCount() {
        return task.getTryCount();
    }

    /**
     * Counts one wrong answer. When no try is left (always so with one try), the answer is shown.
     */
    public void decTryCount() {
        if (task.getTryCount() > 0) {
            task.setTryCount(task.getTryCount() - 1);
        }
        if (task.getTryCount() == 0 || isOnlyOneTry()) {
            task.setHintShowed(true);
        }
    }

    public boolean isHintShowed() {
        return task.isHintShowed();
    }

    public String getAnswer() {
        return task.getAnswer();
    }

    public void setAnswer(String answer) {
        task.setAnswer(answer);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
