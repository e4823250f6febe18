/*
 * Retrofit declaration of the advertising HTTP API, where each method returns an RxJava Observable
 * instead of a blocking result. Every path is an absolute URL, so Retrofit ignores the base URL
 * for these calls. Configs come from getModuleAdConfigs, a single ad from loadAd, and
 * logImpression and logClick report events back.
 */
package com.solnevel.android.restfulapi.ad.api;

import com.solnevel.android.restfulapi.ad.model.AdConfig;
import com.solnevel.android.restfulapi.ad.model.Advertising;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * ad api for Rx
 */

public interface AdApiRx {

    @GET(value = "https://ad.solnevel.com/api/v1.0/advertising")
    Observable<Advertising> loadAd(@Query(value = "api_id") String apiId);

    /**
     * Retrofit leaves out any query parameter whose argument is null, so passing null for
     * listOffsets or listLimits drops that parameter from the request entirely.
     */
    @GET(value = "https://ad.solnevel.com/api/v1.0/ads")
    Observable<List<AdConfig>> getModuleAdConfigs(@Query(value = "modules") String modules,
                                           @Query(value = "area_ids") String areaIds,
                                           @Query(value = "accept_sources") String acceptSources,
                                           @Query(value = "list_offsets") Integer listOffsets,
                                           @Query(value = "list_limits") Integer listLimits);

    /**
     * Both tracking calls send the same three values as URL query parameters even though they are
     * POSTs, and they expect no response body.
     */
    @POST(value = "https://ad.solnevel.com/api/v1.0/showing")
    Observable<Void> logImpression(@Query(value = "id") Integer adId,
                                     @Query(value = "api_id") String apiId,
                                     @Query(value = "random_id") String randomId);

    @POST(value = "https://ad.solnevel.com/api/v1.0/clicking")
    Observable<Void> logClick(@Query(value = "id") Integer adId,
                                @Query(value = "api_id") String apiId,
                                @Query(value = "random_id") String randomId);
}
