/*
 * Static wrapper around one Google Analytics Tracker, plus a setter for a Crashlytics key.
 * initialize has to run before any tracking call: it builds the tracker from the ga_trackingId
 * string and sets the user id to a SHA-256 hash of ANDROID_ID. The deprecated overloads take a
 * Context only so they can return early when it is null, and otherwise use the same static
 * tracker. The newer overloads skip that check. Both event paths send a hit only when category and
 * action are given (non-null on the old path, non-empty on the new), and they add label and value
 * when non-null.
 */
package com.solnevel.living.base.analytics;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.living.base.R;
import com.solnevel.living.base.utils.CommonUtils;

import io.fabric.sdk.android.Fabric;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import timber.log.Timber;

public final class AnalyticsTracker {

    /**
     * Null until initialize runs, so any method that reaches a send before then throws
     * NullPointerException.
     */
    private static Tracker tracker;

    public static void initialize(Application app) {
        GoogleAnalytics instance = GoogleAnalytics.getInstance(app);
        tracker = instance.newTracker(app.getResources().getString(R.string.ga_trackingId));
        // The &uid field gets the SHA-256 of ANDROID_ID; if NoSuchAlgorithmException is thrown, it
        // stays unset.
        String android_id = Settings.Secure.getString(app.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            tracker.set("&uid", CommonUtils.sha256(android_id));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    private static Tracker getTracker(Context context) {
        // Ignores its Context and returns the shared tracker.
        return tracker;
    }

    @Deprecated
    public static void trackUserLogin(Context context, User user) {
        // Timber.tag applies only to the next log call, the Timber.d below.
        Timber.tag("SolnevelAnalytics");
        Timber.d("GA post user login [" + user + "]\n", new Object[0]);
        if (context == null || user == null) {
            return;
        }
        // Users with id 0 are skipped before any hit is sent.
        if (user.getId() == 0) {
            return;
        }
        Tracker tracker = getTracker(context);
        // Replaces the hashed device id set in initialize with the plain user id, and it stays set
        // for all later hits.
        tracker.set("&uid", String.valueOf(user.getId()));
        tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("User Sign In").
                build());
    }

    @Deprecated
    public static void trackScreen(final Context context, final String screen) {
        Timber.d("GA show screen [" + screen + "]\n", new Object[0]);
        if (context == null) {
            return;
        }
        final Tracker tracker = getTracker(context);
        // The screen name stays on the tracker, so later hits also carry it until another screen
        // is set.
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Deprecated
    public static void trackClick(final Context context, final String action) {
        // Uses the fixed category click with no label or value.
        trackEventDetailed(context, "click", action, null, null);
    }

    @Deprecated
    public static void trackEvent(final Context context, final String action, final String label) {
        trackEventDetailed(context, "click", action, label, null);
    }

    @Deprecated
    public static void trackEventDetailed(final Context context, final String category,
                                          final String action, final String label, final Long value) {
        Timber.tag("SolnevelAnalytics");
        Timber.d("GA post event " + "\tcategory:[" +
                category + "]\n\t\t\t\t\taction:[" + action + "]\n\t\t\t\t\tlabel:[" + label + "]" +
                "\n\t\t\t\t\tvalue:[" + value + "]\n", new Object[0]);
        if (context == null) {
            return;
        }

        final Tracker tracker = getTracker(context);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // A null category or action returns after logging, so nothing is sent; empty strings are
        // still sent here, unlike the context-free overload.
        if (category == null) {
            return;
        } else {
            eventBuilder.setCategory(category);
        }

        if (action == null) {
            return;
        } else {
            eventBuilder.setAction(action);
        }

        if (label != null) {
            eventBuilder.setLabel(label);
        }

        if (value != null) {
            eventBuilder.setValue(value);
        }

        tracker.send(eventBuilder.build());

        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("category", category);
        properties.put("action", action);

        if (label != null) {
            properties.put("label", label);
        }

        if (value != null) {
            properties.put("value", value);
        }
    }

    /**
     * There is no null guard, so initialize must have run first.
     */
    public static void trackScreen(final String screen) {
        Timber.d("GA show screen [" + screen + "]\n", new Object[0]);
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackClick(final String action) {
        // Same fixed click category as the deprecated variant, but routed through the overload
        // without a Context check.
        trackEventDetailed("click", action, null, null);
    }

    public static void trackEvent(final String action, final String label) {
        trackEventDetailed("click", action, label, null);
    }

    public static void trackEventDetailed(final String category,
                                          final String action, final String label, final Long value) {
        Timber.tag("SolnevelAnalytics");
        Timber.d("GA post event " + "\tcategory:[" +
                category + "]\n\t\t\t\t\taction:[" + action + "]\n\t\t\t\t\tlabel:[" + label + "]" +
                "\n\t\t\t\t\tvalue:[" + value + "]\n", new Object[0]);
        // TextUtils.isEmpty rejects both null and empty, so a category of "" sends nothing.
        if (TextUtils.isEmpty(category)) {
            return;
        }

        if (TextUtils.isEmpty(action)) {
            return;
        }

        HitBuilders.EventBuilder eventBuilder =
                new HitBuilders.EventBuilder().setCategory(category).setAction(action);

        if (label != null) {
            eventBuilder.setLabel(label);
        }

        if (value != null) {
            eventBuilder.setValue(value);
        }
        // The hit is sent with whatever screen name and &uid are currently set on the tracker.
        tracker.send(eventBuilder.build());
    }

    public static void setCrashClassName(Class clazz) {
        // add the crash key-value with the current Class Name

        if (clazz != null && Fabric.isInitialized()) {
            Crashlytics.setString("class_name",
                    clazz.getName());
        }
    }
}
