/*
 * Declares WeChat top-up endpoints that mirror the phone top-up calls under wechat_ paths, reusing
 * TopUpProductOrder and its request type, plus account link and unlink posts. Unlike the phone
 * variant, the payment-method lookups take no installed-app flags or phone number.
 */
package com.solnevel.android.restfulapi.poi.api;

import com.solnevel.android.restfulapi.poi.model.TopUpProductOrder;
import com.solnevel.android.restfulapi.poi.model.TopUpProductOrderRequest;
import com.solnevel.android.restfulapi.poi.model.WeChatBind;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

@SuppressWarnings("unused")
public interface WeChatTopUpApi {
    @GET("https://topup.app.example/api/v1.0/wechat_products")
    Observable<Object> getWeChatProducts();

    @GET("https://topup.app.example/api/v1.0/wechat_product/order_info")
    Observable<Object> getProductOrderInfo(
            @Query("product_id") int productId
    );

    @GET("https://topup.app.example/api/v1.0/wechat_products/{product_id}/payment_methods")
    Observable<List<Object>> getProductPaymentMethods(
            @Path("product_id") int productId
    );

    @GET("https://topup.app.example/api/v1.0/wechat_orders/{orderno}/payment_methods")
    Observable<List<Object>> getOrderPaymentMethods(
            @Path("orderno") String orderno
    );

    /**
     * Overloaded: this creates a WeChat order, and the two-argument form posts the same request
     * type to that order's pay path.
     */
    @POST("https://topup.app.example/api/v1.0/wechat_orders")
    Observable<TopUpProductOrder> postOrders(
            @Body TopUpProductOrderRequest topUpProductOrderRequest
    );

    @POST("https://topup.app.example/api/v1.0/wechat_orders/{orderno}/pay")
    Observable<TopUpProductOrder> postOrders(
            @Path("orderno") String orderno,
            @Body TopUpProductOrderRequest topUpProductOrderRequest
    );

    @GET("https://topup.app.example/api/v1.0/wechat_orders/{orderno}")
    Observable<TopUpProductOrder> getOrder(@Path("orderno") String orderno);

    /**
     * Posts with no body or parameters; Void means the subscriber sees only completion or an
     * error.
     */
    @POST("https://topup.app.example/api/v1.0/wechat_unlink")
    Observable<Void> unbindWeChat();

    @POST("https://topup.app.example/api/v1.0/wechat_link")
    Observable<Void> bindWeChat(@Body WeChatBind weChatBind);
}
