/*
 * Declares the Retrofit endpoints behind the agent project-analysis screens, each returning an
 * RxJava 1 Observable that callers obtain through ApiClient.create(AnalysisApi.class) and then
 * subscribe to. The list and search calls take their filters as a query map or a keyword, while
 * the per-project calls put the project id in the path. Sale and rental detail lists page through
 * offset and limit, and the sale trend takes its span as the size query parameter. Follow and
 * unfollow are POSTs whose Observable carries no body value, so callers react only to success or
 * error. getDynamicNotice alone is wrapped in Response, so its caller can read the HTTP status and
 * headers as well as the body.
 */
package com.solnevel.property.pro.analysis.api;

import com.solnevel.android.restfulapi.property.model.ProjectTransactionInfo;
import com.solnevel.android.restfulapi.property.model.RentalTransaction;
import com.solnevel.android.restfulapi.property.model.SaleTransaction;
import com.solnevel.android.restfulapi.property.model.SaleTransactionTrend;
import com.solnevel.property.pro.analysis.model.AgentProjectInfo;
import com.solnevel.property.pro.analysis.model.AnalysisSuggestion;
import com.solnevel.property.pro.analysis.model.DynamicNotice;
import com.solnevel.property.pro.analysis.model.TransactionDataList;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit builds the implementation at runtime, and because every annotation holds an absolute
 * URL, the client's base URL does not shape these requests. Each returned Observable is cold: a
 * request goes out on subscription, and again for every further subscription. For plain body types
 * a non-2xx status arrives as an HttpException in onError, whereas the Response-wrapped notice
 * call delivers it through onNext.
 */
public interface AnalysisApi {

    /**
     * 获取交易数据列表
     *
     * @param filterMap 筛选参数
     */
    @GET("https://api.example/api/v4.7/agent/project/transaction-data")
    Observable<TransactionDataList> getTransactionDataList(@QueryMap Map<String, Object> filterMap);

    /**
     * 获取交易数据详情
     *
     * @param id id
     */
    @GET("https://api.example/api/v4.7/agent/project/{id}/transaction-data")
    Observable<ProjectTransactionInfo> getTransactionData(@Path("id") int id);

    /**
     * 关注
     *
     * @param projectId projectId
     */
    @POST("https://api.example/api/v4.7/agent/project/{project_id}/follow")
    Observable<Void> follow(@Path("project_id") int projectId);

    /**
     * 取消关注
     *
     * @param projectId projectId
     */
    @POST("https://api.example/api/v4.7/agent/project/{project_id}/un-follow")
    Observable<Void> unfollow(@Path("project_id") int projectId);

    /**
     * 获取楼盘信息
     *
     * @param projectId projectId
     */
    @GET("https://api.example/api/v4.7/agent/project/{project_id}")
    Observable<AgentProjectInfo> getProjectInfo(@Path("project_id") int projectId);

    /**
     * 获取销售交易趋势
     *
     * @param id    楼盘ID
     * @param range size
     */
    @GET("https://api.example/api/v4.7/agent/project/{id}/sale-transaction-trend")
    Observable<List<SaleTransactionTrend>> getSaleTransactionTrend(@Path("id") int id, @Query("size") int range);

    /**
     * 获取销售交易
     *
     * @param id     id
     * @param offset offset
     * @param limit  limit
     */
    @GET("https://api.example/api/v4.7/agent/project/{id}/sale-transaction-details")
    Observable<List<SaleTransaction>> getSaleTransactionDetails(@Path("id") int id,
                                                           @Query("offset") int offset,
                                                           @Query("limit") int limit);

    /**
     * 获取出租交易
     *
     * @param id     id
     * @param offset offset
     * @param limit  limit
     */
    @GET("https://api.example/api/v4.7/agent/project/{id}/rent-transaction-details")
    Observable<List<RentalTransaction>> getRentalTransactionDetails(@Path("id") int id,
                                                               @Query("offset") int offset,
                                                               @Query("limit") int limit);

    /**
     * 获取提示
     *
     * @param keyword 关键字
     */
    @GET("https://api.example/api/v4.7/agent/project/suggestions")
    Observable<List<AnalysisSuggestion>> getSuggestions(@Query("keyword") String keyword);

    /**
     * 获取动态提示
     */
    @GET("https://api.example/api/v4.7/agent/dynamic-notice")
    Observable<Response<DynamicNotice>> getDynamicNotice();

}
