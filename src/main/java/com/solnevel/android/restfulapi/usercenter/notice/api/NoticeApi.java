/*
 * Retrofit interface for fetching notices and reporting that notices were received. Each call's
 * absolute URL bypasses the Retrofit base URL, and the request runs when its Observable is
 * subscribed.
 */
package com.solnevel.android.restfulapi.usercenter.notice.api;

import com.solnevel.android.restfulapi.usercenter.notice.model.NoticeReceivedRequest;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface NoticeApi {
    /**
     * Items come back as untyped Objects, so callers must convert each entry themselves.
     */
    @GET("https://activity.service.example/api/v1.0/notices")
    Observable<List<Object>> getNotices();

    @POST("https://activity.service.example/api/v1.0/notice_received")
    Observable<Void> noticeReceived(@Body NoticeReceivedRequest payload);
}
