package ru.soltador.android.util.model.api.general;

import ru.soltador.android.util.model.api.intro.Intro;

/**
 * Gson model of the general app data: the signed-in profile and the intro state.
 */
public class App {

    private Profile profile;
    private Intro intro;

    public Profile getProfile() {
        return profile;
    }

    public Intro getIntro() {
        return intro;
    }

    public static class Profile {

        private User user;

        public User getUser() {
            return user;
        }
    }
}
