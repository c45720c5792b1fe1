package ru.soltador.android.util.model.api.theory;

import java.util.List;

import ru.soltador.android.util.model.api.general.Theme;

/**
 * The themes of a subject that have theory, in display order.
 */
public class TheoryList {

    private List<Theme> themes;

    public List<Theme> getThemes() {
        return themes;
    }
}
