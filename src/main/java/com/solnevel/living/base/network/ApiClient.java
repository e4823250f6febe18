package com.solnevel.living.base.network;

import android.app.Application;

import com.solnevel.android.inbox.util.JsonUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the API interfaces on the shared client. Every endpoint is an absolute URL, so the base
 * URL only satisfies Retrofit.
 */
public final class ApiClient {

    private static Retrofit retrofit;

    public static void init(Application application) {
        HttpClientProvider.init(application);
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .client(HttpClientProvider.getClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(JsonUtils.getMapper()))
                .build();
    }

    public static <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
