/*
 * Retrofit interface with one form-encoded POST. The Java parameter place is sent as the form
 * field "name", and size is sent as "sid".
 */
package ru.soltador.android.api.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NotificationService {

    @FormUrlEncoded
    @POST("notification/close")
    Call<Void> notifyClose(@Field("name") String place,
                               @Field("type") String type,
                               @Field("sid") int size);
}
