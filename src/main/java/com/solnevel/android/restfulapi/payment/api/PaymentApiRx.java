/*
 * Declares the payment REST calls as a Retrofit interface returning RxJava 1 Observables, so each
 * request is built from its annotations and sent when the Observable is subscribed. Every path is
 * an absolute URL, which Retrofit uses as-is instead of the client's base URL. Calls typed with
 * Response expose the HTTP status and headers, while the others yield only the decoded body.
 */
package com.solnevel.android.restfulapi.payment.api;

import com.solnevel.android.restfulapi.payment.model.EncryptedCardData;
import com.solnevel.android.restfulapi.payment.model.PaymentManual;
import com.solnevel.android.restfulapi.payment.model.PaymentPwd;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 支付接口
 */
public interface PaymentApiRx {

    @GET("https://payment.api.example/api/v1.0/stored_cards")
    Observable<List<Object>> getStoredCards();

    /**
     * The EncryptedCardData object is written as the request body by the configured converter.
     */
    @POST("https://payment.api.example/api/v1.0/stored_cards")
    Observable<Response<Object>> postStoredCards(@Body EncryptedCardData encryptedCardData);

    @POST("https://payment.api.example/api/v1.0/stored_cards/{id}/delete")
    Observable<Void> deleteCard(@Path("id") int cardId);

    @GET("https://payment.api.example/api/v1.0/cardinfo")
    Observable<Object> getCardInfo(@Query("card_no") String cardNoPlain);

    /**
     * Sends the four values as a form body, each in its string form, so a trxAmount of 12.5 goes
     * out as amount=12.5.
     */
    @FormUrlEncoded
    @POST("https://payment.api.example/api/v1.0/order")
    Observable<Object> getPayment(@Field("order_no") String trxBillNo,
                                  @Field("amount") double trxAmount,
                                  @Field("module_id") int moduleId,
                                  @Field("gateway") String orderType);

    /**
     * Shares the forget_pin path prefix with the verify and reset calls below, which take a
     * PaymentPwd body, while this call sends none.
     */
    @POST("https://payment.api.example/api/v1.0/forget_pin/send_verify_code")
    Observable<Response<Void>> sendVerifyCode();

    @POST("https://payment.api.example/api/v1.0/forget_pin/verify")
    Observable<Response<Void>> verifyOtpCode(@Body PaymentPwd paymentPwd);

    @POST("https://payment.api.example/api/v1.0/forget_pin/reset")
    Observable<Response<Void>> forgotToResetPaymentPassword(@Body PaymentPwd paymentPwd);

    /**
     * Uses the same path as resetPaymentPassword, and only POST versus PUT separates the two
     * calls.
     */
    @POST("https://payment.api.example/api/v1.0/pin")
    Observable<Response<Void>> setPaymentPassword(@Body PaymentPwd paymentPwd);

    @PUT("https://payment.api.example/api/v1.0/pin")
    Observable<Response<Void>> resetPaymentPassword(@Body PaymentPwd paymentPwd);

    @POST("https://payment.api.example/api/v1.0/pin/verify")
    Observable<Response<Void>> verifyPaymentPassword(@Body PaymentPwd paymentPwd);

    @POST("https://payment.api.example/api/v1.0/forget_pin/upload_apply")
    Observable<Response<Void>> uploadManualApply(@Body PaymentManual paymentManual);

}
