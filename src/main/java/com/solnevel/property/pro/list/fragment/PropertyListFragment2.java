/*
 * Base screen that lists properties of one status tab at a time, shows a total per status, and
 * handles edit, delete, publish, unpublish and repost actions on the rows. onCreateView binds the
 * views, reads the arguments, sets up the state view and list, then shows the loading state and
 * has the subclass load the first page. Subclasses supply the requests and list loading through
 * package-private abstract methods. This class runs each request on the io scheduler, handles the
 * result on the main thread, passes the subscription to unSubscribeOnDestroy, and updates the
 * adapter, state view and toasts. Status codes 1, 2, 3 and 4 are the published, pending, inactive
 * and rejected tabs, as wired in onClick.
 */
package com.solnevel.property.pro.list.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.socialsdk.SolnevelOption;
import com.solnevel.android.socialsdk.SolnevelOptions;
import com.solnevel.android.socialsdk.SocialShareLauncher;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.uikit.GuidePopupWindow;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.model.CountInfo;
import com.solnevel.property.pro.list.adapter.PropertyListAdapter;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.AgentListCount;
import com.solnevel.property.pro.list.model.CommercialProperty;
import com.solnevel.property.pro.list.model.Property;
import com.solnevel.property.pro.list.model.RepostResult;
import com.solnevel.property.pro.main.fragment.BaseFragment;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.property.pro.post.model.PostPropertyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements OnItemActionListener so the adapter's row actions (repost, edit, publish, unpublish,
 * more) go through the same confirmation and request flow as the screen's own buttons.
 */
public abstract class PropertyListFragment2 extends BaseFragment implements View.OnClickListener, PropertyListAdapter.OnItemActionListener {

    /**
     * Per-status total labels, filled from the X-Total-Count header by updateCount. tvRejectedText
     * is the rejected tab caption, which highlightRejected recolours.
     */
    TextView tvPublishedTotal;
    TextView tvRejectedText;
    TextView tvRejectedTotal;
    TextView tvInactiveTotal;
    TextView tvPendingTotal;

    /**
     * stateView switches among the loading (3), error (1) and empty (2) views registered in
     * initViews. A pull on refreshLayout reloads from page 0.
     */
    MultiStateView stateView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView listView;
    /**
     * Hidden for the commercial subclasses. For the others it is shown only on the published tab.
     */
    ImageView repostAllButton;

    /**
     * Tab containers whose selected flag marks the current status. onClick maps each one to its
     * status code.
     */
    LinearLayout llPublished;
    LinearLayout llRejected;
    LinearLayout llInactive;
    LinearLayout llPending;

    /**
     * Not assigned in this class. It must be set before a publish, unpublish or delete succeeds,
     * because those callbacks remove the row from it and check its size.
     */
    protected PropertyListAdapter adapter;
    /**
     * Page to load next. A pull refresh, a tab switch and a successful repost each reset it to 0
     * before the first page is reloaded.
     */
    protected int pageIndex;
    /**
     * Counts first-page loads (refresh, tab switch, reload), so answers to requests made before
     * the latest one are ignored.
     */
    protected int refreshCount;
    /**
     * Current tab status, 1 to 4. It comes from the arguments with 1 as the default, then
     * selectTab changes it.
     */
    protected int propertyStatus;
    /**
     * While true, selectTab ignores every call, so tabs cannot change mid-load. This class only
     * reads it.
     */
    protected boolean loading;
    /**
     * Kept so dismissRepostHint and the deferred show step in showRepostHint can reach the popup.
     * It is null when no hint is held.
     */
    protected GuidePopupWindow repostHintPopup;
    /**
     * Mirrors onHiddenChanged. While it is true, showRepostHint opens nothing.
     */
    protected boolean hidden;
    /**
     * Passed as the hadSwitchedTabs flag of the first selectTab call, so when true (the argument
     * default) that call shows no repost hint.
     */
    private boolean repostHintEnabled;
    /**
     * True only for the commercial rental and sale subclasses. It hides the repost button and
     * hint, and makes showOptions cast rows to CommercialProperty.
     */
    private boolean commercial;
    /**
     * initCountMap fills it with zero pairs, and fetchCountInfo overwrites it per section. A
     * section missing from a response keeps its previous pair.
     */
    private HashMap<Integer, Pair<Integer, Integer>> countMap; // key 为1、2表住宅，3、4表商业。 value.first 为published count，value.second为rejected count.
    /**
     * Receives countMap after each count fetch. While it is null, fetchCountInfo also skips
     * showCounts.
     */
    private OnCountsLoadedListener listener;

