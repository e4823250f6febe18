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
import retrofit2.l;

import rx.c_2;

/**
 * Every path is an absolute URL, so Retrofit ignores the client's base URL for these calls. A
 * change of host or API version has to be made in each annotation.
 */
public interface ListApi {
    @GET("https://api.example/api/v4.7/agent")
    c_2<AgentGuru> getAgentGuru();


    @GET("https://api.example/api/v4.7/agent/count_info")
    c_2<AgentListCount> getAgentCountInfo();

    @GET("https://api.example/api/v4.7/sync-status")
    c_2<AgentSyncStatus> getSyncStatus();

    /**
     * Same path as the overload above. Retrofit leaves out a query parameter whose value is null,
     * so a null taskId sends the same request as the no-argument form.
     */
    @GET("https://api.example/api/v4.7/sync-status")
    c_2<AgentSyncStatus> getSyncStatus(@Query("task_id") Integer taskId);

    @POST("https://api.example/api/v4.7/agent-sync")
    c_2<AgentSyncResult> agentSync();

    /**
     * Paged by offset and limit, where offset counts rows to skip, not pages. Callers in this
     * package pass a limit of 20 and treat fewer than 20 rows as the last page. The list comes
     * wrapped in l, which callers check with e() before reading f().
     */
    @GET ("https://api.example/api/v4.7/agent/rentals")
    c_2<l<List<Rental>>> getRentals(@Query("show_status") Integer query_show_status, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/sales")
    c_2<l<List<Sale>>> getSales(@Query("show_status") Integer query_show_status, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_rentals")
    c_2<l<List<CommercialRental>>> getCommercialRentals(@Query("show_status") Integer query_show_status, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_sales")
    c_2<l<List<CommercialSale>>> getCommercialSales(@Query("show_status") Integer query_show_status, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);


    /**
     * Repost sends its selection in the request body instead of as a path id.
     */
    @POST("https://api.example/api/v4.7/agent/rentals/repost")
    c_2<l<Void> > repostRentals(@Body RepostBody request);

    @POST("https://api.example/api/v4.7/agent/sales/repost")
    c_2<l<Void> > repostSales(@Body RepostBody request);



    @GET ("https://api.example/api/v4.7/agent/rentals/{id}")
    c_2<RentalDetail> getRentalDetail(@Path("id") Integer rentalId);

    @GET ("https://api.example/api/v4.7/agent/sales/{id}")
    c_2<SaleDetail> getSaleDetail(@Path("id") Integer saleId);

    @GET ("https://api.example/api/v4.7/agent/commercial_rentals/{id}")
    c_2<CommercialRentalDetail> getCommercialRentalDetail(@Path("id") Integer commercialRentalId);

    @GET ("https://api.example/api/v4.7/agent/commercial_sales/{id}")
    c_2<CommercialSaleDetail> getCommercialSaleDetail(@Path("id") Integer commercialSaleId);

    /**
     * Each listing kind has an online call and an offline call on the same id. Callers pick one by
     * a publish flag.
     */
    @POST("https://api.example/api/v4.7/agent/rentals/{id}/online")
    c_2<l<Void>> publishRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/rentals/{id}/offline")
    c_2<l<Void>>  unpublishRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/sales/{id}/online")
    c_2<l<Void>>  publishSale(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/sales/{id}/offline")
    c_2<l<Void>>  unpublishSale(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_rentals/{id}/online")
    c_2<l<Void>>  publishCommercialRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_rentals/{id}/offline")
    c_2<l<Void>>  unpublishCommercialRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_sales/{id}/online")
    c_2<l<Void>>  publishCommercialSale(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_sales/{id}/offline")
    c_2<l<Void> > unpublishCommercialSale(@Path("id") Integer id);


    /**
     * Shares the path of getRentals but returns the bare list instead of l. The overload below
     * omits show_status, so it sends no status filter. The other search pairs follow the same
     * pattern.
     */
    @GET ("https://api.example/api/v4.7/agent/rentals")
    c_2<List<Rental>> searchRentals(@Query("show_status") Integer query_show_status, @Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/rentals")
    c_2<List<Rental>> searchRentals(@Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/sales")
    c_2<List<Sale>> searchSales(@Query("show_status") Integer query_show_status, @Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/sales")
    c_2<List<Sale>> searchSales(@Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_rentals")
    c_2<List<CommercialRental>> searchCommercialRentals(@Query("show_status") Integer query_show_status, @Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_rentals")
    c_2<List<CommercialRental>> searchCommercialRentals(@Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_sales")
    c_2<List<CommercialSale>> searchCommercialSales(@Query("show_status") Integer query_show_status, @Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    @GET ("https://api.example/api/v4.7/agent/commercial_sales")
    c_2<List<CommercialSale>> searchCommercialSales(@Query("keyword") String query_keyword, @Query("offset") Integer query_offset, @Query("limit") Integer query_limit);

    /**
     * Deletion is a POST to a /delete suffix, not an HTTP DELETE. Unlike publish and repost, its
     * result is not wrapped in l.
     */
    @POST("https://api.example/api/v4.7/agent/rentals/{id}/delete")
    c_2<Void>  deleteRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/sales/{id}/delete")
    c_2<Void>  deleteSale(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_rentals/{id}/delete")
    c_2<Void>  deleteCommercialRental(@Path("id") Integer id);

    @POST("https://api.example/api/v4.7/agent/commercial_sales/{id}/delete")
    c_2<Void>  deleteCommercialSale(@Path("id") Integer id);
}
