package ru.soltador.android.util.model.api.theory;

/**
 * Gson model of a theory page: its title and its HTML body.
 */
public class Theory {

    private String title;
    private String theory;

    public String getTitle() {
        return title;
    }

    public String getTheory() {
        return theory;
    }
}
