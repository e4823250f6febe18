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

import rx.c_2;

public interface HomeApi {

    /**
     * 首页统计数据
     * @return 统计数据
     */
    @GET("https://property-api.example/api/v4.7/agent/homepage_statistics")
    c_2<DailyStatistics> getDailyAnalysis(@Query("timestamp") Long timestamp);

    @GET("https://property-api.example/api/v4.7/agent/top_pages")
    c_2<List<HomeTopPage>> getTopPages();

    // 首页获取精选房源位置信息
    @GET("https://property-api.example/api/v4.7/agent/ad_position_configs")
    c_2<List<FeaturedListing>> getFeaturedListing();

    // 首页获取精选房源租房列表
    @GET("https://property-api.example/api/v4.7/agent/rentals")
    c_2<List<Rental>> getFeaturedRentalDetailList(
            @Query("status") Integer status,
            @Query("district_id") Integer districtId,
            @Query("property_type") Integer propertyType,
            @Query("ad_properties_query") Integer adPropertiesQuery,
            @Query("ad_configs_id") Integer adConfigsId);

    // 首页获取精选房源售房列表
    @GET("https://property-api.example/api/v4.7/agent/sales")
    c_2<List<Sale>> getFeaturedSaleDetailList(
            @Query("status") Integer status,
            @Query("district_id") Integer districtId,
            @Query("property_type") Integer propertyType,
            @Query("ad_properties_query") Integer adPropertiesQuery,
            @Query("ad_configs_id") Integer adConfigsId);

    @POST("https://property-api.example/api/v4.7/agent/ad_position_configs/{id}")
    c_2<Void> postFeaturedConfirm(
            @Path("id") int id,
            @Body FeaturedConfirm featuredConfirm);

    @GET("https://property-api.example/api/v4.7/property/prices")
    c_2<List<PropertyGoods>> getPropertyGoods();

    @GET("https://property-api.example/api/v4.7/property/transactions")
    c_2<List<Transaction>> getPayRecord();

    @POST("https://property-api.example/api/v4.7/property/pay")
    c_2<Transaction> postPayInfo(@Body Transaction transaction);

    // 统计分析: 用户行为上传到Branch的数据
    @POST("https://collector.example/api/v1.0/log/branchmetrics")
    c_2<Void> uploadBranchLog(@Body HashMap<String, Object> map);
}
