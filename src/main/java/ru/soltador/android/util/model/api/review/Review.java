/*
 * Gson model of one review: the author's name, picture, gender and description, the review text
 * and time, and optional video, VK link and exam results. Gson fills the private fields, and the
 * getters only read them.
 */
package ru.soltador.android.util.model.api.review;

/**
 * Gson model of a review. egeResults, video and vkLink are null when the author has none.
 */
public class Review {

    private int id;
    private String author;
    private String userpic;
    private String descript;
    private String gender;
    private String text;
    private String reviewTime;
    private String video;
    private String vkLink;
    private EgeResult[] egeResults;

    public int getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getUserpic() {
        return userpic;
    }

    public String getDescript() {
        return descript;
    }

    public String getGender() {
        return gender;
    }

    public String getText() {
        return text;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public String getVideo() {
        return video;
    }

    public String getVkLink() {
        return vkLink;
    }

    /**
     * Returns the field's own array, so changes to its elements reach this object.
     */
    public EgeResult[] getEgeResults() {
        return egeResults;
    }
}
