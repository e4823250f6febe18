/*
 * Declares the buy-and-sell endpoints as RxJava observables that Retrofit implements, so each
 * method only maps its arguments onto path segments, query strings, headers or a serialized body.
 * Most paths are built from BASE_API, while image upload, conversations and favorites use absolute
 * URLs, which Retrofit uses in place of the base URL. Nothing is sent until an observable is
 * subscribed, and each subscription issues its own request.
 */
package com.solnevel.android.restfulapi.buynsell.api;

import com.solnevel.android.restfulapi.buynsell.model.FavoriteRequest;
import com.solnevel.android.restfulapi.buynsell.model.PraiseRequest;
import com.solnevel.android.restfulapi.buynsell.model.Publish;
import com.solnevel.android.restfulapi.buynsell.model.ReportRequest;
import com.solnevel.android.restfulapi.buynsell.model.ReviewsRequest;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.conversation.model.Conversation;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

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

/**
 * Methods returning Observable of Response emit for non-2xx statuses too, so callers can read the
 * code and headers; plain types report such statuses through onError, and Void discards the body.
 * Some paths are declared twice with different result types: items/{id} as getItem, which is
 * wrapped and sends Accept-Ad, or as getItemProduct, which returns the body only. The delete and
 * sold PATCHes likewise return Void or Integer. Retrofit leaves out a null query or header value,
 * so a null keyword or requestAd sends no parameter.
 */
public interface BuyAndSellApiRx {

    /**
     * Interface constants are implicitly static final compile-time constants, which is what lets
     * them be concatenated inside annotation values; changing HOST moves every BASE_API endpoint
     * but none of the absolute URLs.
     */
    String HOST = "https://sale.shop.example/";

    String BASE_API = HOST + "api/v4.5/";

    /**
     * PRAISE, REPORT and REVIEWS are appended to BASE_API by praise, report and reviews
     * respectively.
     */
    String PRAISE = "praise";
    
    String REPORT = "report";

    String REVIEWS = "reviews";


    /**
     * 获取图片 URL
     */
    @POST("https://image.shop.example/api/img/upload")
    Observable<Image> getUploadPhoto(@Body RequestBody bodies);

    /**
     * 上传发布
     */
    @POST(BASE_API + "items")
    Observable<Response<Publish>> uploadPublish(@Body Publish publish);

    /**
     * Search suggestions for a keyword.
     */
    @GET(BASE_API + "suggestions")
    Observable<List<Object>> getSuggestions(@Query("keyword") String keyword);

    /**
     * Search items by keyword and filters.
     */
    @GET(BASE_API + "items")
    Observable<Response<List<Object>>> getItems(@Query("offset") int offset, @Query("limit") int limit, @Query("keyword") String keyword, @QueryMap Map<String, String> filter, @Header("Accept-Ad") String requestAd);

    /**
     * Items of a seller.
     */
    @GET(BASE_API + "seller/{sellerid}/items")
    Observable<List<Object>> getSellerItems(@Path("sellerid") int sellerId, @Query("offset") int offset, @Query("limit") int limit, @Query("keyword") String keyword, @QueryMap Map<String, String> filter);

    /**
     * Seller profile.
     */
    @GET(BASE_API + "seller/{sellerid}")
    Observable<Object> getUserInfo(@Path("sellerid") int sellerId);

    /**
     * Get item listing page.
     */
    @GET(BASE_API + "items/{id}")
    Observable<Response<Object>> getItem(@Path("id") int id, @Header("Accept-Ad") String requestAd);

    /**
     * Get item listing page.
     */
    @GET(BASE_API + "items/{id}")
    Observable<Object> getItemProduct(@Path("id") int id);

    /**
     * 卖家的商品下架
     * @param id 商品id
     */
    @PATCH(BASE_API + "items/{itemid}/delete")
    Observable<Void> patchItemDelete(@Path("itemid") String id);

