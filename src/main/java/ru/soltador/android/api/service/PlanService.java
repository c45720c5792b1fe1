/*
 * Retrofit interface for a subject's study plan. A GET reads the plan Overview, and a form POST to
 * the same path rebuilds the plan and returns the new item list.
 */
package ru.soltador.android.api.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.soltador.android.util.model.api.plan.Item;
import ru.soltador.android.util.model.api.plan.Overview;
import ru.soltador.android.util.type.PathDate;

public interface PlanService {

    @GET("profile/subjects/{id}/plan")
    Call<Overview> getOverview(@Path("id") int subjectId);

    /**
     * Retrofit turns the PathDate into the text of the _date form field through its parameter
     * conversion.
     */
    @FormUrlEncoded
    @POST("profile/subjects/{id}/plan")
    Call<List<Item>> rebuild(@Path("id") int subjectId,
                                   @Field("_target") int target,
                                   @Field("_date") PathDate date);
}
