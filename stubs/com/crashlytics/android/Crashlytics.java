/*
 * Stand-in for Crashlytics (not served by the registry): crash keys and logs go nowhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setString(String key, String value) {
    }

    public static void log(int priority, String tag, String message) {
    }
}
