/*
 * Shows a paged list of rental or sale listings for reposting, in one of two modes: read-only for
 * one schedule, or with checkboxes for choosing listings. The factory methods store arguments in a
 * Bundle, and onActivityCreated reads them, builds the adapter, restores any earlier selection and
 * starts loading. Each request fetches 12 items from offset, and appendProperties advances offset
 * and switches the MultiStateView between loading, content, empty and error. In selectable mode,
 * the first response's X-Total-Count header sets totalCount, and the current selection count is
 * then posted on EventBus. buildSelector turns the adapter's selection back into a
 * RepostScheduleSelector for the caller.
 */
package com.solnevel.property.pro.profile.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.fragment.BaseFragment;
import com.solnevel.property.pro.profile.adapter.RepostPropertyAdapter;
import com.solnevel.property.pro.profile.api.ProfileApi;
import com.solnevel.property.pro.profile.model.EventUpdateSelectCount;
import com.solnevel.property.pro.profile.model.RepostProperty;
import com.solnevel.property.pro.profile.model.RepostScheduleSelector;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 补贴房源
 */
public class RepostPropertyFragment extends BaseFragment {
    /**
     * Bundle keys shared by both factory methods and readArguments, so they must match on both
     * sides.
     */
    private static final String ARG_KEY_LISTINGS_TYPE = "intent_key_listings_business_type";
    private static final String ARG_KEY_REPOST_SELECTABLE = "intent_key_repost_schedule_selectable";
    private static final String ARG_KEY_SELECTOR = "intent_key_repost_schedule_selector";
    private static final String ARG_KEY_SCHEDULE_ID = "intent_key_schedule_id";

    /**
     * Page size for every request; a page shorter than this tells the adapter the list has ended.
     */
    private static final int FETCH_COUNT = 12;

    /**
     * True only when built by newInstanceWithSelector; it shows the select-all bar and switches
     * requests to the endpoints that take no schedule ID.
     */
    private boolean selectable;
    private MultiStateView stateView;
    private RecyclerView recyclerView;
    private LinearLayout topLayout;
    private CheckBox selectAllCheckBox;
    private TextView selectAllText;
    private RepostPropertyAdapter adapter;
    /**
     * Selection handed in by the caller and later rewritten by buildSelector; null when built by
     * newInstance.
     */
    private RepostScheduleSelector selector;
    /**
     * Number of items received so far; it is the next request's offset, and 0 marks the first
     * page, which gets the loading view and may show the empty view.
     */
    private int offset = 0;
    /**
     * 1:租 2:售
     */
    private int businessType;
    /**
     * 传入的计划ID
     */
    private int scheduleId = -1;

