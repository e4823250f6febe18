/*
 * Retrofit interface whose calls return RxJava 1 Observables posting collection data to absolute
 * URLs; responses carry no value, only completion or error.
 */
package com.solnevel.android.restfulapi.collector.api;

import com.solnevel.android.restfulapi.collector.model.InstalledPackages;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface CollectorApiRx {

    /* 上报 已安装应用列表 */
    @POST("https://collector.service.example/api/v1.0/log/app-list")
    Observable<Void> postInstalledPackages(@Body InstalledPackages installedPackages);

    /* 上报 点击事件 */
    @GET("https://collector.service.example/api/v1.0/log/click/{event}")
    Observable<Void> logEvent(@Path("event") String event);
}
