/*
 * Stand-in for Firebase (not served by the registry): the options object the app passes to
 * FirebaseApp. It carries nothing; no Firebase service is reached.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {

    public static FirebaseOptions fromResource(Context context) {
        return new FirebaseOptions();
    }
}
