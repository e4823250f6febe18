/*
 * Tests the shared OkHttp client's auth handling through Retrofit interfaces built by ApiClient. A
 * 401 refreshes the token and retries, unless a refresh happened recently, in which case the
 * request retries with whatever token is stored now. A 403 on the refresh posts a LogoutEvent. The
 * header interceptor replaces caller headers and adds the last known location unless a marker
 * header asks to leave it out. UserSession and the static lastTokenRefresh are shared by every
 * test, so each test sets both before calling.
 */
package com.solnevel.living.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.solnevel.android.restfulapi.common.model.LogoutEvent;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.session.UserProfileManager;
import com.solnevel.testing.AppTest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/** The shared client's 401 rule and header interceptor, through ApiClient against the backend stand-in. */
public class HttpClientProviderTest extends AppTest {

    /**
     * Used both by the interface methods and by the raw OkHttp request in the recent-refresh test.
     */
    private static final String PROFILE = "https://user.portal.example/api/v4.5/user";

    /** LoginApiRx.login and UserCenterApiRx.getMyProfile, whose files are not in the build yet. */
    interface UserPortal {
        @POST("https://user.portal.example/api/v4.5/login")
        Call<Token> login(@Body Map<String, Object> verify);

        @GET(PROFILE)
        Call<User> getMyProfile();

        /**
         * The marker header asks the interceptor to leave out the location; the test checks that
         * the marker itself never reaches the server.
         */
        @Headers("Solnevel-Remove-Last-Known-Location: 1")
        @GET(PROFILE)
        Call<User> getMyProfileWithout(@Header("Authorization") String authorization, @Header("User-Agent") String userAgent);
    }

    /**
     * Counts LogoutEvents delivered to onLogout while this instance is registered.
     */
    private int logouts;

    /**
     * Posts credentials to the login endpoint, stores the returned token in UserSession and
     * returns it, so tests can compare old and new tokens.
     */
    private static Token signIn() throws Exception {
        Map<String, Object> verify = new HashMap<>();
        verify.put("contact_type", 2);
        verify.put("email", "alice.tan@harbour-realty.example");
        verify.put("password", "secret123");
        Token token = ApiClient.create(UserPortal.class).login(verify).execute().body();
        UserSession.getInstance().saveToken(token);
        return token;
    }

    /** lastTokenRefresh is static and JVM-wide: each test sets it. */
    private static void setLastTokenRefresh(long millis) throws Exception {
        setStatic(HttpClientProvider.class, "lastTokenRefresh", millis);
    }

    @Test
    public void a401RefreshesTheTokenAndRetriesWithTheNewOne() throws Exception {
        Token signedIn = signIn();
        // Keeps the valid refresh token but replaces the access token, so the profile call gets a
        // 401 that a refresh can recover from.
        UserSession.getInstance().saveToken(new Token(signedIn.getRefreshToken(), "expired"));
        // Zero puts the last refresh long in the past, so this 401 is allowed to refresh.
        setLastTokenRefresh(0L);

        retrofit2.Response<User> response = ApiClient.create(UserPortal.class).getMyProfile().execute();

        assertEquals(200, response.code());
        assertEquals("Alice Tan", response.body().getName());
        // A changed refresh token shows the refresh ran; the retried request must carry the newly
        // stored token.
        assertNotEquals(signedIn.getRefreshToken(), UserSession.getInstance().getRefreshToken());
        assertEquals(UserSession.getInstance().getToken(), response.raw().request().header("Authorization"));
        assertEquals("Alice Tan", UserProfileManager.getInstance().getProfile().getName());
    }

    @Test
    public void within30sOfARefreshA401RetriesWithTheStoredToken() throws Exception {
        Token signedIn = signIn();
        UserSession.getInstance().saveToken(new Token(signedIn.getRefreshToken(), "stale"));
        // Now counts as a recent refresh, so this 401 must not refresh again.
        setLastTokenRefresh(System.currentTimeMillis());
        // another request stores a fresh session while this one waits for its 401
        OkHttpClient client = HttpClientProvider.getClient().newBuilder().addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (response.code() == 401) {
                UserSession.getInstance().saveToken(signedIn);
            }
            return response;
        }).build();

        Response response = client.newCall(new Request.Builder().url(PROFILE).build()).execute();

        assertEquals(200, response.code());
        assertEquals(signedIn.getToken(), response.request().header("Authorization"));
        // The unchanged refresh token shows no second refresh took place.
        assertEquals(signedIn.getRefreshToken(), UserSession.getInstance().getRefreshToken());
    }

    @Test
    public void a403OnRefreshPostsLogoutEvent() throws Exception {
        // A revoked refresh token makes the refresh itself fail.
        UserSession.getInstance().saveToken(new Token("revoked", "expired"));
        setLastTokenRefresh(0L);
        // Registered only inside try/finally, so this test instance never stays subscribed on the
        // default bus.
        EventBus.getDefault().register(this);
        try {
            // The caller still gets the original 401 when the refresh fails.
            assertEquals(401, ApiClient.create(UserPortal.class).getMyProfile().execute().code());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, logouts);
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        logouts++;
    }

    @Test
    public void headersReplaceTheCallersAndTheLocationMarkerIsStripped() throws Exception {
        Token signedIn = signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Location permission, an enabled GPS provider and a last known fix give the interceptor a
        // location to add.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.352083);
        here.setLongitude(103.819836);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        UserPortal api = ApiClient.create(UserPortal.class);

        Request marked = api.getMyProfileWithout("caller's token", "caller's agent").execute().raw().request();

        // Exactly one Authorization header and one User-Agent header means the interceptor
        // replaces the caller's values rather than adding to them.
        assertEquals(1, marked.headers("Authorization").size());
        assertEquals(signedIn.getToken(), marked.header("Authorization"));
        assertEquals(1, marked.headers("User-Agent").size());
        assertEquals(CommonUtils.getUserAgent(app), marked.header("User-Agent"));
        assertEquals("en", marked.header("Accept-Language"));
        assertNull(marked.header("Solnevel-Remove-Last-Known-Location"));
        assertNull(marked.url().queryParameter("_last_known_location"));
        Request unmarked = api.getMyProfile().execute().raw().request();
        // Without the marker, the location is added as "latitude,longitude" in the query, built
        // from the fix set above.
        assertEquals("1.352083,103.819836", unmarked.url().queryParameter("_last_known_location"));
    }
}
