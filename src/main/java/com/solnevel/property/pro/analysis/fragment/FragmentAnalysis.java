/*
 * Runs the property analysis home screen: a search bar, two channel images, a dismissible notice
 * and two tabbed transaction lists, one requested as type 1 ("condo") and one as type 2 ("hdb"),
 * with an acreage filter and volume/PSF sorting. bindViews wires the views and adds the two
 * AnalysisListFragment children, and once both children report onLoad, loadListings fetches both
 * lists in parallel and fills them. Sort taps reload only the visible tab through
 * loadTransactions, using codes from nextSortCode, and a FollowEvent from EventBus reloads one tab
 * through reloadList. filterSize, condoSort and hdbSort are shared state that every request
 * builder reads, and a pinned copy of the list header is shown by updateToolbarOnScroll once the
 * page scrolls past the data panel.
 */
package com.solnevel.property.pro.analysis.fragment;

import android.net.Uri;
import android.os.Bundle;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.RoundedCornersTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.AppPreferences;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.utils.ScreenInfo;
import com.solnevel.living.base.view.BaseFragment;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.activity.AnalysisDataActivity;
import com.solnevel.property.pro.analysis.activity.AnalysisSearchActivity;
import com.solnevel.property.pro.analysis.api.AnalysisApi;
import com.solnevel.property.pro.analysis.util.AnalysisViewHelper;
import com.solnevel.property.pro.analysis.model.DynamicNotice;
import com.solnevel.property.pro.analysis.model.FollowEvent;
import com.solnevel.property.pro.analysis.model.TransactionData;
import com.solnevel.property.pro.analysis.model.TransactionDataList;
import com.solnevel.property.pro.analysis.view.AcreageFilterView;
import com.solnevel.property.pro.analysis.view.AnalysisLoadingView;
import com.solnevel.property.pro.main.activity.MainActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * One onClick serves both the inline header and the pinned top header, because the top copy is
 * built from the same layout ids and so hits the same switch cases.
 */
public class FragmentAnalysis extends BaseFragment implements View.OnClickListener{
    private TextView searchBar;
    private ImageView condoDataImage;
    private ImageView hdbDataImage;
    private LinearLayout dataFilterLayout;
    private TextView dataFilterTitle;
    private LinearLayout volumeSortLayout;
    private LinearLayout psfSortLayout;
    private RelativeLayout noticeLayout;
    private TextView noticeTitle;
    private TextView noticeContent;
    private TextView noticeShowMore;
    private TextView districtTitle;
    private LinearLayout noticeCloseLayout;

    /**
     * Stays hidden until a load returns at least one non-empty list, or a filter is active, and
     * then holds the list header and tabs.
     */
    private LinearLayout includeLayout;
    private NestedScrollView scrollView;

    private ImageView volumeSortIcon;
    private ImageView psfSortIcon;

    /**
     * Set from the last successful remote notice, even when that notice is not displayed, and
     * opened by "show more"; while it is null or empty the tap does nothing.
     */
    private String noticeUrl;

    private AnalysisLoadingView loadingView;
    private LinearLayout tabLayout;
    private TextView condoTab;
    private TextView hdbTab;
    private FrameLayout condoContainer;
    private FrameLayout hdbContainer;
    private AnalysisListFragment condoFragment;
    private AnalysisListFragment hdbFragment;
    /**
     * Last lists pushed to the children by loadListings or reloadList; refreshHandler re-sends
     * these same references when a child rejects them.
     */
    private List<TransactionData> condoTransactions;
    private List<TransactionData> hdbTransactions;
    /**
     * Visible tab. Its tag ("condo" or "hdb", given in setupFragments) picks the request type, 1
     * or 2, and which sort field is read or written.
     */
    private AnalysisListFragment currentFragment;

    /**
     * Second copy of the list header, inside top_include_layout, looked up on that layout so its
     * ids do not collide with the inline copy.
     */
    private LinearLayout topIncludeLayout;
    private LinearLayout topTabLayout;
    private ImageView topVolumeSortIcon;
    private ImageView topPsfSortIcon;
    private TextView topDistrictTitle;
    private LinearLayout topDataFilterLayout;
    private TextView topDataFilterTitle;
    private LinearLayout topVolumeSortLayout;
    private LinearLayout topPsfSortLayout;
    private TextView topCondoTab;
    private TextView topHdbTab;

    /**
     * Each flag turns true when its child fragment calls onLoad; the first data load waits until
     * both are true.
     */
    private boolean condoReady;
    private boolean hdbReady;

