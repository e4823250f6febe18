/*
 * Fills the hooks of PropertyListFragment2 for commercial rentals: paged loading, delete, publish
 * or unpublish, counts, search and opening the details screen. loadList tags each request with
 * refreshCount so that late responses from before the latest first-page load are dropped.
 * handleResponse moves pageIndex forward by the number of items received, so the next request asks
 * for the next offset. When the details screen reports a removal, onActivityResult removes the row
 * locally and reloads the counts. Repost is a no-op and editing only shows a dialog.
 */
package com.solnevel.property.pro.list.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.model.CountInfo;
import com.solnevel.property.pro.list.activity.CommercialRentalDetailsActivity;
import com.solnevel.property.pro.list.activity.PropertySearchActivity;
import com.solnevel.property.pro.list.adapter.PropertyListAdapter;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.AgentListCount;
import com.solnevel.property.pro.list.model.CommercialProperty;
import com.solnevel.property.pro.list.model.CommercialRental;

import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommercialRentalListFragment extends PropertyListFragment2 implements View.OnClickListener, PropertyListAdapter.OnItemClickListener {

    /**
     * Stores the status filter and the repost-hint flag as fragment arguments, which Android keeps
     * when it recreates the fragment.
     */
    public static CommercialRentalListFragment newInstance(int selectedStatus, boolean hidePopup) {
        Bundle args = new Bundle();
        args.putInt("bundle_key_property_status", selectedStatus);
        args.putBoolean("not_show_repost_all_hint_popup", hidePopup);
        CommercialRentalListFragment fragment = new CommercialRentalListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Load-more calls loadList(false), so paging shows only the adapter footer and not the
        // blocking loader. The 3 is the same value that search passes to PropertySearchActivity.
        adapter = new PropertyListAdapter(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadList(false);
            }
        }, 3);

        adapter.setOnItemActionListener(this);
        adapter.setOnItemClickListener(this);

        listView.setAdapter(adapter);
    }

    @Override
    void loadList(final boolean showProgress) {
        // Only a first-page load (pageIndex 0) bumps the counter. For example, if a load-more
        // tagged 4 is still running when the user refreshes, the counter becomes 5 and the late
        // load-more result is ignored.
        final int requestRefresh = pageIndex == 0 ? ++refreshCount : refreshCount;
        if (showProgress) {
            showLoading(0L, true, null);
        }

        // pageIndex is sent as the item offset with a page size of 20. The request runs on io and
        // the callbacks run on the main thread, so they can touch views.
        unSubscribeOnDestroy(ApiClient
                .create(ListApi.class)
                .getCommercialRentals(propertyStatus, pageIndex, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object response) {
                        // The stale check comes before hiding the loader, so a dropped response
                        // leaves the newer request's loader in place.
                        if (requestRefresh != refreshCount) return;
                        if(showProgress) {
                            hideLoading(null);
                        }

                        // The subscriber is a raw Action1, so the cast is needed. Retrofit also
                        // delivers non-2xx replies here, and handleResponse checks for them.
                        handleResponse((Response<List<CommercialRental>>) response);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object error) {
                        if (requestRefresh != refreshCount) return;
                        Throwable t = (Throwable) error;
                        t.printStackTrace();
                        // Clears the loading flag that handleResponse would otherwise clear, so a
                        // failed request does not leave it set.
                        loading = false;

                        if(showProgress) {
                            hideLoading(null);
                        }

                        // is refreshing
                        if (pageIndex == 0) {
                            refreshLayout.setRefreshing(false);
                            stateView.setViewState(1);
                        } else {
                            adapter.setLoadFailed();
                        }
                    }
                }));
    }

    @Override
    Observable<Void> deleteRequest(Object item) {
        // The item must be a CommercialProperty; any other type makes the cast throw before a
        // request is built.
        return ApiClient.create(ListApi.class).deleteCommercialRental(((CommercialProperty)item).getId());
    }

    @Override
    Observable<Response<Void> > publishRequest(Object item, boolean publish) {
        if (publish) {
            return ApiClient.create(ListApi.class).publishCommercialRental(((CommercialProperty)item).getId());
        } else {
            return ApiClient.create(ListApi.class).unpublishCommercialRental(((CommercialProperty)item).getId());
        }
    }

    @Override
    void repostAll() {
        //do nothing
    }

    @Override
    Observable<Response<Void> > repostRequest(List<Integer> ids) {
        return null;
    }

    @Override
    void openEditScreen(int propertyId) {
        // Commercial listings cannot be edited here, so the only action is an OK button whose
        // handler does nothing else.
        DialogHelper.showNeutralDialog(getContext(),
                getContext().getString(R.string.dialog_title_commercial_can_not_edit),
                getContext().getString(R.string.dialog_msg_commercial_can_not_edit),
                getContext().getString(R.string.label_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, null);
    }

    @Override
    void search() {
        PropertySearchActivity.start(getContext(), 3);
    }

    @Override
    void showCounts(AgentListCount countInfo) {
        // Each level of the count tree is checked, so a partial response leaves the totals
        // unchanged instead of failing.
        if(countInfo != null && countInfo.getCommercial() != null && countInfo.getCommercial().getRental() != null) {
            CountInfo commercialRentalCount = countInfo.getCommercial().getRental();

            tvPublishedTotal.setText(commercialRentalCount.getPublishedCount() != null ? String.valueOf(commercialRentalCount.getPublishedCount()) : "0");
            tvInactiveTotal.setText(commercialRentalCount.getInactiveCount() != null ? String.valueOf(commercialRentalCount.getInactiveCount()) : "0");
            tvPendingTotal.setText(commercialRentalCount.getPendingCount() != null ? String.valueOf(commercialRentalCount.getPendingCount()) : "0");
            tvRejectedTotal.setText(commercialRentalCount.getRejectCount() != null ? String.valueOf(commercialRentalCount.getRejectCount()) : "0");

            // A missing rejected count counts as 0 for highlighting, matching the "0" shown in the
            // text.
            highlightRejected(commercialRentalCount.getRejectCount() != null ? commercialRentalCount.getRejectCount() : 0);
        }
    }


    @Override
    public void onItemClick(int relatedId) {
        // Request code 33 is the value onActivityResult matches to remove the listing.
        CommercialRentalDetailsActivity.startForResult(this, relatedId, 33);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result codes 333 or 444 after request 33 cause a removal; any other result leaves
        // the list unchanged.
        if (requestCode == 33 && (resultCode == 333 || resultCode == 444)) {
            if(data != null) { //remove property
                int propertyId = data.getIntExtra("intent_key_property_id", -1);

                // A result without the id extra falls back to -1 and is ignored.
                if (propertyId != -1) {
                    // A placeholder holding only the id is what gets passed to removeItem.
                    CommercialRental item = new CommercialRental();
                    item.setId(propertyId);

                    this.adapter.removeItem(item);
                    // When the last row is removed, empty state 2 is shown, and the counts are
                    // fetched again because the totals have changed.
                    if(this.adapter.getItemCount() == 0) {
                        this.stateView.setViewState(2);
                    }

                    fetchCountInfo();
                }
            }
        }
    }

    /**
     * When the status is non-2xx, the exception thrown here comes out of the success callback, and
     * RxJava 1 routes it to the error callback above. That callback then shows the error state or
     * the footer failure.
     */
    private void handleResponse(Response<List<CommercialRental>> response) {
        loading = false;

        if (!response.isSuccessful()) {
            throw new RuntimeException("response code is " + response.code());
        }

        // The headers are passed to updateCount before the body is examined, even when the page
        // turns out to be empty.
        updateCount(propertyStatus, response.headers());

        List<CommercialRental> rentals = response.body();

        // On a first-page load, an empty or null body shows empty state 2. Otherwise the content
        // is shown, pageIndex grows by the number of items, and the adapter is told this is the
        // last page when fewer than 20 arrive. For example, 20 items set pageIndex to 20 and allow
        // more loading; 7 items end the paging.
        if (pageIndex == 0) { // refresh
            if (rentals == null || rentals.size() <= 0) {
                refreshLayout.setRefreshing(false);
                stateView.setViewState(2);
            } else {

                stateView.setViewState(0);
                refreshLayout.setRefreshing(false);

                // load next page
                pageIndex += rentals.size();

                // is last page?
                adapter.setItems(rentals, rentals.size() < 20);
            }

        } else { // load more
            // On a load-more, a 12-item page moves pageIndex from 20 to 32 and is marked as the
            // last page because 12 is less than 20.
            if (rentals != null && rentals.size() > 0) {

                // load next page
                pageIndex += rentals.size();

                // load more
                adapter.appendItems(rentals, rentals.size() < 20);

            } else {
                // An empty or null page leaves pageIndex unchanged and marks the end, which stops
                // further load-more calls.
                adapter.appendItems(rentals, true);
            }
        }
    }
}
