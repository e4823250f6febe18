/*
 * Stores one Boolean switch per notification topic in a file and registers the set of enabled
 * topics with the backend. Topics are ints 1 to 11, each mapped to a file name. The same mapping
 * is written out in isTopicEnabled, applyTopicSwitch and applyTopicSwitches, and it must stay
 * identical in all three and match the 1 to 11 checks in subscribeTopics. applyTopicSwitch saves
 * one switch and then sends the full enabled list with the current Firebase token, while
 * applyTopicSwitches only saves, so changes saved in a batch reach the server on the next
 * applyTopicSwitch.
 */
package com.solnevel.living.base.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solnevel.living.api.BaseApi;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.notification.model.NotificationTopic;
import com.solnevel.living.base.notification.model.NotificationTopicRegister;
import com.solnevel.living.base.utils.FileObjectStore;

import java.util.ArrayList;
import java.util.List;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TopicManager {

    /**
     * Returns true only when the stored object is Boolean.TRUE; a missing file, null, false or a
     * topic outside 1 to 11 all read as disabled, so every topic starts out off.
     */
    public static boolean isTopicEnabled(int topic) {

        switch (topic) {
            case 1:
                return Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class, "com.solnevel.living.base.notification.TOTO_LIVE_SWITCH"));
            case 2:
                return Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class, "com.solnevel.living.base.notification.FOUR_D_LIVE_SWITCH"));
            case 3:
                return Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class, "com.solnevel.living.base.notification.PERIODIC_REPORTS_SWITCH"));
            case 4:
                return Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class, "com.solnevel.living.base.notification.MRT_NOTIFICATION_SWITCH"));
            case 5:
                return Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class, "com.solnevel.living.base.notification.PRIVATE_MESSAGES"));
            case 6:
                return Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class, "com.solnevel.living.base.notification.4D_RESULTS"));
            case 7:
                return Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class, "com.solnevel.living.base.notification.TOTO_RESULTS"));
            case 8:
                return Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class, "com.solnevel.living.base.notification.BREAKING_NEWS"));
            case 9:
                return Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class, "com.solnevel.living.base.notification.COMMENTS_AND_REPLIES"));
            case 10:
                return Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class, "com.solnevel.living.base.notification.SOCIAL_MEDIA"));
            case 11:
                return Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class, "com.solnevel.living.base.notification.FILE_NAME_JOB_SUBSCRIPTION"));
            default:
                return false;
        }

    }

    /**
     * For an unknown topic nothing is saved, no request is made and the callback is never called.
     */
    public static void applyTopicSwitch(int topic, boolean enabled, boolean forceSubscribe, TopicCallback callback) {

        // Stays null for unknown topics, which skips both the save and the network call below.
        String fileName = null;

        switch (topic) {
            case 1:
                fileName = "com.solnevel.living.base.notification.TOTO_LIVE_SWITCH";
                break;
            case 2:
                fileName = "com.solnevel.living.base.notification.FOUR_D_LIVE_SWITCH";
                break;
            case 3:
                fileName = "com.solnevel.living.base.notification.PERIODIC_REPORTS_SWITCH";
                break;
            case 4:
                fileName = "com.solnevel.living.base.notification.MRT_NOTIFICATION_SWITCH";
                break;
            case 5:
                fileName = "com.solnevel.living.base.notification.PRIVATE_MESSAGES";
                break;
            case 6:
                fileName = "com.solnevel.living.base.notification.4D_RESULTS";
                break;
            case 7:
                fileName = "com.solnevel.living.base.notification.TOTO_RESULTS";
                break;
            case 8:
                fileName = "com.solnevel.living.base.notification.BREAKING_NEWS";
                break;
            case 9:
                fileName = "com.solnevel.living.base.notification.COMMENTS_AND_REPLIES";
                break;
            case 10:
                fileName = "com.solnevel.living.base.notification.SOCIAL_MEDIA";
                break;
            case 11:
                fileName = "com.solnevel.living.base.notification.FILE_NAME_JOB_SUBSCRIPTION";
                break;
            default:
                break;
        }

        if (fileName != null) {
            // The save must come first because subscribeTopics builds its request from the stored
            // switches, so the request includes this change.
            FileObjectStore.saveToFile(enabled, fileName);
            // Sends every enabled topic, not only this one, so each call registers the full
            // current set.
            subscribeTopics(forceSubscribe, callback);
        }

    }

    /**
     * Only apply switch on and off, do not subscribe here.
     */
    public static void applyTopicSwitches(List<Integer> topic, boolean enabled) {
        // A null or empty list does nothing; null entries and unknown numbers are skipped, and
        // each remaining topic gets the same enabled value.
        if (topic != null && topic.size() > 0) {

            for (Integer t : topic) {

                if (t == null) {
                    continue;
                }

                String fileName = null;

                // A switch on an Integer unboxes it, which is why null entries are skipped first.
                switch (t) {
                    case 1:
                        fileName = "com.solnevel.living.base.notification.TOTO_LIVE_SWITCH";
                        break;
                    case 2:
                        fileName = "com.solnevel.living.base.notification.FOUR_D_LIVE_SWITCH";
                        break;
                    case 3:
                        fileName = "com.solnevel.living.base.notification.PERIODIC_REPORTS_SWITCH";
                        break;
                    case 4:
                        fileName = "com.solnevel.living.base.notification.MRT_NOTIFICATION_SWITCH";
                        break;
                    case 5:
                        fileName = "com.solnevel.living.base.notification.PRIVATE_MESSAGES";
                        break;
                    case 6:
                        fileName = "com.solnevel.living.base.notification.4D_RESULTS";
                        break;
                    case 7:
                        fileName = "com.solnevel.living.base.notification.TOTO_RESULTS";
                        break;
                    case 8:
                        fileName = "com.solnevel.living.base.notification.BREAKING_NEWS";
                        break;
                    case 9:
                        fileName = "com.solnevel.living.base.notification.COMMENTS_AND_REPLIES";
                        break;
                    case 10:
                        fileName = "com.solnevel.living.base.notification.SOCIAL_MEDIA";
                        break;
                    case 11:
                        fileName = "com.solnevel.living.base.notification.FILE_NAME_JOB_SUBSCRIPTION";
                        break;
                    default:
                        break;
                }

                if (fileName != null) {
                    FileObjectStore.saveToFile(enabled, fileName);
                }
            }

        }
    }


    /**
     * Builds the list from stored switches only, in order 1 to 11; with 3 and 7 stored true and
     * the rest absent it is [3, 7]. An empty list is still sent.
     */
    private static void subscribeTopics(boolean force, final TopicCallback callback) {
        List<NotificationTopic> topicList = new ArrayList<>();

        if (isTopicEnabled(1)) {
            topicList.add(new NotificationTopic(1));
        }

        if (isTopicEnabled(2)) {
            topicList.add(new NotificationTopic(2));
        }

        if (isTopicEnabled(3)) {
            topicList.add(new NotificationTopic(3));
        }

        if (isTopicEnabled(4)) {
            topicList.add(new NotificationTopic(4));
        }

        if (isTopicEnabled(5)) {
            topicList.add(new NotificationTopic(5));
        }

        if (isTopicEnabled(6)) {
            topicList.add(new NotificationTopic(6));
        }

        if (isTopicEnabled(7)) {
            topicList.add(new NotificationTopic(7));
        }

        if (isTopicEnabled(8)) {
            topicList.add(new NotificationTopic(8));
        }

        if (isTopicEnabled(9)) {
            topicList.add(new NotificationTopic(9));
        }

        if (isTopicEnabled(10)) {
            topicList.add(new NotificationTopic(10));
        }

        if (isTopicEnabled(11)) {
            topicList.add(new NotificationTopic(11));
        }

        NotificationTopicRegister topicRegister = new NotificationTopicRegister();
        // The device's FCM token is sent with the list, so the server can link these topics to
        // this device.
        topicRegister.setNotificationId(FirebaseInstanceId.getInstance().getToken());
        // force picks the subscribeTopic overload that takes true; the call runs on the io
        // scheduler and no observeOn is applied, so the callbacks are not moved to the main
        // thread.
        topicRegister.setTopics(topicList);

        (force ? ApiClient.create(BaseApi.class).subscribeTopic(topicRegister, true)
                : ApiClient.create(BaseApi.class).subscribeTopic(topicRegister))
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // With a null callback the outcome is discarded.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error ends up here, and the throwable is not passed on to the
                        // callback.
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });

    }

    /**
     * Receives the outcome of the registration that applyTopicSwitch sends; it is never called
     * when the topic number is unknown.
     */
    public interface TopicCallback {
        void onSuccess();

        void onFailure();
    }

}
