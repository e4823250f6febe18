package com.solnevel.living.api;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.living.base.notification.model.NotificationTopic;
import com.solnevel.living.base.notification.model.NotificationTopicRegister;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface BaseApi {

    /**
     * Synchronous: the client's 401 handler calls it and waits for the new token.
     */
    @POST("https://user.portal.example/api/v4.5/refresh_token")
    Call<Token> refreshToken(@Body Token token);

    /**
     * Registers the push token for the topics listed; the server replaces what it held.
     */
    @POST("https://user.portal.example/api/v4.5/notification/topics")
    Observable<Void> subscribeTopic(@Body NotificationTopicRegister register);

    @POST("https://user.portal.example/api/v4.5/notification/topics")
    Observable<Void> subscribeTopic(@Body NotificationTopicRegister register, @Query("force") boolean force);

    /**
     * The topics the server holds for this push token.
     */
    @GET("https://user.portal.example/api/v4.5/notification/topics")
    Observable<List<NotificationTopic>> getSubscribedTopics(@Query("notification_id") String notificationId);
}
