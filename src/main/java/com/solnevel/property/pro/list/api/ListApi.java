/*
 * Declares the Retrofit endpoints for an agent's own listings, in four categories: rentals, sales,
 * commercial rentals and commercial sales. The endpoints cover profile and count info, sync, paged
 * lists, details, publish and unpublish, repost, keyword search and delete. Each annotation holds
 * a full URL, which Retrofit uses as is instead of a base URL. Every call returns an RxJava 1
 * Observable, so nothing is sent until a caller subscribes; the fragments below build the
 * implementation with ApiClient.create(ListApi.class) and subscribe on the io scheduler.
 */
package com.solnevel.property.pro.list.api;

import com.solnevel.property.pro.list.model.AgentGuru;
import com.solnevel.property.pro.list.model.AgentListCount;
import com.solnevel.property.pro.list.model.AgentSyncResult;
import com.solnevel.property.pro.list.model.AgentSyncStatus;
import com.solnevel.property.pro.list.model.CommercialRental;
import com.solnevel.property.pro.list.model.CommercialRentalDetail;
import com.solnevel.property.pro.list.model.CommercialSale;
import com.solnevel.property.pro.list.model.CommercialSaleDetail;
import com.solnevel.property.pro.list.model.Rental;
import com.solnevel.property.pro.list.model.RentalDetail;
import com.solnevel.property.pro.list.model.RepostBody;
import com.solnevel.property.pro.list.model.Sale;
import com.solnevel.property.pro.list.model.SaleDetail;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Response;

import rx.Observable;

public interface ListApi {
    @GET("https://api.example/api/v4.7/agent")
    Observable<AgentGuru> getAgentGuru();


    /**
     * Returns per-category counts; CommercialRentalListFragment.showCounts reads the commercial
     * rental branch of this result and shows any missing count as "0".
     */
    @GET("https://api.example/api/v4.7/agent/count_info")
    Observable<AgentListCount> getAgentCountInfo();

    /**
     * Sync status without a task id. It is the same request as the overload below called with a
     * null taskId, because Retrofit leaves out query parameters whose value is null.
     */
    @GET("https://api.example/api/v4.7/sync-status")
    Observable<AgentSyncStatus> getSyncStatus();

    @GET("https://api.example/api/v4.7/sync-status")
    Observable<AgentSyncStatus> getSyncStatus(@Query("task_id") Integer taskId);

    /**
     * Starts a sync with an empty POST body; the returned AgentSyncResult is the only output.
     */
    @POST("https://api.example/api/v4.7/agent-sync")
    Observable<AgentSyncResult> agentSync();

    /**
     * Paged list: offset counts items, not pages, and the fragments always pass a limit of 20.
     * Wrapping the list in Response means a non-2xx status arrives as a normal value rather than
     * an error, and the headers stay readable; CommercialRentalListFragment passes them to
     * updateCount.
     */
    @GET ("https://api.example/api/v4.7/agent/rentals")
    Observable<Response<List<Rental>>> getRentals(@Query("show_status") Integer query_show_status, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/sales")
    Observable<Response<List<Sale>>> getSales(@Query("show_status") Integer query_show_status, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_rentals")
    Observable<Response<List<CommercialRental>>> getCommercialRentals(@Query("show_status") Integer query_show_status, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_sales")
    Observable<Response<List<CommercialSale>>> getCommercialSales(@Query("show_status") Integer query_show_status, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);


    /**
     * Repost exists only for rentals and sales, so the commercial list fragment has nothing to
     * send here.
     */
    @POST("https://api.example/api/v4.7/agent/rentals/repost")
    Observable<Response<Void> > repostRentals(@Body RepostBody request);

    @POST("https://api.example/api/v4.7/agent/sales/repost")
    Observable<Response<Void> > repostSales(@Body RepostBody request);



    /**
     * Detail calls return the body alone, so a non-2xx status reaches subscribers as an error, not
     * as a value.
     */
    @GET ("https://api.example/api/v4.7/agent/rentals/{id}")
    Observable<RentalDetail> getRentalDetail(@Path("id") Integer rentalId);

    @GET ("https://api.example/api/v4.7/agent/sales/{id}")
    Observable<SaleDetail> getSaleDetail(@Path("id") Integer saleId);

    @GET ("https://api.example/api/v4.7/agent/commercial_rentals/{id}")
    Observable<CommercialRentalDetail> getCommercialRentalDetail(@Path("id") Integer commercialRentalId);

    @GET ("https://api.example/api/v4.7/agent/commercial_sales/{id}")
    Observable<CommercialSaleDetail> getCommercialSaleDetail(@Path("id") Integer commercialSaleId);

    /**
     * Publish and unpublish are separate POSTs to the online and offline sub-paths;
     * CommercialRentalListFragment.publishRequest picks one from its boolean.
     */
    @POST("https://api.example/api/v4.7/agent/rentals/{id}/online")
    Observable<Response<Void>> publishRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/rentals/{id}/offline")
    Observable<Response<Void>>  unpublishRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/sales/{id}/online")
    Observable<Response<Void>>  publishSale(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/sales/{id}/offline")
    Observable<Response<Void>>  unpublishSale(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_rentals/{id}/online")
    Observable<Response<Void>>  publishCommercialRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_rentals/{id}/offline")
    Observable<Response<Void>>  unpublishCommercialRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_sales/{id}/online")
    Observable<Response<Void>>  publishCommercialSale(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_sales/{id}/offline")
    Observable<Response<Void> > unpublishCommercialSale(@Path("id") Integer id);


    /**
     * Search hits the same path as the paged list and adds a keyword. Since the result is not
     * wrapped in Response, a non-2xx status becomes an error and no headers are returned.
     */
    @GET ("https://api.example/api/v4.7/agent/rentals")
    Observable<List<Rental>> searchRentals(@Query("show_status") Integer query_show_status, @Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    /**
     * Omits show_status entirely, so the server-side status filter is not applied, unlike passing
     * a value in the overload above.
     */
    @GET ("https://api.example/api/v4.7/agent/rentals")
    Observable<List<Rental>> searchRentals(@Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/sales")
    Observable<List<Sale>> searchSales(@Query("show_status") Integer query_show_status, @Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/sales")
    Observable<List<Sale>> searchSales(@Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_rentals")
    Observable<List<CommercialRental>> searchCommercialRentals(@Query("show_status") Integer query_show_status, @Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_rentals")
    Observable<List<CommercialRental>> searchCommercialRentals(@Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_sales")
    Observable<List<CommercialSale>> searchCommercialSales(@Query("show_status") Integer query_show_status, @Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_sales")
    Observable<List<CommercialSale>> searchCommercialSales(@Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    /**
     * Deletion is a POST to a delete sub-path, not an HTTP DELETE; the Void body means success is
     * shown only by the Observable completing without error.
     */
    @POST("https://api.example/api/v4.7/agent/rentals/{id}/delete")
    Observable<Void>  deleteRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/sales/{id}/delete")
    Observable<Void>  deleteSale(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_rentals/{id}/delete")
    Observable<Void>  deleteCommercialRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_sales/{id}/delete")
    Observable<Void>  deleteCommercialSale(@Path("id") Integer id);
}
