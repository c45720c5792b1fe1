package ru.soltador.android.util.model.api.plan;

/**
 * Gson model of a plan item. typeId runs 1 to 8, status is "passed", "active" or "locked", and
 * dueDate is display text, null when the item has no date.
 */
public class Item {

    private long typeId;
    private String title;
    private String dueDate;
    private String status;

    public long getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getStatus() {
        return status;
    }
}
