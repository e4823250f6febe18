/*
 * Application subclass that sets up process-wide services and tracks whether the app is in the
 * foreground. The framework calls attachBaseContext first, which installs MultiDex and wraps the
 * locale; onCreate then sets the static instance and initializes preferences, logging, Firebase,
 * networking, session, analytics and ad SDKs before notifying lifecycle listeners. An
 * activity-lifecycle callback counts started activities and posts an AppStatusEvent over EventBus
 * when that count goes from 0 to 1 or from 1 to 0. Both hooks share one static listener list.
 */
package com.solnevel.living.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.solnevel.android.util.LocaleUtils;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.log.ReleaseLogTree;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.base.utils.AppPreferences;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.event.AppStatusEvent;
import com.solnevel.living.session.UserProfileManager;

import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

public class SolnevelApplication extends Application {

    /**
     * Returned by getInstance; null before onCreate assigns it and again after onTerminate.
     */
    private static SolnevelApplication instance;

    /**
     * Number of activities between onStart and onStop; zero means none is started.
     */
    private int startedActivityCount;

    public static SolnevelApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code called below which uses getInstance sees a non-null value.
        this.instance = this;

        AppPreferences.init(this);
        initCrashReporting();

        // getInstance throws IllegalStateException when no default FirebaseApp exists yet, and
        // only then is one created from resource options.
        try {
            FirebaseApp.getInstance();
        } catch (IllegalStateException ex) {
            FirebaseApp.initializeApp(getApplicationContext(), FirebaseOptions.fromResource(getApplicationContext()));
        }
        ApiClient.init(this);
        // RxJava errors that reach the global hook go to logRxError and are logged through Timber.
        RxJavaHooks.setOnError(SolnevelApplication::logRxError);
        UserProfileManager.getInstance().setApplication(this);
        UserSession.getInstance().init(this);
        AnalyticsTracker.initialize(this);
        MobileAds.initialize(this, getString(R.string.google_ads_key));
        MobileAds.setAppMuted(true);
        AudienceNetworkAds.initialize(this);
        // Each registered listener is notified only after every service above has been
        // initialized.
        if (listeners.size() > 0) {
            for (AppLifecycleListener listener : listeners) {
                listener.onAppCreated(this);
            }
        }
        saveLaunchTime();
        LocaleUtils.updateLocaleIfNeeded(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

                // Incremented before the check, so the first started activity makes the count 1.
                startedActivityCount++;

                Log.e("onActivityStarted", "" + startedActivityCount);

                //the app open from inactive to active
                if (startedActivityCount == 1) {
                    // Switching between activities keeps the count at 1 or more, because the next
                    // activity starts before the previous one stops, so this fires only on a real
                    // 0 to 1 change.
                    EventBus.getDefault().post(new AppStatusEvent(1));
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

                // Pairs with the increment in onActivityStarted; the count is decremented before
                // testing for zero.
                startedActivityCount--;
                Log.i("onActivityStopped", "" + startedActivityCount);
                if (startedActivityCount == 0) {
                    //the app do from active to inactive
                    EventBus.getDefault().post(new AppStatusEvent(2));

                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void logRxError(Throwable e) {
        Timber.e(e, "RxJava unhandled error");
    }

    public void saveLaunchTime() {
        // Stores the current epoch milliseconds under APP_LAUNCH_TIME; onCreate calls this once
        // per process start.
        SessionCache.getInstance(this).put("APP_LAUNCH_TIME", System.currentTimeMillis(), true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is applied to the new configuration before the superclass dispatches it.
        LocaleUtils.applyLocaleToConfig(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // onTerminate runs only in emulated environments, so on devices the static handle normally
        // stays set.
        instance = null;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * 初始化日志
     */
    private void initCrashReporting() {
        // Exactly one Timber tree is planted, chosen by CommonUtils.isLogShown.
        if (CommonUtils.isLogShown()) {
            Timber.plant(new Timber.DebugTree());
        } else {
            Timber.plant(new ReleaseLogTree());
        }
    }

    /**
     * attachBaseContext runs before onCreate, so a listener always gets onAppAttached before
     * onAppCreated.
     */
    private static final List<AppLifecycleListener> listeners = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex has to be installed before any class from a secondary dex loads, so it comes
        // first.
        MultiDex.install(base);
        // The superclass receives the locale-wrapped context, so getBaseContext returns the
        // wrapped one.
        super.attachBaseContext(LocaleUtils.wrapLocale(base));
        if (listeners.size() > 0) {
            for (AppLifecycleListener listener : listeners) {
                listener.onAppAttached(this, base);
            }
        }
    }

    /**
     * Lets other code hook the two earliest application callbacks; onAppAttached is given the
     * unwrapped base context.
     */
    public interface AppLifecycleListener {
        void onAppCreated(Application application);

        void onAppAttached(Application application, Context baseContext);
    }
}
