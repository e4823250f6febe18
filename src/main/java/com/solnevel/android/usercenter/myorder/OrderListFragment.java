/*
 * Shows the user's orders as a paged list, optionally filtered by one order type, and fetches 20
 * orders per request. onCreateView wires the adapter, pull-to-refresh and status views, then
 * starts the first load. loadOrders serves first loads, refreshes, error retries and load-more;
 * the loading flag and the offset are shared by all of these callers. Each response switches the
 * MultiStateView between its loading, empty, content and error views, and each first-page outcome
 * is posted on EventBus as a LoadDataEvent. Taps on list items are routed by business line to
 * payment deep links or to order detail activities.
 */
package com.solnevel.android.usercenter.myorder;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fondesa.recyclerviewdivider.RecyclerViewDivider;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.restfulapi.usercenter.model.Order;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrderListFragment extends BaseFragment {

    /**
     * Null means no type filter, and that null value is passed unchanged to getMyOrders.
     */
    public static final Integer TYPE_ALL = null;
    public static final Integer TYPE_COUPON = 1;
    public static final Integer TYPE_PHONE_TOP_UP = 2;

    private SwipeRefreshLayout swipeRefreshLayout;
    private MultiStateView multiStateView;
    private RecyclerView recyclerView;

    private MyOrderAdapter adapter;
    private int offset = 0;
    private Integer type;
    private boolean loading;

    @SuppressWarnings("ConstantConditions")
    public static OrderListFragment newInstance(Integer type) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        // When the type is TYPE_ALL no arguments are attached at all, so getArguments() returns
        // null later and onCreateView reads the type back as null.
        if (type != TYPE_ALL) {
            args.putInt("com.solnevel.living.EXTRA_ORDER_LIST_TYPE", type);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nuc_fragment_order, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView;
        multiStateView = (MultiStateView) rootView.findViewById(R.id.multi_state_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Reading the extra only when its key is present keeps "all" as null instead of getInt's
        // default of 0.
        type = getArguments() != null && getArguments().containsKey("com.solnevel.living.EXTRA_ORDER_LIST_TYPE") ?
                getArguments().getInt("com.solnevel.living.EXTRA_ORDER_LIST_TYPE") : null;

        // Load-more reuses loadOrders, because offset has already moved past the last page that
        // loaded.
        adapter = new MyOrderAdapter(getActivity(), new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadOrders();
            }
        });
        adapter.setListener(itemListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(RecyclerViewDivider.with(getActivity())
                .asSpace()
                .size(getResources()
                        .getDimensionPixelSize(R.dimen.nuc_my_order_list_item_divider_height))
                .build());
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.nr_blue_primary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh that arrives while a request is running is dropped, so the spinner is
                // stopped here because no response will stop it.
                if (loading) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Resetting offset sends the response down the first-page branch, where setItems
                // replaces the list instead of appending to it.
                offset = 0;
                loadOrders();
            }
        });

        initStatusViews();
        loadOrders();
        return rootView;
    }

    /**
     * State ids used in this class are 0 content, 1 error, 2 empty and 3 loading, matching the
     * show methods below.
     */
    private void initStatusViews() {
        LoadingView loadingView = new LoadingView(getActivity());
        multiStateView.setViewForState(loadingView, 3, true);

        EmptyView emptyView = new EmptyView(getActivity());
        emptyView.setStatusText(R.string.nuc_label_order_no_result);
        emptyView.setStateIcon(R.drawable.nuc_ic_order_list_empty);
        multiStateView.setViewForState(emptyView, 2);

        ErrorView errorView = new ErrorView(getActivity());
        // Retry shows the loading view and reloads from the first page.
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                showLoadingState();
                offset = 0;
                loadOrders();
            }
        });
        multiStateView.setViewForState(errorView, 1);

        // Pull-to-refresh stays off until showEmptyState or showContentState turns it on.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Refresh is enabled only in the empty and content states, so a swipe cannot start a load over
     * the loading or error views.
     */
    public void showLoadingState() {
        multiStateView.setViewState(3);
        swipeRefreshLayout.setEnabled(false);
    }

    private void showEmptyState() {
        multiStateView.setViewState(2);
        swipeRefreshLayout.setEnabled(true);
    }

    private void showContentState() {
        multiStateView.setViewState(0);
        swipeRefreshLayout.setEnabled(true);
    }

    private void showErrorState() {
        multiStateView.setViewState(1);
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Keeps responses from touching views after the fragment is detached or its activity is
     * finishing.
     */
    private boolean canUpdateUi() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    private void loadOrders() {
        // Only one request runs at a time, and a call made while one is running is ignored, not
        // queued.
        if (loading || !canUpdateUi()) {
            return;
        }
        loading = true;
        // The request runs on the IO scheduler and its result arrives on the main thread, where
        // views and fields are changed.
        unSubscribeOnDestroy(ApiClient.create(UserCenterApiRx.class)
                .getMyOrders(type, offset, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Order>>() {
                    @Override
                    public void call(List<Order> orders) {
                        onOrdersLoaded(orders);
                    }

                    public void onOrdersLoaded(List<Order> items) {
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);

                        if (offset == 0) { // Load first page
                            if (items.isEmpty()) {
                                showEmptyState();
                                EventBus.getDefault().post(new LoadDataEvent(type, 1));
                            } else {
                                showContentState();
                                // The flag is true when the page comes back short of 20: for
                                // example, 13 items gives true and exactly 20 gives false.
                                adapter.setItems(items, items.size() < 20);
                                EventBus.getDefault().post(new LoadDataEvent(type, 3));
                            }
                        } else {
                            adapter.appendItems(items, items.size() < 20);
                        }
                        // Offset grows by 20 whatever the page size: a full first page followed by
                        // 7 items leaves it at 40.
                        offset += 20;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoadFailed(throwable);
                    }

                    public void onLoadFailed(Throwable throwable) {
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        // With nothing in the adapter the full error view is shown; a failed
                        // load-more marks the adapter as failed; a failed refresh over existing
                        // items leaves the list unchanged. Offset is not advanced, so a retry asks
                        // for the same page.
                        if (adapter.getItemCount() == 0) {
                            showErrorState();
                            EventBus.getDefault().post(new LoadDataEvent(type, 2));
                        } else if (offset > 0) {
                            adapter.setLoadFailed();
                        }
                    }
                }));
    }

    /**
     * Both handlers log a click event first and then branch on the business line; values with no
     * branch do nothing after the event is logged.
     */
    private MyOrderAdapter.OnOrderClickListener itemListener = new MyOrderAdapter.OnOrderClickListener() {

        @Override
        public void onPayClick(View view, Order order) {
            AnalyticsTracker.trackClick("MyOrders-Details-Paynow");
            if (order.getBusinessLine() == 1) {
                DeepLinkNavigator.payCoupon(requireContext(), order);
            } else if (order.getBusinessLine() == 2) {
                DeepLinkNavigator.payTopUp(requireContext(), order);
            } else if (order.getBusinessLine() == 4) {
                DeepLinkNavigator.payWechat(requireContext(), order);
            }
        }

        @Override
        public void onItemClick(View view, Order order) {
            AnalyticsTracker.trackClick("MyOrders-List-Card");
            if (order.getBusinessLine() == 1) {
                CouponOrderDetailActivity.start(getContext(), order.getOrderNo());
            } else if (order.getBusinessLine() == 2) {
                PhoneTopUpOrderDetailActivity.start(getContext(), order.getOrderNo());
            } else if (order.getBusinessLine() == 3) {
                UmbrellaOrderDetailActivity.start(getContext(), order.getOrderNo());
            } else if (order.getBusinessLine() == 4) {
                WeChatTopUpOrderDetailActivity.start(getContext(), order.getOrderNo());
            }
        }
    };

    /**
     * Carries the list type, which is null for all orders, and the outcome of a first-page load;
     * Lombok generates its getters, toString, equals, hashCode and no-argument constructor.
     */
    @Getter
    @ToString
    @EqualsAndHashCode
    @NoArgsConstructor
    public static class LoadDataEvent implements Serializable {
        private static final long serialVersionUID = -6198809149286829072L;
        private Integer type;
        // 1 = empty, 2 = error, 3 = has content
        private int status;

        public LoadDataEvent(Integer type, int status) {
            this.type = type;
            this.status = status;
        }
    }
}
