/*
 * Retrofit interface that loads one variant by id, or the variant Overview for a subject. This
 * Overview is the variants type, not the plan type.
 */
package ru.soltador.android.api.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import ru.soltador.android.util.model.api.variants.Overview;
import ru.soltador.android.util.model.api.variants.VariantData;

public interface VariantsService {

    @GET("variants/{id}")
    Call<VariantData> getVariant(@Path("id") int id);

    @GET("subjects/{id}/variants")
    Call<Overview> getOverview(@Path("id") int id);
}
