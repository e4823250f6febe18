/*
 * Lists the user's payment transactions fetched from HomeApi.getPayRecord in a RecyclerView inside
 * a MultiStateView. setupViews registers one view per state index and attaches the adapter.
 * fetchRecords then switches the state as the request runs: loading first, then content, empty or
 * error. The error view's tap calls fetchRecords again, so a failed load can be retried without
 * leaving the screen.
 */
package com.solnevel.property.pro.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.adapter.TransactionAdapter;
import com.solnevel.property.pro.home.api.HomeApi;
import com.solnevel.property.pro.home.model.Transaction;
import com.solnevel.property.pro.main.activity.BaseActivity;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TransactionRecordActivity extends BaseActivity {

    /**
     * Takes no extras; OrderWebViewActivity opens it when the web page follows a link whose path
     * is "/orders".
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TransactionRecordActivity.class);
        context.startActivity(intent);
    }

    /**
     * Created in setupViews, which onCreate runs before the first fetch, so it is not null when
     * results arrive.
     */
    private TransactionAdapter adapter;

    MultiStateView stateView;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_record);
        stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        recyclerView = (RecyclerView) findViewById(R.id.rv_records);

        // This order matters: the state views and adapter must exist before loadRecords switches
        // states or delivers items.
        setupViews();
        loadRecords();
    }

    private void setupViews() {
        // Loading State
        stateView.setViewForState(new LoadingView(this), 3);
        // Error State
        ErrorView errorView = new ErrorView(this);
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                // A tap retries the whole request, which shows the loading view again first.
                fetchRecords();
            }
        });
        // The integer keys given to setViewForState here must match the ones fetchRecords passes
        // to setViewState, or a state shows the wrong view.
        stateView.setViewForState(errorView, 1);

        // Empty State
        EmptyView emptyView = new EmptyView(this);
        emptyView.setStatusText(R.string.text_no_purchase_record);
        stateView.setViewForState(emptyView, 2);

        // Setup RecyclerView
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.nr_divider_normal));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransactionAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadRecords() {
        fetchRecords();
    }

    /**
     * Each call starts a new request, so repeated retries each create a new subscription.
     */
    private void fetchRecords() {
        // 3: loading, 0: content, 2: empty, 1: error
        stateView.setViewState(3);
        HomeApi api = ApiClient.create(HomeApi.class);
        // The request runs on the io scheduler and both callbacks run on the main thread, where
        // the views can be updated. The subscription is passed to BaseActivity's
        // unSubscribeOnDestroy.
        unSubscribeOnDestroy(api.getPayRecord()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Transaction>>() {
                    @Override
                    public void call(List<Transaction> transactions) {
                        // Content is shown first and then replaced by the empty view when the list
                        // is null or has no items. In that case the adapter is not given the empty
                        // list.
                        stateView.setViewState(0);
                        if (transactions != null && transactions.size() > 0) {
                            adapter.setTransactions(transactions);
                        } else {
                            stateView.setViewState(2);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure, network or parsing, lands here and shows the retryable
                        // error view.
                        stateView.setViewState(1);
                    }
                }));
    }
}
