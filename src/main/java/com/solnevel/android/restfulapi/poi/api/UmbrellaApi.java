/*
 * Declares the umbrella rental endpoints as Retrofit calls returning RxJava Observables, covering
 * cabinet checks, payment methods and detail, order creation, payment, rent and cancel. Calls are
 * keyed either by a cabinet number query parameter or by an order number path segment.
 */
package com.solnevel.android.restfulapi.poi.api;

import com.solnevel.android.restfulapi.poi.model.umbrella.Order;
import com.solnevel.android.restfulapi.poi.model.umbrella.OrderRequest;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Response;

import rx.Observable;

@SuppressWarnings("ALL")
public interface UmbrellaApi {

    /**
     * With a Void body, the outcome is read from the Response status; Retrofit emits non-2xx
     * replies as Response values rather than errors.
     */
    @GET("https://umbrella.app.example/api/v1.0/orders/{order_no}/cabinet-check")
    Observable<Response<Void>> checkCabinetOrder(
            @Path("order_no") String orderNo
    );

    @GET("https://umbrella.app.example/api/v1.0/rent-check")
    Observable<Response<Void>> rentCheck(
            @Query("cabinet_no") String cabinetNo
    );

    /**
     * Creation and payment send the same OrderRequest type, and both decode the reply as Order.
     */
    @POST("https://umbrella.app.example/api/v1.0/order")
    Observable<Order> postOrder(
            @Body OrderRequest request
    );

    @GET("https://umbrella.app.example/api/v1.0/orders/{order_no}")
    Observable<Order> getOrder(
            @Path("order_no") String orderNo
    );

    @GET("https://umbrella.app.example/api/v1.0/orders/{order_no}/payment-methods")
    Observable<List<Object>> getOrderPaymentMethods(
            @Path("order_no") String orderNo,
            @Query("wechat_installed") boolean wechatInstalled,
            @Query("alipay_installed") boolean alipayInstalled
    );

    @GET("https://umbrella.app.example/api/v1.0/payment-methods")
    Observable<List<Object>> getPaymentMethods(
            @Query("cabinet_no") String cabinetNo,
            @Query("wechat_installed") boolean wechatInstalled,
            @Query("alipay_installed") boolean alipayInstalled
    );

    @POST("https://umbrella.app.example/api/v1.0/orders/{order_no}/pay")
    Observable<Order> postOrderPay(
            @Path("order_no") String orderNo,
            @Body OrderRequest request
    );

    @GET("https://umbrella.app.example/api/v1.0/payment-detail")
    Observable<Object> getPaymentDetail(
            @Query("cabinet_no") String cabinetNo
    );

    /**
     * On a non-2xx status the Response carries a null body and the reply content in its error
     * body, so callers must check success before reading the Order.
     */
    @GET("https://umbrella.app.example/api/v1.0/orders/{order_no}/rent-check")
    Observable<Response<Order>> getOrderRentCheck(
            @Path("order_no") String orderNo
    );

    @POST("https://umbrella.app.example/api/v1.0/orders/{order_no}/rent")
    Observable<Object> postRentOrder(
            @Path("order_no") String orderNo
    );

    /**
     * Cancel returns Void, so only completion or failure is observed.
     */
    @POST("https://umbrella.app.example/api/v1.0/orders/{order_no}/cancel")
    Observable<Void> cancelRentOrder(
            @Path("order_no") String orderNo
    );

}
