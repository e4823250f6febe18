/*
 * Retrofit declarations for the group service, covering categories, topics, groups, posts,
 * members, locations, votes and media upload. Each returns an RxJava 1 Observable that issues the
 * request on subscription. All URLs are absolute, so the client's base URL is ignored. Several
 * endpoints are declared twice, with different parameters or return wrappers, letting callers
 * choose between a bare body and a Response carrying status and headers. Paged lists take offset
 * and limit as primitive ints, so both are always sent.
 */
package com.solnevel.android.restfulapi.group.api;

import com.solnevel.android.restfulapi.common.model.LikeRequest;
import com.solnevel.android.restfulapi.group.model.Category;
import com.solnevel.android.restfulapi.group.model.Contacts;
import com.solnevel.android.restfulapi.group.model.Group;
import com.solnevel.android.restfulapi.group.model.GroupIdList;
import com.solnevel.android.restfulapi.group.model.GroupTopic;
import com.solnevel.android.restfulapi.group.model.JoinReq;
import com.solnevel.android.restfulapi.group.model.Location;
import com.solnevel.android.restfulapi.group.model.Member;
import com.solnevel.android.restfulapi.group.model.Post;
import com.solnevel.android.restfulapi.group.model.Video;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface GroupApi {
    /**
     * Coordinates are Double, so a null latitude or longitude drops that query parameter.
     */
    @GET("https://group.service.example/api/v1.0/categories")
    Observable<List<Object>> getCategoriesGroups(@Query("latitude") Double latitude, @Query("longitude") Double longitude);

    /**
     * Same endpoint as getCategoryInfo, sent without a selected_id parameter.
     */
    @GET("https://group.service.example/api/v1.0/categories_info")
    Observable<List<Category>> getFirstCategoryInfo();

    @GET("https://group.service.example/api/v1.0/categories_info")
    Observable<List<Category>> getCategoryInfo(@Query("selected_id") int selectedId);

    /**
     * categoryId fills the {id} segment and offset and limit page the results; a null sort,
     * latitude or longitude is left out.
     */
    @GET("https://group.service.example/api/v1.0/categories/{id}/groups")
    Observable<Response<List<Group>>> getCategoryGroupsById(@Path("id") int categoryId, @Query("offset") int offset, @Query("limit") int limit,
                                                           @Query("latitude") Double latitude, @Query("longitude") Double longitude,
                                                           @Query("sort") String sort);

    /**
     * The Response wrapper lets the caller read status and headers along with the group list.
     */
    @GET("https://group.service.example/api/v1.0/popular_groups")
    Observable<Response<List<Group>>> getPopularGroups();

    @GET("https://group.service.example/api/v1.0/topics_recommend")
    Observable<Response<List<GroupTopic>>> getTopicRecommend(@Query("topic_area") String topicArea);

    @GET("https://group.service.example/api/v1.0/topics/{id}")
    Observable<GroupTopic> getTopicInfo(@Path("id") int id);

    @GET("https://group.service.example/api/v1.0/topics/{id}/groups")
    Observable<Response<List<Group>>> getTopicGroups(@Path("id") int topicId);

    /**
     * Accept-Ad is sent as a header and omitted when null; sortType is an int and is always sent.
     */
    @GET("https://group.service.example/api/v1.0/topics/{id}/posts")
    Observable<Response<List<Post>>> getTopicPosts(@Header("Accept-Ad") String acceptAd, @Path("id") int topicId, @Query("sort_type") int sortType,
                                     @Query("offset") int offset, @Query("limit") int limit);

    @GET("https://group.service.example/api/v1.0/lottery_feeds")
    Observable<Response<List<Post>>> getLotteryFeeds(@Query("offset") int offset, @Query("limit") int limit, @Header("Accept-Ad") String acceptAd);

    /**
     * Retrofit URL-encodes the given url as a query value.
     */
    @GET("https://group.service.example/api/v1.0/youtube_info")
    Observable<Video> getYoutubeInfo(@Query("url") String url);

    @GET("https://group.service.example/api/v1.0/joined_groups")
    Observable<Response<List<Group>>> getJoinedGroups();

    /**
     * getHomeGroups and getQuickViewGroups hit the same endpoint; only the latter sends
     * joined_limit.
     */
    @GET("https://group.service.example/api/v1.0/quick_view_groups")
    Observable<Response<List<Object>>> getHomeGroups();

    @GET("https://group.service.example/api/v1.0/quick_view_groups")
    Observable<Response<List<Object>>> getQuickViewGroups(@Query("joined_limit") int joinedLimit);

    @GET("https://group.service.example/api/v1.0/groups")
    Observable<Response<List<Group>>> getGroups(@Query("offset") int offset, @Query("limit") int limit, @Header("Accept-Ad") String acceptAd);

    @GET("https://group.service.example/api/v1.0/groups/choose")
    Observable<List<Group>> getGroupsChoose();

    @GET("https://group.service.example/api/v1.0/groups/update_quantity")
    Observable<Object> getGroupUpdateQuantity();

    /**
     * getGroup and getGroupDetail call the same endpoint. This one wraps the body in Response,
     * while getGroupDetail yields the Group alone and reports HTTP errors through onError.
     */
    @GET("https://group.service.example/api/v1.0/groups/{id}")
    Observable<Response<Group>> getGroup(@Path("id") int groupId);

    @GET("https://group.service.example/api/v1.0/groups/{id}")
    Observable<Group> getGroupDetail(@Path("id") int groupId);

    @GET("https://group.service.example/api/v1.0/groups/{id}/members")
    Observable<List<Member>> getMembers(@Path("id") int groupId, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Each options entry becomes a query parameter, with Object values turned into strings by
     * toString. A null value in the map makes Retrofit reject the call.
     */
    @GET("https://group.service.example/api/v1.0/groups/{id}/posts")
    Observable<Response<List<Post>>> getGroupPosts(@Path("id") int groupId, @QueryMap Map<String, Object> options,
                                     @Header("Accept-Ad") String acceptAd);

    @GET("https://group.service.example/api/v1.0/groups/{id}/share_info")
    Observable<Object> getShareInfo(@Path("id") int groupId, @Query("channel") String channel);

    @GET("https://group.service.example/api/v1.0/groups/nearby")
    Observable<Response<List<Group>>> getNearbyGroups(@Query("latitude") Double latitude, @Query("longitude") Double longitude,
                                        @Query("offset") int offset, @Query("limit") int limit);

    @GET("https://group.service.example/api/v1.0/area_locations")
    Observable<List<Location>> getAreaLocations(@Query("keywords") String keywords, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * getFirstGroupLocations uses the same path without the selection parameters. Here
     * selected_type is an int and always sent, while a null selected_related_id is dropped.
     */
    @GET("https://group.service.example/api/v1.0/locations")
    Observable<List<Location>> getGroupLocations(@Query("lat") Double lat, @Query("lng") Double lng, @Query("offset") int offset,
                                          @Query("limit") int limit, @Query("selected_type") int selectedType,
                                          @Query("selected_related_id") String selectedRelatedId);

    @GET("https://group.service.example/api/v1.0/locations")
    Observable<List<Location>> getFirstGroupLocations(@Query("lat") Double lat, @Query("lng") Double lng, @Query("offset") int offset,
                                               @Query("limit") int limit);

    @GET("https://group.service.example/api/v1.0/posts/{id}")
    Observable<Response<Post>> getGroupPost(@Path("id") int postId, @Header("Accept-Ad") String acceptAd);

    /**
     * Serializes the given Group as the request body and parses a Group from the reply.
     */
    @POST("https://group.service.example/api/v1.0/groups")
    Observable<Group> postGroups(@Body Group root);

    @POST("https://group.service.example/api/v1.0/groups/{id}/posts")
    Observable<Post> postGroupPost(@Path("id") int groupId, @Body Post args);

    /**
     * With the Void type no body is read, so callers see only completion or an error.
     */
    @POST("https://group.service.example/api/v1.0/share_users")
    Observable<Void> shareUsers(@Body Contacts contact);

    /**
     * Deletion is a POST to a delete sub-path, not an HTTP DELETE.
     */
    @POST("https://group.service.example/api/v1.0/posts/{id}/delete")
    Observable<Void> deleteGroupPost(@Path("id") int postId);

    @POST("https://group.service.example/api/v1.0/posts/{id}/praise")
    Observable<Void> likeGroupPost(@Path("id") int postId, @Body LikeRequest like);

    /**
     * socialJoinGroup and joinGroup post the same JoinReq to the same path. This variant ignores
     * the reply body, while joinGroup parses it as Object.
     */
    @POST("https://group.service.example/api/v1.0/groups/{id}/join")
    Observable<Void> socialJoinGroup(@Path("id") int groupId, @Body JoinReq join);

    @POST("https://group.service.example/api/v1.0/groups/{id}/join")
    Observable<Object> joinGroup(@Path("id") int groupId, @Body JoinReq join);

    /**
     * Response<Void> lets the caller check the status code even though no body is read.
     */
    @POST("https://group.service.example/api/v1.0/joined_groups/sort")
    Observable<Response<Void>> sortJoinedGroups(@Body GroupIdList ids);

    /**
     * No body is sent; the option id in the path alone identifies the vote.
     */
    @POST("https://group.service.example/api/v1.0/vote/{option_id}")
    Observable<Void> postVote(@Path("option_id") int optionId);

    @GET("https://group.service.example/api/v1.0/posts/hot")
    Observable<Response<List<Post>>> getHotPostsList(@Query("offset") int offset, @Query("limit") int limit, @Header("Accept-Ad") String acceptAd);

    /**
     * Pages like getHotPostsList, adding latitude and longitude, which are omitted when null.
     */
    @GET("https://group.service.example/api/v1.0/posts/nearby")
    Observable<Response<List<Post>>> getNearbyPostsList(@Query("latitude") Double lat,
                                          @Query("longitude") Double lng,
                                          @Query("offset") int offset,
                                          @Query("limit") int limit,
                                          @Header("Accept-Ad") String acceptAd);

    @GET("https://group.service.example/api/v1.0/detail_shuffle_groups")
    Observable<Response<Object>> getDetailShuffleGroups(@Query("offset") int offset, @Query("limit") int limit);

    @GET("https://group.service.example/api/v1.0/shuffle_groups")
    Observable<Response<Object>> getShuffleGroups();

    /**
     * The RequestBody is sent unchanged, so the caller must build the multipart content and its
     * content type, since no Multipart annotation is present.
     */
    @POST("https://group.service.example/api/v1.0/groups/{id}/posts/multipart")
    Observable<Post> postMedia(@Path("id") int id, @Body RequestBody body);

    @GET("https://group.service.example/api/v1.0/posts/{id}/translate")
    Observable<Object> getTranslateResult(@Path("id") int id);
}
