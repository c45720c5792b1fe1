/*
 * Retrofit interface that updates or deletes this client's push token and logs an action on the
 * push identified by pushId.
 */
package ru.soltador.android.api.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PushService {

  @FormUrlEncoded
  @POST("push/token/update")
  Call<Void> updateToken(@Field("token") String token);

  @POST("push/token/delete")
  Call<Void> deleteToken();

  @FormUrlEncoded
  @POST("push/log")
  Call<Void> log(@Field("action") String action, @Field("pushId") int pushId);
}
