/*
 * Runs the app as a user would, with native graphics. The backend starts once per class, the
 * launcher activity is built from the package manager's launch intent, and each later screen is
 * built through next from the intent the previous screen started. The sign-in branch runs only
 * without a session and ends by delivering the starter screen's result code back to the splash.
 * After that, the main screen's five tab views are clicked in order with a two-second pause after
 * each.
 */
package com.solnevel.property.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import backend.BackendServer;

import com.solnevel.android.usercenter.login.view.InputEditText;
import com.solnevel.living.account.UserSession;
import com.solnevel.testing.AppTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the program: the backend stand-in (stubs/backend, seeded from its seed.json, with the
 * setting solnevel.backend.url pointing at it), then the manifest's Application and its LAUNCHER
 * activity, and follows the app's own navigation: without a session the sign-in screens (the
 * seed's agent Alice, 91234567 / secret123), then the main screen and its five tabs, with
 * screenshots in target/screenshots/. Not part of `mvn test`; run it with
 * `mvn -q test -Dtest=LaunchApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends AppTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        // BackendServer.start runs once before the test, and whatever it returns is printed.
        System.out.println("Backend stand-in: " + BackendServer.start());
    }

    /** The screen the app started last, shown. */
    @SuppressWarnings("unchecked")
    static Activity next() throws Exception {
        // Takes the next started intent off the queue, so each call uses up one started screen,
        // and one must be pending.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class named by the intent's component is loaded and cast unchecked to an Activity
        // type.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Showing " + cls.getName());
        // The screen is built with the intent it was started with, so it sees those extras, and
        // setup takes it through creation to resumed.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Both sign-in steps use the same input and next-button ids, so type fills the field and
     * advances whichever step is shown, finding both views in the window's decor view.
     */
    static void type(Activity screen, String text) {
        ((InputEditText) shown(screen.getWindow().getDecorView(), R.id.login_view_common_edittext_one)).setText(text);
        shown(screen.getWindow().getDecorView(), R.id.login_view_common_next).performClick();
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + context.getClass().getName());
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launching " + intent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();

        if (!UserSession.getInstance().isLoggedIn()) {
            // The splash's sign-in request is captured first, so its result can be delivered under
            // that request once the flow ends.
            ShadowActivity.IntentForResult signIn = shadowOf(splash).getNextStartedActivityForResult();
            Activity starter = next();
            Screenshots.write(starter, "sign-in.png");
            starter.findViewById(R.id.agent_btn_log_in).performClick();
            Activity login = next();
            type(login, "91234567");
            // peekNextStartedActivity does not consume the intent, so the wait leaves the password
            // screen for next to build.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Activity password = next();
            type(password, "secret123");
            // The starter screen finishing marks the end of sign-in.
            waitFor(starter::isFinishing);
            System.out.println("Signed in: " + UserSession.getInstance().isLoggedIn());
            // The result carries the starter's result code and no data, and the next started
            // screen is then taken as the main one.
            shadowOf(splash).receiveResult(signIn.intent, shadowOf(starter).getResultCode(), null);
        }
        Activity main = next();
        // Five views are clicked but there are only four names, so fl_post gets no screenshot, and
        // the fragments present afterwards are printed instead.
        int[] tabs = {R.id.tab_home, R.id.tab_analysis, R.id.tab_inbox, R.id.tab_profile, R.id.fl_post};
        String[] names = {"home", "analysis", "inbox", "profile"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            long until = System.currentTimeMillis() + 2000;
            // waitFor polls until two seconds of wall time have passed since the click.
            waitFor(() -> System.currentTimeMillis() > until);
            if (i < names.length) {
                Screenshots.write(main, "main-" + names[i] + ".png");
            }
        }
        System.out.println("Post opens its choice: " + main.getFragmentManager().getFragments());
    }
}
