/*
 * Stand-in for Google Mobile Ads (not served by the registry): a request with no targeting.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The code a load gets when the network has no ad for it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
