/*
 * Shows the writers the user follows as a list paged 15 at a time. resetAndLoad restarts from
 * offset 0, and the adapter's load-more callback calls loadWriters for the next page. Results
 * arrive on the main thread and drive both the MultiStateView and the adapter. The offset, loading
 * and interrupted fields are shared by every entry point. The subscription is cancelled on stop,
 * and onStart sends it again.
 */
package com.solnevel.android.usercenter.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fondesa.recyclerviewdivider.RecyclerViewDivider;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.restfulapi.usercenter.model.Following;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.adapter.FollowingAdapter;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseFragment;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * User following writer
 */
public class FollowingWritersFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private MultiStateView stateView;
    private FollowingAdapter writerAdapter;

    /**
     * Index of the next page to request. Zero means the first page, and each successful page adds
     * 15, giving 0, 15, 30.
     */
    private int offset;
    /**
     * True while a request is in flight. Both load entry points check it, so only one request runs
     * at a time. The success callback, the error callback and the unsubscribe hook each clear it.
     */
    private boolean loading;
    /**
     * Set only when the subscription is torn down while loading is still true. onStart reads it to
     * decide whether to reload.
     */
    private boolean interrupted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.nuc_fragment_following, container, false);
        initStateViews(fragmentView);
        initViews(fragmentView);

        // The first page is loaded as soon as the view exists; later loads come from refresh, the
        // error view or load-more.
        resetAndLoad();

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load that onStop cut off is sent again for the same offset.
        if (interrupted) {
            interrupted = false;
            loadWriters();
        }
    }

    // view states: 0 content, 1 error, 2 empty, 3 loading
    private void initStateViews(View fragmentView) {
        stateView = (MultiStateView) fragmentView.findViewById(R.id.msv);
        LoadingView loadingView = new LoadingView(getContext());
        stateView.setViewForState(loadingView, 3, true);

        EmptyView emptyView = new EmptyView(getContext());
        emptyView.setStateIcon(R.drawable.nr_ic_empty_follow);
        stateView.setViewForState(emptyView, 2);

        ErrorView errorView = new ErrorView(getContext());
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                // Tapping the error view shows the loading state and starts again from the first
                // page.
                stateView.setViewState(3);
                resetAndLoad();
            }
        });
        stateView.setViewForState(errorView, 1);
    }

    private void initViews(View fragmentView) {
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.srl);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.nb_blue_primary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // While a load is running, resetAndLoad returns early. That running request still
                // ends the spinner, because both callbacks call setRefreshing(false).
                resetAndLoad();
            }
        });

        RecyclerView recyclerView = (RecyclerView) fragmentView.findViewById(R.id.rv_following);
        RecyclerViewDivider.with(getContext())
                .color(ContextCompat.getColor(getContext(), R.color.nr_divider_normal))
                .size(1)
                .hideLastDivider()
                .build()
                .addTo(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        writerAdapter = new FollowingAdapter(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadWriters();
            }
        });
        writerAdapter.setListener(new FollowingAdapter.OnFollowingClickListener() {
            @Override
            public void onFollowingClick(int position, Following item) {
                AnalyticsTracker.trackClick("Usercenter-FollowingWriter");
                // The click is tracked before the null checks, so taps on items with no writer
                // type are still counted.
                if (item == null || item.getWriterType() == null) return;

                // Writer type 1 opens the author news page, and any other non-null type opens the
                // social media author page.
                if (item.getWriterType() == 1) {
                    DeepLinkNavigator.openAuthorNews(getContext(), item.getUserId());
                } else {
                    DeepLinkNavigator.openSocialMediaAuthor(getContext(), item.getUserId());
                }
            }
        });

        recyclerView.setAdapter(writerAdapter);
    }

    private void resetAndLoad() {
        // Offset is reset only when no load is running, so an in-flight page request never sees
        // its offset changed underneath it.
        if (loading) return;
        offset = 0;
        loadWriters();
    }

    private void loadWriters() {
        if (loading) return;
        loading = true;

        UserCenterApiRx api = ApiClient.create(UserCenterApiRx.class);
        // The page size of 15 here must match the 15 used for the short-page test and the offset
        // step below.
        Subscription subscription = api.getFollowingWritersList(offset, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Still loading here means onStop ended the request before a callback ran.
                        interrupted = loading;
                        loading = false;
                    }
                })
                .subscribe(new Action1<List<Following>>() {
                    @Override
                    public void call(List<Following> followingWriters) {
                        handleWriters(followingWriters);
                    }

                    public void handleWriters(List<Following> writerList) {
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        if (writerList == null) {
                            // A thrown exception inside the success callback is routed by RxJava
                            // to the error callback, which then shows the error handling for this
                            // offset.
                            throw new RuntimeException("Following list must not be null!");
                        }

                        // On the first page, an empty result shows the empty state and anything
                        // else replaces the list. The flag is true when the page is short; for
                        // example, 12 < 15 gives true.
                        if (offset == 0) {
                            if (writerList.isEmpty()) {
                                stateView.setViewState(2);
                            } else {
                                stateView.setViewState(0);
                                writerAdapter.setItems(writerList, writerList.size() < 15);
                            }
                        } else {
                            stateView.setViewState(0);
                            // Later pages are appended. A later empty page still shows content and
                            // passes true, since 0 < 15.
                            writerAdapter.appendItems(writerList, writerList.size() < 15);
                        }

                        // The offset advances after every successful page whatever its size. A
                        // failed page leaves it unchanged, so load-more asks for the same page
                        // again.
                        offset += 15;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleLoadError(throwable);
                    }

                    public void handleLoadError(Throwable throwable) {
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        // A first-page failure replaces the screen with the error state. A later
                        // failure keeps the loaded rows and only marks load-more as failed.
                        if (offset == 0) {
                            stateView.setViewState(1);
                        } else {
                            writerAdapter.setLoadFailed();
                        }
                    }
                });
        // Cancelling on stop fires the doOnUnsubscribe hook above, which records whether the
        // request was cut off.
        unSubscribeOnStop(subscription);
    }
}
