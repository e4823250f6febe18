/*
 * Shows one conversation's comments as a paged list in a RecyclerView inside a multi-state
 * container. onCreate reads the conversation id from the launching intent, builds the views and
 * calls loadData. loadData resets paging and starts fetchMessages, and the adapter's load-more
 * callback calls fetchMessages again for later pages. Responses are handled on the main thread and
 * update the shared offset, since and fetchGeneration fields. The first successful page also
 * triggers a one-time ad request, and tapping a link in a comment opens it through the deep-link
 * navigator.
 */
package com.solnevel.android.inbox.activity;

import android.app.Activity;
import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solnevel.android.ad.AdConfigHelper;
import com.solnevel.android.ad.AdSourceManager;
import com.solnevel.android.ad.SolnevelAdView;
import com.solnevel.android.inbox.adapter.CommentsAdapter;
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
import com.solnevel.living.base.network.ApiClient;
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

public class InboxCommentsActivity extends BaseActivity implements CommentsAdapter.OnLinkClickListener {

    private static final String EXTRA_COMMENTS_CONVERSATION_ID = "com.solnevel.user.conversation.activity.InboxCommentsActivity.EXTRA_COMMENTS_CONVERSATION_ID";

    /**
     * Page size sent as the request limit, and the step by which offset advances after each
     * successful page.
     */
    private static final int MESSAGE_LIMIT = 10;

    private SolnevelAdView adView;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MultiStateView multiStateView;
    private CommentsAdapter adapter;
    private int conversationId;
    /**
     * Position of the next page to request; when it is zero, the next response replaces the list
     * instead of appending to it.
     */
    private int offset;
    /**
     * Server timestamp from the last successful response, sent as a since header on later
     * requests. Zero means no header is sent, and loadData does not reset it, so the value
     * survives refreshes.
     */
    private long since = 0;
    /**
     * Set after the first successful page so that loadAds runs only once per activity instance.
     */
    private boolean loaded;
    /**
     * Bumped each time loadData restarts from the first page, so responses to requests sent
     * before that are dropped.
     */
    private int fetchGeneration;

    /**
     * Launches this screen for the given conversation, passing the id as an intent extra under
     * EXTRA_COMMENTS_CONVERSATION_ID.
     */
    public static void start(Activity activity, Integer conversationId) {
        Intent intent = new Intent();

        intent.setClass(activity, InboxCommentsActivity.class);
        intent.putExtra(EXTRA_COMMENTS_CONVERSATION_ID, conversationId);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nib_activity_inbox_notification);
        // A missing extra gives -1, which loadData treats as nothing to show.
        conversationId = getIntent().getIntExtra(EXTRA_COMMENTS_CONVERSATION_ID, -1);
        initViews();
        // The full-screen loading state covers the first fetch, which is why loadData(true) leaves
        // the swipe spinner off.
        showLoading();
        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad view follows the activity lifecycle: it is resumed, paused and destroyed along
        // with the activity.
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
        toolbar.setTitle(getResources().getString(R.string.nib_inbox_comments_title));

        adView = (SolnevelAdView) findViewById(R.id.ad_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.nr_blue_primary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Passing false makes loadData turn the swipe spinner on, because it calls
                // setRefreshing(!refresh); the spinner stays on until the success or error handler
                // clears it.
                loadData(false);
            }
        });

        adapter = new CommentsAdapter(new LoadMoreAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Continues from the current offset without resetting it or bumping the
                // generation.
                fetchMessages();
            }
        });
        adapter.setListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(getResources().getDrawable(R.drawable.nr_divider_normal));
        recyclerView.addItemDecoration(dividerDecoration);

        initStateViews();
    }

    private void initStateViews() {
        multiStateView = (MultiStateView) findViewById(R.id.multi_state_view);

        LoadingView loadingView = new LoadingView(this);
        // State ids as mapped here are 3 loading, 1 error and 2 empty; showContent uses 0 for the
        // list itself.
        multiStateView.setViewForState(loadingView, 3);

        ErrorView errorView = new ErrorView(this);
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                // Retrying from the error screen restarts from the first page behind the
                // full-screen loading view.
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
        // With no conversation id, no request is sent and the empty state is shown.
        if (conversationId == -1) {
            showEmpty();
            return;
        }

        offset = 0;
        // Bumping the generation makes any in-flight response or error stale, so old pages cannot
        // land after the reset.
        fetchGeneration++;
        // A pull-to-refresh (refresh false) shows the swipe spinner, while the initial load and
        // retry (refresh true) rely on the loading state instead.
        swipeRefreshLayout.setRefreshing(!refresh);
        fetchMessages();
    }

    private void fetchMessages() {
        // Captures the generation at send time, so the callbacks can tell whether loadData has run
        // since this request was made.
        final int generation = fetchGeneration;
        Map<String, Long> headers = new HashMap<>();
        if (since != 0) {
            headers.put("since", since);
        }

        unSubscribeOnDestroy(
                ApiClient.create(ConversationApiRx.class).getMessages(conversationId, offset, MESSAGE_LIMIT, headers, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Response<List<Message>>>() {
                            @Override
                            public void call(Response<List<Message>> result) {
                                if (generation != fetchGeneration) {
                                    return;
                                }
                                // Throwing here passes the failure to the error action below,
                                // because RxJava's subscriber routes exceptions from the success
                                // action to the error action.
                                if (!result.isSuccessful() || result.body() == null) {
                                    throw new RuntimeException();
                                }

                                Headers headers = result.headers();
                                // A missing header makes parseLong throw, and that also ends in
                                // the error action.
                                since = Long.parseLong(headers.get("X-Message_Timestamp"));

                                List<Message> apiMessages = result.body();
                                List<MyMessage> myMessages = new ArrayList<>();
                                for (Message message : apiMessages) {
                                    myMessages.add(new MyMessage(message));
                                }

                                // offset is read when the response arrives. Zero means this page
                                // starts the list, so an empty result shows the empty state
                                // instead of an empty list.
                                if (offset == 0) {
                                    if (myMessages.size() <= 0) {
                                        showEmpty();
                                    } else {
                                        showContent();
                                        adapter.setItems(myMessages, myMessages.size() == 0);
                                    }
                                } else {
                                    showContent();
                                    // The second argument is true only when this page came back
                                    // with no messages.
                                    adapter.appendItems(myMessages, myMessages.size() == 0);
                                }

                                if (!loaded) {
                                    loadAds();
                                    loaded = true;
                                }

                                // Worked example: pages load at offsets 0, 10 and 20, and a
                                // refresh sets offset back to 0 before the next request.
                                offset += MESSAGE_LIMIT;
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                if (generation != fetchGeneration) {
                                    return;
                                }
                                swipeRefreshLayout.setRefreshing(false);
                                // A failed first page replaces the screen with the error view. A
                                // failed later page keeps the list and marks the adapter's load as
                                // failed.
                                if (offset == 0) {
                                    showError();
                                } else {
                                    adapter.setLoadFailed();
                                }
                            }
                        })
        );
    }

    /**
     * Requests the ad configs for the inbox module and loads the first matching source into the ad
     * view. Errors are swallowed, and the subscription is tied to the activity through
     * unSubscribeOnDestroy.
     */
    private void loadAds() {
        unSubscribeOnDestroy(
                ApiClient.create(AdApiRx.class)
                        .getModuleAdConfigs("inbox", "2", AdSourceManager.getEnabledAdTypes(this), null,
                                null)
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
    public void onLinkClick(String url) {
        // Opens a link tapped in a comment through the app's deep-link navigator.
        DeepLinkNavigator.openUri(this, Uri.parse(url));
    }
}