    /**
     * 卖家的商品下架
     * @param id 商品id
     */
    @PATCH(BASE_API + "items/{itemid}/delete")
    Observable<Integer> getItemDelete(@Path("itemid") String id);

    /**
     * 卖家的商品售出
     * @param id 商品id
     */
    @PATCH(BASE_API + "items/{itemid}/sold")
    Observable<Void> patchItemSold(@Path("itemid") String id);

    /**
     * 卖家的商品售出
     * @param id 商品id
     */
    @PATCH(BASE_API + "items/{itemid}/sold")
    Observable<Integer> getItemSold(@Path("itemid") String id);

    /**
     * 获取商品评论
     * @param id 商品id
     * @return 评论列表
     */
    @GET(BASE_API + "items/{itemid}/reviews")
    Observable<List<Object>> getComments(@Path("itemid") String id, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * 获取商品买家信息
     * @param id 商品id
     * @return id列表
     */
    @GET(BASE_API + "items/{id}/buyers")
    Observable<List<Integer>> getBuyerIds(@Path("id") int id);

    /**
     * 编辑我的商品
     * @param id 商品id
     * @return 商品信息
     */
    @PATCH(BASE_API + "items/{itemid}")
    Observable<Publish> getEditItem(@Path("itemid") String id, @Body Publish items);

    /**
     * 获取category列表
     */
    @GET(BASE_API + "categories")
    @Headers({"Solnevel-Remove-Last-Known-Location: 1"})
    Observable<List<Object>> getCategories();

    /**
     * 获取筛选条件
     */
    @GET(BASE_API + "filters")
    @Headers({"Solnevel-Remove-Last-Known-Location: 1"})
    Observable<Object> getFilter();

    /**
     * 首页分类列表
     */
    @GET(BASE_API + "menu")
    @Headers({"Solnevel-Remove-Last-Known-Location: 1"})
    Observable<List<Object>> getCategoryQuickSelections();

    /**
     * 获取商品的聊天购买消息
     * @param id 商品id
     */
    @POST(BASE_API + "items/{id}/chattobuy")
    Observable<Object> getChatToBuyCardMessage(@Path("id") int id);

    /**
     * The absolute URL bypasses BASE_API. Receivers goes out as one query parameter, so any list
     * of receivers has to be encoded into that single string.
     */
    @GET("https://api.shop.example/v4.5/conversations")
    Observable<List<Conversation>> getConversations(@Query("receivers") String value);

    /**
     * 点赞/取消点赞
     * @param praiseRequest 参数
     * @return empty Body
     */
    @POST(BASE_API + PRAISE)
    Observable<Void> praise(@Body PraiseRequest praiseRequest);


    /**
     * 举报
     * @param reportRequest 参数
     */
    @POST(BASE_API + REPORT)
    Observable<ReportRequest> report(@Body ReportRequest reportRequest);

    /**
     * 评论
     * @param reviewsRequest 参数
     */
    @POST(BASE_API + REVIEWS)
    Observable<ReviewsRequest> reviews(@Body ReviewsRequest reviewsRequest);

    /**
     * Here the seller id is a String, while getSellerItems and getUserInfo take an int for the
     * same segment. Retrofit substitutes both as text, so equal values give the same path. Offset
     * and limit page through results as in getComments.
     */
    @GET(BASE_API + "seller/{sellerid}/reviews")
    Observable<List<Object>> getSellerReviews(@Path("sellerid") String id, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Adding and removing a favorite take the same FavoriteRequest body on the separate API host.
     * Removal is a POST to the delete sub-path rather than an HTTP DELETE, and both calls discard
     * the response body.
     */
    @POST("https://api.shop.example/v4.5/favorites")
    Observable<Void> postFavorite(@Body FavoriteRequest favoriteRequest);

    @POST("https://api.shop.example/v4.5/favorites/delete")
    Observable<Void> postDeleteFavorite(@Body FavoriteRequest favoriteRequest);
}
