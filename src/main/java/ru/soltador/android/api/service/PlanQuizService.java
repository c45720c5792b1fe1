/*
 * Retrofit interface for a quiz addressed by id under ut/quiz: it fetches the current task, marks
 * the start time, posts an answer with the oot flag, requests a hint, advances, and fetches the
 * result. Both answer and showHint return a TaskAnswer.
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

public interface PlanQuizService {

  @GET("ut/quiz/{id}/task")
  Call<Quiz> getTask(@Path("id") int id);

  @POST("ut/quiz/{id}/starttime")
  Call<Void> startTime(@Path("id") int quizId);

  @FormUrlEncoded
  @POST("ut/quiz/{id}/answer")
  Call<TaskAnswer> answer(@Path("id") int quizId, @Field("answer") String answer, @Field("oot") boolean oot);

  @POST("ut/quiz/{id}/result")
  Call<Result> result(@Path("id") int quizId);

  @POST("ut/quiz/{id}/show_hint")
  Call<TaskAnswer> showHint(@Path("id") int qid);

  @POST("ut/quiz/{id}/next")
  Call<Void> next(@Path("id") int qid);
}
