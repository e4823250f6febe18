/*
 * Retrofit declarations for the food service's restaurant endpoints, each returning an RxJava 1
 * Observable that issues the request when subscribed. Every method uses an absolute URL, so the
 * client's base URL does not apply. Methods wrapped in Response let the caller read status and
 * headers. The rest yield only the parsed body and report HTTP errors through onError. Most bodies
 * are typed as Object or List<Object>, leaving their shape to the JSON converter.
 */
package com.solnevel.android.restfulapi.food.api;

import com.solnevel.android.restfulapi.food.model.ReviewPostRequest;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * The Accept-Ad header and the lat/lng values are String or Double, so passing null leaves that
 * header or query parameter out of the request. In getRestaurantList, each map entry becomes its
 * own query parameter. Path ids are primitive ints and are always substituted into the URL.
 */
public interface FoodApiRx {
    /**
     * 获取餐馆首页信息
     */
    @GET("https://food.service.example/api/v4.6/restaurants/index")
    Observable<Response<Object>> getRestaurantIndex(@Query("lat") Double lat, @Query("lng") Double lng, @Header("Accept-Ad") String acceptAd);

    /**
     * 获取吃什么信息
     */
    @GET("https://food.service.example/api/v4.6/restaurants")
    Observable<Response<List<Object>>> getRestaurantList(@QueryMap Map<String, String> mapInfo, @Header("Accept-Ad") String acceptAd);

    /**
     * 获取餐馆详情
     */
    @GET("https://food.service.example/api/v4.6/restaurants/{id}")
    Observable<Response<Object>> getRestaurantDetail(@Path("id") int id, @Header("Accept-Ad") String acceptAd);

    /**
     * 获取热门搜索
     */
    @GET("https://food.service.example/api/v4.6/restaurants/hotsearch")
    Observable<Object> getFoodHotSearch();

    /**
     * 获取餐馆首页热门热点信息
     */
    @GET("https://food.service.example/api/v4.6/restaurants/index/popular")
    Observable<List<Object>> getRestaurantIndexPopular(@Query("type") int type);

    /**
     * 获取筛选管理信息
     */
    @GET("https://food.service.example/api/v4.6/filters")
    Observable<Object> getFoodFilters();


    /**
     * version is boxed, so a null value sends the request without a version query parameter.
     */
    @GET("https://food.service.example/api/v4.6/restaurants/popular")
    Observable<Object> getFoodPopularList(@Query("version") Integer version);


    /**
     * 获取餐馆图片集合
     */
    @GET("https://food.service.example/api/v4.6/restaurants/{id}/photos")
    Observable<List<Object>> getRestaurantPhotos(@Path("id") int id);

    /**
     * 获取招牌菜数据
     */
    @GET("https://food.service.example/api/v4.6/restaurants/{id}/signatureDishes")
    Observable<List<Object>> getSignatureDishes(@Path("id") int id);

    /**
     * 查询关键字
     */
    @GET("https://food.service.example/api/v4.6/suggestions")
    Observable<List<Object>> getSuggestions(@Query("keyword") String keyword, @Query("lat") Double lat, @Query("lng") Double lng);

    /**
     * 获取所有评论列表
     */
    @GET("https://food.service.example/api/v4.6/restaurants/{restaurantId}/reviews")
    Observable<List<Object>> getAllReviewsByRestaurantId(@Path("restaurantId") int id, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * 获得推荐评论列表
     */
    @GET("https://food.service.example/api/v4.6/restaurants/{restaurantId}/reviews/recommend")
    Observable<List<Object>> getRecommendReviewsByRestaurantId(@Path("restaurantId") int id);

    /**
     * 评论餐馆
     */
    @POST("https://food.service.example/api/v4.6/restaurants/{restaurantId}/reviews")
    Observable<Object> uploadFoodReviewByRestaurantId(@Path("restaurantId") int id, @Body ReviewPostRequest record);
}