    /**
     * Sort codes 0 to 4 per tab, where 0 means no "sort" parameter is sent. nextSortCode treats 1
     * and 2 as volume states and 3 and 4 as PSF states.
     */
    private int condoSort = 0;
    private int hdbSort = 0;
    /**
     * Acreage filter sent as "size" when non-zero. It is only committed after loadListings
     * succeeds, so a failed filter load keeps the old value.
     */
    private int filterSize = 0;

    private RelativeLayout toolbar;
    private ConstraintLayout rootLayout;
    private LinearLayout homeDataPanel;
    private TextView toolbarTitle;
    private ImageView toolbarRefresh;

    /**
     * Retries pushing condoTransactions and hdbTransactions to the children every 50 ms while
     * either setData call returns false. loadListings posts message 111 after its own first
     * attempt fails.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what ==111)
            {
                boolean firstLoad = condoFragment.setData(condoTransactions);
                boolean refresh = hdbFragment.setData(hdbTransactions);
                if (!firstLoad || !refresh) {
                    refreshHandler.sendEmptyMessageDelayed(111, 50);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to the unregister in onDestroy, so onFollowedEvent can
        // run throughout that span.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsTracker.trackScreen("AgentAPPDataHome");

        View view = inflater.inflate(R.layout.fragment_analysis, container, false);
        bindViews(view);

        // The local-notice flag defaults to true, so the built-in notice shows until the user
        // closes it once; after that the remote notice is fetched instead.
        if (AppPreferences.getBoolean(getContext(), "key_agent_is_analysis_local_notice_shown", true)) {
            noticeLayout.setVisibility(View.VISIBLE);
        } else {
            loadDynamicNotice();
        }
        setHasOptionsMenu(true);
        return view;

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, both child list views are made visible.
        if (!hidden) {
            condoFragment.getView().setVisibility(View.VISIBLE);
            hdbFragment.getView().setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the inline views, then the top copy, then adds the children. setupFragments comes
     * after toolbar, searchBar and rootLayout are bound because its posted height calculation
     * reads them.
     */
    private void bindViews(View view) {
        searchBar = (TextView) view.findViewById(R.id.search_bar);
        condoDataImage = (ImageView) view.findViewById(R.id.condo_data_iv);
        hdbDataImage = (ImageView) view.findViewById(R.id.hdb_data_iv);

        dataFilterLayout = (LinearLayout) view.findViewById(R.id.data_filter_layout);
        dataFilterTitle = (TextView) view.findViewById(R.id.data_filter_title);
        volumeSortLayout = (LinearLayout) view.findViewById(R.id.list_title_volume_layout);
        psfSortLayout = (LinearLayout) view.findViewById(R.id.list_title_psf_layout);

        noticeLayout = (RelativeLayout) view.findViewById(R.id.notice_layout);
        noticeTitle = (TextView) view.findViewById(R.id.notice_title);
        noticeContent = (TextView) view.findViewById(R.id.notice_content);
        noticeShowMore = (TextView) view.findViewById(R.id.notice_show_more);
        noticeCloseLayout = (LinearLayout) view.findViewById(R.id.notice_close_layout);

        scrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        volumeSortIcon = (ImageView) view.findViewById(R.id.list_title_volume_sort_iv);
        psfSortIcon = (ImageView) view.findViewById(R.id.list_title_psf_sort_iv);
        districtTitle = (TextView) view.findViewById(R.id.list_title_district_layout);
        loadingView = (AnalysisLoadingView) view.findViewById(R.id.sort_filter_loading_view);


        toolbar = (RelativeLayout) view.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        toolbarRefresh = (ImageView) view.findViewById(R.id.toolbar_refresh);
        rootLayout = (ConstraintLayout)  view.findViewById(R.id.condo_hdb_root_layout);
        includeLayout = (LinearLayout) view.findViewById(R.id.include_layout);

        homeDataPanel = (LinearLayout) view.findViewById(R.id.home_data_panel_layout);

        tabLayout = (LinearLayout) view.findViewById(R.id.tab_layout);
        // The condo tab starts selected, which matches currentFragment being set to condoFragment
        // in setupFragments.
        tabLayout.setVisibility(View.VISIBLE);
        condoTab = (TextView) view.findViewById(R.id.switch_condo);
        condoTab.setSelected(true);
        hdbTab = (TextView) view.findViewById(R.id.switch_hdb);
        condoContainer = (FrameLayout) view.findViewById(R.id.condo_fragment_container);
        hdbContainer = (FrameLayout) view.findViewById(R.id.hdb_fragment_container);

        districtTitle.setText(getString(R.string.analysis_list_title_project));
        bindTopViews(view);

        setupFragments();

        searchBar.setOnClickListener(this);
        condoDataImage.setOnClickListener(this);
        hdbDataImage.setOnClickListener(this);
        dataFilterLayout.setOnClickListener(this);
        volumeSortLayout.setOnClickListener(this);
        psfSortLayout.setOnClickListener(this);
        noticeShowMore.setOnClickListener(this);
        noticeCloseLayout.setOnClickListener(this);
        toolbarRefresh.setOnClickListener(this);
        condoTab.setOnClickListener(this);
        hdbTab.setOnClickListener(this);

        // Both channel images get a placeholder and 4 dp rounded corners.
        ImageRequest.with(this).resource(R.drawable.img_analysis_condo).transform(new Transformation[]{
                new PlaceholderTransformation(),
                new RoundedCornersTransformation(DisplayUtil.dpToPx(getActivity(), 4))})
                .into(condoDataImage);

        ImageRequest.with(this).resource(R.drawable.img_analysis_hdb).transform(new Transformation[]{
                new PlaceholderTransformation(),
                new RoundedCornersTransformation(DisplayUtil.dpToPx(getActivity(), 4))})
                .into(hdbDataImage);

        // Every scroll change resizes or moves the toolbar and toggles the pinned header.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateToolbarOnScroll();
            }
        });
    }

    /**
     * Creates both list children with listeners that gate the first load, adds them to their
     * containers under the tags "condo" and "hdb", and sizes them after layout.
     */
    private void setupFragments() {
        condoFragment = AnalysisListFragment.newInstance();
        condoFragment.setListener(new AnalysisListFragment.ListListener() {
            @Override
            public void onLoad() {
                condoReady = true;
                // Whichever child loads second starts the combined first load. Any later onLoad,
                // once both flags are set, starts it again.
                if (condoReady && hdbReady) {
                    loadListings(LoadingType.FIRST_LOAD, 0);
                }
            }

            @Override
            public void onRetry() {
                // Retry uses FIRST_LOAD, which resends the stored sort codes but no "size"; on
                // success filterSize becomes 0.
                loadListings(LoadingType.FIRST_LOAD, 0);
            }
        });

        hdbFragment = AnalysisListFragment.newInstance();
        hdbFragment.setListener(new AnalysisListFragment.ListListener() {
            @Override
            public void onLoad() {
                hdbReady = true;
                if (condoReady && hdbReady) {
                    loadListings(LoadingType.FIRST_LOAD, 0);
                }
            }

            @Override
            public void onRetry() {
                loadListings(LoadingType.FIRST_LOAD, 0);
            }
        });

        FragmentManager manager = getFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.condo_fragment_container, condoFragment, "condo");
        transaction.add(R.id.hdb_fragment_container, hdbFragment, "hdb");
        transaction.commit();
        // The condo tab is current from the start, so sort and retry calls target it until the
        // user switches tabs.
        currentFragment = condoFragment;


        // Posted so that every height is measured. List height = screen − status bar − main tab
        // bar − search bar − toolbar − root layout, with a minimum of 220 dp. For example, 1920 −
        // 60 − 150 − 120 − 192 − 600 = 798 px is kept, but a result of 400 px at 3x density
        // becomes 660 px. The activity must be MainActivity for the cast.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                int height = ScreenInfo.getScreenHeight() - ScreenInfo.getStatusBarHeight() -  ((MainActivity)getActivity()).getTabLayoutHeight() - searchBar.getHeight() - toolbar.getHeight() - rootLayout.getHeight();
                if (height < DisplayUtil.dpToPx(getContext(), 220)) {
                    height = DisplayUtil.dpToPx(getContext(), 220);
                }
                condoFragment.setHeight(height);
                hdbFragment.setHeight(height);
            }
        });

    }


    /**
     * Only swaps container visibility and currentFragment; the tab selection states are set by the
     * onClick cases.
     */
    private void showTabContainer(boolean condo) {
        condoContainer.setVisibility(condo ? View.VISIBLE : View.GONE);
        hdbContainer.setVisibility(!condo ? View.VISIBLE : View.GONE);
        currentFragment = condo ? condoFragment : hdbFragment;
    }

    /**
     * The top header mirrors the inline one: the condo tab starts selected, the tab row is visible
     * and the same title is shown, and only the clickable parts get listeners.
     */
    private void bindTopViews(View view) {
        topIncludeLayout = (LinearLayout)view.findViewById(R.id.top_include_layout);
        topVolumeSortIcon = (ImageView)topIncludeLayout.findViewById(R.id.list_title_volume_sort_iv);
        topPsfSortIcon = (ImageView) topIncludeLayout.findViewById(R.id.list_title_psf_sort_iv);
        topDistrictTitle = (TextView) topIncludeLayout.findViewById(R.id.list_title_district_layout);
        topDataFilterLayout = (LinearLayout) topIncludeLayout.findViewById(R.id.data_filter_layout);
        topDataFilterTitle = (TextView) topIncludeLayout.findViewById(R.id.data_filter_title);
        topVolumeSortLayout = (LinearLayout) topIncludeLayout.findViewById(R.id.list_title_volume_layout);
        topPsfSortLayout = (LinearLayout) topIncludeLayout.findViewById(R.id.list_title_psf_layout);
        topTabLayout = (LinearLayout) topIncludeLayout.findViewById(R.id.tab_layout);
        topCondoTab = (TextView) topIncludeLayout.findViewById(R.id.switch_condo);
        topCondoTab.setSelected(true);
        topHdbTab = (TextView) topIncludeLayout.findViewById(R.id.switch_hdb);

        topTabLayout.setVisibility(View.VISIBLE);
        topDistrictTitle.setText(getString(R.string.analysis_list_title_project));



        topDataFilterLayout.setOnClickListener(this);
        topVolumeSortLayout.setOnClickListener(this);
        topPsfSortLayout.setOnClickListener(this);
        topCondoTab.setOnClickListener(this);
        topHdbTab.setOnClickListener(this);

    }

    /**
     * Delivered on the main thread; reloads only the list of the type named by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowedEvent(FollowEvent event) {
        reloadList(event.isCondo());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_bar:
                AnalyticsTracker.trackClick("AgentAppDataHomeSearch");
                AnalysisSearchActivity.start(getContext());
                break;
            case R.id.condo_data_iv:
                AnalyticsTracker.trackClick("AgentAppDataHomeCondo");
                AnalysisDataActivity.startChannel(getContext(), 1);
                break;
            case R.id.hdb_data_iv:
                AnalyticsTracker.trackClick("AgentAppDataHomeHDB");
                AnalysisDataActivity.startChannel(getContext(), 3);
                break;
            // Selection is set on both tab copies so the pinned and inline headers agree, then the
            // sort icons are redrawn from the stored sort code of the newly chosen tab.
            case R.id.switch_condo:
                AnalyticsTracker.trackClick("AgentAppDataHomeListCondotab");
                condoTab.setSelected(true);
                topCondoTab.setSelected(true);
                hdbTab.setSelected(false);
                topHdbTab.setSelected(false);
                showTabContainer(true);
                condoContainer.clearFocus();
                condoFragment.clearListFocus();
                // Focus is taken off the list and given to the search bar.
                searchBar.requestFocus();
                refreshSortIcons(true);
                break;
            case R.id.switch_hdb:
                AnalyticsTracker.trackClick("AgentAppDataHomeListHDBtab");
                hdbTab.setSelected(true);
                topHdbTab.setSelected(true);
                condoTab.setSelected(false);
                topCondoTab.setSelected(false);
                showTabContainer(false);
                hdbContainer.clearFocus();
                hdbFragment.clearListFocus();
                searchBar.requestFocus();
                refreshSortIcons(false);
                break;
            case R.id.toolbar_refresh:
                // REFRESH sends neither size nor sort; on success it resets both sort codes to 0
                // and filterSize to 0.
                loadListings(LoadingType.REFRESH, 0);
                break;
            case R.id.data_filter_layout:
                AnalyticsTracker.trackClick("AgentAppDataHomeListDatafilter");

                // Choosing the current size does nothing. A new size reloads both tabs through
                // FILTER, and filterSize is only updated when that load succeeds.
                new AcreageFilterView(getContext(), filterSize, new AcreageFilterView.FilterListener() {
                    @Override
                    public void onFilterSelected(int acreage) {
                        if (filterSize == acreage)
                            return;
                        loadListings(LoadingType.FILTER, acreage);
                    }
                });
                break;
            case R.id.list_title_volume_layout:
                AnalyticsTracker.trackClick("AgentAppDataHomeListvolumesort");
                // Sorting reloads only the current tab, with the next code computed from that
                // tab's stored sort.
                loadTransactions(nextSortCode(true));
                break;
            case R.id.list_title_psf_layout:
                AnalyticsTracker.trackClick("AgentAppDataHomeListPSFsort");
                loadTransactions(nextSortCode(false));
                break;
            case R.id.notice_show_more:
                AnalyticsTracker.trackClick("AgentAPPDataHomeReadmore");

                if (!TextUtils.isEmpty(noticeUrl)) {
                    DeepLinkNavigator.openUri(getContext(), Uri.parse(noticeUrl));
                }
                break;
            case R.id.notice_close_layout:
                noticeLayout.setVisibility(View.GONE);
                // The first close of the built-in notice clears the local flag and sets the push
                // flag, so the next remote fetch may show a notice. Any later close clears the
                // push flag, which hides cached or empty remote notices afterwards.
                if (AppPreferences.getBoolean(getContext(), "key_agent_is_analysis_local_notice_shown", true)) {
                    AppPreferences.put(getContext(), "key_agent_is_analysis_local_notice_shown", false);
                    AppPreferences.put(getContext(), "key_agent_is_analysis_push_notice_shown", true);
                } else {
                    AppPreferences.put(getContext(), "key_agent_is_analysis_push_notice_shown", false);
                }
                break;
        }
    }


    private void loadDynamicNotice() {
        // Fetches the remote notice on an io thread and handles it on the main thread. The
        // subscription is passed to unSubscribeOnDestroy.
        unSubscribeOnDestroy(ApiClient.create(AnalysisApi.class).getDynamicNotice()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResponse((Response<DynamicNotice>) o);
                    }

                    public void handleResponse(Response<DynamicNotice> response) {
                        DynamicNotice dynamicNotice = response.body();
                        // An unsuccessful response leaves the notice layout and noticeUrl as they
                        // were.
                        if (!response.isSuccessful()) {
                            return;
                        }
                        // Starts from the HTTP status, so a plain 200 goes to the "new notice"
                        // branch of showNotice.
                        int code = response.code();
                        // a response revalidated from the cache counts as unchanged
                        if (response.isSuccessful() && response.raw().networkResponse() != null && response.raw().networkResponse().code() == 304) {
                            code = 304;
                        }
                        showNotice(code, dynamicNotice);
                        if (dynamicNotice != null) {
                            // Saved whenever a body exists, even if showNotice chose to hide the
                            // layout.
                            noticeUrl = dynamicNotice.getUrl();
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // A failed request is only logged; the notice stays as it was.
                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Builds one request for the current tab from level 1, the current filterSize and the
     * requested sortCode. For example, condo with filter 2 and sortCode 4 sends {level:1, size:2,
     * sort:4, type:1}.
     */
    private void loadTransactions(final int sortCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 1);
        if (filterSize != 0) {
            params.put("size", filterSize);
        }
        if (sortCode != 0) {
            params.put("sort", sortCode);
        }

        if (currentFragment.getTag().equals("condo")) {
            params.put("type", 1);
        } else if (currentFragment.getTag().equals("hdb")) {
            params.put("type", 2);
        }

        // The tab is captured now, so a response that arrives after a tab switch still lands in
        // the list that asked for it.
        final AnalysisListFragment requestFragment = currentFragment;
        loadingView.showLoading();
        unSubscribeOnDestroy(ApiClient.create(AnalysisApi.class).getTransactionDataList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleTransactions((TransactionDataList) o);
                    }

                    // Only the child receives the sorted list; condoTransactions and
                    // hdbTransactions keep what the last full load or reloadList stored.
                    public void handleTransactions(TransactionDataList transactionDataList) {
                        loadingView.hideLoading();


                        List<TransactionData> transactionDatas = transactionDataList.getTransactionDatas();

                        // The response goes to the tab that was current when the request was made.
                        if (requestFragment.getTag().equals("condo")) {
                            condoFragment.setData(transactionDatas);
                            // The sort code is stored only on success, so after a failure
                            // nextSortCode keeps cycling from the old code.
                            condoSort = sortCode;
                        } else if (requestFragment.getTag().equals("hdb")) {
                            hdbFragment.setData(transactionDatas);
                            hdbSort = sortCode;
                        }

                        // Icons are redrawn only if that tab is still visible; otherwise
                        // refreshSortIcons draws them when the user switches back.
                        if (requestFragment == currentFragment) {
                            AnalysisViewHelper.setRankIcons(getContext(), volumeSortIcon, psfSortIcon, topVolumeSortIcon, topPsfSortIcon, sortCode);
                        }
                        }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                        // On failure the shared overlay shows its failed state, and the stored
                        // sort stays unchanged.
                        loadingView.showLoadingFailed();
                    }
                }));

    }

    /**
     * FIRST_LOAD uses the current child's own loading, empty and error states; REFRESH and FILTER
     * use the shared loadingView overlay instead.
     */
    private enum LoadingType {
        FIRST_LOAD,
        REFRESH,
        FILTER
    }


    /**
     * Reloads both tabs at once. Sort codes are sent except on REFRESH, and "size" only on FILTER.
     * For example, FILTER with size 2, condoSort 4 and hdbSort 0 sends {type:1, level:1, size:2,
     * sort:4} and {type:2, level:1, size:2}.
     */
    private void loadListings(final LoadingType loadingType, final int size) {
        Map<String, Object> condoParams = new HashMap<>();
        condoParams.put("type", 1);
        condoParams.put("level", 1);
        Map<String, Object> hdbParams = new HashMap<>();
        hdbParams.put("type", 2);
        hdbParams.put("level", 1);

        if (loadingType != LoadingType.REFRESH) {
            if (loadingType == LoadingType.FILTER) {
                condoParams.put("size", size);
                hdbParams.put("size", size);
            }
            if (condoSort != 0) {
                condoParams.put("sort", condoSort);
            }
            if (hdbSort != 0) {
                hdbParams.put("sort", hdbSort);
            }
        }


        if (loadingType == LoadingType.FIRST_LOAD) {
            currentFragment.showLoading();
        } else {
            loadingView.showLoading();
        }

        // zip emits once, after both requests return, so both lists are updated together. If
        // either request fails, the error action runs instead and nothing is updated.
        unSubscribeOnDestroy(Observable.zip(ApiClient.create(AnalysisApi.class).getTransactionDataList(condoParams),
                ApiClient.create(AnalysisApi.class).getTransactionDataList(hdbParams), new Func2<TransactionDataList, TransactionDataList, Pair<TransactionDataList, TransactionDataList>>() {
                    @Override
                    public Pair<TransactionDataList, TransactionDataList> call(TransactionDataList transactionDataList, TransactionDataList transactionDataList2) {
                        return new Pair<TransactionDataList, TransactionDataList>(transactionDataList, transactionDataList2);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResults((Pair<TransactionDataList, TransactionDataList>) o);
                    }

                    public void handleResults(Pair<TransactionDataList, TransactionDataList> pair) {
                        TransactionDataList condoList = pair.first;
                        TransactionDataList hdbList = pair.second;
                        // A null list keeps the previous field value rather than clearing it.
                        if (condoList != null) {
                            condoTransactions = condoList.getTransactionDatas();
                        }

                        if (hdbList != null) {
                            hdbTransactions = hdbList.getTransactionDatas();
                        }

                        // The empty state is chosen only when both lists are empty and no filter
                        // size was requested. With a filter, empty results still show the header,
                        // so the filter stays reachable.
                        if ((condoTransactions == null || condoTransactions.size() <= 0) &&
                                (hdbTransactions == null || hdbTransactions.size() <= 0) && size == 0) {
                            currentFragment.showEmpty();
                        } else {
                            includeLayout.setVisibility(View.VISIBLE);
                            if (condoTransactions == null || condoTransactions.size() <= 0) {
                                // With no condo data, the hdb tab click is performed, which runs
                                // the whole switch_hdb case, analytics event included.
                                hdbTab.performClick();
                            }

                            boolean firstLoad = condoFragment.setData(condoTransactions);
                            boolean refresh = hdbFragment.setData(hdbTransactions);
                            // If either child cannot take its data yet, refreshHandler keeps
                            // retrying every 50 ms until both accept it.
                            if (!firstLoad || !refresh) {
                                refreshHandler.sendEmptyMessageDelayed(111, 50);
                            }

                        }

                        // The filter is committed and both filter titles are updated, whatever the
                        // data outcome, once the zipped request has succeeded.
                        filterSize = size;
                        AnalysisViewHelper.setAcreageFilterText(getContext(), filterSize, dataFilterTitle);
                        AnalysisViewHelper.setAcreageFilterText(getContext(), filterSize, topDataFilterTitle);

                        if (loadingType == LoadingType.FIRST_LOAD) {
                            currentFragment.showContent();
                        } else if (loadingType == LoadingType.REFRESH) {
                            // A refresh clears both sort codes. Both icon calls pass 0, so the
                            // icons end in the unsorted state.
                            condoSort = 0;
                            hdbSort = 0;
                            AnalysisViewHelper.setRankIcons(getContext(), volumeSortIcon, psfSortIcon, topVolumeSortIcon, topPsfSortIcon, condoSort);
                            AnalysisViewHelper.setRankIcons(getContext(), volumeSortIcon, psfSortIcon, topVolumeSortIcon, topPsfSortIcon, hdbSort);
                            loadingView.hideLoading();
                        } else {
                            loadingView.hideLoading();
                        }

                    }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                        // A first-load failure shows the child's error view, whose retry calls
                        // loadListings again; other failures show the overlay's failed state.
                        if (loadingType == LoadingType.FIRST_LOAD) {
                            currentFragment.showError();
                        } else {
                            loadingView.showLoadingFailed();
                        }
                    }
                }));
    }


    /**
     * Reloads one type after a follow change, reusing the current filterSize and that type's
     * stored sort.
     */
    private void reloadList(final boolean isCondo) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", isCondo ? 1 : 2);
        params.put("level", 1);
        if (filterSize != 0) {
            params.put("size", filterSize);
        }
        if (isCondo) {
            if (condoSort != 0) {
                params.put("sort", condoSort);
            }
        } else {
            if (hdbSort != 0) {
                params.put("sort", hdbSort);
            }
        }

        unSubscribeOnDestroy(ApiClient.create(AnalysisApi.class).getTransactionDataList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleTransactions((TransactionDataList) o);
                    }

                    public void handleTransactions(TransactionDataList transactionDataList) {
                        // A null list in the response changes nothing, not even the empty state.
                        if (transactionDataList.getTransactionDatas() != null) {
                            if (isCondo) {
                                if (condoTransactions == null) {
                                    condoTransactions = new ArrayList<>();
                                }
                                // The field's content is cleared and refilled, so it holds only
                                // the latest response before being handed to appendData.
                                condoTransactions.clear();
                                condoTransactions.addAll(transactionDataList.getTransactionDatas());
                                condoFragment.appendData(condoTransactions);
                            } else {
                                if (hdbTransactions == null) {
                                    hdbTransactions = new ArrayList<>();
                                }
                                hdbTransactions.clear();
                                hdbTransactions.addAll(transactionDataList.getTransactionDatas());
                                hdbFragment.appendData(hdbTransactions);
                            }
                            // Content is shown when either stored list has items or a filter is
                            // active; otherwise the current tab shows its empty state and the
                            // header is hidden.
                            if ((condoTransactions != null && condoTransactions.size() > 0) ||
                                    (hdbTransactions != null && hdbTransactions.size() > 0) || filterSize != 0) {
                                currentFragment.showContent();
                                includeLayout.setVisibility(View.VISIBLE);

                            } else {
                                currentFragment.showEmpty();
                                includeLayout.setVisibility(View.GONE);
                            }

                        }
                    }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * A 200 with title and content shows the new notice and sets the push flag. A 200 without them
     * falls back to the push flag alone. A 304 shows the cached body only while the flag is set.
     * Any other status changes nothing.
     */
    private void showNotice(int httpStatusCode, DynamicNotice dynamicNotice) {
        if (httpStatusCode == 200) {
            if (dynamicNotice != null && dynamicNotice.hasTitleAndContent()) {
                AppPreferences.put(getContext(), "key_agent_is_analysis_push_notice_shown", true);

                noticeLayout.setVisibility(View.VISIBLE);
                noticeTitle.setText(dynamicNotice.getTitle());
                noticeContent.setText(dynamicNotice.getContent());

                if (TextUtils.isEmpty(dynamicNotice.getUrl())) {
                    noticeShowMore.setVisibility(View.GONE);
                } else {
                    noticeShowMore.setVisibility(View.VISIBLE);
                }
            } else {
                if (AppPreferences.getBoolean(getContext(), "key_agent_is_analysis_push_notice_shown", true)) {
                    noticeLayout.setVisibility(View.VISIBLE);
                } else {
                    noticeLayout.setVisibility(View.GONE);
                }
            }
        } else if (httpStatusCode == 304) {
            if (AppPreferences.getBoolean(getContext(), "key_agent_is_analysis_push_notice_shown", true)) {
                noticeLayout.setVisibility(View.VISIBLE);
                // The 304 branch reads the body directly, without the null or hasTitleAndContent
                // check that the 200 branch uses.
                noticeTitle.setText(dynamicNotice.getTitle());
                noticeContent.setText(dynamicNotice.getContent());

                if (TextUtils.isEmpty(dynamicNotice.getUrl())) {
                    noticeShowMore.setVisibility(View.GONE);
                } else {
                    noticeShowMore.setVisibility(View.VISIBLE);
                }
            } else {
                noticeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Calculate toolbar height and title size by y of scroll layout
     */
    private void updateToolbarOnScroll() {
        if (scrollView.getScrollY() <= DisplayUtil.dpToPx(getContext(), 20)) {
            // Example at 3x density: 20 dp = 60 px, so scrollY 30 gives ratio 0.5, a toolbar
            // height of 192 − 60 × 0.5 = 162 px and a title size of 60 − 12 × 0.5 = 54 px.
            int deltaToolbar = DisplayUtil.dpToPx(getContext(), 64) - DisplayUtil.dpToPx(getContext(), 44);
            float ratio = (float) scrollView.getScrollY() / DisplayUtil.dpToPx(getContext(), 20);
            // Locale.US forces a '.' decimal separator, so Float.valueOf can parse the two-decimal
            // rounding of the ratio.
            DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            float ratioFormat = Float.valueOf(df.format(ratio));
            float toolbarHeight = DisplayUtil.dpToPx(getContext(), 64) - deltaToolbar * ratioFormat;
            toolbar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) toolbarHeight));
            int deltaToolbarTitle = DisplayUtil.dpToPx(getContext(), 20) - DisplayUtil.dpToPx(getContext(), 16);
            float textSize = DisplayUtil.dpToPx(getContext(), 20) - deltaToolbarTitle * ratioFormat;
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        } else {
            // Once scrollY reaches the panel top minus the toolbar height, the toolbar is pushed
            // up by the overshoot. For example, a panel at y 900, a toolbar of 132 and scrollY 800
            // give setY(900 − 132 − 800) = −32.
            if ((scrollView.getScrollY() - (homeDataPanel.getY() - toolbar.getHeight())) >= 0) {
                toolbar.setY((int) (homeDataPanel.getY() - toolbar.getHeight() - scrollView.getScrollY()));
            } else if (scrollView.getScrollY() > DisplayUtil.dpToPx(getContext(), 20)
                    && scrollView.getScrollY() < homeDataPanel.getY() - toolbar.getHeight()) {
                toolbar.setY(0);
                toolbar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getContext(), 44)));
                toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(getContext(), 16));
            } else {
                toolbar.setY(0);
                toolbar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getContext(), 64)));
                toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(getContext(), 20));
            }
        }

        // The pinned header appears once scrollY reaches the data panel's top, where the inline
        // header starts to scroll out of view.
        if (scrollView.getScrollY() - homeDataPanel.getY() >= 0) {
            topIncludeLayout.setVisibility(View.VISIBLE);
        } else {
            topIncludeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Get next sort code
     * @param isVol true if volume is selected
     * @return next sort code
     */
    private int nextSortCode(boolean isVol) {
        // Volume taps cycle 0 → 2 → 1 → 0, and from a PSF code (3 or 4) they jump to 2. PSF taps
        // cycle 0 → 4 → 3 → 0, and from a volume code (1 or 2) they jump to 4. For example,
        // condoSort 2 and a volume tap give 1. Codes outside 0 to 4, or an unknown tag, give 0.
        if (currentFragment.getTag().equals("condo")) {
            if (isVol) {
                switch (condoSort) {
                    case 0:
                    case 3:
                    case 4:
                        return 2;
                    case 1:
                        return 0;
                    case 2:
                        return 1;
                    default:
                        break;
                }
            } else {
                switch (condoSort) {
                    case 0:
                    case 1:
                    case 2:
                        return 4;
                    case 3:
                        return 0;
                    case 4:
                        return 3;
                    default:
                        break;
                }
            }
        } else if (currentFragment.getTag().equals("hdb")) {
            if (isVol) {
                switch (hdbSort) {
                    case 0:
                    case 3:
                    case 4:
                        return 2;
                    case 1:
                        return 0;
                    case 2:
                        return 1;
                    default:
                        break;
                }
            } else {
                switch (hdbSort) {
                    case 0:
                    case 1:
                    case 2:
                        return 4;
                    case 3:
                        return 0;
                    case 4:
                        return 3;
                    default:
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Draws both icon pairs from the given tab's stored sort code; called on tab switch so the
     * icons match the newly visible list.
     */
    public void refreshSortIcons(boolean isCondo) {
        if (isCondo) {
            AnalysisViewHelper.setRankIcons(getContext(), volumeSortIcon, psfSortIcon, topVolumeSortIcon, topPsfSortIcon, condoSort);
        } else {
            AnalysisViewHelper.setRankIcons(getContext(), volumeSortIcon, psfSortIcon, topVolumeSortIcon, topPsfSortIcon, hdbSort);
        }
    }
}
