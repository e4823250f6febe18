/*
 * Builds and holds one shared OkHttpClient. init stores the Application and builds the client, so
 * it must run before getClient, which returns null until then; calling init again replaces the
 * client. Requests pass three application interceptors in the order added: headers plus an
 * optional location parameter, then logging, then an optional backend redirect. A 401 reply goes
 * to the authenticator, which refreshes the token at most once per 30 seconds under a shared lock
 * and retries.
 */
package com.solnevel.living.base.network;

import android.app.Application;
import android.location.Location;

import com.solnevel.android.restfulapi.common.model.LogoutEvent;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.living.api.BaseApi;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.R;
import com.solnevel.living.base.notification.BadgeHelper;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.LocationHelper;
import com.solnevel.living.session.UserProfileManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.greenrobot.eventbus.EventBus;



public final class HttpClientProvider {

    /**
     * Serializes token refreshes so that concurrent 401s wait and then reuse one refresh instead
     * of each making their own.
     */
    private static final Object lock = new Object();

    private static Application application = null;
    private static OkHttpClient client;
    /**
     * Milliseconds of the last successful refresh; 0 means none yet, so the first 401 always tries
     * a refresh.
     */
    private static Long lastTokenRefresh = 0L;

    private static OkHttpClient createClient(final Application application) {

        File cacheDirectory = new File(application.getCacheDir(), "http");
        int cacheSize = 50 * 1024 * 1024; // 50 MiB
        Cache cache = new Cache(cacheDirectory, cacheSize);

        Authenticator authenticator = new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                // OkHttp also calls authenticators for 407 proxy challenges; only 401 is handled
                // here, and anything else yields null.
                if (response.code() == 401) {
                    synchronized (lock) {
                        // Example: a refresh at t=100000 ms and a 401 at t=115000 ms gives 15000
                        // <= 30000, so the request is retried with the stored token; a 401 at
                        // t=131000 ms refreshes again.
                        if (lastTokenRefresh != 0L && System.currentTimeMillis() - lastTokenRefresh <= 30 * 1000) {
                            // We have refreshed less than 30 seconds ago, no reasons to refresh again
                            // We just update the authorization here
                            String authorization = UserSession.getInstance().getToken();
                            // With no stored token this falls through to null and the 401 reaches
                            // the caller.
                            if (authorization != null && !authorization.isEmpty()) {
                                return response.request().newBuilder()
                                        .header("Authorization", authorization)
                                        .build();
                            }
                        } else {
                            final Token token = UserSession.getInstance().getSavedToken();

                            if (token != null) {
                                // A synchronous call made while holding the lock, so other threads
                                // that hit a 401 block until it finishes; an IOException from
                                // execute propagates out of authenticate.
                                retrofit2.Response<Token> tokenResponse = ApiClient.create(BaseApi.class).refreshToken(token).execute();
                                final Token newToken;

                                if (tokenResponse.isSuccessful()) {
                                    newToken = tokenResponse.body();
                                } else {
                                    newToken = null;
                                    // A 403 from the refresh ends the session: when isAgentApp is
                                    // true a LogoutEvent is posted, otherwise the session cache is
                                    // cleared and the badge reset here.
                                    if (tokenResponse.code() == 403) {
                                        if (CommonUtils.isAgentApp(application)) {
                                            EventBus.getDefault().post(new LogoutEvent());
                                        } else {
                                            SessionCache.getInstance(application).clear();

                                            //clear app icon badge
                                            BadgeHelper.setBadgeCount(application, 0);
                                        }
                                    }
                                }

                                // The token is saved before the timestamp is set, so retries
                                // inside the 30-second window read the new token from UserSession.
                                if (newToken != null) {
                                    UserSession.getInstance().saveToken(newToken);
                                    UserProfileManager.getInstance().saveProfile(newToken.getUser());

                                    lastTokenRefresh = System.currentTimeMillis();

                                    return response.request().newBuilder()
                                            .header("Authorization", newToken.getToken()).build();
                                }
                            }
                        }
                    }
                }

                // Returning null tells OkHttp to stop retrying and deliver the 401 response.
                return null;
            }
        };

        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                Request.Builder builder = request.newBuilder();

                // The token is read for each request, so a refresh by the authenticator applies to
                // later requests without rebuilding the client.
                String authorization = UserSession.getInstance().getToken();
                if (authorization != null && !authorization.isEmpty()) {
                    builder.header("Authorization", authorization);
                }
                builder.header("User-Agent", CommonUtils.getUserAgent(application));
                builder.header("Accept-Language", application.getString(R.string.nb_http_accept_language));


                //last known location here
                if (request.header("Solnevel-Remove-Last-Known-Location") != null) {
                    builder.removeHeader("Solnevel-Remove-Last-Known-Location");
                } else {
                    Location location = LocationHelper.getLastLocation(application);
                    if (location != null) {
                        // Locale.US keeps '.' as the decimal separator and %f gives six decimals,
                        // so 1.5 and 2.25 become "1.500000,2.250000".
                        String latlng = String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
                        builder.url(request.url().newBuilder().addQueryParameter("_last_known_location", latlng.toString()).build());
                    }
                }

                return chain.proceed(builder.build());
            }
        };


        // With the system property "solnevel.backend.url" set (e.g. http://127.0.0.1:8080), every
        // request goes to that server instead, its original host kept in X-Forwarded-Host. Unset,
        // requests go to the hosts they name.
        Interceptor backendInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl backend = HttpUrl.parse(System.getProperty("solnevel.backend.url", ""));
                if (backend == null) {
                    return chain.proceed(request);
                }
                // Only scheme, host and port are swapped; the path, the query (including
                // _last_known_location) and the headers stay.
                HttpUrl url = request.url().newBuilder()
                        .scheme(backend.scheme()).host(backend.host()).port(backend.port()).build();
                return chain.proceed(request.newBuilder().url(url)
                        .header("X-Forwarded-Host", request.url().host()).build());
            }
        };

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(CommonUtils.isLogShown() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Because interceptors run in the order added, the logger sees the added headers and
        // location parameter but the URL from before the backend redirect.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .authenticator(authenticator)
                .addInterceptor(headerInterceptor)
                .addInterceptor(interceptor)
                .addInterceptor(backendInterceptor);
        return builder.build();
    }

    public static void init(Application application) {
        HttpClientProvider.application = application;
        client = createClient(HttpClientProvider.application);
    }

    public static OkHttpClient getClient() {
        return client;
    }

}
