/*
 * Shows a screen of notification switches, each tied to a numeric topic type, and keeps them in
 * step with TopicManager. On create it reads the launch extras and a stored flag. It then either
 * binds the switches straight from local topic state, or first fetches the subscribed topics from
 * BaseApi, copies them into TopicManager and stores the flag so later opens skip the request. Each
 * toggle logs an analytics event, may store a per-feature marker file, applies its topic through
 * TopicManager and posts a NotificationEvent on the default EventBus. A launch with a positive
 * topic type can scroll the screen down and select that topic's row once it is laid out.
 */
package com.solnevel.android.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.view.setting.NotificationSwitchView;
import com.solnevel.living.api.BaseApi;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.notification.TopicManager;
import com.solnevel.living.base.notification.model.NotificationTopic;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.FileObjectStore;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.event.NotificationEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityNotificationManage extends BaseActivity {

    /**
     * These views are looked up in onCreate and stay null until then; readState,
     * fetchSubscriptions, bindSwitches and scrollToTopic all assume onCreate has already assigned
     * them.
     */
    ScrollView scrollView;
    NotificationSwitchView switchJobSubscription;
    NotificationSwitchView switchTotoLive;
    NotificationSwitchView switchFourDLive;
    NotificationSwitchView switchTotoResults;
    NotificationSwitchView switchFourDResults;
    NotificationSwitchView switchSingaporeDaily;
    NotificationSwitchView switchMrtPush;
    NotificationSwitchView switchBreakingNews;
    NotificationSwitchView switchSocialMedia;
    NotificationSwitchView switchCommentsAndReplies;
    NotificationSwitchView switchInboxNotification;

    /**
     * Topic to bring into view, taken from the launch extra; it stays 0 when the extra is absent,
     * and scrollToTopic then does nothing.
     */
    private int topicType;
    /**
     * When true, scrollToTopic marks the target row as selected after any scrolling.
     */
    private boolean topicHighlight;
    /**
     * Chooses the path in fetchSubscriptions: true binds from local state with no request, false
     * asks the server first.
     */
    private boolean hasUpdatedLocalTopics;

    /**
     * Sends no extras, so readState leaves topicType at 0 and no scrolling or highlighting
     * happens.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityNotificationManage.class));
    }

    /**
     * The extra keys must match those read in readState. A topicType of 0 or less disables
     * scrolling to a topic.
     */
    public static void launchWithTopic(Context context, int topicType, boolean highlight) {
        Intent intent = new Intent(context, ActivityNotificationManage.class);
        intent.putExtra("INTENT_KEY_TOPIC_TYPE", topicType);
        intent.putExtra("INTENT_KEY_IS_TOPIC_HIGHLIGHT", highlight);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_notification_manage);
        scrollView = ((ScrollView) findViewById(R.id.sv));
        switchJobSubscription = ((NotificationSwitchView) findViewById(R.id.switch_job_subscription));
        switchTotoLive = ((NotificationSwitchView) findViewById(R.id.switch_toto_live));
        switchFourDLive = ((NotificationSwitchView) findViewById(R.id.switch_four_d_live));
        switchTotoResults = ((NotificationSwitchView) findViewById(R.id.switch_toto_results));
        switchFourDResults = ((NotificationSwitchView) findViewById(R.id.switch_four_d_results));
        switchSingaporeDaily = ((NotificationSwitchView) findViewById(R.id.switch_singapore_daily));
        switchMrtPush = ((NotificationSwitchView) findViewById(R.id.switch_mrt_push));
        switchBreakingNews = ((NotificationSwitchView) findViewById(R.id.switch_breaking_news));
        switchSocialMedia = ((NotificationSwitchView) findViewById(R.id.switch_social_media));
        switchCommentsAndReplies = ((NotificationSwitchView) findViewById(R.id.switch_comments_and_replies));
        switchInboxNotification = ((NotificationSwitchView) findViewById(R.id.switch_inbox_notification));

        // readState must run before fetchSubscriptions, because that method reads topicType,
        // topicHighlight and hasUpdatedLocalTopics.
        readState();
        fetchSubscriptions();

        AnalyticsTracker.trackScreen("Notifications");
    }

    private void readState() {
        Intent intent = getIntent();
        // Without an intent the topic fields keep their defaults of 0 and false.
        if (intent != null) {
            topicType = intent.getIntExtra("INTENT_KEY_TOPIC_TYPE", 0);
            topicHighlight = intent.getBooleanExtra("INTENT_KEY_IS_TOPIC_HIGHLIGHT", false);
        }

        // Boolean.TRUE.equals turns a missing file or a null read into false, so a first open goes
        // to the server.
        hasUpdatedLocalTopics = Boolean.TRUE.equals(FileObjectStore.readFromFile(Boolean.class,
                "com.solnevel.living.base.FILE_NAME_HAS_UPDATE_LOCAL_TOPICS"));
    }

    private void fetchSubscriptions() {
        // Only registers a layout listener, so it does not depend on the switch states that are
        // bound afterwards.
        scrollToTopic();
        if (hasUpdatedLocalTopics) {
            bindSwitches();
        } else {
            // The request runs on the io scheduler and both callbacks run on the main thread,
            // which they need because they update switch views.
            unSubscribeOnDestroy(ApiClient.create(BaseApi.class)
                    .getSubscribedTopics(FirebaseInstanceId.getInstance().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object obj) {
                            List<NotificationTopic> list = ((List<NotificationTopic>) obj);
                            List<Integer> localTopicTypes = new ArrayList<>();

                            // A null or empty reply still passes an empty list to
                            // applyTopicSwitches, the same as a reply with no subscribed topics.
                            if (list != null && !list.isEmpty()) {
                                for (NotificationTopic topic : list) {
                                    localTopicTypes.add(topic.getType());
                                }
                            }
                            TopicManager.applyTopicSwitches(localTopicTypes, true);

                            // The flag is written only on success; the error callback leaves it
                            // unset, so the next open of this screen tries the request again.
                            FileObjectStore.saveToFile(true, "com.solnevel.living.base.FILE_NAME_HAS_UPDATE_LOCAL_TOPICS");

                            bindSwitches();
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object obj) {
                            // On failure the switches are bound from local state.
                            bindSwitches();
                        }
                    }));
        }
    }

    private void bindSwitches() {
        // Each switch reads one topic number here, and its listener below must use the same
        // number. For example, switchMrtPush reads topic 4 and writes topic 4. Checked states are
        // set before any listener is attached, so these calls cannot reach the handlers below.
        switchJobSubscription.setChecked(TopicManager.isTopicEnabled(11));
        switchTotoLive.setChecked(TopicManager.isTopicEnabled(1));
        switchFourDLive.setChecked(TopicManager.isTopicEnabled(2));
        switchTotoResults.setChecked(TopicManager.isTopicEnabled(7));
        switchFourDResults.setChecked(TopicManager.isTopicEnabled(6));
        switchSingaporeDaily.setChecked(TopicManager.isTopicEnabled(3));
        switchMrtPush.setChecked(TopicManager.isTopicEnabled(4));
        switchBreakingNews.setChecked(TopicManager.isTopicEnabled(8));
        switchCommentsAndReplies.setChecked(TopicManager.isTopicEnabled(9));
        switchInboxNotification.setChecked(TopicManager.isTopicEnabled(5));
        switchSocialMedia.setChecked(TopicManager.isTopicEnabled(10));

        // Every handler follows the same order: log the new state as "Android-on" or
        // "Android-off", sometimes save a marker file, apply the topic switch, then post a
        // NotificationEvent carrying the topic number and state.
        switchJobSubscription.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("notifications-jobsubscribe-controller", "Android-" + (isChecked ? "on" : "off"));
                // The marker is saved as true whether the switch was turned on or off, so it
                // records only that the user changed this setting here.
                FileObjectStore.saveToFile(true, "com.solnevel.android.job.FILE_NAME_HAS_SET_JOB_SUBSCRIPTION");

                // Any change to this topic number must also be made in the isTopicEnabled call
                // above and in the event posted on the next line.
                TopicManager.applyTopicSwitch(11, isChecked, true, null);
                EventBus.getDefault().post(new NotificationEvent(11, isChecked));
            }
        });
        switchTotoLive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("notifications-totolive-controller", "Android-" + (isChecked ? "on" : "off"));
                // Topics 1, 2, 6, 7 and 8 save no marker file; only their analytics, topic switch
                // and event are handled.
                TopicManager.applyTopicSwitch(1, isChecked, true, null);
                EventBus.getDefault().post(new NotificationEvent(1, isChecked));
            }
        });
        switchFourDLive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("notifications-4dlive-controller", "Android-" + (isChecked ? "on" : "off"));
                TopicManager.applyTopicSwitch(2, isChecked, true, null);
                EventBus.getDefault().post(new NotificationEvent(2, isChecked));
            }
        });
        switchTotoResults.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("notifications-totoresults-controller", "Android-" + (isChecked ? "on" : "off"));
                TopicManager.applyTopicSwitch(7, isChecked, true, null);
                EventBus.getDefault().post(new NotificationEvent(7, isChecked));
            }
        });
        switchFourDResults.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("notifications-4dresults-controller", "Android-" + (isChecked ? "on" : "off"));
                TopicManager.applyTopicSwitch(6, isChecked, true, null);
                EventBus.getDefault().post(new NotificationEvent(6, isChecked));
            }
        });
        switchSingaporeDaily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("notifications-periodicreports-controller", "Android-" + (isChecked ? "on" : "off"));
                // Unlike the other markers, this file name carries no FILE_NAME_ prefix, so
                // anything that reads it must use exactly this string.
                FileObjectStore.saveToFile(true, "com.solnevel.android.news.HAS_SET_PERIODIC_REPORTS");

                TopicManager.applyTopicSwitch(3, isChecked, true, null);
                EventBus.getDefault().post(new NotificationEvent(3, isChecked));
            }
        });
        switchMrtPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("notifications-mrtreports-controller", "Android-" + (isChecked ? "on" : "off"));
                FileObjectStore.saveToFile(true, "com.solnevel.android.transport.FILE_NAME_HAS_SET_MRT_PUSH");

                TopicManager.applyTopicSwitch(4, isChecked, true, null);
                EventBus.getDefault().post(new NotificationEvent(4, isChecked));
            }
        });
        switchBreakingNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("notifications-breakingnews-controller", "Android-" + (isChecked ? "on" : "off"));
                TopicManager.applyTopicSwitch(8, isChecked, true, null);
                EventBus.getDefault().post(new NotificationEvent(8, isChecked));
            }
        });
        switchCommentsAndReplies.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("notifications-comments-controller", "Android-" + (isChecked ? "on" : "off"));
                FileObjectStore.saveToFile(true, "com.solnevel.android.conversation.FILE_NAME_HAS_SET_COMMENTS_AND_REPLIES");

                TopicManager.applyTopicSwitch(9, isChecked, true, null);
                EventBus.getDefault().post(new NotificationEvent(9, isChecked));
            }
        });
        switchInboxNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("notifications-inboxnotification-controller", "Android-" + (isChecked ? "on" : "off"));
                FileObjectStore.saveToFile(true, "com.solnevel.android.conversation.FILE_NAME_HAS_SET_PRIVATE_MESSAGES");

                TopicManager.applyTopicSwitch(5, isChecked, true, null);
                EventBus.getDefault().post(new NotificationEvent(5, isChecked));
            }
        });
        switchSocialMedia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker.trackEvent("notifications-socialmedia-controller", "Android-" + (isChecked ? "on" : "off"));
                FileObjectStore.saveToFile(true, "com.solnevel.android.conversation.FILE_NAME_HAS_SET_SOCIAL_MEDIA");

                TopicManager.applyTopicSwitch(10, isChecked, true, null);
                EventBus.getDefault().post(new NotificationEvent(10, isChecked));
            }
        });
    }

    // Scrolls down to the requested topic's switch if it lies in the lower half of the screen.
    private void scrollToTopic() {
        // A topicType of 0 or less means the screen was not opened for a specific topic.
        if (topicType <= 0)
            return;

        // Rows are found by a string tag that equals the topic number; for example, topicType 4
        // looks for the view tagged "4". A row with no matching tag ends the method quietly.
        final View target = scrollView.findViewWithTag(topicType + "");
        if (target == null) {
            return;
        }
        target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the check runs on the first layout pass
                // only and not on every later relayout.
                target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // getTop is measured inside the target's parent. With a real display height of
                // 1920 the limit is 960: a row at top 400 is only selected, while a row at top
                // 1200 causes a scroll.
                if (target.getTop() < CommonUtils.getRealDisplaySize(target.getContext()).y / 2) {
                    if (topicHighlight) {
                        target.setSelected(true);
                    }

                    return;
                }
                // The scroll is posted so that it runs after the current layout pass. fullScroll
                // with FOCUS_DOWN moves to the bottom of the content, not to the row itself, and
                // the row is then selected if topicHighlight is set.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        if (topicHighlight) {
                            target.setSelected(true);
                        }
                    }
                });
            }
        });
    }

}
