/*
 * Stand-in for Fabric (not served by the registry): remembers that it was set up; reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static boolean initialized;

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
