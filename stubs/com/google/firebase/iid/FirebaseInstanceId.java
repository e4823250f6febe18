/*
 * Stand-in for Firebase instance ids (not served by the registry): without the Firebase server
 * there is no push token.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }

    /**
     * Fails: there is no Firebase server to give an id.
     */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("Firebase is not available in this build"));
    }
}
