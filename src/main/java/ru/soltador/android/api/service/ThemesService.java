/*
 * Retrofit interface that loads a subject's theme overview, with the subject id placed in the URL
 * path.
 */
package ru.soltador.android.api.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import ru.soltador.android.util.model.api.themes.ThemesResult;

public interface ThemesService {

    @GET("profile/subjects/{id}/themes")
    Call<ThemesResult> getOverview(@Path("id") int id);
}
