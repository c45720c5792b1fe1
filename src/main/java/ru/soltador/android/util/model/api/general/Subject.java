package ru.soltador.android.util.model.api.general;

/**
 * Gson model of a subject. checked is the selection state of the payment subject list.
 */
public class Subject {

    private int id;
    private int sort;
    private Theme theme;
    private boolean checked;

    public int getId() {
        return id;
    }

    public int getSort() {
        return sort;
    }

    public Theme getTheme() {
        return theme;
    }

    /**
     * The exam kind belongs to the subject's theme.
     */
    public boolean isEge() {
        return theme.isEge();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }
}
