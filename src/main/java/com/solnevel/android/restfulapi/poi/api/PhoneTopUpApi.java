/*
 * Declares the top-up endpoints as Retrofit calls returning RxJava Observables: operator lookup by
 * phone number, product and order details, payment methods, order creation and payment, order
 * status, vouchers and two logging posts. Order-specific calls are keyed by an order identifier
 * string in the path, while product calls take an integer id.
 */
package com.solnevel.android.restfulapi.poi.api;

import com.solnevel.android.restfulapi.poi.model.TopUpProductOrder;
import com.solnevel.android.restfulapi.poi.model.TopUpProductOrderRequest;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

@SuppressWarnings("unused")
public interface PhoneTopUpApi {

    /**
     * Both log calls post a raw RequestBody, so the caller fixes its content and media type; Void
     * means only completion or an error reaches the subscriber.
     */
    @POST("https://collector.app.example/api/v1.0/log/prepaid")
    Observable<Void> logPrepaid(
            @Body RequestBody body
    );

    @POST("https://collector.app.example/api/v1.0/log/postpaid")
    Observable<Void> logPostpaid(
            @Body RequestBody body
    );

    @GET("https://topup.app.example/api/v1.0/network_operators")
    Observable<List<Integer>> getOperatorsByPhoneNo(
            @Query("phone_no") String phoneNo
    );

    @GET("https://topup.app.example/api/v1.0/product_order_info")
    Observable<Object> getProductOrderInfo(
            @Query("product_id") int productId,
            @Query("phone_no") String phoneNo
    );

    /**
     * voucherId is boxed, so passing null drops voucher_id from the URL, whereas the primitive
     * boolean flags are sent on every call.
     */
    @GET("https://topup.app.example/api/v1.0/topup_products/{id}/payment_methods")
    Observable<List<Object>> getProductPaymentMethods(
            @Path("id") int id,
            @Query("wechat_installed") boolean wechatInstalled,
            @Query("voucher_id") Integer voucherId,
            @Query("phone_no") String phoneNo,
            @Query("alipay_installed") boolean alipayInstalled
    );

    @GET("https://topup.app.example/api/v1.0/orders/{id}/payment_methods")
    Observable<List<Object>> getOrderPaymentMethods(
            @Path("id") String id,
            @Query("wechat_installed") boolean wechatInstalled,
            @Query("alipay_installed") boolean alipayInstalled
    );

    @GET("https://topup.app.example/api/v1.0/orders/{id}/payment_gateways")
    Observable<List<Object>> getOrderPaymentGateways(
            @Path("id") String id
    );

    @GET("https://topup.app.example/api/v1.0/topup_products")
    Observable<List<Object>> getTopupProducts(
            @Query("wechat_installed") boolean wechatInstalled,
            @Query("alipay_installed") boolean alipayInstalled
    );

    /**
     * Overloaded with the next method: this one creates an order, and the two-argument one posts
     * the same request type to that order's pay path.
     */
    @POST("https://topup.app.example/api/v1.0/orders")
    Observable<TopUpProductOrder> postOrders(
            @Body TopUpProductOrderRequest topUpProductOrderRequest
    );

    @POST("https://topup.app.example/api/v1.0/orders/{orderno}/pay")
    Observable<TopUpProductOrder> postOrders(
            @Path("orderno") String orderno,
            @Body TopUpProductOrderRequest topUpPaySubmit
    );

    @GET("https://topup.app.example/api/v1.0/orders/{id}")
    Observable<TopUpProductOrder> getOrder(@Path("id") String id);

    /**
     * Overloaded with the parameterless getVouchers below, which lists vouchers without scoping
     * them to an order.
     */
    @GET("https://topup.app.example/api/v1.0/orders/{order_no}/vouchers")
    Observable<List<Object>> getVouchers(
            @Path("order_no") String order_no
    );

    @GET("https://topup.app.example/api/v1.0/vouchers")
    Observable<List<Object>> getVouchers();
}
