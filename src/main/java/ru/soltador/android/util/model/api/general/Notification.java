package ru.soltador.android.util.model.api.general;

/**
 * Gson model of a server notification shown over the plan. content is HTML, img a site path.
 */
public class Notification {

    private String name;
    private String ntype;
    private String title;
    private String content;
    private String img;
    private String buttonOk;
    private String buttonCancel;

    public String getName() {
        return name;
    }

    public String getNtype() {
        return ntype;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getButtonOk() {
        return buttonOk;
    }

    public String getButtonCancel() {
        return buttonCancel;
    }
}
