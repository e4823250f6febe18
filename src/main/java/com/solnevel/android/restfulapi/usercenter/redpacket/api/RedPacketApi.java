/*
 * Declares Retrofit endpoints for red packet and mall calls, each returning an RxJava Observable
 * that sends its request when subscribed. The absolute URLs in the annotations take precedence
 * over the Retrofit instance's base URL.
 */
package com.solnevel.android.restfulapi.usercenter.redpacket.api;

import com.solnevel.android.restfulapi.usercenter.point.model.Product;
import com.solnevel.android.restfulapi.usercenter.point.model.UserPointRule;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface RedPacketApi {
    @GET("https://point.app.example/api/v1.0/redpacket/main")
    Observable<Object> getRedPacketInfo();

    @GET("https://point.app.example/api/v1.0/redpacket/unopens")
    Observable<List<Object>> getUnopened();

    @GET("https://point.app.example/api/v1.0/redpacket/sharecode")
    Observable<Object> getShareCode();

    /**
     * Wrapping the body in Response exposes status and headers, so non-2xx replies arrive as
     * values rather than errors.
     */
    @GET("https://point.app.example/api/v1.0/redpacket/open")
    Observable<Response<Object>> open(@Query("share_code") String shareCode);

    /**
     * With type=1, limit=20 and offset=40, this requests the third page of 20 products of that
     * type.
     */
    @GET("https://point.app.example/api/v1.0/mall/products")
    Observable<List<Product>> getProducts(@Query("type") int type, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * This fixed header is added to this request only.
     */
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    @GET("https://point.app.example/api/v1.0/redpacket/rules")
    Observable<List<UserPointRule>> getRules();

    /**
     * Retrofit substitutes the share code into the path segment, URL-encoded, and the POST sends
     * no body.
     */
    @POST("https://point.app.example/api/v1.0/redpacket/{shareCode}/preopen")
    Observable<Object> postPreopen(@Path("shareCode") String shareCode);
}
