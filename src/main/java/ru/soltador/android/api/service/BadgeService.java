/*
 * Retrofit interface that fetches the badge list with a GET and posts to badges/notify with no
 * body, ignoring the response content.
 */
package ru.soltador.android.api.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

import ru.soltador.android.util.model.api.general.Badge;

public interface BadgeService {

    @GET("badges")
    Call<List<Badge>> badge();

    @POST("badges/notify")
    Call<Void> badgeClose();
}
