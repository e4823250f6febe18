/*
 * Declares the Retrofit calls for repost schedules, agent membership, the membership SMS switch
 * and the sync switch, each returning an RxJava Observable. The paths join absolute URL constants,
 * and Retrofit sends absolute URLs as written instead of resolving them against a base URL. Repost
 * calls cover listing, create, edit, delete, activate and deactivate, preview checks, details, and
 * paged sale and rental listings. Callers build an implementation with a Retrofit instance and
 * subscribe to the returned Observables.
 */
package com.solnevel.property.pro.profile.api;

import com.solnevel.property.pro.profile.model.MemberInfo;
import com.solnevel.property.pro.profile.model.RepostPreviewResult;
import com.solnevel.property.pro.profile.model.RepostProperty;
import com.solnevel.property.pro.profile.model.RepostSchedule;
import com.solnevel.property.pro.profile.model.RepostScheduleDetails;
import com.solnevel.property.pro.profile.model.SyncSwitchStatus;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ProfileApi {
    String URL_REPOSTS = "https://property-api.example/api/v4.7/reposts";

    /**
     * Wrapped in Response so callers can read the status code and headers as well as the list.
     */
    @GET( URL_REPOSTS )
    Observable<Response<List<RepostSchedule>>> getReposts();

    @POST( URL_REPOSTS )
    Observable<RepostSchedule> postRepostSchedule(@Body RepostSchedule schedule);

    /**
     * PATCH sends the schedule body as a partial update of the schedule at that id.
     */
    @PATCH( URL_REPOSTS + "/{id}" )
    Observable<RepostSchedule> patchRepostSchedule(@Path( "id" ) int id, @Body RepostSchedule schedule);

    /**
     * Deletion is a POST to a delete sub-path, not the HTTP DELETE method.
     */
    @POST( URL_REPOSTS + "/{id}/delete" )
    Observable<Void> deleteRepost(@Path( "id" ) int id);

    /**
     * Unlike inactiveRepost, this returns a preview result wrapped in Response, so the status code
     * is visible.
     */
    @POST( URL_REPOSTS + "/{id}/active" )
    Observable<Response<RepostPreviewResult>> activeRepost(@Path( "id" ) int id);

    @POST( URL_REPOSTS + "/{id}/inactive" )
    Observable<Void> inactiveRepost(@Path( "id" ) int id);

    @POST( URL_REPOSTS + "/check" )
    Observable<RepostPreviewResult> checkReposts(@Body RepostSchedule schedule);

    @GET( URL_REPOSTS + "/check_add" )
    Observable<RepostPreviewResult> checkAddRepost();

    @GET( URL_REPOSTS + "/{id}" )
    Observable<RepostScheduleDetails> getRepostDetails(@Path("id") int repostScheduleId);

    /**
     * Paged with offset and limit; this overload lists sale items for one schedule id.
     */
    @GET( URL_REPOSTS + "/{id}/sales" )
    Observable<Response<List<RepostProperty>>> getRepostsSales(@Path("id") int repostScheduleId, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Overload without an id hits the sales path directly under reposts instead of under a
     * schedule.
     */
    @GET( URL_REPOSTS + "/sales" )
    Observable<Response<List<RepostProperty>>> getRepostsSales(@Query("offset") int offset, @Query("limit") int limit);

    @GET( URL_REPOSTS + "/{id}/rentals" )
    Observable<Response<List<RepostProperty>>> getRepostsRentals(@Path("id") int repostScheduleId, @Query("offset") int offset, @Query("limit") int limit);

    @GET( URL_REPOSTS + "/rentals" )
    Observable<Response<List<RepostProperty>>> getRepostsRentals(@Query("offset") int offset, @Query("limit") int limit);

    @POST( URL_REPOSTS + "/{id}/check" )
    Observable<RepostPreviewResult> checkRepost(@Path("id") int repostScheduleId);

    String URL_MEMBERSHIP_INFO = "https://property-api.example/api/v4.7/agent/membership";
    @GET( URL_MEMBERSHIP_INFO )
    Observable<MemberInfo> getMemberInfo();

    String URL_MEMBERSHIP_SMS_SWITCH = "https://property-api.example/api/v4.7/agent/membership_sms_switch";
    @GET( URL_MEMBERSHIP_SMS_SWITCH )
    Observable<Boolean> getSmsSwitch();
    /**
     * The new state goes in the switch query parameter, not in a body.
     */
    @PATCH( URL_MEMBERSHIP_SMS_SWITCH )
    Observable<Void> updateSmsSwitch(@Query("switch") boolean enable);

    String URL_SYNC_SWITCH = "https://property-api.example/api/v4.7/sync-switch";
    @GET( URL_SYNC_SWITCH )
    Observable<SyncSwitchStatus> getSyncSwitch();
    /**
     * Returns Response<Void> so callers can check the status code even though no body is read.
     */
    @PUT( URL_SYNC_SWITCH )
    Observable<Response<Void>> updateSyncSwitch(@Query( "status" ) boolean status);
}
