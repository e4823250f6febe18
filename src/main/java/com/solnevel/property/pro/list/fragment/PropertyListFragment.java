/*
 * Shows one of four kinds of the agent's listings and lets the user pick one: business type 1 is
 * rentals, 2 sales, 3 commercial rentals and 4 commercial sales. When an item is picked, its id,
 * title, cover url and price go back to the calling activity as a result, and the activity closes.
 * onCreateView reads the type, binds the views and calls refresh. refresh resets offset and bumps
 * refreshCount, and loadCurrentList sends the request for the current type with show_status 1 and
 * a page size of 20. Every fetch method records refreshCount when it starts, so responses from
 * before the latest refresh are ignored. Results go to handleResponse and failures to handleError,
 * which choose between the full-screen state and the list footer according to offset.
 */
package com.solnevel.property.pro.list.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseFragment;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.adapter.PropertyAdapter;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.CommercialProperty;
import com.solnevel.property.pro.list.model.CommercialRental;
import com.solnevel.property.pro.list.model.CommercialSale;
import com.solnevel.property.pro.list.model.Property;
import com.solnevel.property.pro.list.model.Rental;
import com.solnevel.property.pro.list.model.Sale;

import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PropertyListFragment extends BaseFragment implements PropertyAdapter.OnItemClickListener {
    /**
     * When the argument is absent, readArguments falls back to business type 1.
     */
    private static final String KEY_BUSINESS_TYPE = "intent_key_listings_business_type";

    private MultiStateView multiStateView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private PropertyAdapter adapter;

    private int businessType;
    /**
     * Item offset for the next request; it is reset to 0 by refresh and grows by 20 after each
     * successful page.
     */
    private int offset;
    /**
     * Counts refreshes, so responses to requests made before the latest refresh are ignored.
     */
    private int refreshCount;

    public static PropertyListFragment newInstance(int businessType){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_BUSINESS_TYPE, businessType);
        PropertyListFragment fragment = new PropertyListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_property_list, container, false);

        // The arguments must be read before bindViews, because the adapter is built with
        // businessType.
        readArguments(getArguments());

        // find views
        bindStateViews(view);
        // Must run after bindStateViews and before refresh: showLoadingView needs multiStateView,
        // and refresh uses swipeRefreshLayout.
        bindViews(view);

        showLoadingView();

        // The first load passes true, so the full loading view stays on screen and the swipe
        // spinner is not shown as well.
        refresh(true);

        return view;
    }

    private void readArguments(Bundle bundle) {

        if (bundle != null) {
            // With no arguments at all, businessType stays 0, loadCurrentList matches no branch,
            // and no request is ever sent.
            businessType = bundle.getInt(KEY_BUSINESS_TYPE, 1);
        }
    }

    /**
     * load and bind views
     * @param view : the root view
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        //pull to refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });

        // Load-more reuses loadCurrentList with the offset that the previous successful page left
        // behind.
        adapter = new PropertyAdapter(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCurrentList();
            }
        }, businessType);
        adapter.setListener(this);

        // setup divider
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(),
                1);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.nr_divider_normal);
        mDividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(mDividerItemDecoration);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * load and bind the state views
     * @param view : the root view
     */
    private void bindStateViews(View view) {
        multiStateView = (MultiStateView) view.findViewById(R.id.multi_state_view);

        // bind loading
        LoadingView loadingView = new LoadingView(getContext());
        // State indices used by the show helpers: 3 is loading, 2 is empty, 1 is error and 0 is
        // content.
        multiStateView.setViewForState(loadingView, 3);

        // bind empty
        EmptyView emptyView = new EmptyView(getContext());
        multiStateView.setViewForState(emptyView, 2);

        // bind error
        ErrorView errorView = new ErrorView(getContext());
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                // Tapping the error view retries with the swipe spinner, not the full loading
                // view.
                refresh(false);
            }
        });
        multiStateView.setViewForState(errorView, 1);
    }

    private void showLoadingView() {
        multiStateView.setViewState(3);
    }

    private void showErrorView() {
        multiStateView.setViewState(1);
    }

    private void showEmptyView() {
        multiStateView.setViewState(2);
    }

    private void showContentView() {
        multiStateView.setViewState(0);
    }

    private void refresh(boolean progress) {
        // Returns early when the fragment is not attached, since the views and context used below
        // may be unavailable.
        if (!isAdded()) {
            return;
        }

        // Resetting offset makes the next response a replacement of the list, and bumping
        // refreshCount makes any request still running stale.
        offset = 0;
        refreshCount++;

        // The spinner is shown only for pull-to-refresh or retry (progress false); the first load
        // relies on the loading view instead.
        swipeRefreshLayout.setRefreshing(!progress);

        loadCurrentList();
    }

    @Override
    public void onItemClick(Object object) {
        Intent intent = new Intent();

        int relatedId = -1;
        String title = "";
        String url = "";
        String price = "";

        // Both model types supply the same four fields. Any other object keeps relatedId at -1 and
        // empty strings.
        if (object instanceof Property) {
            Property target = (Property)object;

            relatedId = target.getId();
            title = target.getName();
            url = target.getCover() == null ? "" : target.getCover().getUrl();
            price = String.valueOf(target.getPrice());

        } else if (object instanceof CommercialProperty) {
            CommercialProperty target = (CommercialProperty)object;

            relatedId = target.getId();
            title = target.getName();
            url = target.getCover() == null ? "" : target.getCover().getUrl();
            price = String.valueOf(target.getPrice());
        }

        // Adds a type code (13, 14, 16 or 17) and a scheme string that ends with the id for each
        // business type; any other type adds neither extra.
        if (businessType == 1) {

            intent.putExtra("type", 13);
            intent.putExtra("scheme", "solnevel://property/rental/properties/" + relatedId);

        } else if (businessType == 2) {

            intent.putExtra("type", 14);
            intent.putExtra("scheme", "solnevel://property/sale/properties/" + relatedId);

        } else if (businessType == 3) {

            intent.putExtra("type", 16);
            intent.putExtra("scheme", "solnevel://property/rental/commercial/properties/" + relatedId);

        } else if (businessType == 4) {

            intent.putExtra("type", 17);
            intent.putExtra("scheme", "solnevel://property/sale/commercial/properties/" + relatedId);
        }

        // save common data
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("price", price);
        intent.putExtra("relatedId", relatedId);

        // The common extras are always attached, and the result is always RESULT_OK, whether or
        // not a type branch matched.
        getActivity().setResult(Activity.RESULT_OK, intent);

        finish();
    }

    // ------- load data ------------
    private void loadCurrentList() {
        if (businessType == 1) {
            fetchRentals();
        } else if (businessType == 2) {
            fetchSales();
        } else if (businessType == 3) {
            fetchCommercialRentals();
        } else if (businessType == 4) {
            fetchCommercialSales();
        }
    }

    private void fetchRentals() {
        // Records the refresh count at request time. The four fetch methods differ only in the
        // endpoint and the model type, and each uses a fixed show_status of 1.
        final int requestRefresh = refreshCount;
        unSubscribeOnDestroy(ApiClient
                .create(ListApi.class)
                .getRentals(1, offset, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object response) {
                        if (requestRefresh != refreshCount) return;
                        handleResponse((Response<List<Rental>>) response);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object t) {
                        if (requestRefresh != refreshCount) return;
                        handleError((Throwable) t);
                    }
                }));
    }

    private void fetchSales() {
        final int requestRefresh = refreshCount;
        unSubscribeOnDestroy(ApiClient
                .create(ListApi.class)
                .getSales(1, offset, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object response) {
                        if (requestRefresh != refreshCount) return;
                        handleResponse((Response<List<Sale>>) response);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object t) {
                        if (requestRefresh != refreshCount) return;
                        handleError((Throwable) t);
                    }
                }));
    }

    private void fetchCommercialRentals() {
        final int requestRefresh = refreshCount;
        unSubscribeOnDestroy(ApiClient
                .create(ListApi.class)
                .getCommercialRentals(1, offset, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object response) {
                        if (requestRefresh != refreshCount) return;
                        handleResponse((Response<List<CommercialRental>>) response);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object t) {
                        if (requestRefresh != refreshCount) return;
                        handleError((Throwable) t);
                    }
                }));
    }

    private void fetchCommercialSales() {
        final int requestRefresh = refreshCount;
        unSubscribeOnDestroy(ApiClient
                .create(ListApi.class)
                .getCommercialSales(1, offset, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object response) {
                        if (requestRefresh != refreshCount) return;
                        handleResponse((Response<List<CommercialSale>>) response);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object t) {
                        if (requestRefresh != refreshCount) return;
                        handleError((Throwable) t);
                    }
                }));

    }

    /**
     * A non-2xx response is wrapped in HttpException and caught right away, so it goes through
     * handleError just like a network failure.
     */
    private <T> void handleResponse(Response<List<T>> response) {
        try {
            if (!response.isSuccessful()) {
                throw new HttpException(response);
            }
        } catch (HttpException ex) {
            handleError(ex);
            return;
        }

        List<T> list = response.body();

        // With offset 0 the list is replaced: an empty page shows the empty view, and otherwise
        // the items are set and marked as the last page when fewer than 20 arrive.
        if (offset == 0) { // refresh

            if (list.size() <= 0) {
                showEmptyView();
            } else {
                showContentView();
                // last page?
                adapter.setItems(list, list.size() >= 20 ? false : true);
            }
        } else { //load more

            // Load-more always shows content, even when the page is empty, and then marks the end
            // because 0 is less than 20.
            showContentView();

            // last page?
            adapter.appendItems(list, list.size() >= 20 ? false : true);
        }

        swipeRefreshLayout.setRefreshing(false);

        // Moves forward by 20 whatever the page size; for example, a 12-item page still moves the
        // offset from 20 to 40, but the adapter has already been marked as having no more pages.
        offset += 20;

    }

    /**
     * A failure at offset 0 means the first page failed, so the full error view with tap-to-retry
     * is shown; later failures only mark the footer, and offset stays the same so a retry asks for
     * the same page.
     */
    private void handleError(Throwable t) {
        t.printStackTrace();
        swipeRefreshLayout.setRefreshing(false);
        if (offset == 0) {
            showErrorView();
        } else {
            adapter.setLoadFailed();
        }
    }
}
