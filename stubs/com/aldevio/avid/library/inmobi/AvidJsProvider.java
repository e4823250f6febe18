/*
 * Stand-in for a part of InMobi's bundled viewability library that the first commit does not
 * hold: the measurement script, which this build does not have, so it is never available.
 */
package com.aldevio.avid.library.inmobi;

public final class AvidJsProvider {

    private AvidJsProvider() {
    }

    public static boolean isAvailable() {
        return false;
    }

    public static String getScript() {
        return null;
    }
}
