/*
 * Gson wrapper around the reviews array of one reply.
 */
package ru.soltador.android.util.model.api.review;

public class ReviewList {

    private Review[] reviews;

    public Review[] getReviews() {
        return reviews;
    }
}
