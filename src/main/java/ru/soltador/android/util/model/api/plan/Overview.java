/*
 * Holds the plan screen data that Gson reads from one JSON object: the general theme and user, the
 * current unit with its quests, progress counts and type, the plan items with their target and due
 * date, payment and intro data, new badges, notifications and flags for dialogs. Gson fills the
 * fields directly, and the setters let code build or change an instance by hand. Only two methods
 * do more than get or set. getQuests returns the same list as getUnitThemes. getPlanDueDateAsDate
 * turns the due date text into a Date. A list or object missing from the JSON stays null, and a
 * missing number or flag stays 0 or false.
 */
package ru.soltador.android.util.model.api.plan;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.soltador.android.util.model.api.general.Badge;
import ru.soltador.android.util.model.api.general.Notification;
import ru.soltador.android.util.model.api.general.Theme;
import ru.soltador.android.util.model.api.general.User;
import ru.soltador.android.util.model.api.intro.Intro;
import ru.soltador.android.util.model.api.payment.PaymentSubject;

public class Overview {

    /**
     * This is the general Theme from the api.general package, not the Theme class in the themes
     * package.
     */
    private Theme theme;
    private User user;
    /**
     * The JSON key is not the field name in snake case (unit_name).
     */
    @SerializedName("current_unit_name")
    private String unitName;
    /**
     * Stays 0 when the key is absent, so 0 cannot be told apart from a target that was never sent.
     */
    private int planTarget;
    private List<Item> plan;
    /**
     * Kept as the raw text, and getPlanDueDateAsDate reads it with the day.month.four-digit-year
     * pattern.
     */
    private String planDueDate;
    /**
     * The annotation keeps the camelCase JSON key, which the snake case naming policy would read as
     * unit_themes.
     */
    @SerializedName("unitThemes")
    private List<Quest> unitThemes;
    private int unitTypeId;
    private PaymentSubject payment;
    /**
     * Like unitThemes, this keeps the camelCase key "unitBoss" rather than the snake case
     * unit_boss.
     */
    @SerializedName("unitBoss")
    private String unitBoss;
    private Intro intro;
    /**
     * unitQuestTotal and unitQuestPassed are separate counts from the JSON, and no relation
     * between them is checked here.
     */
    private int unitQuestTotal;
    private int unitQuestPassed;
    /**
     * reviewDialogNeedToShow and arenaAdvNeedToShow default to false when the key is absent.
     */
    private boolean reviewDialogNeedToShow;
    private List<Badge> newBadges;
    private boolean arenaAdvNeedToShow;
    private List<Notification> notifications;
    /**
     * notify is a plain string read apart from the notifications list, and the two do not depend
     * on each other.
     */
    private String notify;

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getPlanTarget() {
        return planTarget;
    }

    public void setPlanTarget(int planTarget) {
        this.planTarget = planTarget;
    }

    public String getPlanDueDate() {
        return planDueDate;
    }

    public void setPlanDueDate(String planDueDate) {
        this.planDueDate = planDueDate;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public int getUnitQuestTotal() {
        return unitQuestTotal;
    }

    public void setUnitQuestTotal(int unitQuestTotal) {
        this.unitQuestTotal = unitQuestTotal;
    }

    public int getUnitQuestPassed() {
        return unitQuestPassed;
    }

    public void setUnitQuestPassed(int unitQuestPassed) {
        this.unitQuestPassed = unitQuestPassed;
    }

    /**
     * Returns the same list reference as getUnitThemes, so a change made through either getter
     * shows in both.
     */
    public List<Quest> getQuests() {
        return getUnitThemes();
    }

    public List<Item> getPlan() {
        return plan;
    }

    public void setPlan(List<Item> plan) {
        this.plan = plan;
    }

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter is shared between calls or
     * threads.
     */
    public Date getPlanDueDateAsDate() {
        final DateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        Date d = null;
        try {
            // The default lenient parsing lets an out-of-range day roll over into the next month.
            // Text that follows the year is ignored.
            d = df.parse(planDueDate);
        } catch (ParseException ignored) {
        }
        // Returns null when the text fails to parse, so callers must check for null before using
        // the Date.
        return d;
    }

    public PaymentSubject getPayment() {
        return payment;
    }

    public void setPayment(PaymentSubject payment) {
        this.payment = payment;
    }

    public List<Quest> getUnitThemes() {
        return unitThemes;
    }

    public void setUnitThemes(List<Quest> unitThemes) {
        this.unitThemes = unitThemes;
    }

    public String getUnitBoss() {
        return unitBoss;
    }

    public void setUnitBoss(String unitBoss) {
        this.unitBoss = unitBoss;
    }

    public Intro getIntro() {
        return intro;
    }

    public void setIntro(Intro intro) {
        this.intro = intro;
    }

    public int getUnitTypeId() {
        return unitTypeId;
    }

    public void setUnitTypeId(int unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    public boolean isReviewDialogNeedToShow() {
        return reviewDialogNeedToShow;
    }

    public void setReviewDialogNeedToShow(boolean reviewDialogNeedToShow) {
        this.reviewDialogNeedToShow = reviewDialogNeedToShow;
    }

    public List<Badge> getNewBadges() {
        return newBadges;
    }

    public void setNewBadges(List<Badge> newBadges) {
        this.newBadges = newBadges;
    }

    public boolean isArenaAdvNeedToShow() {
        return arenaAdvNeedToShow;
    }

    public void setArenaAdvNeedToShow(boolean arenaAdvNeedToShow) {
        this.arenaAdvNeedToShow = arenaAdvNeedToShow;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }
}
