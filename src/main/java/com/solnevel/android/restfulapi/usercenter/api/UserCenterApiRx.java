/*
 * Declares user-centre endpoints as a Retrofit interface: activity, feedback, profile, group
 * notification switches, contacts, homepages, followed writers, orders, property listings, feeds
 * and ad-free payments. Each method uses an absolute URL on one of several hosts, so the base URL
 * set on Retrofit does not apply. Paged lists pass their offset and limit values through
 * unchanged, with no range or sign checks here.
 */
package com.solnevel.android.restfulapi.usercenter.api;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.group.model.Group;
import com.solnevel.android.restfulapi.property.model.rental.RentalDetail;
import com.solnevel.android.restfulapi.usercenter.model.AdFreePaymentStatus;
import com.solnevel.android.restfulapi.usercenter.model.AdFreePurchase;
import com.solnevel.android.restfulapi.usercenter.model.ContactUsers;
import com.solnevel.android.restfulapi.usercenter.model.Feedback;
import com.solnevel.android.restfulapi.usercenter.model.Following;
import com.solnevel.android.restfulapi.usercenter.model.GroupNotification;
import com.solnevel.android.restfulapi.usercenter.model.Order;
import com.solnevel.android.restfulapi.usercenter.model.Photo;
import com.solnevel.android.restfulapi.usercenter.model.UserActivityData;
import com.solnevel.android.restfulapi.usercenter.model.UserFeed;
import com.solnevel.android.restfulapi.usercenter.model.UserPage;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UserCenterApiRx {
    /**
     * Emits the body converted to UserActivityData, and a non-2xx status surfaces as onError
     * instead.
     */
    @GET("https://activity.portal.example/api/v1.0/useractivity")
    Observable<UserActivityData> getUserActivity();

    /**
     * The type value is always sent because a primitive cannot be null, and the empty reply maps
     * to Void.
     */
    @GET("https://activity.portal.example/api/v1.0/useractivity/read")
    Observable<Void> userActivityRead(@Query("type") int type);

    @POST("https://activity.portal.example/api/v1.0/feedback")
    Observable<Void> postFeedback(@Body Feedback feedback);

    /**
     * Same PATCH endpoint as patchMyProfile. This variant keeps the Response wrapper so the status
     * stays readable on failure, while patchMyProfile emits the User body and errors on a non-2xx
     * reply.
     */
    @PATCH("https://user.portal.example/api/v4.5/user")
    Observable<Response<User>> rename(@Body User rename);

    /**
     * The id fills the path segment, and the same GroupNotification type is both sent and
     * returned.
     */
    @POST("https://group.portal.example/api/v1.0/groups/{id}/notification_switch")
    Observable<GroupNotification> postGroupNotificationSwitch(@Path("id") int id, @Body GroupNotification groupNotification);

    @GET("https://group.portal.example/api/v1.0/notification_switch")
    Observable<List<GroupNotification>> getGroupNotificationSwitch();

    /**
     * Both contact calls send a ContactUsers body. This one emits a list, while
     * postInvitedContacts emits nothing.
     */
    @POST("https://ad.portal.example/api/v1.0/contacts")
    Observable<List<Object>> postContacts(@Body ContactUsers contactUsers);

    @POST("https://ad.portal.example/api/v1.0/contacts/invite")
    Observable<Void> postInvitedContacts(@Body ContactUsers contactUsers);

    @GET("https://group.portal.example/api/v1.0/joined_groups")
    Observable<Response<List<Group>>> getJoinedGroups();

    @GET("https://activity.portal.example/api/v1.0/game-center")
    Observable<Void> getGameCenter();

    @GET("https://activity.portal.example/api/v1.0/lucky-draw")
    Observable<Void> getLuckDraw();

    /**
     * The caller builds the RequestBody and its media type. This call returns the updated User,
     * while uploadImage returns a Photo.
     */
    @POST("https://user.portal.example/api/v4.5/user/avatar")
    Observable<User> updateMyAvatar(@Body RequestBody file);

    @POST("https://api.portal.example/v4.5/img/upload")
    Observable<Photo> uploadImage(@Body RequestBody file);

    /**
     * The own homepage takes no user id, while getOtherHomePage puts one in the path and pages the
     * same way.
     */
    @GET("https://activity.portal.example/api/v1.0/users/me/homepage")
    Observable<UserPage> getMeHomePage(@Query("offset") int offset,
                                @Query("limit") int limit);

    @GET("https://activity.portal.example/api/v1.0/users/{user_id}/homepage")
    Observable<UserPage> getOtherHomePage(@Path("user_id") int user_id,
                                   @Query("offset") int offset,
                                   @Query("limit") int limit);

    @GET("https://news.portal.example/api/v5.3/writers/followed")
    Observable<List<Following>> getFollowingWritersList(@Query("offset") int offset,
                                               @Query("limit") int limit);

    /**
     * status is a boxed Integer, so passing null omits it from the query, whereas offset and limit
     * are always sent.
     */
    @GET("https://activity.portal.example/api/v1.0/orders")
    Observable<List<Order>> getMyOrders(@Query("status") Integer status, @Query("offset") int offset,
                                 @Query("limit") int limit);

    /**
     * Rental and sale listings both map to RentalDetail lists and take the user id as a query
     * value after offset and limit.
     */
    @GET("https://property.portal.example/api/v4.6/rentals/user-listing")
    Observable<List<RentalDetail>> getUserRentalsProperty(@Query("offset") int offset,
                                                   @Query("limit") int limit,
                                                   @Query("user_id") int userId);

    @GET("https://property.portal.example/api/v4.6/sales/user-listing")
    Observable<List<RentalDetail>> getUserSalesProperty(@Query("offset") int offset,
                                                 @Query("limit") int limit,
                                                 @Query("user_id") int userId);

    @GET("https://activity.portal.example/api/v1.0/users/{user_id}/feeds")
    Observable<List<UserFeed>> getUserFeeds(@Path("user_id") int userId,
                                     @Query("offset") int offset,
                                     @Query("limit") int limit);

    @GET("https://user.portal.example/api/v4.5/user")
    Observable<User> getMyProfile();

    @PATCH("https://user.portal.example/api/v4.5/user")
    Observable<User> patchMyProfile(@Body User user);

    /**
     * A null invite_count leaves the parameter out, and the Object result is whatever the
     * converter builds from the reply.
     */
    @GET("https://ad.portal.example/api/v1.0/ad_free/calc")
    Observable<Object> adContactInvite(@Query("invite_count") Integer invite_count);

    @GET("https://ad.portal.example/api/v1.0/ad_free/formula")
    Observable<Object> adFormula();

    @GET("https://ad.portal.example/api/v1.0/ad_free/home")
    Observable<Object> adFreeHome();

    @GET("https://ad.portal.example/api/v1.0/ad_free/invite/history")
    Observable<List<Object>> adInviteHistory(@Query("offset") int offset,
                                        @Query("limit") int limit);

    @GET("https://ad.portal.example/api/v1.0/ad_free/payment/stat")
    Observable<AdFreePaymentStatus> getAdFreePaymentStatus();

    /**
     * Posts the purchase and decodes the reply into the same AdFreePaymentStatus type that
     * getAdFreePaymentStatus returns.
     */
    @POST("https://ad.portal.example/api/v1.0/ad_free/payment/google_pay_verify")
    Observable<AdFreePaymentStatus> verifyAdFreePayment(@Body AdFreePurchase purchase);
}
