/*
 * Retrofit interface with the same calls as the quiz service, but for a theme under ut/theme/{id}:
 * task, start time, answer, hint, next and result. It adds clear, which the quiz service does not
 * have.
 */
package ru.soltador.android.api.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.soltador.android.util.model.api.quiz.Quiz;
import ru.soltador.android.util.model.api.quiz.Result;
import ru.soltador.android.util.model.api.quiz.TaskAnswer;

public interface ThemeQuizService {

  @GET("ut/theme/{id}/task")
  Call<Quiz> getTask(@Path("id") int id);

  @POST("ut/theme/{id}/starttime")
  Call<Void> startTime(@Path("id") int themeId);

  /**
   * oot is sent as a boolean form field with the value true or false.
   */
  @FormUrlEncoded
  @POST("ut/theme/{id}/answer")
  Call<TaskAnswer> answer(@Path("id") int themeId, @Field("answer") String answer, @Field("oot") boolean oot);

  @POST("ut/theme/{id}/result")
  Call<Result> result(@Path("id") int themeId);

  @POST("ut/theme/{id}/clear")
  Call<Void> clear(@Path("id") int themeId);

  /**
   * The parameter is named qid here, but it fills the same {id} path segment as themeId.
   */
  @POST("ut/theme/{id}/show_hint")
  Call<TaskAnswer> showHint(@Path("id") int qid);

  @POST("ut/theme/{id}/next")
  Call<Void> next(@Path("id") int qid);

}
