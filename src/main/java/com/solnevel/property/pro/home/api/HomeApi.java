/*
 * Declares Retrofit endpoints for the home screen, featured listings, purchasable items, payments
 * and behaviour logging, each returning an RxJava 1 Observable. Every path is a full absolute URL,
 * which Retrofit uses in place of the client's base URL. The log upload goes to a different host
 * from all the other endpoints. Instances come from ApiClient.create, and no request is sent until
 * the Observable is subscribed.
 */
package com.solnevel.property.pro.home.api;

import com.solnevel.property.pro.home.model.DailyStatistics;
import com.solnevel.property.pro.home.model.FeaturedConfirm;
import com.solnevel.property.pro.home.model.FeaturedListing;
import com.solnevel.property.pro.home.model.HomeTopPage;
import com.solnevel.property.pro.home.model.PropertyGoods;
import com.solnevel.property.pro.home.model.Transaction;
import com.solnevel.property.pro.list.model.Rental;
import com.solnevel.property.pro.list.model.Sale;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Query parameters are boxed types; Retrofit leaves a parameter out of the URL when its value is
 * null, so callers can skip any filter or the timestamp.
 */
public interface HomeApi {

    /**
     * 首页统计数据
     * @return 统计数据
     */
    @GET("https://property-api.example/api/v4.7/agent/homepage_statistics")
    Observable<DailyStatistics> getDailyAnalysis(@Query("timestamp") Long timestamp);

    @GET("https://property-api.example/api/v4.7/agent/top_pages")
    Observable<List<HomeTopPage>> getTopPages();

    // 首页获取精选房源位置信息
    @GET("https://property-api.example/api/v4.7/agent/ad_position_configs")
    Observable<List<FeaturedListing>> getFeaturedListing();

    // 首页获取精选房源租房列表
    @GET("https://property-api.example/api/v4.7/agent/rentals")
    Observable<List<Rental>> getFeaturedRentalDetailList(
            @Query("status") Integer status,
            @Query("district_id") Integer districtId,
            @Query("property_type") Integer propertyType,
            @Query("ad_properties_query") Integer adPropertiesQuery,
            @Query("ad_configs_id") Integer adConfigsId);

    // 首页获取精选房源售房列表
    @GET("https://property-api.example/api/v4.7/agent/sales")
    Observable<List<Sale>> getFeaturedSaleDetailList(
            @Query("status") Integer status,
            @Query("district_id") Integer districtId,
            @Query("property_type") Integer propertyType,
            @Query("ad_properties_query") Integer adPropertiesQuery,
            @Query("ad_configs_id") Integer adConfigsId);

    /**
     * The id fills the {id} path segment and the body is serialized by the client's converter. The
     * Void result tells the caller only whether the call succeeded.
     */
    @POST("https://property-api.example/api/v4.7/agent/ad_position_configs/{id}")
    Observable<Void> postFeaturedConfirm(
            @Path("id") int id,
            @Body FeaturedConfirm featuredConfirm);

    @GET("https://property-api.example/api/v4.7/property/prices")
    Observable<List<PropertyGoods>> getPropertyGoods();

    /**
     * TransactionRecordActivity treats a null or empty result here as "no records".
     */
    @GET("https://property-api.example/api/v4.7/property/transactions")
    Observable<List<Transaction>> getPayRecord();

    /**
     * Sends a Transaction and receives the Transaction the server returns in the response body.
     */
    @POST("https://property-api.example/api/v4.7/property/pay")
    Observable<Transaction> postPayInfo(@Body Transaction transaction);

    // 统计分析: 用户行为上传到Branch的数据
    @POST("https://collector.example/api/v1.0/log/branchmetrics")
    Observable<Void> uploadBranchLog(@Body HashMap<String, Object> map);
}
