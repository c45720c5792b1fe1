package ru.soltador.android.util.model.api.intro;

import ru.soltador.android.util.model.api.general.Subject;
import ru.soltador.android.util.model.api.general.User;

/**
 * Gson model of the intro state. step is 1 (subject), 2 (target) or 3 (entrance test); a
 * forecast of -99 means the entrance test is still to be taken.
 */
public class Intro {

    private int step;
    private boolean finished;
    private Subject subject;
    private int target;
    private int forecast;
    private User user;

    public int getStep() {
        return step;
    }

    public boolean isFinished() {
        return finished;
    }

    public Subject getSubject() {
        return subject;
    }

    public int getTarget() {
        return target;
    }

    public int getForecast() {
        return forecast;
    }

    public User getUser() {
        return user;
    }
}
