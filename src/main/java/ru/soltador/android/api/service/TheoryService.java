/*
 * Retrofit interface that loads a subject's theory list or a single theory, putting both the
 * subject id and themeId into the path.
 */
package ru.soltador.android.api.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import ru.soltador.android.util.model.api.theory.Theory;
import ru.soltador.android.util.model.api.theory.TheoryList;

public interface TheoryService {

    @GET("subjects/{id}/theories")
    Call<TheoryList> getTheoryList(@Path("id") int id);

    @GET("subjects/{id}/theories/{themeId}")
    Call<Theory> getTheory(@Path("id") int id, @Path("themeId") int themeId);
}
