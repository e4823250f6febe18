/*
 * Handles Firebase Cloud Messaging callbacks: data messages update the launcher icon badge, and
 * token refreshes are marked as unsent and broadcast. handleToken is static, so other code can
 * push a token through the same path. It posts a sticky EventBus event, so subscribers that
 * register later still receive the latest token.
 */
package com.solnevel.living.base.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solnevel.living.base.notification.BadgeHelper;
import com.solnevel.living.base.utils.FileObjectStore;
import com.solnevel.living.event.StringHolder;
import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

public class SolnevelFcmService extends FirebaseMessagingService {

    private static final String FILE_NAME_HAS_SENT_FIREBASE_ID_TO_SERVER = "com.solnevel.living.base.firebase.FILE_NAME_HAS_SENT_FIREBASE_ID_TO_SERVER";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            if (remoteMessage.getData().size() > 0) {
                try {
                    String dummyBadgeKey = "badge";
                    // Integer.parseInt throws NumberFormatException for a missing (null) or
                    // non-numeric "badge" value, and the catch ignores it, leaving the badge
                    // unchanged; a value of "5" sets the badge to 5.
                    int currentBadgeCount = Integer.parseInt((String) remoteMessage.getData().get(dummyBadgeKey));
                    BadgeHelper.setBadgeCount(this, currentBadgeCount);
                } catch (NumberFormatException ignored) {

                }
            }
        }

    }

    // Receives a refreshed Firebase token
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        handleToken(token, true);
        Timber.d("Firebase token refreshed.");
    }

    public static void handleToken(String token, boolean isTokenNew) {
        if (isTokenNew) {
            // Stores false under the sent-to-server key so the new token counts as not yet sent;
            // with isTokenNew false the stored value is left as it is.
            FileObjectStore.saveToFile(false, FILE_NAME_HAS_SENT_FIREBASE_ID_TO_SERVER);
        }
        EventBus.getDefault().postSticky(new StringHolder(token));
    }

}
