/*
 * Retrofit interface that reports poll and review-prompt events. No call returns content, and log
 * and reviewLog each send a step number together with a yes/no flag.
 */
package ru.soltador.android.api.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PollService {

    @FormUrlEncoded
    @POST("poll/log")
    Call<Void> log(@Field("name") String name, @Field("step") int step, @Field("bool_answer") boolean answer);

    @FormUrlEncoded
    @POST("poll/show")
    Call<Void> show(@Field("name") String name);

    @POST("poll/review/show")
    Call<Void> reviewShow();

    /**
     * The Java parameter check is sent under the form field name "action".
     */
    @FormUrlEncoded
    @POST("poll/review/log")
    Call<Void> reviewLog(@Field("step") int step, @Field("action") boolean check);
}
