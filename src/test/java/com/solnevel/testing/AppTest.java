package com.solnevel.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.solnevel.living.base.network.HttpClientProvider;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.base.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import backend.BackendServer;

/**
 * The program as it runs: the manifest's Application over the backend stand-in. Each test gets a
 * new Application, but these caches are static and would hold the last one's storage (and
 * FileProvider its folders).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformViewAnimatorShadow.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * Also before each test: work a previous test left running may have opened the caches again
     * on its own Application's storage.
     */
    @Before
    @After
    public void dropStaticState() throws Exception {
        // Requests still running answer into the caches they find: let them end first.
        okhttp3.OkHttpClient client = HttpClientProvider.getClient();
        for (int i = 0; client != null && i < 250 && client.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        // and their answers reach this test's screens, not the next test's
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        setStatic(AppPreferences.class, "prefs", null);
        setStatic(SessionCache.class, "instance", null);
        ((java.util.Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
    }

    /** A screen of the app's to start others from, as its screens do. */
    protected static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen the app started last, shown: it must be of that class. */
    protected static <T extends Activity> T open(Class<T> type) {
        try {
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
