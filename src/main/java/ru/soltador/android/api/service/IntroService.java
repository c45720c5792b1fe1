/*
 * Retrofit interface for the intro flow: it reads the intro state, posts the chosen subject,
 * target and user type, and finishes the flow. Each step returns the updated Intro, and getPlan
 * returns a plan Overview.
 */
package ru.soltador.android.api.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.soltador.android.util.model.api.intro.Intro;
import ru.soltador.android.util.model.api.plan.Overview;

public interface IntroService {

    @GET("intro/overview")
    Call<Intro> getIntro();

    /**
     * The id is put into the URL path, and this POST sends no form body.
     */
    @POST("intro/subjects/{id}")
    Call<Intro> setSubject(@Path("id") int id);

    @FormUrlEncoded
    @POST("intro/target")
    Call<Intro> setTarget(@Field("_target") int target);

    @FormUrlEncoded
    @POST("intro/usertype")
    Call<Intro> setUserType(@Field("user_type") String userType);

    @POST("intro/finish")
    Call<Intro> finish();

    @GET("intro/plan")
    Call<Overview> getPlan();
}
