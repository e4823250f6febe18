/*
 * Lists commercial sale properties for one status with paged loading, delete, publish and count
 * display, filling in the hooks of PropertyListFragment2. loadList asks for 20 items at the offset
 * held in pageIndex and drops any reply that does not belong to the latest refresh. handleResponse
 * then replaces or appends adapter items and advances pageIndex. On failure, the state view
 * changes or the load-more footer is marked failed. Item taps open the details screen, whose
 * result can remove the item and refresh the counts. Editing and reposting are not offered for
 * this property type.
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
import com.solnevel.property.pro.list.activity.CommercialSaleDetailsActivity;
import com.solnevel.property.pro.list.activity.PropertySearchActivity;
import com.solnevel.property.pro.list.adapter.PropertyListAdapter;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.AgentListCount;
import com.solnevel.property.pro.list.model.CommercialProperty;
import com.solnevel.property.pro.list.model.CommercialSale;

import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommercialSaleListFragment extends PropertyListFragment2 implements View.OnClickListener, PropertyListAdapter.OnItemClickListener {

    public static CommercialSaleListFragment newInstance(int pPropertyStatus, boolean pNotShowRepostAllHintPopup) {
        Bundle lBundle = new Bundle();
        // The status and hint flag travel in the arguments, which the system keeps when it
        // re-creates the fragment.
        lBundle.putInt("bundle_key_property_status", pPropertyStatus);
        lBundle.putBoolean("not_show_repost_all_hint_popup", pNotShowRepostAllHintPopup);
        CommercialSaleListFragment lFragment = new CommercialSaleListFragment();
        lFragment.setArguments(lBundle);
        return lFragment;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // initial adapter
        adapter = new PropertyListAdapter(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Reaching the footer asks for the next page; false keeps the full-screen loading
                // indicator hidden for it.
                loadList(false);
            }
        }, 4);
        adapter.setOnItemActionListener(this);
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    void loadList(final boolean isInitialLoading) {
        // A request from offset 0 (a refresh) claims a new generation, while load-more requests
        // reuse the current one. Example: refreshCount is 3 and a load-more is in flight with 3.
        // The user refreshes, and the new call makes it 4. When the old reply arrives, 3 != 4, so
        // both callbacks drop it.
        final int requestRefresh = pageIndex == 0 ? ++refreshCount : refreshCount;
        if (isInitialLoading) {
            showLoading(0, true, null);
        }

        Subscription lSubscription = ApiClient.create(ListApi.class)
                .getCommercialSales(propertyStatus, pageIndex, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<List<CommercialSale>>>() {
                    @Override
                    public void call(Response<List<CommercialSale>> response) {
                        if (requestRefresh != refreshCount) return;
                        handleSuccess(response);
                    }

                    private void handleSuccess(Response<List<CommercialSale>> response) {
                        if (isInitialLoading) {
                            hideLoading(null);
                        }

                        handleResponse(response);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (requestRefresh != refreshCount) return;
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                        // loading is reset here as well as in handleResponse, so it is cleared on
                        // both outcomes.
                        loading = false;
                        if (isInitialLoading) {
                            hideLoading(null);
                        }

                        // A failed first page replaces the list with state view 1. A failed later
                        // page keeps the shown items and only marks the adapter's load as failed.
                        if (pageIndex == 0) {
                            refreshLayout.setRefreshing(false);
                            stateView.setViewState(1);
                        } else {
                            adapter.setLoadFailed();
                        }
                    }
                });
        unSubscribeOnDestroy(lSubscription);
    }

    @Override
    Observable<Void> deleteRequest(Object pItem) {
        // Items are cast to CommercialProperty to read the id, so the adapter must hold only
        // objects of that type.
        return ApiClient.create(ListApi.class).deleteCommercialSale(((CommercialProperty) pItem).getId());
    }

    @Override
    Observable<Response<Void>> publishRequest(Object pItem, boolean pIsPublish) {
        if (pIsPublish) {
            return ApiClient.create(ListApi.class).publishCommercialSale(((CommercialProperty) pItem).getId());
        } else {
            return ApiClient.create(ListApi.class).unpublishCommercialSale(((CommercialProperty) pItem).getId());
        }
    }

    @Override
    void openEditScreen(int pPosition) {
        // Commercial sale can't edit.
        DialogHelper.showNeutralDialog(getContext(), getContext().getString(R.string.dialog_title_commercial_can_not_edit),
                getContext().getString(R.string.dialog_msg_commercial_can_not_edit),
                getContext().getString(R.string.label_ok), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View pView) {
                    }
                }, null);
    }

    @Override
    void search() {
        // Start search activity
        PropertySearchActivity.start(getContext(), 4);
    }

    @Override
    Observable<Response<Void>> repostRequest(List<Integer> pIds) {
        // No repost request for commercial sale.
        return null;
    }

    @Override
    void showCounts(AgentListCount pCount) {
        // Nothing is updated unless the full path to the sale counts is present, so earlier texts
        // stay in place on a partial reply. Each missing single count is shown as "0", and a
        // missing reject count passes 0 to highlightRejected.
        if (pCount != null && pCount.getCommercial() != null && pCount.getCommercial().getSale() != null) {
            CountInfo lCountInfo = pCount.getCommercial().getSale();
            tvPublishedTotal.setText(lCountInfo.getPublishedCount() != null ? String.valueOf(lCountInfo.getPublishedCount()) : "0");
            tvInactiveTotal.setText(lCountInfo.getInactiveCount() != null ? String.valueOf(lCountInfo.getInactiveCount()) : "0");
            tvPendingTotal.setText(lCountInfo.getPendingCount() != null ? String.valueOf(lCountInfo.getPendingCount()) : "0");
            tvRejectedTotal.setText(lCountInfo.getRejectCount() != null ? String.valueOf(lCountInfo.getRejectCount()) : "0");

            int lReject = lCountInfo.getRejectCount() != null ? lCountInfo.getRejectCount() : 0;
            highlightRejected(lReject);
        }
    }

    @Override
    void repostAll() {
        // Not implement
    }

    @Override
    public void onItemClick(final int pPosition) {
        // The adapter position goes to the details screen, and request code 33 routes its result
        // back to onActivityResult.
        CommercialSaleDetailsActivity.startForResult(this, pPosition,
                33);
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        // Result codes 333 and 444 are handled alike: the property id from the intent is removed
        // from the list.
        if (pRequestCode == 33 &&
                (pResultCode == 333
                        || pResultCode == 444)
                && pData != null) {
            // Remove property out of list
            int lPropertyId = pData.getIntExtra("intent_key_property_id", -1);
            if (lPropertyId != -1) {
                // A CommercialSale carrying only the id is built to identify the item for
                // removeItem.
                CommercialSale lCommercialSale = new CommercialSale();
                lCommercialSale.setId(lPropertyId);
                adapter.removeItem(lCommercialSale);
            }
            // The empty check and the count refetch run even when the id extra is missing, so the
            // counters refresh after any matching result.
            if (adapter.getItemCount() == 0) {
                stateView.setViewState(2);
            }
            fetchCountInfo();
        }
    }

    private void handleResponse(Response<List<CommercialSale>> response) {
        // A non-successful reply is thrown inside the success callback. RxJava delivers it to the
        // error action, which shows the error state or the load-failed footer.
        if (!response.isSuccessful()) {
            throw new RuntimeException("response code is " + response.code());
        }

        loading = false;
        // Counts from the response headers go to updateCount on every successful page, before the
        // body is handled.
        updateCount(propertyStatus, response.headers());
        List<CommercialSale> lProperties = response.body();

        // Handle list of property.
        if (pageIndex == 0) {
            if (lProperties != null && lProperties.size() > 0) {
                stateView.setViewState(0);
                refreshLayout.setRefreshing(false);

                // Update next page index
                pageIndex += lProperties.size();

                // Set items to adapter
                adapter.setItems(lProperties, lProperties.size() < 20);

                // Enable repost all button
                repostAllButton.setClickable(true);
            } else {
                refreshLayout.setRefreshing(false);
                stateView.setViewState(2);

                // Disable repost all button
                repostAllButton.setClickable(false);
            }
        } else {
            if (lProperties != null && lProperties.size() > 0) {
                // Update next page index
                pageIndex += lProperties.size();

                // Append items to adapter
                adapter.appendItems(lProperties, lProperties.size() < 20);

            } else {
                // Set no more item
                adapter.appendItems(lProperties, true);
            }
        }
    }
}
