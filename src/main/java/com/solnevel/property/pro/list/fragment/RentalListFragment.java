/*
 * Shows the agent's rental listings for one property status as a paged list, and supplies the
 * rental requests and screens that the base PropertyListFragment2 calls for delete, publish,
 * repost, edit and search. loadList asks ListApi for 20 items at a time on an IO thread and
 * delivers the reply on the main thread. Success goes to handleResponse and failure to
 * handleError, and these update pageIndex, the adapter, the refresh layout and the state view.
 * refreshCount, kept by the base, tags each first-page load so that late replies from an older
 * load are dropped. repostAll collects the ids of status 1 and passes them to repostProperties,
 * and onActivityResult removes items that the detail screen reports back.
 */
package com.solnevel.property.pro.list.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.model.CountInfo;
import com.solnevel.property.pro.list.adapter.PropertyListAdapter;
import com.solnevel.property.pro.list.activity.PropertySearchActivity;
import com.solnevel.property.pro.list.activity.RentalDetailsActivity;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.AgentListCount;
import com.solnevel.property.pro.list.model.Property;
import com.solnevel.property.pro.list.model.Rental;
import com.solnevel.property.pro.list.model.RepostBody;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.post.activity.NewRentalFirstStepActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RentalListFragment extends PropertyListFragment2
        implements View.OnClickListener, PropertyListAdapter.OnItemClickListener {

    /**
     * Creates a rental list fragment.
     *
     * @param status           The property status to list
     * @param hideRepostAllTip Whether to hide the repost all hint popup
     * @return The fragment
     */
    public static RentalListFragment newInstance(int status, boolean hideRepostAllTip) {
        // The values go through setArguments rather than a constructor so that Android can restore
        // them when it recreates the fragment.
        Bundle args = new Bundle();
        args.putInt("bundle_key_property_status", status);
        args.putBoolean("not_show_repost_all_hint_popup", hideRepostAllTip);

        RentalListFragment fragment = new RentalListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Init the list
        adapter = new PropertyListAdapter(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Later pages load without the blocking loading view, because withLoading is false
                // here.
                loadList(false);
            }
        }, 1);
        // This fragment takes both the per-item actions and the item clicks, and a click opens the
        // detail screen through onItemClick.
        adapter.setOnItemActionListener(this);
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    void loadList(final boolean withLoading) {
        // Only a first-page load (pageIndex 0) bumps refreshCount, and later pages reuse the
        // current value. For example, if a newer first-page load moves refreshCount from 3 to 4
        // while a page tagged 3 is still in flight, the checks below ignore that reply, so it
        // cannot append to the fresh list.
        final int requestRefresh = pageIndex == 0 ? ++refreshCount : refreshCount;
        // handleResponse or handleError clears this flag again.
        loading = true;
        if (withLoading) {
            showLoading(0L, true, null);
        }
        // pageIndex is passed as the item offset and 20 as the page size, and the subscription is
        // handed to unSubscribeOnDestroy.
        unSubscribeOnDestroy(fetchRentals(propertyStatus, pageIndex, 20)
                .subscribe(new Action1<Response<List<Rental>>>() {
                    public void call(Response<List<Rental>> response) {
                        if (requestRefresh != refreshCount) return;
                        handleResponse(response, withLoading);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (requestRefresh != refreshCount) return;
                        handleError(throwable, withLoading);
                    }
                }));
    }

    /**
     * loading is cleared before the status check, so it is already false when an unsuccessful
     * reply reaches handleError.
     */
    private void handleResponse(Response<List<Rental>> response, final boolean withLoading) {
        loading = false;
        if (withLoading) {
            hideLoading(null);
        }
        if (response.isSuccessful()) {
            handleResponse(response);
        } else {
            // This exception is thrown inside the success action, so RxJava routes it to the error
            // action in loadList, and a bad HTTP code shows the same error UI as a network
            // failure.
            throw new RuntimeException("response code is " + response.code());
        }
    }

    private void handleError(Throwable t, boolean withLoading) {
        t.printStackTrace();
        loading = false;
        if (withLoading) {
            hideLoading(null);
        }
        // A failed first page puts the whole list in state 1 and stops the refresh spinner. A
        // failed later page only marks the adapter as failed, keeps the loaded items and leaves
        // pageIndex unchanged, so the next attempt asks for the same offset.
        if (pageIndex == 0) {
            refreshLayout.setRefreshing(false);
            stateView.setViewState(1);
        } else {
            adapter.setLoadFailed();
        }
    }

    private void handleResponse(Response<List<Rental>> response) {
        // Update the count info
        updateCount(propertyStatus, response.headers());

        List<Rental> data = response.body();
        if (pageIndex == 0) { // Load the first page
            if (data != null && data.size() > 0) {
                stateView.setViewState(0);
                refreshLayout.setRefreshing(false);
                // pageIndex is an item offset, not a page number. A full first page of 20 moves it
                // to 20, and a later page of 7 moves it to 27 and passes true because 7 < 20.
                pageIndex += data.size();
                adapter.setItems(data, data.size() < 20);
                // Repost-all can be clicked only while the first page has items.
                repostAllButton.setClickable(true);
            } else {
                refreshLayout.setRefreshing(false);
                stateView.setViewState(2);
                repostAllButton.setClickable(false);
            }
        } else {
            if (data != null && data.size() > 0) {
                pageIndex += data.size();
                adapter.appendItems(data, data.size() < 20);
            } else {
                // A null or empty later page adds nothing and passes the same true flag that a
                // short page passes.
                adapter.appendItems(data, true);
            }
        }
    }

    /**
     * Callers always subscribe on the IO scheduler and observe on the main thread, so the
     * callbacks in loadList and repostAll can touch views.
     */
    private Observable<Response<List<Rental>>> fetchRentals(int status, int pageIndex, int pageSize) {
        return ApiClient
                .create(ListApi.class)
                .getRentals(status, pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    Observable<Void> deleteRequest(Object data) {
        // The item is cast to Property to read its id, and any other type fails with a
        // ClassCastException.
        return ApiClient
                .create(ListApi.class)
                .deleteRental(((Property) data).getId());
    }

    @Override
    Observable<Response<Void>> publishRequest(Object object, boolean publish) {
        // The publish flag selects the publish or the unpublish endpoint for the same id.
        return publish
                ? ApiClient.create(ListApi.class).publishRental(((Property) object).getId())
                : ApiClient.create(ListApi.class).unpublishRental(((Property) object).getId());
    }

    @Override
    Observable<Response<Void>> repostRequest(List<Integer> ids) {
        return ApiClient
                .create(ListApi.class)
                .repostRentals(new RepostBody(ids));
    }

    @Override
    void openEditScreen(int id) {
        NewRentalFirstStepActivity.startWithId(getContext(), id);
    }

    @Override
    void search() {
        // 1 is the same type code that initViews gives the adapter.
        PropertySearchActivity.start(getContext(), 1);
    }

    /* ------------------------------------------------ Repost All ------------------------------------------------ */
    @Override
    void repostAll() {
        showLoading(false, null);
        // This requests status 1 from offset 0, whatever status the fragment shows, with a page
        // size of 10,000,000 so that a single reply covers the listings. It has no refreshCount
        // check.
        unSubscribeOnDestroy(fetchRentals(1, 0, 10_000_000)
                .subscribe(new Action1<Response<List<Rental>>>() {
                    @Override
                    public void call(Response<List<Rental>> response) {
                        if (response.isSuccessful()) {
                            List<Rental> sales = response.body();
                            if (sales != null && sales.size() > 0) {
                                List<Integer> ids = new ArrayList<>();
                                for (Rental sale : sales) {
                                    ids.add(sale.getId());
                                }
                                repostProperties(ids);
                            } else {
                                // An empty reply is treated as a failure, so the user gets the
                                // network-error toast instead of an empty repost.
                                throw new RuntimeException("The data is invalid");
                            }
                        } else {
                            throw new RuntimeException("Response code is " + response.code());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // This hides the loading view that repostAll shows, both for network
                        // errors and for the exceptions thrown above.
                        hideLoading(null);
                        CommonUtils.showToast(getContext(),
                                getString(R.string.msg_network_error));
                    }
                }));
    }

    /* ------------------------------------------------ Display ------------------------------------------------ */
    @Override
    void showCounts(AgentListCount counts) {
        // Nothing happens unless the residential rental counts are present. Each missing count
        // shows as "0", and a missing reject count is highlighted as 0.
        if (counts != null && counts.getResidential() != null && counts.getResidential().getRental() != null) {
            CountInfo info = counts.getResidential().getRental();
            tvPublishedTotal.setText(info.getPublishedCount() != null
                    ? String.valueOf(info.getPublishedCount()) : "0");
            tvInactiveTotal.setText(info.getInactiveCount() != null
                    ? String.valueOf(info.getInactiveCount()) : "0");
            tvPendingTotal.setText(info.getPendingCount() != null
                    ? String.valueOf(info.getPendingCount()) : "0");
            tvRejectedTotal.setText(info.getRejectCount() != null
                    ? String.valueOf(info.getRejectCount()) : "0");
            highlightRejected(info.getRejectCount() != null ? info.getRejectCount() : 0);
        }
    }

    /* ------------------------------------------------ Click ------------------------------------------------ */
    @Override
    public void onItemClick(int id) {
        // Request code 33 is the value that onActivityResult checks for.
        RentalDetailsActivity.startDetailForResultFromFragment(this, id, 33);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 33:

                // Remove the property returned by the detail screen, and update the count info.
                if ((resultCode == 333 || resultCode == 444)
                        && data != null) {
                    int pid = data.getIntExtra("intent_key_property_id", -1);
                    // -1 is the default for a missing property id, and then nothing is removed.
                    if (pid == -1) break;

                    // The item to remove is identified by a Rental built from the returned id
                    // alone.
                    adapter.removeItem(new Rental(pid));
                    if (adapter.getItemCount() == 0) {
                        // A list emptied this way shows state 2, the same state as an empty first
                        // page.
                        stateView.setViewState(2);
                    }

                    // The counts are fetched again rather than adjusted locally.
                    fetchCountInfo();
                }
                break;
        }
    }
}