    public void setListener(OnCountsLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: views are bound and commercial is set before readArguments, initViews and
     * loadInitialData, which rely on the bound views and the argument values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Decided only by the concrete subclass type, not by arguments, and before the views below
        // read it.
        commercial = this instanceof CommercialRentalListFragment || this instanceof CommercialSaleListFragment;
        View rootView = inflater.inflate(R.layout.fragment_property_list, container, false);

        llPublished = (LinearLayout) rootView.findViewById(R.id.ll_published);
        tvPublishedTotal = (TextView) rootView.findViewById(R.id.tv_published_total);
        llRejected = (LinearLayout) rootView.findViewById(R.id.ll_rejected);
        tvRejectedTotal = (TextView) rootView.findViewById(R.id.tv_rejected_total);
        tvRejectedText = (TextView) rootView.findViewById(R.id.tv_rejected_text);
        llInactive = (LinearLayout) rootView.findViewById(R.id.ll_inactive);
        tvInactiveTotal = (TextView) rootView.findViewById(R.id.tv_inactive_total);
        llPending = (LinearLayout) rootView.findViewById(R.id.ll_pending);
        tvPendingTotal = (TextView) rootView.findViewById(R.id.tv_pending_total);

        stateView = (MultiStateView) rootView.findViewById(R.id.multi_state_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        listView = (RecyclerView) rootView.findViewById(R.id.rv_list);

        repostAllButton = (ImageView) rootView.findViewById(R.id.iv_repost_all);
        // The button is hidden here as well as in selectTab, so a commercial list never shows it,
        // even before a tab is chosen.
        if (commercial) {
            repostAllButton.setVisibility(View.GONE);
        }

        llPublished.setOnClickListener(this);
        llRejected.setOnClickListener(this);
        llInactive.setOnClickListener(this);
        llPending.setOnClickListener(this);
        rootView.findViewById(R.id.fl_search).setOnClickListener(this);
        // fl_search and iv_repost_all are dispatched by id in onClick.
        rootView.findViewById(R.id.iv_repost_all).setOnClickListener(this);

        AnalyticsTracker.trackScreen("AgentAppListing");

        // Must run before initViews, whose first selectTab call reads propertyStatus and
        // repostHintEnabled.
        readArguments(getArguments());

        initViews();
        loadInitialData();

        return rootView;
    }

    /**
     * With no arguments at all, the fields keep their Java defaults: propertyStatus 0, which
     * matches no tab in selectTab, and repostHintEnabled false. With arguments but missing keys,
     * the values are 1 and true.
     */
    protected void readArguments(Bundle args) {
        if (args != null) {
            propertyStatus = args.getInt("bundle_key_property_status", 1);
            // This argument key is the same string as the SessionCache key that showRepostHint
            // reads.
            repostHintEnabled = args.getBoolean("not_show_repost_all_hint_popup", true);
        }
    }

    /**
     * Registers one view per state number on stateView, selects the starting tab without loading,
     * and sets up pull-to-refresh and the divided vertical list.
     */
    protected void initViews() {
        stateView.setViewForState(new LoadingView(getContext()), 3);
        ErrorView errorView = new ErrorView(getContext());
        // Tapping the error view returns to the loading state and reloads without the progress
        // flag, keeping the current pageIndex.
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                stateView.setViewForState(new LoadingView(getContext()), 3);
                loadList(false);
            }
        });
        stateView.setViewForState(errorView, 1);
        EmptyView emptyView = new EmptyView(getContext());
        emptyView.setStatusText(R.string.text_no_contents);
        stateView.setViewForState(emptyView, 2);
        // A status of -1 keeps propertyStatus from the arguments. load is false because
        // loadInitialData starts the first request.
        selectTab(-1, false, repostHintEnabled);
        refreshLayout.setFocusable(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh always restarts from the first page.
                pageIndex = 0;
                loadList(false);
            }
        });
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.nr_divider_normal));
        listView.addItemDecoration(divider);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The button starts non-clickable. It is set non-clickable again whenever a removal
        // empties the list.
        repostAllButton.setClickable(false);
    }

    /**
     * Shows the loading view and makes sure countMap exists before the first list request, since
     * the count callbacks write into it.
     */
    private void loadInitialData() {
        stateView.setViewState(3);
        initCountMap();
        loadList(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (hidden) {
            dismissRepostHint();
        }
    }

    /**
     * Shows the repost-all hint only when the list is not commercial, the cached flag is absent or
     * false, the fragment is not hidden and hadSwitchedTabs is false. After showing it, the flag
     * is cached as true, so later calls show nothing.
     */
    private void showRepostHint(boolean hadSwitchedTabs) {
        if (commercial) return; // disable for Commercial listing.
        Boolean notShow = SessionCache.getInstance(getContext()).get("not_show_repost_all_hint_popup", Boolean.class);
        if ((notShow == null || !notShow) && !hidden && !hadSwitchedTabs) {
            repostHintPopup = new GuidePopupWindow(getContext(), R.string.hint_repost_all_active_listings, 4);
            repostHintPopup.setGravity(Gravity.RIGHT);
            repostHintPopup.setContentPadding(0, 0, DisplayUtil.dpToPx(getContext(), 17f), 0);
            // Showing is posted to the button so it runs on a later main-thread pass and reads
            // getHeight then. The null check covers a dismissRepostHint that ran in between. A y
            // offset of -(height + 56dp) from the button's bottom places the popup's top 56dp
            // above the button's top.
            repostAllButton.post(new Runnable() {
                @Override
                public void run() {
                    if (repostHintPopup != null) {
                        repostHintPopup.showAsDropDown(repostAllButton, 0, -(repostAllButton.getHeight() + DisplayUtil.dpToPx(getContext(), 56f)));
                    }
                }
            });
            SessionCache.getInstance(getContext()).put("not_show_repost_all_hint_popup", true, true);
        }
    }

    /**
     * Does nothing when no hint is held. Clearing the field also stops a pending posted show step.
     */
    public void dismissRepostHint() {
        if (repostHintPopup != null) {
            repostHintPopup.dismiss();
            repostHintPopup = null;
        }
    }

    /**
     * Shows the X-Total-Count header as the total for the given status. Null headers, a missing
     * header or an empty value show "0", and a status outside 1 to 4 changes nothing. For rejected
     * (4) the value is also parsed with Integer.valueOf to pick colours, so it must be a decimal
     * integer; for example "7" turns the caption red.
     */
    protected void updateCount(int status, Headers headers) {
        String count = null;
        if (headers != null) {
            count = headers.get("X-Total-Count");
        }
        if (status == 1) {
            tvPublishedTotal.setText(TextUtils.isEmpty(count)? "0" : count);
        } else if (status == 2) {
            tvPendingTotal.setText(TextUtils.isEmpty(count) ? "0" : count);
        } else if (status == 3) {
            tvInactiveTotal.setText(TextUtils.isEmpty(count) ? "0" : count);
        } else if (status == 4) {
            tvRejectedTotal.setText(TextUtils.isEmpty(count) ? "0" : count);
            highlightRejected(TextUtils.isEmpty(count) ? 0 : Integer.valueOf(count));
        }
    }

    /**
     * Zero keeps the neutral colours. Any other total switches the caption and the number to the
     * red set.
     */
    protected void highlightRejected(int rejectedTotal) {
        if (rejectedTotal == 0) {
            tvRejectedText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_black_to_white));
            tvRejectedTotal.setTextColor(getResources().getColor(R.color.nr_text_tertiary));
        } else {
            tvRejectedText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_text_red_to_white));
            tvRejectedTotal.setTextColor(getResources().getColor(R.color.nr_red_secondary));
        }
    }

    /**
     * For statuses 1 to 4 it marks exactly that tab selected. The repost button is shown only on
     * the published tab of a non-commercial list, and the hint is dismissed on every other tab.
     * The call returns at once while loading, leaving propertyStatus unchanged. A status of -1
     * keeps the current status. An unknown status leaves the selections as they were but still
     * resets pageIndex.
     */
    protected void selectTab(int status, boolean load, boolean hadSwitchedTabs) {
        if (loading) return;
        if (status != -1) {
            propertyStatus = status;
        }
        if (propertyStatus == 1) {
            llPublished.setSelected(true);
            llInactive.setSelected(false);
            llPending.setSelected(false);
            llRejected.setSelected(false);
            if (commercial) {
                repostAllButton.setVisibility(View.GONE);
            } else {
                repostAllButton.setVisibility(View.VISIBLE);
                showRepostHint(hadSwitchedTabs);
            }
        } else if (propertyStatus == 3) {
            llInactive.setSelected(true);
            llPublished.setSelected(false);
            llPending.setSelected(false);
            llRejected.setSelected(false);
            repostAllButton.setVisibility(View.GONE);
            dismissRepostHint();
        } else if (propertyStatus == 2) {
            llPending.setSelected(true);
            llInactive.setSelected(false);
            llPublished.setSelected(false);
            llRejected.setSelected(false);
            repostAllButton.setVisibility(View.GONE);
            dismissRepostHint();
        } else if (propertyStatus == 4) {
            llPending.setSelected(false);
            llInactive.setSelected(false);
            llPublished.setSelected(false);
            llRejected.setSelected(true);
            repostAllButton.setVisibility(View.GONE);
            dismissRepostHint();
        }
        // Every accepted call goes back to the first page, and when load is true, loadList(true)
        // fetches it with progress shown.
        pageIndex = 0;
        if (load) {
            loadList(true);
        }
    }

    /**
     * Tab taps pass hadSwitchedTabs false, so tapping the published tab can still show the hint if
     * it was never cached as shown. The repost button passes -1, which onItemClick treats as
     * repost all.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_published:
                selectTab(1, true, false);
                break;
            case R.id.ll_rejected:
                selectTab(4, true, false);
                break;
            case R.id.ll_inactive:
                selectTab(3, true, false);
                break;
            case R.id.ll_pending:
                selectTab(2, true, false);
                break;
            case R.id.iv_repost_all:
                AnalyticsTracker.trackClick("AgentAppListing-RepostAll");
                onItemClick(-1);
                break;
            case R.id.fl_search:
                AnalyticsTracker.trackClick("AgentAppListing-Search");
                search();
                break;
        }
    }

    /**
     * Package-private and abstract, so every concrete subclass must be in this package.
     */
    abstract void search();

    /**
     * Creates the map only once, with a (0, 0) pair for keys 1 to 4. Later calls keep the counts
     * already stored.
     */
    private void initCountMap() {
        if (countMap == null) {
            countMap = new HashMap<>();
            countMap.put(1, new Pair<>(0, 0));
            countMap.put(2, new Pair<>(0, 0));
            countMap.put(3, new Pair<>(0, 0));
            countMap.put(4, new Pair<>(0, 0));
        }
    }

    /**
     * One request returns both residential and commercial counts. Each section that is present is
     * copied into countMap, with null published or rejected numbers read as 0. For example,
     * residential sale with published 5 and rejected null stores key 2 as (5, 0). countMap must
     * already exist, which loadInitialData ensures.
     */
    protected void fetchCountInfo() {
        unSubscribeOnDestroy(ApiClient.create(ListApi.class)
                .getAgentCountInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleCounts((AgentListCount) o);
                    }

                    public void handleCounts(AgentListCount data) {
                        if (data != null) {
                            if (data.getResidential() != null) {
                                CountInfo rental = data.getResidential().getRental();
                                if (rental != null) {
                                    int published = rental.getPublishedCount() == null ? 0 : rental.getPublishedCount();
                                    int rejected = rental.getRejectCount() == null ? 0 : rental.getRejectCount();
                                    countMap.put(1, new Pair<>(published, rejected));
                                }
                                CountInfo sale = data.getResidential().getSale();
                                if (sale != null) {
                                    int published = sale.getPublishedCount() == null ? 0 : sale.getPublishedCount();
                                    int rejected = sale.getRejectCount() == null ? 0 : sale.getRejectCount();
                                    countMap.put(2, new Pair<>(published, rejected));
                                }
                            }
                            if (data.getCommercial() != null) {
                                CountInfo rental = data.getCommercial().getRental();
                                if (rental != null) {
                                    int published = rental.getPublishedCount() == null ? 0 : rental.getPublishedCount();
                                    int rejected = rental.getRejectCount() == null ? 0 : rental.getRejectCount();
                                    countMap.put(3, new Pair<>(published, rejected));
                                }
                                CountInfo sale = data.getCommercial().getSale();
                                if (sale != null) {
                                    int published = sale.getPublishedCount() == null ? 0 : sale.getPublishedCount();
                                    int rejected = sale.getRejectCount() == null ? 0 : sale.getRejectCount();
                                    countMap.put(4, new Pair<>(published, rejected));
                                }
                            }
                        }
                        // showCounts and the listener run together, and only when a listener is
                        // set. They also run when data is null, with countMap left unchanged.
                        if (listener != null) {
                            showCounts(data);
                            listener.onCountsLoaded(countMap);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // A failed count request is only printed, so the counts and labels keep their
                    // previous values.
                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Receives the raw response, which may be null, before the listener sees countMap.
     */
    abstract void showCounts(AgentListCount data);

    /**
     * Builds the option sheet from the row's showStatus: 1 or 3 give edit and delete, 2 adds
     * unpublish, and 4 gives delete only. A null or other showStatus adds nothing, but the sheet
     * is still launched with the empty list. The object must be a CommercialProperty on commercial
     * lists and a Property otherwise, or the cast throws ClassCastException.
     */
    protected void showOptions(final Object property) {
        ArrayList<SolnevelOption> options = new ArrayList<>();
        int showStatus = -1;
        int propertyId = 0;
        if (commercial) {
            CommercialProperty commercialProperty = (CommercialProperty) property;
            if (commercialProperty.getShowStatus() != null) {
                showStatus = commercialProperty.getShowStatus();
            }
            propertyId = commercialProperty.getId();
        } else {
            Property normalProperty = (Property) property;
            if (normalProperty.getShowStatus() != null) {
                showStatus = normalProperty.getShowStatus();
            }
            propertyId = normalProperty.getId();
        }
        switch (showStatus) {
            case 1:
            case 3:
                // Copied into a final local so the anonymous listeners can capture it.
                final int pId = propertyId;
                options.add(new SolnevelOption(R.drawable.selector_edit, R.string.label_edit, new SolnevelOption.OnOptionClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditScreen(pId);
                    }
                }));
                options.add(new SolnevelOption(R.drawable.selector_delete, R.string.label_delete, new SolnevelOption.OnOptionClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(property);
                    }
                }));
                break;
            case 2:
                final int pId1 = propertyId;
                options.add(new SolnevelOption(R.drawable.selector_edit, R.string.label_edit, new SolnevelOption.OnOptionClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditScreen(pId1);
                    }
                }));
                options.add(new SolnevelOption(R.drawable.selector_delete, R.string.label_delete, new SolnevelOption.OnOptionClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(property);
                    }
                }));
                options.add(new SolnevelOption(R.drawable.selector_un_publish, R.string.label_un_publish, new SolnevelOption.OnOptionClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmUnpublish(property);
                    }
                }));
                break;
            case 4:
                options.add(new SolnevelOption(R.drawable.selector_delete, R.string.label_delete, new SolnevelOption.OnOptionClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(property);
                    }
                }));
                break;
        }
        SocialShareLauncher.launch(getContext(), new SolnevelOptions(options, null));
    }

    /**
     * Deletes only after the confirm button is pressed. The negative listener is null, so no code
     * of this class runs on cancel.
     */
    protected void confirmDelete(final Object property) {
        DialogHelper.showConfirm(getContext(), false, null, getString(R.string.msg_delete_property), getString(R.string.label_confirm), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteProperty(property);
            }
        }, null);
    }

    /**
     * A confirmed unpublish goes through updatePublishState with publish false.
     */
    protected void confirmUnpublish(final Object property) {
        DialogHelper.showConfirm(getContext(), false, null, getString(R.string.msg_un_publish_property), getString(R.string.label_confirm), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updatePublishState(property, false);
            }
        }, null);
    }

    /**
     * A confirmed publish goes through updatePublishState with publish true.
     */
    protected void confirmPublish(final Object property) {
        DialogHelper.showConfirm(getContext(), false, null, getString(R.string.msg_publish_property), getString(R.string.label_confirm), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updatePublishState(property, true);
            }
        }, null);
    }

    /**
     * Shows loading and sends the subclass's publish or unpublish request. On a 2xx response it
     * removes the row from the current tab, shows the empty state if that was the last row, toasts
     * the outcome and refetches the counts. A 403 body that parses as PostPropertyError opens the
     * matching dialog. An unreadable body, any other status or a transport error shows the network
     * error toast.
     */
    protected void updatePublishState(final Object property, final boolean publish) {
        showLoading(true, null);

        unSubscribeOnDestroy(
                publishRequest(property, publish)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                handleResponse((Response) o);
                            }

                            public void handleResponse(Response<Void> response) {
                                hideLoading(null);
                                if (response.isSuccessful()) {
                                    adapter.removeItem(property);
                                    // The last row is gone, so the empty view is shown and
                                    // repost-all is disabled.
                                    if (adapter.getItemCount() == 0) {
                                        stateView.setViewState(2);
                                        repostAllButton.setClickable(false);
                                    }
                                    if (publish) {
                                        CommonUtils.showToast(getContext(), getString(R.string.msg_published));
                                    } else {
                                        CommonUtils.showToast(getContext(), getString(R.string.msg_taken_offline));
                                    }
                                    // Counts are fetched again from the server rather than
                                    // adjusted here.
                                    fetchCountInfo();
                                } else if (response.code() == 403) {
                                    PostPropertyError error = null;
                                    // errorBody().string() can throw IOException. That leaves
                                    // error null, which falls back to the generic toast.
                                    try {
                                        error = JsonUtils.fromJson(response.errorBody().string(), PostPropertyError.class);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (error != null) {
                                        showPublishError(error);
                                    } else {
                                        CommonUtils.showToast(getContext(), getString(R.string.msg_network_error));
                                    }
                                } else {
                                    hideLoading(null);
                                    CommonUtils.showToast(getContext(), getString(R.string.msg_network_error));
                                }
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                handleError((Throwable) o);
                            }

                            public void handleError(Throwable e) {
                                hideLoading(null);
                                CommonUtils.showToast(getContext(), getString(R.string.msg_network_error));
                            }
                        }));
    }

    abstract Observable<Response<Void>> publishRequest(Object property, boolean publish);

    /**
     * userErrorCode 2 offers phone verification and starts it with request code 32, which
     * onActivityResult answers with a toast. Any other code, null included, offers to call the
     * service number. A null argument throws NullPointerException.
     */
    public void showPublishError(PostPropertyError propertyError) {

        if (propertyError != null) {
            if (propertyError.getUserErrorCode() != null && propertyError.getUserErrorCode() == 2) {
                DialogHelper.showConfirm(getContext(), false, null, getString(R.string.msg_is_verify_phone), getString(R.string.label_verify_phone), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        User.VerifyContact verifyContact = new User.VerifyContact();
                        verifyContact.setContactType(1);
                        ActivityLink.startLinkFromFragment(PropertyListFragment2.this, verifyContact, true, 32);
                    }
                }, null);
            } else {
                DialogHelper.showConfirm(getContext(), false, null, getString(R.string.msg_member_publish_times_out, getString(R.string.service_tel)), getString(R.string.label_call), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.callPhone(getContext(), getString(R.string.service_tel));
                    }
                }, null);
            }
        } else {
            throw new NullPointerException("propertyError is not null!");
        }
    }

    /**
     * Reposts the given ids. If repostRequest returns null, nothing is sent and no loading is
     * shown. repostRequest is called once for that test and again for the Observable that is
     * subscribed. On success the list reloads from page 0 with progress. A 400 body parsed as
     * RepostResult goes to showRepostResult, and a transport error hides loading and toasts.
     */
    protected void repostProperties(List<Integer> ids) {

        if (repostRequest(ids) == null) {
            return;
        }
        showLoading(true, null);
        unSubscribeOnDestroy(
                repostRequest(ids)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                handleResponse((Response) o);
                            }

                            public void handleResponse(Response<Void> response) {
                                hideLoading(null);
                                if (response.isSuccessful()) {
                                    pageIndex = 0;
                                    CommonUtils.showToast(getContext(), getString(R.string.msg_reposted));
                                    loadList(true);
                                } else if (response.code() == 400) {
                                    RepostResult result = null;
                                    try {
                                        // A read failure leaves result null, which
                                        // showRepostResult ignores, so no message is shown.
                                        result = JsonUtils.fromJson(response.errorBody().string(), RepostResult.class);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    showRepostResult(result);
                                } else {
                                    // Any status other than 2xx or 400 is raised as a
                                    // RuntimeException from the response callback.
                                    throw new RuntimeException("Response code is " + response.code());
                                }
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                handleError((Throwable) o);
                            }

                            public void handleError(Throwable e) {
                                e.printStackTrace();
                                hideLoading(null);
                                CommonUtils.showToast(getContext(), getString(R.string.msg_network_error));
                            }
                        }));
    }

    /**
     * Returning null makes repostProperties skip the repost entirely.
     */
    abstract Observable<Response<Void>> repostRequest(List<Integer> ids);

    /**
     * Code 1 shows the non-member dialog, 2 a toast and 3 the call-service dialog. Any other code
     * reports the counts, with null counts read as 0. For example, success 4 and failed 1 picks
     * the single-failure message with 4, while success 3 and failed 2 picks the plural message
     * with 3 and 2. A null result or null code shows nothing.
     */
    private void showRepostResult(RepostResult result) {
        if (result != null && result.getCode() != null) {
            if (result.getCode() == 1) {
                showNotMemberHint();
            } else if (result.getCode() == 2) {
                CommonUtils.showToast(getContext(), getString(R.string.msg_repost_not_fulfill));
            } else if (result.getCode() == 3) {
                DialogHelper.showConfirm(getContext(), false, null, getString(R.string.msg_repost_times_out, getString(R.string.service_tel)), getString(R.string.label_call), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.callPhone(getContext(), getString(R.string.service_tel));
                    }
                }, null);
            } else {
                int failedCount = result.getFailedCount() != null ? result.getFailedCount() : 0;
                int successCount = result.getSuccessCount() != null ? result.getSuccessCount() : 0;
                if (failedCount == 1) {
                    CommonUtils.showToast(getContext(), getString(R.string.msg_have_reposted_and_failed_one, successCount));
                } else {
                    CommonUtils.showToast(getContext(), getString(R.string.msg_have_reposted_and_failed, successCount, failedCount));
                }
            }
        }
    }

    /**
     * deleteProperty treats each item this emits as a completed delete.
     */
    abstract Observable<Void> deleteRequest(Object property);

    /**
     * Follows the updatePublishState flow without status codes: an emitted item removes the row,
     * shows the empty state if the list is now empty, toasts and refetches counts. An error hides
     * loading, prints the error and toasts.
     */
    protected void deleteProperty(final Object property) {
        showLoading(true, null);
        unSubscribeOnDestroy(deleteRequest(property)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleDeleted((Void) o);
                    }

                    public void handleDeleted(Void response) {
                        hideLoading(null);
                        adapter.removeItem(property);
                        if (adapter.getItemCount() == 0) {
                            stateView.setViewState(2);
                            repostAllButton.setClickable(false);
                        }
                        CommonUtils.showToast(getContext(), getString(R.string.msg_deleted));
                        fetchCountInfo();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable e) {
                        hideLoading(null);
                        e.printStackTrace();
                        CommonUtils.showToast(getContext(), getString(R.string.msg_network_error));
                    }
                }));
    }

    /**
     * Called only after the repost-all confirmation in onItemClick.
     */
    abstract void repostAll();

    /**
     * showProgress is true for tab switches and repost reloads, and false for the initial load,
     * pull refresh and error retry.
     */
    abstract void loadList(boolean showProgress);

    @Override
    public void onRepost(int propertyId) {
        AnalyticsTracker.trackClick("AgentAppListing-Repost");
        onItemClick(propertyId);
    }

    /**
     * Non-members only get the call-service dialog. For members, -1 asks for confirmation and then
     * calls repostAll, and any other id reposts that single property at once.
     */
    private void onItemClick(int propertyId) {
        if (MemberInfoManager.getInstance().isAuthorized()) {
            if (propertyId != -1) {
                List<Integer> ids = new ArrayList<>();
                ids.add(propertyId);
                repostProperties(ids);
            } else {
                DialogHelper.showConfirm(getContext(), false, null, getString(R.string.msg_repost_all_property), getString(R.string.label_confirm), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        repostAll();
                    }
                }, null);
            }
        } else {
            showNotMemberHint();
        }
    }

    /**
     * The service number is used both in the message and as the number to call.
     */
    protected void showNotMemberHint() {
        DialogHelper.showConfirm(getContext(), false, null, getString(R.string.msg_not_member_hint, getString(R.string.service_tel)), getString(R.string.label_call), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtils.callPhone(getContext(), getString(R.string.service_tel));
            }
        }, null);
    }

    @Override
    public void onUnpublish(Object property) {
        confirmUnpublish(property);
    }

    @Override
    public void onEdit(int propertyId) {
        openEditScreen(propertyId);
    }

    /**
     * Also reached from the edit option that showOptions builds.
     */
    abstract void openEditScreen(int propertyId);

    @Override
    public void onPublish(Object property) {
        confirmPublish(property);
    }

    @Override
    public void onMore(Object property) {
        showOptions(property);
    }

    /**
     * Request code 32 matches the phone verification started in showPublishError. Other results
     * are only passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            CommonUtils.showToast(getContext(), getString(R.string.msg_mobile_number_verified));
        }
    }

    /**
     * Receives countMap itself rather than a copy, so later fetches change the same map the
     * listener holds.
     */
    public interface OnCountsLoadedListener {
        void onCountsLoaded(HashMap<Integer, Pair<Integer, Integer>> map);
    }
}
