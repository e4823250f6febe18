/*
 * Shows the user's points-exchange order history as a paged list. loadOrders fetches 20 orders at
 * the current offset, appends them to the adapter and advances the offset. A scroll listener
 * requests the next page when fewer than five items remain past the visible ones, guarded by the
 * loading and allLoaded flags. If nothing has ever loaded, a no-result view is shown over the
 * list, and a call button opens the hotline dialog.
 */
package com.solnevel.android.usercenter.point.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solnevel.android.restfulapi.usercenter.point.api.PointCenterApi;
import com.solnevel.android.restfulapi.usercenter.point.model.Order;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.point.adapter.OrderHistoryAdapter;
import com.solnevel.android.usercenter.util.UserCenterUtils;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseActivity;

import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class ActivityPointCentreExchangeHistory extends BaseActivity implements View.OnClickListener {

    RecyclerView historyList;
    FrameLayout contentLayout;
    PointCenterApi pointCenterApi;
    LinearLayoutManager layoutManager;
    OrderHistoryAdapter historyAdapter;
    private View emptyView;
    private LayoutInflater inflater;
    /**
     * Count of orders received so far; it is the offset of the next request and grows only on
     * success.
     */
    private int offset;
    /**
     * Set once a page returns null or fewer than 20 orders, which stops further paging.
     */
    private boolean allLoaded = false;
    /**
     * Set by the scroll listener before it requests a page and cleared when the page returns, so
     * scrolling asks for one page at a time.
     */
    private boolean loading = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityPointCentreExchangeHistory.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_pc_activity_point_centre_exchange_history);

        historyList = (RecyclerView) findViewById(R.id.recyclerView);
        contentLayout = (FrameLayout) findViewById(R.id.fl);

        findViewById(R.id.tv_call_us).setOnClickListener(this);
        AnalyticsTracker.trackScreen(this, "PointsCentreRedemptionHistory");

        pointCenterApi = ApiClient.create(PointCenterApi.class);

        historyAdapter = new OrderHistoryAdapter(this);
        inflater = LayoutInflater.from(this);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);

        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Ignores callbacks with no vertical movement. gap counts adapter items after the
                // last visible one; for example, 20 items with first visible 12 and 6 visible
                // gives a gap of 2, so the next page loads.
                if (dy != 0
                        && !allLoaded && !loading) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = historyAdapter.getItemCount();
                    int gap = totalItemCount - firstVisibleItem - visibleItemCount;

                    if (gap < 5) {
                        loading = true;
                        loadOrders();
                    }
                }
            }
        });


        // First page, requested at offset 0.
        loadOrders();
    }

    private void loadOrders() {

        showLoading();

        // The page size of 20 must match the allLoaded test below.
        unSubscribeOnStop(pointCenterApi.getOrders(20, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Order>>() {
                    @Override
                    public void call(List<Order> orders) {
                        handleOrders(orders);
                    }

                    public void handleOrders(List<Order> orders) {
                        hideLoading();
                        // A short or null page ends paging; a full page of 20 lets scrolling ask
                        // for more.
                        allLoaded = orders == null || orders.size() < 20;
                        if (orders != null) {
                            offset = offset + orders.size();
                            loading = false;
                            historyAdapter.addOrders(orders, allLoaded);
                            // offset is still 0 only when the first page came back empty; then the
                            // adapter is set again instead of notified.
                            if (offset == 0) {
                                historyList.setAdapter(historyAdapter);
                            } else {
                                historyAdapter.notifyDataSetChanged();
                            }
                        }

                        // The empty view appears only when nothing has loaded: the page is null or
                        // empty, paging is over and the offset is still 0.
                        if (orders != null && !orders.isEmpty() || !allLoaded || offset != 0) {

                            hideEmptyView();
                        } else {

                            showEmptyView();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        hideLoading();
                        // Clearing loading lets a later scroll retry the same offset, since the
                        // offset did not advance.
                        loading = false;
                        // A failed first request clears the list; orders already shown are kept
                        // when a later page fails.
                        if (offset == 0) {
                            historyAdapter.clear();
                            historyAdapter.notifyDataSetChanged();
                        }
                        Timber.e(throwable.getMessage());
                    }
                }));
    }

    private void showEmptyView() {
        if (emptyView == null) {
            // Added once, filling contentLayout over the list.
            emptyView = inflater.inflate(R.layout.nuc_pc_layout_exchange_history_no_result, null);
            contentLayout.addView(emptyView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            contentLayout.removeView(emptyView);
            emptyView = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_call_us) {

            callUs();
        }
    }


    public void callUs() {
        AnalyticsTracker.trackClick(this, "PointsCentreRedemptionHistory-Call");
        UserCenterUtils.showCallDialog(this, getString(R.string.nb_solnevel_hotline), getString(R.string.nuc_pc_call_solnevel), getString(R.string.nb_solnevel_hotline));
    }

    @Override
    public void onBackPressed() {
        // Goes to the parent activity declared for this screen instead of just finishing.
        NavUtils.navigateUpFromSameTask(this);
    }

}
