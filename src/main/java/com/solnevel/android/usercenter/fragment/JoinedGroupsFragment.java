/*
 * Lists the groups the user has joined, fetched in one request with no paging. A load runs when
 * the view is created, on pull-to-refresh and when the error view is tapped. Each response on the
 * main thread either fills the adapter, shows the empty state or shows the error state. The
 * subscription is released when the fragment is destroyed.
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
import com.solnevel.android.restfulapi.group.api.GroupApi;
import com.solnevel.android.restfulapi.group.model.Group;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.adapter.GroupAdapter;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseFragment;

import java.util.List;

import retrofit2.Response;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 用户参与(Join)的社群
 */

public class JoinedGroupsFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private MultiStateView stateView;
    private GroupAdapter groupAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // It shares the following-list layout, so it uses the same msv, srl and rv_following ids.
        View fragmentView = inflater.inflate(R.layout.nuc_fragment_following, container, false);
        initStateViews(fragmentView);
        initViews(fragmentView);

        loadJoinedGroups();

        return fragmentView;
    }

    // view states: 0 content, 1 error, 2 empty, 3 loading
    private void initStateViews(View fragmentView) {
        this.stateView = (MultiStateView) fragmentView.findViewById(R.id.msv);

        LoadingView loadingView = new LoadingView(getContext());
        stateView.setViewForState(loadingView, 3, true);

        EmptyView emptyView = new EmptyView(getContext());
        emptyView.setStateIcon(R.drawable.nr_ic_empty_follow);
        stateView.setViewForState(emptyView, 2);

        ErrorView errorView = new ErrorView(getContext());
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                // Tapping the error view switches to the loading state and requests the full list
                // again.
                stateView.setViewState(3);
                loadJoinedGroups();
            }
        });
        stateView.setViewForState(errorView, 1);
    }

    private void initViews(View fragmentView) {
        this.swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.srl);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.nb_blue_primary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                loadJoinedGroups();
            }
        });

        RecyclerView recyclerView = (RecyclerView) fragmentView.findViewById(R.id.rv_following);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerViewDivider.with(getContext())
                .color(ContextCompat.getColor(getContext(), R.color.nr_divider_normal))
                .size(1)
                .hideLastDivider()
                .build()
                .addTo(recyclerView);

        this.groupAdapter = new GroupAdapter();
        groupAdapter.setListener(new GroupAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(int groupId) {
                // A tapped group opens its page through a deep link built from the group id.
                DeepLinkNavigator.openGroup(getContext(), groupId);
            }
        });
        recyclerView.setAdapter(groupAdapter);
    }

    private void loadJoinedGroups() {
        GroupApi groupApi = ApiClient.create(GroupApi.class);
        // Because the stream emits Retrofit Response objects, non-2xx statuses reach the success
        // callback rather than the error callback.
        Subscription s = groupApi.getJoinedGroups().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<List<Group>>>() {
                    @Override
                    public void call(Response<List<Group>> response) {
                        handleJoinedGroups(response);
                    }

                    public void handleJoinedGroups(Response<List<Group>> groups) {
                        swipeRefreshLayout.setRefreshing(false);
                        // An unsuccessful status or a missing body is thrown. RxJava routes it to
                        // the error callback, which shows the error state.
                        if (!groups.isSuccessful() || groups.body() == null) {
                            throw new RuntimeException("loadJoinedGroups failed!");
                        }
                        List<Group> groupList = groups.body();
                        if (groupList.isEmpty()) {
                            stateView.setViewState(2);
                        } else {
                            // The whole list arrives at once, so the adapter flag is always true.
                            // The items are set before the state switches to content.
                            groupAdapter.setItems(groupList, true);
                            stateView.setViewState(0);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleLoadError(throwable);
                    }

                    public void handleLoadError(Throwable throwable) {
                        throwable.printStackTrace();
                        // Every failure, including the one thrown above, stops the refresh spinner
                        // and replaces the list with the error state.
                        swipeRefreshLayout.setRefreshing(false);
                        stateView.setViewState(1);
                    }
                });
        // The request is released on destroy rather than on stop, so it can still finish while the
        // fragment is stopped.
        unSubscribeOnDestroy(s);
    }
}
