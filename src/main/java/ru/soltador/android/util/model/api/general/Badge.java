package ru.soltador.android.util.model.api.general;

/**
 * Gson model of a badge. Set id and number name its drawable, badge_<setId>_<setNum>.
 */
public class Badge {

    private int badgeSetId;
    private int badgeSetNum;
    private String name;
    private String description;

    public int getBadgeSetId() {
        return badgeSetId;
    }

    public int getBadgeSetNum() {
        return badgeSetNum;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
