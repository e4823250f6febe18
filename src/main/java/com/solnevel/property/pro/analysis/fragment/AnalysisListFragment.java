/*
 * Shows one list of project transaction rows and switches between loading, empty, error and
 * content views, while the host drives loading through ListListener. The host sets the listener,
 * list type and homeList flag before the view exists. onActivityCreated then calls onLoad, and the
 * host answers with setData or appendData, or with showError. A row tap goes either to a deeper
 * AnalysisDataActivity level or to the detail screen, depending on list type. The more button
 * opens a menu whose unfollow entry updates the row at once and then calls the unfollow endpoint.
 */
package com.solnevel.property.pro.analysis.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnevel.android.uikit.menu.MenuDialogFragment;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseFragment;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.activity.AnalysisDataActivity;
import com.solnevel.property.pro.analysis.activity.ProjectInfoActivity;
import com.solnevel.property.pro.analysis.activity.TransactionDataDetailActivity;
import com.solnevel.property.pro.analysis.activity.TransactionsActivity;
import com.solnevel.property.pro.analysis.adapter.TransactionAdapter;
import com.solnevel.property.pro.analysis.api.AnalysisApi;
import com.solnevel.property.pro.analysis.model.FollowEvent;
import com.solnevel.property.pro.analysis.model.TransactionData;
import com.solnevel.android.uikit.statusview.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AnalysisListFragment extends BaseFragment {

    private MultiStateView multiStateView;
    private LinearLayout contentLayout;
    private RecyclerView recyclerView;
    private TransactionAdapter adapter;
    private MenuDialogFragment dialog;
    /**
     * Stays -1 until setListType is called; values 1 to 5 are named by the comments in openItem
     * and select analytics names, row navigation and the FollowEvent condo flag.
     */
    private int listType = -1;
    /**
     * True by default. A home list removes unfollowed rows and uses the home analytics name and
     * unfollow label, while other lists keep the row and only clear its follow flag.
     */
    boolean homeList = true;

    public static AnalysisListFragment newInstance() {
        return new AnalysisListFragment();
    }

    /**
     * onLoad fires once, from onActivityCreated. onRetry fires from a tap on the error view and
     * after a failed unfollow on the home list.
     */
    public interface ListListener {

        void onLoad();

        void onRetry();

    }

    /**
     * Read only when an event fires, so it must be set before onActivityCreated for the first load
     * to start; while it is null neither callback runs.
     */
    public ListListener listener;

    public void setListener(ListListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_analysis_list, container, false);
        initViews(rootView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        adapter = new TransactionAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // A row tap goes to openItem. A more tap logs an analytics click chosen first by homeList
        // and then by listType, with types outside 1 to 5 logging nothing, and always opens the
        // options menu.
        adapter.setListener(new TransactionAdapter.OnTransactionActionListener() {
            @Override
            public void onTransactionClick(TransactionData transaction) {
                openItem(transaction);
            }

            @Override
            public void onMoreClick(TransactionData transaction) {
                if (homeList) {
                    AnalyticsTracker.trackClick("AgentAppDataHomeListtomore");
                } else {
                    switch (listType) {
                        case 1:
                            AnalyticsTracker.trackClick("AgentAppDataCondoSGListtomore");
                            break;
                        case 2:
                            AnalyticsTracker.trackClick("AgentAppDataCondoDistrictListtomore");
                            break;
                        case 3:
                            AnalyticsTracker.trackClick("AgentAppDataHDBSGListtomore");
                            break;
                        case 4:
                            AnalyticsTracker.trackClick("AgentAppDataHDBTownListtomore");
                            break;
                        case 5:
                            AnalyticsTracker.trackClick("AgentAppDataHDBStreetListtomore");
                            break;
                        default:
                            break;
                    }
                }
                showItemOptions(transaction);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load is requested only after onCreateView has built the adapter, so a setData
        // call made in response can apply its items.
        if (listener != null) {
            listener.onLoad();
        }
    }

    /**
     * Registers the state views as 3 loading, 2 empty and 1 error; state 0 gets no view here and
     * is the one showContent selects.
     */
    private void initViews(View rootView) {
        multiStateView = (MultiStateView) rootView.findViewById(R.id.multi_state_view);
        multiStateView.setViewForState(new LoadingView(getContext()), 3);
        multiStateView.setViewForState(new EmptyView(getContext()), 2);
        ErrorView errorView = new ErrorView(getContext());
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                // Switches to loading before asking the host to reload, so the error view is
                // replaced while the retry runs.
                showLoading();
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
        multiStateView.setViewForState(errorView, 1);
    }

    /**
     * The four show methods keep contentLayout and multiStateView exclusive: only showContent
     * makes the list visible and hides the state view.
     */
    public void showLoading() {
        contentLayout.setVisibility(View.GONE);
        multiStateView.setVisibility(View.VISIBLE);
        multiStateView.setViewState(3);
    }

    public void showError() {
        contentLayout.setVisibility(View.GONE);
        multiStateView.setVisibility(View.VISIBLE);
        multiStateView.setViewState(1);
    }

    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        multiStateView.setVisibility(View.GONE);
        multiStateView.setViewState(0);
    }

    public void showEmpty() {
        contentLayout.setVisibility(View.GONE);
        multiStateView.setVisibility(View.VISIBLE);
        multiStateView.setViewState(2);
    }

    /**
     * Focus stays disabled afterwards, since nothing in this class makes the list focusable again.
     */
    public void clearListFocus() {
        recyclerView.clearFocus();
        recyclerView.setFocusable(false);
    }

    /**
     * Height is in pixels; the state view's layout params are replaced by FrameLayout params of
     * full width and this height.
     */
    public void setHeight(int height) {
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        multiStateView.setLayoutParams(contentParams);
    }

    /**
     * Returns false and changes nothing when onCreateView has not yet created the adapter, so the
     * host can tell the data was not applied. A null or empty list shows the empty state.
     * Otherwise the adapter receives the homeList flag and listType before the items, and then the
     * content is shown.
     */
    public boolean setData(List<TransactionData> items) {
        if (adapter == null) {
            return false;
        }
        if (items != null && items.size() > 0) {
            adapter.setShowFlags(homeList);
            adapter.setItems(items, listType);
            showContent();
        } else {
            showEmpty();
        }
        return true;
    }

    /**
     * Hands a non-empty list to replaceItems and shows the content, without resetting the show
     * flags or passing listType; a null or empty list switches the whole fragment to the empty
     * state.
     */
    public void appendData(List<TransactionData> items) {
        if (items != null && items.size() > 0) {
            adapter.replaceItems(items);
            showContent();
        } else {
            showEmpty();
        }
    }

    public void setHomeList(boolean homeList) {
        this.homeList = homeList;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * Builds three fixed entries, plus a fourth unfollow entry only for followed rows, with a
     * label that depends on homeList. Menu positions map directly to the cases below, so the order
     * of these adds must match them.
     */
    private void showItemOptions(final TransactionData transaction) {
        List<String> menus = new ArrayList<>();
        menus.add(getString(R.string.analysis_item_option_transaction_data));
        menus.add(getString(R.string.analysis_item_option_property_info));
        menus.add(getString(R.string.analysis_item_option_transaction_trend));
        if (transaction.getFollow()) {
            if (homeList) {
                menus.add(getString(R.string.analysis_item_option_unfollow));
            } else {
                menus.add(getString(R.string.analysis_item_option_unfollow_watchlist));
            }
        }
        dialog = MenuDialogFragment.newInstance(null, menus);
        dialog.setOnItemClickListener(new MenuDialogFragment.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        AnalyticsTracker.trackClick("AgentAppDataListtomoretransaction");
                        TransactionsActivity.start(getActivity(), transaction.getId(), 1);
                        break;
                    case 1:
                        AnalyticsTracker.trackClick("AgentAppDataListtomoreprojectinfo");
                        ProjectInfoActivity.start(getActivity(), transaction.getId());
                        break;
                    // The trend entry opens the same detail screen that a row tap opens on
                    // detail-type lists.
                    case 2:
                        AnalyticsTracker.trackClick("AgentAppDataListtomoreedetail");
                        openTransactionDetail(transaction);
                        break;
                    // Position 3 exists only for followed rows, and the follow check below repeats
                    // that condition.
                    case 3:
                        AnalyticsTracker.trackClick("AgentAppDataListtoremove");
                        if (transaction.getFollow()) {
                            unfollowProject(transaction);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * The UI updates before the request is sent. The home list drops the row and shows the empty
     * state when removeItem returns true. Other lists keep the row and clear its follow flag. A
     * failed request sets the follow flag back, or reloads the home list through onRetry.
     */
    private void unfollowProject(final TransactionData transaction) {
        if (homeList) {
            if (adapter.removeItem(transaction)) {
                showEmpty();
            }
        } else {
            transaction.setFollow(false);
            adapter.refreshItem(transaction);
        }
        // The subscription is passed to BaseFragment's unSubscribeOnDestroy. The request runs on
        // the io scheduler, and both callbacks run on the main thread, where the adapter may be
        // touched.
        unSubscribeOnDestroy(
                ApiClient.create(AnalysisApi.class)
                        .unfollow(transaction.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Void>() {
                                   @Override
                                   public void call(Void aVoid) {
                                       // On success a FollowEvent is posted on the default
                                       // EventBus, marked as condo only when listType is 2, so a
                                       // home list left at -1 posts false.
                                       FollowEvent event = new FollowEvent();
                                       event.setCondo(listType == 2);
                                       EventBus.getDefault().post(event);
                                   }
                               },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        throwable.printStackTrace();
                                        // Undoes the early UI change: a non-home list sets the
                                        // flag back and redraws the row. The home list cannot
                                        // restore the removed row here, so it shows loading and
                                        // asks the host to reload; with no listener the row stays
                                        // removed.
                                        if (!homeList) {
                                            transaction.setFollow(true);
                                            adapter.refreshItem(transaction);
                                        } else if (listener != null) {
                                            showLoading();
                                            listener.onRetry();
                                        }
                                    }
                                }));
    }

    /**
     * Null rows are ignored. Types 1, 3 and 4 drill down by starting AnalysisDataActivity at the
     * next level, passing 2, 4 or 5, the same numbers this fragment uses as list types; for
     * example, a row in a type-3 list opens level 4 for that row's name. Types 2 and 5, and any
     * other value including -1, open the detail screen, and each of types 1 to 5 first logs an
     * event carrying the row name.
     */
    private void openItem(TransactionData transaction) {
        if (transaction == null) {
            return;
        }
        switch (listType) {
            case 1: // 新加坡私宅
                AnalyticsTracker.trackEvent("AgentAppDataCondoSG", transaction.getName());
                AnalysisDataActivity.startCondo(getContext(), 2, transaction.getId(),
                        transaction.getName());
                break;
            case 2: // 新加坡各区私宅
                AnalyticsTracker.trackEvent("AgentAppDataCondoDistrict", transaction.getName());
                openTransactionDetail(transaction);
                break;
            case 3: // 新加坡组屋
                AnalyticsTracker.trackEvent("AgentAppDataHDBSG", transaction.getName());
                AnalysisDataActivity.startHdbTown(getContext(), 4, transaction.getName());
                break;
            case 4: // 新加坡各镇组屋
                AnalyticsTracker.trackEvent("AgentAppDataHDBTown", transaction.getName());
                AnalysisDataActivity.startHdbTown(getContext(), 5, transaction.getName());
                break;
            case 5: // 新加坡各街道组屋
                AnalyticsTracker.trackEvent("AgentAppDataHDBStreet", transaction.getName());
                openTransactionDetail(transaction);
                break;
            default:
                openTransactionDetail(transaction);
                break;
        }
    }

    /**
     * Passes the row's id, name, psf, change range, volume and follow flag straight from the list
     * item.
     */
    private void openTransactionDetail(TransactionData transaction) {
        TransactionDataDetailActivity.launch(getContext(), transaction.getId(), transaction.getName(), transaction.getPsf(),
                transaction.getUpDownRange(), transaction.getVolume(), transaction.getFollow());
    }
}
