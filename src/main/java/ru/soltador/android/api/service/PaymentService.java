/*
 * Retrofit interface for the payment flow: it loads tariffs, a bonus and payable subjects, checks
 * a promo code and creates an order. Subjects come back as a TreeMap keyed by Integer, so
 * iterating them visits the entries in ascending key order.
 */
package ru.soltador.android.api.service;

import java.util.List;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import ru.soltador.android.util.model.api.payment.Bonus;
import ru.soltador.android.util.model.api.payment.Order;
import ru.soltador.android.util.model.api.payment.PaymentSubject;
import ru.soltador.android.util.model.api.payment.PromocodeAnswer;
import ru.soltador.android.util.model.api.payment.Tariff;

public interface PaymentService {

    @GET("payment/tariffs")
    Call<List<Tariff>> getTariffs();

    @GET("payment/bonus")
    Call<Bonus> getBonus();

    @GET("payment/subjects")
    Call<TreeMap<Integer, PaymentSubject>> getSubjects();

    /**
     * Same path as the GET overload above, but sent as a POST with the period id and tariff id as
     * form fields. Java picks between the two overloads by their parameter count.
     */
    @FormUrlEncoded
    @POST("payment/subjects")
    Call<TreeMap<Integer, PaymentSubject>> getSubjects(@Field("period_id") int period_id,
                                                      @Field("tariff_id") int tariff_id);

    /**
     * Each argument goes out as one form field. subjects is a single string, the shape
     * PaymentSubjectAdapter.getSubjectsString produces (e.g. "3 7"), and type has the shape of a
     * code returned by PaymentTypeAdapter.getSelectedType.
     */
    @FormUrlEncoded
    @POST("payment/order")
    Call<Order> createOrder(@Field("hash") String hash,
                             @Field("period") int period,
                             @Field("promocode") String promocode,
                             @Field("subjects") String subjects,
                             @Field("tariff") int tariff,
                             @Field("type") String type);

    @FormUrlEncoded
    @POST("payment/promocode")
    Call<PromocodeAnswer> checkPromocode(@Field("code") String code,
                                         @Field("pId") int pId,
                                         @Field("tId") int tId);
}
