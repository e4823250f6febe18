/*
 * Calls the FCM service directly. A data message with a badge count must broadcast a launcher
 * badge update naming the splash activity, and a new token must reset the stored sent flag and
 * post the token as a sticky event on the default EventBus.
 */
package com.solnevel.living.base.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;
import com.solnevel.living.base.utils.FileObjectStore;
import com.solnevel.living.event.StringHolder;
import com.solnevel.property.pro.main.activity.SplashActivity;
import com.solnevel.testing.AppTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

public class PushMessagesTest extends AppTest {

    /**
     * This is the FileObjectStore key for the flag that the token has reached the server. The test
     * stores true first so that the reset to false can be seen.
     */
    private static final String TOKEN_SENT = "com.solnevel.living.base.firebase.FILE_NAME_HAS_SENT_FIREBASE_ID_TO_SERVER";

    @Test
    public void aMessageSetsTheLauncherBadgeAndANewTokenIsToBeSentAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // the device's launcher, which shows badges
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        // The receiver and its intent filter make the package manager resolve the badge action.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        SolnevelFcmService service = Robolectric.setupService(SolnevelFcmService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("badge", "3")));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is taken because other broadcasts may come before the badge update.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        assertEquals(SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        FileObjectStore.saveToFile(true, TOKEN_SENT);
        service.onNewToken("fcm-token-120");
        assertEquals(false, FileObjectStore.readFromFile(Boolean.class, TOKEN_SENT));
        // The sticky StringHolder's token is read by reflection from its field "value".
        assertEquals("fcm-token-120", ReflectionHelpers.getField(EventBus.getDefault().getStickyEvent(StringHolder.class), "value"));
    }
}
