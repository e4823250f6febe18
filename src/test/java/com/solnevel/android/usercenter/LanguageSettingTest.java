/*
 * Tests the language screen: choosing a language stores it, applies it and asks the app to
 * restart. The NoRestart shadow takes the place of LocaleUtils.restartApp, so the test keeps
 * running and records the context it was given. instrumentedPackages lets Robolectric shadow
 * LocaleUtils, which is an app class. titleAfterRestart starts the app again from its launch
 * intent, so each check sees the language the new start picks up. After each test, the stored
 * preferences and the recorded context are cleared.
 */
package com.solnevel.android.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.solnevel.android.usercenter.activity.ActivityLanguageSetting;
import com.solnevel.android.usercenter.login.activity.ActivityAgentLoginStarter;
import com.solnevel.android.util.LocaleUtils;
import com.solnevel.property.pro.main.activity.SplashActivity;
import com.solnevel.testing.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** LocaleUtils.restartApp ends the process (System.exit): here it only records that it was asked. */
@Config(shadows = LanguageSettingTest.NoRestart.class, instrumentedPackages = "com.solnevel.android.util")
public class LanguageSettingTest extends AppTest {

    @Implements(LocaleUtils.class)
    public static class NoRestart {
        /**
         * This is null until restartApp is called. Because the field is static, forgetTheLanguage
         * clears it after each test.
         */
        static Context restarted;

        @Implementation
        public static void restartApp(Context context) {
            restarted = context;
        }
    }

    @After
    public void forgetTheLanguage() throws Exception {
        // Clearing the static prefs field and the recorded context stops a chosen language from
        // carrying into the next test.
        setStatic(LocaleUtils.class, "prefs", null);
        NoRestart.restarted = null;
    }

    /** The title the restarted app shows a new user: the first page of the sign-in start. */
    static String titleAfterRestart() {
        Context app = RuntimeEnvironment.getApplication();
        // The splash activity starts from the app's own launch intent, just as a restart would.
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityAgentLoginStarter start = open(ActivityAgentLoginStarter.class);
        return ((TextView) start.findViewById(R.id.switch_title)).getText().toString();
    }

    static boolean chinese(String text) {
        // The text counts as Chinese if any of its code points belongs to the Han script.
        return text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
    }

    @Test
    public void theChosenLanguageIsStoredAppliedAndTheAppRestarted() {
        ActivityLanguageSetting.start(host());
        ActivityLanguageSetting screen = open(ActivityLanguageSetting.class);
        assertFalse(LocaleUtils.isChineseLanguage(RuntimeEnvironment.getApplication()));

        screen.findViewById(R.id.rb_chinese).performClick();
        screen.findViewById(com.solnevel.android.uikit.R.id.tv_edit_toolbar_done).performClick();
        // The choice is stored as "zh" under CURRENT_LANGUAGE; "auto" is only the fallback this
        // read passes in.
        assertEquals("zh", LocaleUtils.getString(screen, "CURRENT_LANGUAGE", "auto"));
        assertTrue(LocaleUtils.isChineseLanguage(RuntimeEnvironment.getApplication()));
        // The restart request receives the application context, not the screen itself.
        assertEquals(RuntimeEnvironment.getApplication(), NoRestart.restarted);
        assertTrue(screen.isFinishing());
        assertTrue(chinese(titleAfterRestart()));

        ActivityLanguageSetting.start(host());
        ActivityLanguageSetting again = open(ActivityLanguageSetting.class);
        // Choosing English and pressing done again must give a title with no Han characters after
        // the next restart.
        again.findViewById(R.id.rb_english).performClick();
        again.findViewById(com.solnevel.android.uikit.R.id.tv_edit_toolbar_done).performClick();
        assertFalse(chinese(titleAfterRestart()));
    }
}
