/*
 * Paged list of one user's rental or sale listings, chosen by the type extra; both kinds arrive as
 * RentalDetail items and share one adapter. loadProperties fetches pageSize items from offset,
 * replaces the list on the first page and appends later pages, while the loading flag allows one
 * request at a time. Pull-to-refresh and the error view's retry reset the paging through reload,
 * and each response compares its saved offset with the current one to drop stale pages. A
 * MultiStateView switches among loading, content, empty and error for the first page, and
 * later-page failures go to the adapter through setLoadFailed.
 */
package com.solnevel.android.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.restfulapi.property.model.rental.RentalDetail;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.uikit.toolbar.ToolbarButton;
import com.solnevel.android.usercenter.DividerItemDecoration;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.adapter.PropertyListAdapter;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityUserProperty extends BaseActivity {
    /**
     * Intent extra keys shared by start and onCreate, so both must use the same keys.
     */
    private static String userIdKey = "INTENT_KEY_USER_ID";
    private ToolbarButton backButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PropertyListAdapter propertyAdapter;
    private TextView titleView;
    private MultiStateView stateView;
    /**
     * True while a request is in flight. loadProperties returns at once while it is set, and both
     * callbacks clear it before anything else.
     */
    private boolean loading;
    /**
     * Position of the next page to request. It grows by pageSize after each accepted success and
     * is reset to 0 by reload.
     */
    private int offset = 0;
    private int pageSize = 15;
    private int userId;
    private String propertyType;
    private static String propertyTypeKey = "INTENT_KEY_USER_PROPERTY_TYPE";

    /**
     * Running total of items received since the last reload, used to judge whether another page
     * may exist.
     */
    private int loadedCount = 0;

    /**
     * Pass USER_PROPERTY_RENTAL for rentals; any other value, null included, is treated as sales.
     */
    public static void start(Activity activity, int userId, String type) {
        Intent intent = new Intent(activity, ActivityUserProperty.class);
        intent.putExtra(userIdKey, userId);
        intent.putExtra(propertyTypeKey, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_user_property);

        if (getIntent() != null) {
            // A missing user id becomes 0 and is still sent to the server.
            userId = getIntent().getIntExtra(userIdKey, 0);
            propertyType = getIntent().getStringExtra(propertyTypeKey);
        }

        backButton = (ToolbarButton) findViewById(R.id.tb_nav_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.nr_blue_primary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                reload();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        stateView = (MultiStateView) findViewById(R.id.msv);
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        // The adapter's load-more callback requests the next page, and the loading guard ignores
        // it while a request runs.
        propertyAdapter = new PropertyListAdapter(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadProperties();
            }
        }, this, propertyType);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL, true);
        itemDecoration.setDivider(ContextCompat.getDrawable(this, R.drawable.nr_divider_normal));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(propertyAdapter);
        propertyAdapter.setItemClickListener(itemClickListener);
        if ("USER_PROPERTY_RENTAL".equals(propertyType)) {
            titleView.setText(R.string.nuc_property_rent_title);
        } else {
            titleView.setText(R.string.nuc_property_sale_title);
        }
        initStateView();

        // Requests the first page at offset 0, and its response picks the content, empty or error
        // state.
        loadProperties();


    }

    // States: 0 content, 1 error, 2 empty, 3 loading
    private void initStateView() {
        stateView = (MultiStateView) findViewById(R.id.msv);
        stateView.setViewForState(new LoadingView(this), 3, true);
        stateView.setViewForState(new EmptyView(this), 2);
        ErrorView errorView = new ErrorView(this);
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                // Retry shows the loading view first, then restarts paging from the first page.
                showLoadingState();
                reload();
            }
        });
        stateView.setViewForState(errorView, 1);
    }

    public void showLoadingState() {
        stateView.setViewState(3);
    }

    /**
     * Resetting offset to 0 makes the next response replace the list instead of appending to it.
     * If a request is already running, the guard drops this call; a response for a later page is
     * then discarded and the first page is loaded instead.
     */
    private void reload() {
        offset = 0;
        loadedCount = 0;
        loadProperties();
    }

    private void showErrorState() {
        stateView.setViewState(1);
    }


    private void loadProperties() {
        if (loading){
            return;
        }
        loading = true;
        // Records the page this request asks for, so the callbacks can compare it with offset and
        // spot a reload that happened meanwhile.
        final int requestOffset = offset;

        if ("USER_PROPERTY_RENTAL".equals(propertyType)) {

            unSubscribeOnDestroy(ApiClient.create(UserCenterApiRx.class)
                    .getUserRentalsProperty(offset, pageSize, userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<RentalDetail>>() {
                        @Override
                        public void call(List<RentalDetail> resultData) {
                            loading = false;
                            // A mismatch means reload reset offset while this request ran. The
                            // stale page is dropped and the current first page is requested
                            // instead, which the guard allows because loading was cleared just
                            // above.
                            if (requestOffset != offset) {
                                loadProperties();
                                return;
                            }
                            refreshLayout.setRefreshing(false);
                            if (resultData != null) {
                                // Example with pageSize 15: a first page of 15 makes loadedCount
                                // 15, and 15 >= 0 + 15, so more may follow. A second page of 7
                                // makes 22, and 22 < 15 + 15, so the adapter is told there is no
                                // more.
                                loadedCount += resultData.size();
                                if (offset == 0) {
                                    if (!resultData.isEmpty()) {
                                        stateView.setViewState(0);
                                        final boolean hasMoreData = loadedCount >= offset + pageSize;
                                        propertyAdapter.setItems(resultData, !hasMoreData);
                                    } else {
                                        // An empty first page selects the empty view (2) and
                                        // clears the adapter.
                                        stateView.setViewState(2);
                                        propertyAdapter.setItems(resultData, true);
                                    }
                                } else {
                                    final boolean hasMoreData = loadedCount >= offset + pageSize;
                                    propertyAdapter.appendItems(resultData, !hasMoreData);
                                }

                            }
                            // The offset advances even for a null or short page, so a later
                            // load-more asks for the following window.
                            offset += pageSize;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // loading is cleared before the stale check so that the follow-up
                            // request is allowed.
                            loading = false;
                            if (requestOffset != offset) {
                                loadProperties();
                                return;
                            }
                            refreshLayout.setRefreshing(false);
                            hideLoading();
                            // offset does not advance on failure, so a retry asks for the same
                            // page. With nothing shown yet, the whole screen switches to the error
                            // view; otherwise only the adapter is marked as failed.
                            if (offset == 0) {
                                showErrorState();
                            } else {
                                propertyAdapter.setLoadFailed();
                            }
                        }
                    }));

        } else {
            // Same flow as the rental branch, against the sales endpoint.
            unSubscribeOnDestroy(ApiClient.create(UserCenterApiRx.class)
                    .getUserSalesProperty(offset, pageSize, userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<RentalDetail>>() {
                        @Override
                        public void call(List<RentalDetail> resultData) {
                            loading = false;
                            if (requestOffset != offset) {
                                loadProperties();
                                return;
                            }
                            refreshLayout.setRefreshing(false);
                            if (resultData != null) {
                                loadedCount += resultData.size();
                                if (offset == 0) {


                                    if (!resultData.isEmpty()) {
                                        stateView.setViewState(0);
                                        final boolean hasMoreData = loadedCount >= offset + pageSize;
                                        propertyAdapter.setItems(resultData, !hasMoreData);
                                    } else {
                                        stateView.setViewState(2);
                                        propertyAdapter.setItems(resultData, true);
                                    }
                                } else {
                                    final boolean hasMoreData = loadedCount >= offset + pageSize;
                                    propertyAdapter.appendItems(resultData, !hasMoreData);
                                }

                            }
                            offset += pageSize;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            loading = false;
                            if (requestOffset != offset) {
                                loadProperties();
                                return;
                            }
                            refreshLayout.setRefreshing(false);
                            hideLoading();
                            if (offset == 0) {
                                showErrorState();
                            } else {
                                propertyAdapter.setLoadFailed();
                            }
                        }
                    }));
        }
    }

    /**
     * Opens the tapped listing by deep link, choosing rental or sale by the screen's type; an item
     * with no data or no id is ignored.
     */
    private PropertyListAdapter.OnItemClickListener itemClickListener = new PropertyListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, RentalDetail data, int position) {
            if ("USER_PROPERTY_RENTAL".equals(propertyType)) {
                if (data != null && data.getId() != null) {
                    DeepLinkNavigator.openRentalProperty(ActivityUserProperty.this, data.getId());
                }
            } else {
                if (data != null && data.getId() != null) {
                    DeepLinkNavigator.openSaleProperty(ActivityUserProperty.this, data.getId());
                }
            }
        }
    };
}
