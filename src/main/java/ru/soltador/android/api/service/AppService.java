/*
 * Retrofit interface with two GET requests: general app data from "general" and the subject list
 * from "subjects".
 */
package ru.soltador.android.api.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.soltador.android.util.model.api.general.App;
import ru.soltador.android.util.model.api.general.Subject;

public interface AppService {

    @GET("general")
    Call<App> getAppData();

    @GET("subjects")
    Call<List<Subject>> getSubjects();
}
