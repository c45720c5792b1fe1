package ru.soltador.android.util.model.api.general;

/**
 * Gson model of a subject's theme (name, alias, exam kind), also used for the theory list rows,
 * which carry a title.
 */
public class Theme {

    private int id;
    private String name;
    private String title;
    private String alias;
    private boolean ege;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * True for EGE, false for OGE.
     */
    public boolean isEge() {
        return ege;
    }
}
