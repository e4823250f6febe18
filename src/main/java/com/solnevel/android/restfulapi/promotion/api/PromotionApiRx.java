/*
 * Declares the promotion, group-order and address HTTP calls as a Retrofit interface. Each method
 * returns an RxJava Observable, so a request runs only once it is subscribed. Every path is an
 * absolute URL, which Retrofit uses in place of any base URL. Many responses are typed as Object
 * or lists of it, leaving parsing to callers. The order calls share GrouponOrder and
 * GrouponOrderRequest, and the address calls use UserInformation for both reads and writes.
 */
package com.solnevel.android.restfulapi.promotion.api;

import com.solnevel.android.restfulapi.post.model.PostPromotion;
import com.solnevel.android.restfulapi.promotion.model.UserInformation;
import com.solnevel.android.restfulapi.promotion.model.order.GrouponOrder;
import com.solnevel.android.restfulapi.promotion.model.order.GrouponOrderRequest;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

@SuppressWarnings("unused")
public interface PromotionApiRx {

    @GET("https://promotion.app.example/api/v4.6/promotions/merchant/{id}")
    Observable<Object> getMyPostDetail(@Path("id") String id);//自己POST详情

    /**
     * Each map entry becomes one query parameter, and Retrofit rejects a null map or null keys and
     * values. Wrapping the result in Response exposes the status and headers alongside the list.
     */
    @GET("https://promotion.app.example/api/v4.6/promotions")
    Observable<Response<List<Object>>> getPromotions(@Header("Accept-Ad") String acceptAd, @QueryMap Map<String, String> queries);

    /**
     * Hits the same endpoint as getPromotions but with fixed poi_id, poi_type, offset and limit
     * parameters and no Accept-Ad header.
     */
    @GET("https://promotion.app.example/api/v4.6/promotions")
    Observable<Response<List<Object>>> getPoiPromotions(@Query("poi_id") int id, @Query("poi_type") int type, @Query("offset") int offset, @Query("limit") int limit);

    @GET("https://promotion.app.example/api/v4.6/promotions/relate")
    Observable<Object> getPromotionRelateIds(@QueryMap Map<String, String> queries);

    @GET("https://promotion.app.example/api/v4.6/promotions/{id}")
    Observable<Object> getPromotionById(@Path("id") int id);

    /**
     * Overloads the plain lookup by adding the Accept-Ad header, which Retrofit omits when it is
     * null. It returns a Response so that headers can be read.
     */
    @GET("https://promotion.app.example/api/v4.6/promotions/{id}")
    Observable<Response<Object>> getPromotionById(@Header("Accept-Ad") String acceptAd, @Path("id") int id);

    /**
     * The Void body type means subscribers only see completion or an error.
     */
    @GET("https://promotion.app.example/api/v4.6/promotions/{id}/receive")
    Observable<Void> receivePromotions(@Path("id") int id);

    /**
     * The String id is URL-encoded into the path, and operator goes in the query.
     */
    @GET("https://promotion.app.example/api/v4.6/promotions/merchant/{id}/delete")
    Observable<Void> deleteMyPost(@Path("id") String id, @Query("operator") int operator);

    @GET("https://promotion.app.example/api/v4.6/promotions/{id}/cancel")
    Observable<Void> deletePromotions(@Path("id") int id);

    @GET("https://promotion.app.example/api/v4.6/promotions/mypost")
    Observable<List<Object>>  getMyPostList();//POST列表

    /**
     * Because the body is Void, the result has to be read from the Response headers or status.
     */
    @GET("https://promotion.app.example/api/v4.6/avaipromocount")
    Observable<Response<Void>> getMyPromotionCountWithHeader();

    @GET("https://promotion.app.example/api/v4.6/mypromotions")
    Observable<List<Object>> myPromotions();

    /**
     * Posts to the same URL that getPromotions reads, with a PostPromotion as both the body and
     * the reply.
     */
    @POST("https://promotion.app.example/api/v4.6/promotions")
    Observable<PostPromotion> uploadPostPromotions(@Body PostPromotion post);

    /**
     * The fixed header is added to every call of this method, unlike the per-call Accept-Ad
     * parameter.
     */
    @GET("https://promotion.app.example/api/v4.6/filters")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<Object> getPromotionFilters();

    @GET("https://promotion.app.example/api/v4.6/promotioncollections")
    Observable<List<Object>> getPromotionCollections();

    @GET("https://promotion.app.example/api/v4.6/promotions/tabs")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<Response<List<Object>>> getPromotionTabs(@Header("Accept-Ad") String acceptAd);

    /**
     * The boolean flags are sent as the strings true or false.
     */
    @GET("https://promotion.app.example/api/v4.6/promotions/{id}/payment_methods")
    Observable<List<Object>> getPromotionPaymentMethods(@Path("id") int promotion_id, @Query("wechat_installed") boolean wechat_installed, @Query("alipay_installed") boolean alipay_installed);

// grouponOrder

    @POST("https://promotion.app.example/api/v4.6/grouponorders")
    Observable<GrouponOrder> postGrouponOrder(@Body GrouponOrderRequest grouponOrderRequest);

    /**
     * Shares its name with the order-creating call above and is told apart by the order_no path.
     * It posts to that order's pay endpoint.
     */
    @POST("https://promotion.app.example/api/v4.6/grouponorders/{order_no}/pay")
    Observable<GrouponOrder> postGrouponOrder(@Path("order_no") String path, @Body GrouponOrderRequest grouponOrderRequest);

    @GET("https://promotion.app.example/api/v4.6/grouponorders/{order_no}/payment_methods")
    Observable<List<Object>> getGrouponOrderPaymentMethods(@Path("order_no") String order_no, @Query("wechat_installed") boolean wechat_installed, @Query("alipay_installed") boolean alipay_installed);

    @GET("https://promotion.app.example/api/v4.6/grouponorders")
    Observable<List<GrouponOrder>> getGrouponOrders(@Query("status") int status);

    @GET("https://promotion.app.example/api/v4.6/grouponorders/{order_no}")
    Observable<GrouponOrder> getGrouponOrderById(@Path("order_no") String order_no);

    /**
     * Uses the same URL as getGrouponOrders, without the status filter.
     */
    @GET("https://promotion.app.example/api/v4.6/grouponorders")
    Observable<List<GrouponOrder>> getAllGrouponOrders();

    @GET("https://promotion.app.example/api/v4.6/grouponorders/user-information")
    Observable<List<UserInformation>> getUserInformation();

    @POST("https://promotion.app.example/api/v4.6/grouponorders/user-information")
    Observable<UserInformation> postUserInformation(@Body UserInformation userInformation);

    /**
     * The address id travels in the path, separately from any id held in the body.
     */
    @PATCH("https://promotion.app.example/api/v4.6/grouponorders/user-information/{address_id}")
    Observable<UserInformation> patchUserInformation(@Path("address_id") int address_id, @Body UserInformation userInformation);
}
