/*
 * Retrofit interface for account requests, each sent as a form-encoded POST. Both register
 * overloads and login return a Token parsed from the response, while receipt sends one field/value
 * pair and ignores the response content.
 */
package ru.soltador.android.api.service;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import ru.soltador.android.util.model.api.Token;

public interface AuthService {

    @FormUrlEncoded
    @POST("register")
    Call<Token> register(@Field("_email") String email, @Field("_password") String password);

    @FormUrlEncoded
    @POST("login")
    Call<Token> login(@Field("_email") String email, @Field("_password") String password);

    @FormUrlEncoded
    @POST("user/receipt")
    Call<Void> receipt(@Field("field") String field, @Field("value") String value);

    /**
     * This overloads register by parameter type. Each map entry becomes its own form field, so the
     * caller chooses the field names.
     */
    @FormUrlEncoded
    @POST("register/vk")
    Call<Token> register(@FieldMap Map<String, String> params);
}
