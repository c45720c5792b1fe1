/*
 * Splits themes into three arrays, good, bad and unsorted. An array whose key is missing stays
 * null rather than empty.
 */
package ru.soltador.android.util.model.api.themes;

public class ThemesList {

    /**
     * The C-style brackets after the name declare the same type as Theme[].
     */
    private Theme good[];
    private Theme bad[];
    private Theme unsorted[];

    public Theme[] getBad() {
        return bad;
    }

    public void setBad(Theme[] bad) {
        this.bad = bad;
    }

    public Theme[] getGood() {
        return good;
    }

    public void setGood(Theme[] good) {
        this.good = good;
    }

    public Theme[] getUnsorted() {
        return unsorted;
    }

    public void setUnsorted(Theme[] unsorted) {
        this.unsorted = unsorted;
    }
}
