/*
 * Declares the lottery REST endpoints as a Retrofit service returning RxJava Observables, covering
 * 4D, Toto and Sweep draws, broadcasts, alert numbers, lucky numbers and ticket OCR. Each
 * annotation carries an absolute URL, which Retrofit uses in place of any configured base URL.
 * Methods that wrap the result in Response give the subscriber the HTTP status and headers, while
 * those typed directly to the body report a non-2xx reply as an error. The request is made when
 * the returned Observable is subscribed.
 */
package com.solnevel.android.restfulapi.lottery.api;

import com.solnevel.android.restfulapi.lottery.model.LotteryNumber;
import com.solnevel.android.restfulapi.lottery.model.LuckyNumber;
import com.solnevel.android.restfulapi.lottery.model.ScanLotteryFourD;
import com.solnevel.android.restfulapi.lottery.model.ScanLotteryToto;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface LotteryApiRx {

    /**
     * The caller supplies the Accept-Ad header value on each call, and the Response wrapper lets
     * it read the status and headers alongside the body.
     */
    @GET("https://api.lottery.example/app/v4.9/homepage")
    Observable<Response<Object>> getLotteryHomepage(@Header("Accept-Ad") String adFormat);

    // Begin Fourd
    @GET("https://api.lottery.example/api/v4.5/4d/broadcast")
    Observable<Object> getFourDBroadcast();

    /**
     * The id fills the {id} path segment, so id 42 requests .../4d/draws/42/broadcast.
     */
    @GET("https://api.lottery.example/api/v4.5/4d/draws/{id}/broadcast")
    Observable<Object> getFourDBroadcastById(@Path("id") int id);

    @GET("https://api.lottery.example/api/v4.5/4d/broadcast-notice")
    Observable<Object> get4DBroadcastNotice();

    /**
     * The offset and limit pair is fixed in the URL. Retrofit appends since after it and leaves it
     * out entirely when since is null.
     */
    @GET("https://api.lottery.example/api/v4.5/4d/draws?offset=0&limit=0")
    Observable<Response<List<Object>>> getFourDDraws(@Query("since") Long since);

    @GET("https://api.lottery.example/api/v4.5/4d/next_draw")
    Observable<Response<Object>> getFourDNextDraw(@Header("Accept-Ad") String adFormat);

    /**
     * The numbers string and the ibet flag go in the query string, and the boolean is sent as true
     * or false.
     */
    @GET("https://api.lottery.example/api/v4.5/4d/draws/match")
    Observable<Response<List<Object>>> matchDrawsFourD(
            @Query("numbers") String numbers,
            @Query("ibet") boolean showIBet);

    @POST("https://api.lottery.example/api/v4.5/4d/prize/calculate")
    Observable<Object> calculateFourD(@Body ScanLotteryFourD ticket);

    /**
     * This overload adds draw_id to the query to target one draw. Both versions post the ticket as
     * the serialized body.
     */
    @POST("https://api.lottery.example/api/v4.5/4d/prize/calculate")
    Observable<Object> calculateFourD(
            @Body ScanLotteryFourD ticket, @Query("draw_id") int drawId);
    // End Fourd


    // Begin Toto
    @GET("https://api.lottery.example/api/v4.5/toto/broadcast")
    Observable<Object> getTotoBroadcast();

    @GET("https://api.lottery.example/api/v4.5/toto/draws/{id}/broadcast")
    Observable<Object> getTotoBroadcastById(@Path("id") int id);

    @GET("https://api.lottery.example/api/v4.5/toto/broadcast-notice")
    Observable<Object> getTotoBroadcastNotice();

    @GET("https://api.lottery.example/api/v4.5/toto/draws?offset=0&limit=0")
    Observable<Response<List<Object>>> getTotoDraws(@Query("since") Long since);

    @GET("https://api.lottery.example/api/v4.5/toto/next_draw")
    Observable<Response<Object>> getTotoNextDraw(@Header("Accept-Ad") String adFormat);

    @GET("https://api.lottery.example/api/v4.5/toto/draws/match")
    Observable<Response<List<Object>>> matchDrawsToTo(
            @Query("numbers") String numbers,
            @Query("min_match_prize") int minMatchPrize);

    @POST("https://api.lottery.example/api/v4.5/toto/prize/calculate")
    Observable<Object> calculateToto(@Body ScanLotteryToto ticket);

    @POST("https://api.lottery.example/api/v4.5/toto/prize/calculate")
    Observable<Object> calculateToto(
            @Body ScanLotteryToto ticket, @Query("draw_id") int drawId);
    // End Toto


    // Begin Sweep
    @GET("https://api.lottery.example/api/v4.5/sweep/draws?offset=0&limit=0")
    Observable<Response<List<Object>>> getSweepDraws(@Query("since") Long since);

    @GET("https://api.lottery.example/api/v4.5/sweep/next_draw")
    Observable<Response<Object>> getSweepNextDraw(@Header("Accept-Ad") String adFormat);
    // End Sweep

    // Begin Lottery Number
    @GET("https://api.lottery.example/api/v4.5/alert/numbers")
    Observable<List<LotteryNumber>> getAlertNumberList(@Query("types") String types);

    @POST("https://api.lottery.example/api/v4.5/alert/numbers")
    Observable<LotteryNumber> postAlertNumber(@Body LotteryNumber number);

    /**
     * The ids and types go in the query string, not in a body. The Void type means any response
     * body is discarded.
     */
    @POST("https://api.lottery.example/api/v4.5/alert/numbers/delete")
    Observable<Void> deleteAlertNumber(@Query("ids") String ids, @Query("types") String types);
    // End Lottery Number

    // Begin Lucky Number
    @GET("https://api.lottery.example/api/v4.5/lucky_number")
    Observable<Response<LuckyNumber>> getLuckyNumber(@Header("Accept-Ad") String adFormat);

    @POST("https://api.lottery.example/api/v4.5/lucky_numbers")
    Observable<LuckyNumber> postLuckyNumber(@Body LuckyNumber luckyNumber);


    /**
     * The RequestBody is sent exactly as given, so the caller sets its content and media type.
     */
    @POST("https://api.lottery.example/api/v4.5/ocr/recognize")
    Observable<Response<Object>> ocrRecognize(@Body RequestBody file);
    // End Lucky Number

    @GET("https://api.lottery.example/api/v4.5/lottery/broadcast")
    Observable<Object> getBroadcast();
}
