/*
 * Shows a conversation's notifications as a paged list, following the same flow as the comments
 * screen. onCreate reads the id, and loadData resets paging before fetchMessages requests ten
 * messages at a time, replacing or appending them in the adapter. Each request captures its own
 * offset and the generation counter. A response applies only if no reset has happened since it was
 * sent, and the next offset is derived from the captured value. The first successful page triggers
 * a one-time ad load. When CommonUtils.isAgentApp is true, the toolbar settings button is hidden
 * and tapped URLs open without an analytics event.
 */
package com.solnevel.android.inbox.activity;

import android.app.Activity;
import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnevel.android.ad.AdConfigHelper;
import com.solnevel.android.ad.AdSourceManager;
import com.solnevel.android.ad.SolnevelAdView;
import com.solnevel.android.inbox.adapter.NotificationAdapter;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.inbox.R;
import com.solnevel.android.restfulapi.ad.api.AdApiRx;
import com.solnevel.android.restfulapi.ad.model.AdConfig;
import com.solnevel.android.restfulapi.conversation.api.ConversationApiRx;
import com.solnevel.android.restfulapi.conversation.model.Message;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.android.uikit.toolbar.ToolbarButton;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import retrofit2.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class InboxNotificationActivity extends BaseActivity implements NotificationAdapter.OnNotificationClickListener {

    private static final String EXTRA_NOTIFICATION_CONVERSATION_ID = "com.solnevel.user.conversation.activity.InboxCommentsActivity.EXTRA_NOTIFICATION_CONVERSATION_ID";

    /**
     * Page size sent as the request limit and added to the request's offset after a successful
     * page.
     */
    private static final int MESSAGE_LIMIT = 10;

    private SolnevelAdView adView;
    private Toolbar toolbar;

    private ToolbarButton toolbarSettings;
    /**
     * Set from CommonUtils.isAgentApp in onCreate; it hides the settings button and skips the
     * analytics event on URL taps.
     */
    private boolean settingsHidden;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MultiStateView multiStateView;
    private NotificationAdapter adapter;
    private int conversationId;
    /**
     * Offset for the next page, advanced only by a successful response of the current generation.
     */
    private int offset;
    /**
     * Incremented by each loadData. Requests carry the value they were sent with, and their
     * callbacks return early if it has changed.
     */
    private int generation;
    /**
     * Boxed timestamp from the last response's header; the since != 0 check unboxes it, and zero
     * means no since header is sent.
     */
    private Long since = Long.valueOf(0);
    private boolean loaded;

    public static void start(Activity activity, Integer conversationId) {
        Intent intent = new Intent();

        intent.setClass(activity, InboxNotificationActivity.class);
        intent.putExtra(EXTRA_NOTIFICATION_CONVERSATION_ID, conversationId);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nib_activity_inbox_notification);
        // Must be set before initViews, which reads it to decide the settings button's visibility.
        settingsHidden = CommonUtils.isAgentApp(this);
        // A missing extra gives -1, and loadData then shows the empty state without sending a
        // request.
        conversationId = getIntent().getIntExtra(EXTRA_NOTIFICATION_CONVERSATION_ID, -1);
        initViews();
        showLoading();
        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.nib_inbox_notification_title));

        toolbarSettings = (ToolbarButton) findViewById(R.id.toolbar_settings);
        // When hidden, the button also gets no click listener.
        if (settingsHidden) {
            toolbarSettings.setVisibility(View.GONE);
        } else {
            toolbarSettings.setVisibility(View.VISIBLE);
            toolbarSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Navigation to the notification settings is handed to
                    // DeepLinkNavigator.openNotifications.
                    DeepLinkNavigator.openNotifications(InboxNotificationActivity.this);
                }
            });
        }

        adView = (SolnevelAdView) findViewById(R.id.ad_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.nr_blue_primary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Passing false turns the swipe spinner on through setRefreshing(!refresh), and a
                // response or error turns it off.
                loadData(false);
            }
        });

        adapter = new NotificationAdapter(new LoadMoreAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Requests the page at the current offset without resetting paging or the
                // generation.
                fetchMessages();
            }
        }, false);
        adapter.setListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        initStateViews();
    }

    private void initStateViews() {
        multiStateView = (MultiStateView) findViewById(R.id.multi_state_view);

        LoadingView loadingView = new LoadingView(this);
        // State ids as mapped here are 3 loading, 1 error and 2 empty; showContent uses 0 for the
        // list.
        multiStateView.setViewForState(loadingView, 3);

        ErrorView errorView = new ErrorView(this);
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                // Retrying from the error screen restarts at offset 0 behind the full-screen
                // loading view.
                showLoading();
                loadData(true);
            }
        });
        multiStateView.setViewForState(errorView, 1);

        EmptyView emptyView = new EmptyView(this);
        multiStateView.setViewForState(emptyView, 2);
    }

    public void showLoading() {
        multiStateView.setViewState(3);
    }

    private void showError() {
        multiStateView.setViewState(1);
    }

    private void showEmpty() {
        multiStateView.setViewState(2);
    }

    private void showContent() {
        multiStateView.setViewState(0);
    }

    private void loadData(boolean refresh) {
        if (conversationId == -1) {
            showEmpty();
            return;
        }

        offset = 0;
        // Makes every request still in flight stale, so its response or error is ignored.
        generation++;
        // Pull-to-refresh (refresh false) shows the swipe spinner, while the initial load and
        // retry rely on the loading state.
        swipeRefreshLayout.setRefreshing(!refresh);
        fetchMessages();
    }

    /**
     * When the response arrives, a request sent at offset 0 means replace the list or, on failure, show the error
     * screen. Any other offset means append or mark the adapter's load as failed.
     */
    private void fetchMessages() {
        Map<String, Long> headers = new HashMap<>();
        if (since != 0) {
            headers.put("since", since);
        }

        // Captured so the callbacks act on the offset this request was sent with, even if offset
        // changes before the response arrives.
        final int requestOffset = offset;
        final int requestGeneration = generation;
        unSubscribeOnDestroy(
                ApiClient.create(ConversationApiRx.class).getMessages(conversationId, offset, MESSAGE_LIMIT, headers, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Response<List<Message>>>() {
                            @Override
                            public void call(Response<List<Message>> result) {
                                if (requestGeneration != generation) {
                                    return;
                                }
                                if (!result.isSuccessful() || result.body() == null) {
                                    // The thrown exception is routed by RxJava's subscriber to the
                                    // error action below, which then shows the error screen or
                                    // marks the load as failed.
                                    throw new RuntimeException();
                                }

                                Headers headers = result.headers();
                                // A missing header makes parseLong throw, which also ends in the
                                // error action.
                                since = Long.parseLong(headers.get("X-Message_Timestamp"));

                                List<Message> apiMessages = result.body();
                                List<MyMessage> myMessages = new ArrayList<>();
                                for (Message message : apiMessages) {
                                    myMessages.add(new MyMessage(message));
                                }

                                if (requestOffset == 0) {
                                    // An empty first page shows the empty state instead of an
                                    // empty list.
                                    if (myMessages.size() <= 0) {
                                        showEmpty();
                                    } else {
                                        showContent();
                                        adapter.setItems(myMessages, myMessages.size() == 0);
                                    }
                                } else {
                                    showContent();
                                    // The second argument is true only when this page returned no
                                    // messages.
                                    adapter.appendItems(myMessages, myMessages.size() == 0);
                                }

                                // Ads are requested once, after the first page that succeeds.
                                if (!loaded) {
                                    loadAds();
                                    loaded = true;
                                }

                                // Worked example: a request sent at offset 10 sets offset to 20 on
                                // success, whatever offset held meanwhile.
                                offset = requestOffset + MESSAGE_LIMIT;
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Stale errors are dropped before logging, so a superseded request
                                // leaves the screen and spinner untouched.
                                if (requestGeneration != generation) {
                                    return;
                                }
                                throwable.printStackTrace();
                                swipeRefreshLayout.setRefreshing(false);
                                if (requestOffset == 0) {
                                    showError();
                                } else {
                                    adapter.setLoadFailed();
                                }
                            }
                        })
        );
    }

    /**
     * Requests the inbox module's ad configs and loads the first matching source into the ad view,
     * ignoring failures.
     */
    private void loadAds() {
        unSubscribeOnDestroy(
                ApiClient.create(AdApiRx.class)
                        .getModuleAdConfigs("inbox", "2", AdSourceManager.getEnabledAdTypes(this), null, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<AdConfig>>() {
                            @Override
                            public void call(List<AdConfig> configs) {
                                adView.loadAd(AdConfigHelper.findFirstSource(configs, "inbox", "2"));
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Ad loading failures are ignored.
                            }
                        })
        );
    }

    @Override
    public void onUrlClick(String url) {
        // The tapped URL is recorded under the inbox-notificationpage event only when the settings
        // button is shown, and in both cases the URL then opens through the deep-link navigator.
        if (!settingsHidden) {
            AnalyticsTracker.trackEvent("inbox-notificationpage", url);
        }
        DeepLinkNavigator.openUri(this, Uri.parse(url));
    }
}