    /**
     * @param businessType 租或售
     * @param scheduleId   计划ID
     * @return instance
     */
    public static RepostPropertyFragment newInstance(int businessType, int scheduleId) {
        // Read-only mode stores no selector, so selection restore and count events are skipped for
        // this instance.
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_LISTINGS_TYPE, businessType);
        bundle.putBoolean(ARG_KEY_REPOST_SELECTABLE, false);
        bundle.putInt(ARG_KEY_SCHEDULE_ID, scheduleId);
        RepostPropertyFragment fragment = new RepostPropertyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @param businessType 租或售
     * @param scheduleId   计划ID
     * @param selector     已选房源
     * @return instance
     */
    public static RepostPropertyFragment newInstanceWithSelector(
            int businessType, Integer scheduleId, RepostScheduleSelector selector) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_LISTINGS_TYPE, businessType);
        bundle.putInt(ARG_KEY_SCHEDULE_ID, scheduleId);
        bundle.putSerializable(ARG_KEY_SELECTOR, selector);

        // Turns on checkbox mode, so the list loads all listings of the type rather than only
        // those of scheduleId.
        bundle.putBoolean(ARG_KEY_REPOST_SELECTABLE, true);
        RepostPropertyFragment fragment = new RepostPropertyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Mirrors the select-all box; it decides whether buildSelector records excluded IDs or
     * included IDs.
     */
    private boolean allSelected;
    /**
     * Stays 0 until a selectable-mode response carries X-Total-Count; the zero check makes the
     * header be read only once.
     */
    private int totalCount;   // 当前类型(租或售)房源总数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repost_property, container, false);
        stateView = (MultiStateView) view.findViewById(R.id.multi_state_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        selectAllText = (TextView) view.findViewById(R.id.tv_select_all);

        // 状态: 0内容 1错误 2空 3加载中
        stateView.setViewForState(new LoadingView(getContext()), 3);
        ErrorView errorView = new ErrorView(getContext());
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                // Retry resumes from the current offset; when that is 0, the loading view is shown
                // again.
                loadPage();
            }
        });
        stateView.setViewForState(errorView, 1);
        EmptyView emptyView = new EmptyView(getContext());
        emptyView.setStatusText(R.string.hint_no_repost_property);
        stateView.setViewForState(emptyView, 2);

        selectAllCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // allSelected is updated before the early return, so it tracks the box even when
                // code changes it.
                allSelected = isChecked;
                if (ignoreCheckChange) {
                    // check变化由代码处理时
                    // 防止再次触发逻辑判断
                    ignoreCheckChange = false;
                    return;
                }

                // 此时checkbox被点击 adapter响应
                adapter.setSelectAll(allSelected);
            }
        });
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.nr_divider_normal));
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be read first, because initAdapter depends on selectable, businessType
        // and selector.
        readArguments(getArguments());
        initAdapter();
    }

    private void readArguments(Bundle args) {
        if (args != null) {
            selectable = args.getBoolean(ARG_KEY_REPOST_SELECTABLE, false);
            // getInt returns 0 when the key is missing, replacing the -1 default.
            scheduleId = args.getInt(ARG_KEY_SCHEDULE_ID);
            businessType = args.getInt(ARG_KEY_LISTINGS_TYPE);
            selector = (RepostScheduleSelector) args.getSerializable(ARG_KEY_SELECTOR);
        }
    }

    private void initAdapter() {
        if (selectable) {
            // Any type other than 1 gets the sale label.
            if (businessType == 1) {
                selectAllText.setText(R.string.label_all_rental);
            } else {
                selectAllText.setText(R.string.label_all_sale);
            }
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
        }

        adapter = new RepostPropertyAdapter(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from offset, so it fetches the next page.
                loadPage();
            }
        }, businessType, selectable);
        recyclerView.setAdapter(adapter);

        // Restores an earlier selection before the first load; a null selectAll counts as false.
        // In all-selected mode only the exclusions go to the adapter, otherwise only the
        // inclusions.
        if (selector != null) {
            allSelected = selector.getSelectAll() != null ? selector.getSelectAll() : false;
            adapter.applySelectAll(allSelected, false);
            if (allSelected) { // 全选 剔除
                adapter.setDeselectedIds(selector.getExcludeIds());
            } else { // 非全选 包含
                adapter.setSelectedIds(selector.getIncludeIds());
            }
        }

        loadPage();
    }

    private void loadPage() {
        // Only the first page swaps in the loading view; later pages keep the list on screen while
        // loading.
        if (offset == 0) {
            stateView.setViewState(3);
        }

        // A businessType other than 1 or 2 starts no request, so the loading state stays shown.
        if (businessType == 1) {
            loadRentals();
        } else if (businessType == 2) {
            loadSales();
        }
    }

    private void loadRentals() {
        Observable<Response<List<RepostProperty>>> ob;
        // Selectable mode lists every rental for choosing; otherwise the list is limited to
        // scheduleId.
        if (selectable) {
            ob = ApiClient.create(ProfileApi.class).getRepostsRentals(offset, FETCH_COUNT);
        } else {
            ob = ApiClient.create(ProfileApi.class).getRepostsRentals(scheduleId, offset, FETCH_COUNT);
        }
        unSubscribeOnDestroy(ob .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<List<RepostProperty>>>() {
                    @Override
                    public void call(Response<List<RepostProperty>> response) {
                        if (response.isSuccessful()) {
                            // A missing or empty header leaves totalCount at 0, so the next page
                            // tries again; once it is non-zero, later pages skip the header.
                            if (selectable && totalCount == 0) {
                                String countStr = response.headers().get("X-Total-Count");
                                if (!TextUtils.isEmpty(countStr)) {
                                    totalCount = Integer.valueOf(countStr);
                                    adapter.setTotalCount(totalCount);
                                    postSelectCountUpdate();
                                }
                            }
                            // appendProperties also handles a null or empty body.
                            appendProperties(response.body());
                        } else {
                            // A non-successful response shows the error view, whose click calls
                            // loadPage again with the unchanged offset.
                            stateView.setViewState(1);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        stateView.setViewState(1);
                    }
                }));
    }

    private void loadSales() {
        Observable<Response<List<RepostProperty>>> ob;
        // Same flow as loadRentals, using the sale endpoints.
        if (selectable) {
            ob = ApiClient.create(ProfileApi.class).getRepostsSales(offset, FETCH_COUNT);
        } else {
            ob = ApiClient.create(ProfileApi.class).getRepostsSales(scheduleId, offset, FETCH_COUNT);
        }
        unSubscribeOnDestroy(ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<List<RepostProperty>>>() {
                    @Override
                    public void call(Response<List<RepostProperty>> response) {
                        if (response.isSuccessful()) {
                            if (selectable && totalCount == 0) {
                                String countStr = response.headers().get("X-Total-Count");
                                if (!TextUtils.isEmpty(countStr)) {
                                    totalCount = Integer.valueOf(countStr);
                                    adapter.setTotalCount(totalCount);
                                    postSelectCountUpdate();
                                }
                            }
                            appendProperties(response.body());
                        } else {
                            stateView.setViewState(1);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        stateView.setViewState(1);
                    }
                }));
    }

    /**
     * Posts the selected count taken from the restored selector and syncs the checkbox; without a
     * selector nothing is posted. Example: with totalCount 30, select-all on and 4 excluded IDs,
     * it posts 26.
     */
    private void postSelectCountUpdate() {
        if (selector != null) {
            if (allSelected) {
                List<Integer> excludeIds = selector.getExcludeIds();
                if (excludeIds != null && excludeIds.size() > 0) {
                    EventBus.getDefault().post(new EventUpdateSelectCount(totalCount - excludeIds.size(), businessType));
                } else {
                    EventBus.getDefault().post(new EventUpdateSelectCount(totalCount, businessType));
                }
                // The flag is set before setChecked, so the listener returns early instead of
                // pushing a select-all into the adapter.
                ignoreCheckChange = true;
                selectAllCheckBox.setChecked(true);
            } else {
                List<Integer> includeIds = selector.getIncludeIds();
                if (includeIds != null) {
                    // Example: 12 included IDs with totalCount 12 checks the box and sets
                    // allSelected, so buildSelector afterwards records deselected IDs instead of
                    // included ones.
                    if (includeIds.size() == totalCount) {
                        ignoreCheckChange = true;
                        selectAllCheckBox.setChecked(true);
                        allSelected = true;
                    }
                    EventBus.getDefault().post(new EventUpdateSelectCount(includeIds.size(), businessType));
                }
            }
        }
    }

    /**
     * Set just before a change to the box made by code, and cleared by the listener on its next
     * call.
     */
    private boolean ignoreCheckChange;

    /**
     * Example: a first page of 7 items sets offset to 7 and tells the adapter there is no more,
     * since 7 < 12; a full page of 12 leaves load-more on. An empty first page shows the empty
     * view and leaves offset at 0.
     */
    private void appendProperties(List<RepostProperty> properties) {
        if (offset == 0) {
            if (properties != null && properties.size() > 0) {
                stateView.setViewState(0);
                offset += properties.size();
                adapter.setItems(properties, properties.size() < FETCH_COUNT);
            } else {
                stateView.setViewState(2);
            }
        } else {
            // Later pages always return to content; an empty or null page marks the end of the
            // list.
            stateView.setViewState(0);
            if (properties != null && properties.size() > 0) {
                offset += properties.size();
                adapter.appendItems(properties, properties.size() < FETCH_COUNT);
            } else {
                adapter.appendItems(properties, true);
            }
        }
    }

    /**
     * Reuses the selector passed in, so the caller's object is changed too. Only the list for the
     * current mode is replaced, and the other keeps its earlier value.
     */
    public RepostScheduleSelector buildSelector() {
        if (selector == null) {
            selector = new RepostScheduleSelector();
        }

        if (allSelected) {
            selector.setExcludeIds(adapter.getDeselectedIds());
        } else {
            selector.setIncludeIds(adapter.getSelectedIds());
        }
        selector.setSelectAll(allSelected);
        return selector;
    }
}
