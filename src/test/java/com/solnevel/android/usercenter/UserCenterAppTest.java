package com.solnevel.android.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.testing.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The account screens as the app reaches them: signed in through the login code, opened by link. */
public abstract class UserCenterAppTest extends AppTest {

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
        return stored("users", "id", id);
    }

    protected static void assertStarted(Class<? extends Activity> expected) {
        assertEquals(expected.getName(), started());
    }
}
