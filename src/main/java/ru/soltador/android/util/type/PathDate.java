package ru.soltador.android.util.type;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date sent as a request value. Retrofit writes it with toString, in the same dd.MM.yyyy form
 * the plan overview gives its planDueDate in.
 */
public class PathDate {

    private final Date date;

    public PathDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(date);
    }
}
