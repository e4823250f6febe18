/*
 * Retrofit interface for the points service: account, help texts, rules, invites, show-up records,
 * point history, and the mall's products, addresses, pre-orders and orders. It also has one place
 * lookup on a separate host. Every URL is absolute, so the Retrofit base URL is ignored, and each
 * method returns an RxJava Observable whose request starts on subscription. Paged lists take limit
 * and offset as primitive ints, so both query parameters are always sent.
 */
package com.solnevel.android.restfulapi.usercenter.point.api;

import com.solnevel.android.restfulapi.usercenter.point.model.Account;
import com.solnevel.android.restfulapi.usercenter.point.model.Address;
import com.solnevel.android.restfulapi.usercenter.point.model.InviteCode;
import com.solnevel.android.restfulapi.usercenter.point.model.InviteSummary;
import com.solnevel.android.restfulapi.usercenter.point.model.Order;
import com.solnevel.android.restfulapi.usercenter.point.model.OrderItem;
import com.solnevel.android.restfulapi.usercenter.point.model.PointHelpSection;
import com.solnevel.android.restfulapi.usercenter.point.model.PostalAddress;
import com.solnevel.android.restfulapi.usercenter.point.model.PreOrder;
import com.solnevel.android.restfulapi.usercenter.point.model.Product;
import com.solnevel.android.restfulapi.usercenter.point.model.Record;
import com.solnevel.android.restfulapi.usercenter.point.model.Status;
import com.solnevel.android.restfulapi.usercenter.point.model.UserPointRecord;
import com.solnevel.android.restfulapi.usercenter.point.model.UserPointRule;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface PointCenterApi {
    @GET("https://points.service.example/api/v1.0/account")
    Observable<Account> getAccount();

    /**
     * The name is URL-encoded and inserted as the path segment after help/.
     */
    @GET("https://points.service.example/api/v1.0/help/{name}")
    Observable<List<PointHelpSection>> getHelpRule(@Path("name") String name);

    /**
     * The language header is supplied on each call, unlike the fixed header on getRules.
     */
    @GET("https://points.service.example/api/v1.0/help")
    Observable<List<PointHelpSection>> getHelp(@Header("Accept-Language") String acceptLanguage);

    /**
     * The fixed header goes on every rules request. Each element of names becomes its own repeated
     * names query parameter.
     */
    @GET("https://points.service.example/api/v1.0/rules")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<List<UserPointRule>> getRules(@Query("names") List<String> names);

    @GET("https://points.service.example/api/v1.0/invite/summary")
    Observable<InviteSummary> getSummary();

    @GET("https://points.service.example/api/v1.0/invite/code")
    Observable<InviteCode> getCode();

    /**
     * GET and POST share this path; the POST in showup() sends no body and returns the same Record
     * type.
     */
    @GET("https://points.service.example/api/v1.0/showup")
    Observable<Record> getShowUp();

    @POST("https://points.service.example/api/v1.0/showup")
    Observable<Record> showup();

    @GET("https://points.service.example/api/v1.0/records")
    Observable<List<UserPointRecord>> getRecords(@Query("limit") int limit, @Query("offset") int offset);

    @GET("https://points.service.example/api/v1.0/mall/products")
    Observable<List<Product>> getProducts(@Query("limit") int limit, @Query("offset") int offset);

    @GET("https://points.service.example/api/v1.0/mall/products/{id}")
    Observable<Product> getProduct(@Path("id") String id);

    @GET("https://points.service.example/api/v1.0/mall/addresses")
    Observable<List<Address>> getAddresses();

    @POST("https://points.service.example/api/v1.0/mall/addresses")
    Observable<Address> submitAddress(@Body Address address);

    /**
     * The address goes as the body while id picks the resource in the path, so the two are passed
     * separately.
     */
    @PATCH("https://points.service.example/api/v1.0/mall/addresses/{id}")
    Observable<Address> updateAddress(@Body Address address,@Path("id") String id);

    /**
     * This is served by a different host and API version than the rest; input is sent as the key
     * query parameter.
     */
    @GET("https://api.service.example/v4.5/places")
    Observable<List<PostalAddress>> getPostalAddress(@Query("key") String input);

    /**
     * A null variant id leaves variant_id out of the query, since Retrofit drops null query
     * values.
     */
    @GET("https://points.service.example/api/v1.0/mall/pre_orders")
    Observable<PreOrder> getPreOrder(@Query("variant_id") Integer productVariantId);

    @POST("https://points.service.example/api/v1.0/mall/orders")
    Observable<Status> submitOrder(@Body OrderItem orderItem);

    /**
     * Shares its path with submitOrder, which POSTs an OrderItem instead.
     */
    @GET("https://points.service.example/api/v1.0/mall/orders")
    Observable<List<Order>> getOrders(@Query("limit") int limit, @Query("offset") int offset);

    @GET("https://points.service.example/api/v1.0/mall/orders/notices")
    Observable<List<String>> getNotices();

    @GET("https://points.service.example/api/v1.0/mall/news")
    Observable<List<String>> getNews();
}
