package com.solnevel.android.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.point.model.InviteCode;
import com.solnevel.android.usercenter.login.presenter.LoginPresenter;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.testing.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** The account screens as the app reaches them: signed in through the login code, opened by link. */
public abstract class UserCenterAppTest extends AppTest {

    /** Signs in against the stand-in and finishes the login as the login screens do. */
    protected static void signIn(String phone, String password) {
        Verify verify = new Verify();
        verify.setContactType(1);
        verify.setCountryCodeId(189);
        verify.setPhone(phone);
        verify.setPassword(password);
        new LoginPresenter().onLoginSuccess(RuntimeEnvironment.getApplication(),
                ApiClient.create(LoginApiRx.class).login(verify).toBlocking().first().body(), false);
        inviteCodeStored();
    }

    /** The login's last step, the user's invite code, has landed (so none of it runs into the next test). */
    public static void inviteCodeStored() {
        try {
            waitFor(() -> SessionCache.getInstance(RuntimeEnvironment.getApplication())
                    .get(InviteCode.class.getName(), String.class) != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the link as the app's screens do and runs the router it reaches, which the system
     * destroys once it has finished; returns the router.
     */
    protected static Activity follow(String link) throws Exception {
        DeepLinkNavigator.openUri(host(), Uri.parse(link));
        Intent routed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> router = Class.forName(routed.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(router, routed).setup();
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
        return controller.get();
    }

    /** Follows the link and shows the screen its router starts, which must be of that class. */
    protected static <T extends Activity> T follow(String link, Class<T> next) throws Exception {
        follow(link);
        return open(next);
    }

    /** The class of the screen the app started last (and takes it off the list). */
    protected static String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in now holds for the user of that id. */
    protected static JsonNode storedUser(int id) {
        for (JsonNode user : BackendServer.current().collection("users")) {
            if (user.path("id").asInt() == id) {
                return user;
            }
        }
        throw new AssertionError("no user " + id);
    }

    protected static void assertStarted(Class<? extends Activity> expected) {
        assertEquals(expected.getName(), started());
    }
}
