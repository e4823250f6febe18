/*
 * Stand-in for the SMS Retriever API (play-services-auth-api-phone; see SmsRetriever): starts
 * listening at once.
 */
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
