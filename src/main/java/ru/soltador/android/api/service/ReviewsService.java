/*
 * Retrofit interface with a single GET that loads the review list.
 */
package ru.soltador.android.api.service;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.soltador.android.util.model.api.review.ReviewList;

public interface ReviewsService {

    @GET("reviews/list")
    Call<ReviewList> getList();
}
