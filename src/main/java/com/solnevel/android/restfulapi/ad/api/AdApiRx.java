package com.solnevel.android.restfulapi.ad.api;

import com.solnevel.android.restfulapi.ad.model.AdConfig;
import com.solnevel.android.restfulapi.ad.model.Advertising;

import java.util.List;

import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.t;

import rx.c_2;

/**
 * ad api for Rx
 */

public interface AdApiRx {

    /**
     * Fetches a single ad by its api id.
     */
    @f(a = "https://ad.solnevel.com/api/v1.0/advertising")
    c_2<Advertising> loadAd(@t(a = "api_id") String apiId);

    /**
     * Modules, area ids and accepted sources each go as one string. Offsets and limits are
     * Integer, not int, so callers may pass null.
     */
    @f(a = "https://ad.solnevel.com/api/v1.0/ads")
    c_2<List<AdConfig>> getModuleAdConfigs(@t(a = "modules") String modules,
                                           @t(a = "area_ids") String areaIds,
                                           @t(a = "accept_sources") String acceptSources,
                                           @t(a = "list_offsets") Integer listOffsets,
                                           @t(a = "list_limits") Integer listLimits);

    /**
     * Impressions and clicks send the same id, apiId and randomId; change both together.
     */
    @o(a = "https://ad.solnevel.com/api/v1.0/showing")
    c_2<Void> logImpression(@t(a = "id") Integer adId,
                                     @t(a = "api_id") String apiId,
                                     @t(a = "random_id") String randomId);

    @o(a = "https://ad.solnevel.com/api/v1.0/clicking")
    c_2<Void> logClick(@t(a = "id") Integer adId,
                                @t(a = "api_id") String apiId,
                                @t(a = "random_id") String randomId);
}
