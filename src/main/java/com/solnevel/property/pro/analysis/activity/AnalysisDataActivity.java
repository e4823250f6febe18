/*
 * Shows transaction data for one of five channels passed in the intent: it sets titles, requests
 * the transaction list from AnalysisApi, fills a summary header and hands the rows to an
 * AnalysisListFragment. Data flows from onCreate into loadTransactions, whose success handler
 * stores dataList, transactions, size and sortOrder and then redraws the summary, the filter text
 * and the sort icons. A null query marks a full-screen load shown through the MultiStateView; a
 * non-null one marks a sort or size refinement shown on sortLoadingView. Two copies of the list
 * header exist, one inside the scroll content and a pinned one toggled by the scroll listener, and
 * both trigger the same sort actions. FollowEvent posts update the stored rows while the activity
 * is registered on EventBus, between onCreate and onDestroy.
 */
package com.solnevel.property.pro.analysis.activity;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.ScreenInfo;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.api.AnalysisApi;
import com.solnevel.property.pro.analysis.fragment.AnalysisListFragment;
import com.solnevel.property.pro.analysis.util.AnalysisViewHelper;
import com.solnevel.property.pro.analysis.model.FollowEvent;
import com.solnevel.property.pro.analysis.model.TransactionData;
import com.solnevel.property.pro.analysis.model.TransactionDataList;
import com.solnevel.property.pro.analysis.view.AcreageFilterView;
import com.solnevel.property.pro.analysis.view.AnalysisLoadingView;
import com.solnevel.android.uikit.statusview.EmptyView;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AnalysisDataActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Intent extra keys. The channel stored under EXTRA_CHANNEL selects the titles, the query
   * filters and the analytics names throughout the class.
   */
  private static final String EXTRA_CHANNEL =
      "com.solnevel.property.pro.analysis.activity.AnalysisDataActivity.EXTRA_CHANNEL";
  private static final String EXTRA_CONDO_DISTRICT_ID =
      "com.solnevel.property.pro.analysis.activity.AnalysisDataActivity.EXTRA_CONDO_DISTRICT_ID";
  private static final String EXTRA_CONDO_NAME =
      "com.solnevel.property.pro.analysis.activity.AnalysisDataActivity.EXTRA_CONDO_NAME";
  private static final String EXTRA_HDB_TOWN =
      "com.solnevel.property.pro.analysis.activity.AnalysisDataActivity.EXTRA_HDB_TOWN";

  private LinearLayout toolbar;
  private ImageView closeIcon;
  private TextView toolbarTitle;
  private TextView searchView;
  private TextView titleView;
  private TextView priceView;
  private TextView priceUnitView;
  private TextView totalVolumeView;
  private TextView rangeView;
  private View topBackground;
  private TextView areaView;
  private LinearLayout filterLayout;
  private TextView filterTitle;
  private MultiStateView stateView;
  private AnalysisLoadingView sortLoadingView;

  /**
   * Added in bindViews and fed with setData after each successful load and with appendData after a
   * follow event.
   */
  private AnalysisListFragment listFragment;

  /**
   * Hold the last successful response and its rows. Both stay null until the first load succeeds,
   * and onFollowedEvent edits these rows in place.
   */
  private TransactionDataList dataList;
  private List<TransactionData> transactions;

  private NestedScrollView scrollView;
  private ConstraintLayout rootLayout;
  private LinearLayout listTitle;
  private ConstraintLayout topListTitle;
  private LinearLayout volumeLayout;
  private LinearLayout psfLayout;
  private TextView districtTitle;
  private ImageView volumeSortIcon;
  private ImageView psfSortIcon;
  private LinearLayout topVolumeLayout;
  private LinearLayout topPsfLayout;
  private TextView topDistrictTitle;
  private ImageView topVolumeSortIcon;
  private ImageView topPsfSortIcon;

  /**
   * Read from the intent in onCreate and defaulting to 1. Values 1 to 5 each have their own branch
   * in the switches, and any other value falls through all of them.
   */
  private int channel;
  // current filter size level
  private int size = 0;
  // current sort order
  private int sortOrder = 0;
  /**
   * districtId defaults to -1 when the extra is absent and is sent only for channel 2. town is
   * sent as hdb_town for channel 4 and as hdb_street for channel 5, and is the header title in
   * both.
   */
  private int districtId;
  private String town;
  private String condoName;

  /**
   * Opens the screen with only a channel, so districtId stays -1 and condoName and town stay null.
   */
  public static void startChannel(Context context, int channel) {
    Intent intent = new Intent(context, AnalysisDataActivity.class);
    intent.putExtra(EXTRA_CHANNEL, channel);
    context.startActivity(intent);
  }

  /**
   * Supplies the district id that channel 2 sends as district_id and the name that updateTitles
   * shows as the header title.
   */
  public static void startCondo(Context context, int channel, int condoDistrictId, String condoName) {
    Intent intent = new Intent(context, AnalysisDataActivity.class);
    intent.putExtra(EXTRA_CHANNEL, channel);
    intent.putExtra(EXTRA_CONDO_DISTRICT_ID, condoDistrictId);
    intent.putExtra(EXTRA_CONDO_NAME, condoName);
    context.startActivity(intent);
  }

  /**
   * Supplies the string that channel 4 sends as hdb_town and channel 5 as hdb_street; both
   * channels also show it as the header title.
   */
  public static void startHdbTown(Context context, int channel, String town) {
    Intent intent = new Intent(context, AnalysisDataActivity.class);
    intent.putExtra(EXTRA_CHANNEL, channel);
    intent.putExtra(EXTRA_HDB_TOWN, town);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_analysis_data);
    EventBus.getDefault().register(this);
    // A missing channel extra falls back to 1 and a missing district id to -1.
    channel = getIntent().getIntExtra(EXTRA_CHANNEL, 1);
    districtId = getIntent().getIntExtra(EXTRA_CONDO_DISTRICT_ID, -1);
    condoName = getIntent().getStringExtra(EXTRA_CONDO_NAME);
    town = getIntent().getStringExtra(EXTRA_HDB_TOWN);
    trackPageView();
    // Views must be bound before updateTitles writes into them, and setupStateView assigns
    // stateView before showLoading uses it. The null query makes this first load a full-screen
    // one.
    bindViews();
    updateTitles();
    setupStateView();
    showLoading();
    loadTransactions(null);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Channels 2, 4 and 5 take the header title from the intent extras, while the other channels use
   * fixed strings. Both list header copies get the same column title so they read alike.
   */
  private void updateTitles() {
    switch (channel) {
      case 1:
        toolbarTitle.setText(getString(R.string.analysis_home_condo_data));
        areaView.setText(getString(R.string.analysis_data_districts));
        titleView.setText(getString(R.string.analysis_data_singapore_condo));
        districtTitle.setText(getString(R.string.analysis_list_title_district));
        topDistrictTitle.setText(getString(R.string.analysis_list_title_district));
        break;
      case 2:
        toolbarTitle.setText(getString(R.string.analysis_data_title_condo_district));
        areaView.setText(getString(R.string.analysis_data_filter_title_condominiums));
        titleView.setText(condoName);
        districtTitle.setText(getString(R.string.analysis_condo));
        topDistrictTitle.setText(getString(R.string.analysis_condo));
        break;
      case 3:
        toolbarTitle.setText(getString(R.string.analysis_home_hdb_data));
        areaView.setText(getString(R.string.analysis_data_towns));
        titleView.setText(getString(R.string.analysis_data_singapore_hdb));
        districtTitle.setText(getString(R.string.analysis_list_title_town));
        topDistrictTitle.setText(getString(R.string.analysis_list_title_town));
        break;
      case 4:
        toolbarTitle.setText(getString(R.string.analysis_data_title_hdb_town));
        areaView.setText(getString(R.string.analysis_data_filter_title_streets));
        titleView.setText(town);
        districtTitle.setText(getString(R.string.analysis_list_title_street));
        topDistrictTitle.setText(getString(R.string.analysis_list_title_street));
        break;
      case 5:
        toolbarTitle.setText(getString(R.string.analysis_data_title_hdb_street));
        areaView.setText(getString(R.string.analysis_data_filter_title_blocks));
        titleView.setText(town);
        districtTitle.setText(getString(R.string.analysis_list_title_block));
        topDistrictTitle.setText(getString(R.string.analysis_list_title_block));
        break;
      default:
        break;
    }
  }

  /**
   * Binds every view and click target, adds the list fragment to data_list_container and installs
   * the scroll listener. setListType reads channel, so onCreate must set channel before calling
   * this.
   */
  private void bindViews() {
    toolbar = (LinearLayout) findViewById(R.id.toolbar);

    closeIcon = (ImageView) findViewById(R.id.ic_close);

    toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

    searchView = (TextView) findViewById(R.id.data_search_view);

    titleView = (TextView) findViewById(R.id.data_title);

    priceView = (TextView) findViewById(R.id.data_price);

    priceUnitView = (TextView) findViewById(R.id.data_price_unit);

    totalVolumeView = (TextView) findViewById(R.id.data_total_volume);

    rangeView = (TextView) findViewById(R.id.data_range);

    topBackground = findViewById(R.id.top_background);

    areaView = (TextView) findViewById(R.id.data_area);
    areaView.setVisibility(View.VISIBLE);

    filterLayout = (LinearLayout) findViewById(R.id.data_filter_layout);

    filterTitle = (TextView) findViewById(R.id.data_filter_title);

    volumeLayout = (LinearLayout) findViewById(R.id.list_title_volume_layout);

    psfLayout = (LinearLayout) findViewById(R.id.list_title_psf_layout);

    volumeSortIcon = (ImageView) findViewById(R.id.list_title_volume_sort_iv);

    psfSortIcon = (ImageView) findViewById(R.id.list_title_psf_sort_iv);

    districtTitle = (TextView) findViewById(R.id.list_title_district_layout);

    sortLoadingView = (AnalysisLoadingView) findViewById(R.id.sort_filter_loading_view);

    scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);

    rootLayout = (ConstraintLayout) findViewById(R.id.root_layout);

    listTitle = (LinearLayout) findViewById(R.id.list_title);

    topListTitle = (ConstraintLayout) findViewById(R.id.top_list_title);

    topVolumeLayout = (LinearLayout) findViewById(R.id.top_list_title_volume_layout);

    topPsfLayout = (LinearLayout) findViewById(R.id.top_list_title_psf_layout);

    topVolumeSortIcon = (ImageView) findViewById(R.id.top_list_title_volume_sort_iv);

    topPsfSortIcon = (ImageView) findViewById(R.id.top_list_title_psf_sort_iv);

    topDistrictTitle = (TextView) findViewById(R.id.top_list_title_district_layout);

    closeIcon.setOnClickListener(this);
    searchView.setOnClickListener(this);
    volumeLayout.setOnClickListener(this);
    psfLayout.setOnClickListener(this);
    topVolumeLayout.setOnClickListener(this);
    topPsfLayout.setOnClickListener(this);
    filterLayout.setOnClickListener(this);

    listFragment = AnalysisListFragment.newInstance();
    listFragment.setListType(channel);
    listFragment.setHomeList(false);
    FragmentTransaction transaction =
        getSupportFragmentManager().beginTransaction(); // add the list fragment
    transaction.add(R.id.data_list_container, listFragment);
    // commit schedules the add rather than running it at once.
    transaction.commit();

    setupScrollListener();

    // View heights are zero before the first layout pass, so the list height is computed in a
    // posted runnable. For example, screen 1920, status bar 72, toolbar 168, top background 600
    // and list title 120 give 1920-72-168-600-120 = 960.
    toolbar.post(new Runnable() {
      @Override public void run() {
        int height = ScreenInfo.getScreenHeight()
            - ScreenInfo.getStatusBarHeight()
            - toolbar.getHeight()
            - topBackground.getHeight()
            - listTitle.getHeight();
        listFragment.setHeight(height);
      }
    });
  }

  /**
   * Registers the loading, empty and error views under states 3, 2 and 1. State 0 is the content,
   * matching showLoading, showError and showContent.
   */
  private void setupStateView() {
    stateView = (MultiStateView) findViewById(R.id.multi_state_view);
    stateView.setViewForState(new LoadingView(this), 3);
    stateView.setViewForState(new EmptyView(this), 2);
    ErrorView errorView = new ErrorView(this);
    // Retrying from the error view repeats the initial full-screen load with a null query.
    errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
      @Override public void onLayoutClicked() {
        showLoading();
        loadTransactions(null);
      }
    });
    stateView.setViewForState(errorView, 1);
    // After layout, if a non-content state is showing, the state view is given a fixed height so
    // it fills the space below the header.
    stateView.post(new Runnable() {
      @Override public void run() {
        if (stateView.getViewState() != 0) {
          adjustStateViewHeight();
        }
      }
    });
  }

  /**
   * Fixes multi_state_view's height to the space left below the toolbar and top background, for
   * example 1920-72-600-168 = 1080. A successful initial load later sets that height back to 0.
   * The local topBackground is looked up again here rather than read from the field.
   */
  private void adjustStateViewHeight() {
    final View topBackground = findViewById(R.id.top_background);
    final ConstraintSet cl = new ConstraintSet();
    cl.clone(rootLayout);
    cl.constrainHeight(R.id.multi_state_view,
        ScreenInfo.getScreenHeight()
            - ScreenInfo.getStatusBarHeight()
            - topBackground.getHeight()
            - toolbar.getHeight());
    cl.applyTo(rootLayout);
  }

  public void showLoading() {
    stateView.setViewState(3);
  }

  public void showError() {
    stateView.setViewState(1);
  }

  public void showContent() {
    stateView.setViewState(0);
  }

  /**
   * Only channels 2 and 5 react. The first row whose id equals the event id gets the new follow
   * flag, and rows with a null id are skipped. The whole list is handed to the fragment again even
   * when nothing matched.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onFollowedEvent(FollowEvent event) {
    if ((channel == 2 || channel == 5) && transactions != null) {
      int followedId = event.getId();
      for (TransactionData transactionData : transactions) {
        if (transactionData.getId() != null
            && transactionData.getId().intValue() == followedId) {
          transactionData.setFollow(event.isFollow());
          break;
        }
      }
      listFragment.appendData(transactions);
    }
  }

  /**
   * Shows the pinned header once the scroll position reaches the state view's top plus
   * DisplayUtil.dpToPx of 52. For example, if stateView.getY() is 800 and that call returns 156,
   * the header is visible from scrollY 956 and invisible below it. API 23 and later use the view's
   * scroll callback; older releases use the tree observer and read getScrollY themselves.
   */
  private void setupScrollListener() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
          if (scrollY
              - stateView.getY()
              - DisplayUtil.dpToPx(AnalysisDataActivity.this, 52.0F) >= 0) {
            topListTitle.setVisibility(View.VISIBLE);
          } else {
            topListTitle.setVisibility(View.INVISIBLE);
          }
        }
      });
    } else {
      scrollView.getViewTreeObserver()
          .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override public void onScrollChanged() {
              if (scrollView.getScrollY() - stateView.getY() - DisplayUtil.dpToPx(
                  AnalysisDataActivity.this, 52.0F) >= 0) {
                topListTitle.setVisibility(View.VISIBLE);
              } else {
                topListTitle.setVisibility(View.INVISIBLE);
              }
            }
          });
    }
  }

  /**
   * The inline and pinned header copies share one branch each, so sorting behaves the same
   * whichever copy is visible.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ic_close:
        onBackPressed();
        break;
      case R.id.list_title_volume_layout:
      case R.id.top_list_title_volume_layout:
        trackVolumeSortClick();
        sortBy(getSortValue(true));
        break;
      case R.id.list_title_psf_layout:
      case R.id.top_list_title_psf_layout:
        trackPsfSortClick();
        sortBy(getSortValue(false));
        break;
      case R.id.data_filter_layout:
        trackFilterClick();
        // The dialog opens on the current size level. Picking that same level returns early, so no
        // request is sent.
        new AcreageFilterView(this, size, new AcreageFilterView.FilterListener() {
              @Override public void onFilterSelected(int sizeLevel) {
                if (size == sizeLevel) {
                  return;
                }
                filterBySize(sizeLevel);
              }
            });
        break;
      case R.id.data_search_view:
        trackSearchClick();
        AnalysisSearchActivity.start(this);
        break;
      default:
        break;
    }
  }

  /**
   * Refines by size while keeping the current sortOrder. The parameter shadows the size field,
   * which is updated only after the request succeeds.
   */
  private void filterBySize(int size) {
    sortLoadingView.showLoading();
    HashMap<String, Object> queryMap = new HashMap<>();
    queryMap.put("size", size);
    queryMap.put("sort", sortOrder);
    loadTransactions(queryMap);
  }

  /**
   * Requests the new sort while keeping the current size level. sortOrder itself changes only on
   * success, so a failed request leaves the icons and the next getSortValue step unchanged.
   */
  private void sortBy(int sort) {
    sortLoadingView.showLoading();
    HashMap<String, Object> query = new HashMap<>();
    query.put("sort", sort);
    query.put("size", size);
    loadTransactions(query);
  }

  /**
   * Adds level 2 and the channel's type and location filter to the query, then fetches on the io
   * scheduler and handles the result on the main thread. params also acts as a mode flag: null
   * means an initial or retry load that drives the state view, and non-null means a sort or size
   * refinement that drives sortLoadingView. The passed map itself is extended.
   */
  private void loadTransactions(final HashMap<String, Object> params) {
    HashMap<String, Object> query = params == null ? new HashMap<String, Object>() : params;
    query.put("level", 2);
    // Channels 1 and 2 send type 1 and channels 3 to 5 send type 2. Any other channel sends only
    // level plus whatever params held.
    switch (channel) {
      case 1:
        query.put("type", 1);
        break;
      case 2:
        query.put("type", 1);
        query.put("district_id", districtId);
        break;
      case 3:
        query.put("type", 2);
        break;
      case 4:
        query.put("type", 2);
        query.put("hdb_town", town);
        break;
      case 5:
        query.put("type", 2);
        query.put("hdb_street", town);
        break;
      default:
        break;
    }
    // Gives the callback access to the exact map that was sent, so size and sort can be read back
    // from it on success.
    final HashMap<String, Object> mapCopy = query;
    unSubscribeOnDestroy(ApiClient.create(AnalysisApi.class)
        .getTransactionDataList(query)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1() {
          @Override public void call(Object transactionDataList) {
            handleTransactions((TransactionDataList) transactionDataList);
          }

          public void handleTransactions(TransactionDataList transactionDataList) {
            // Only the initial load switches to content and sets the state view height to 0,
            // undoing adjustStateViewHeight. Focus moves to the search view after the list's focus
            // is cleared.
            if (params == null) {
              final ConstraintSet cl = new ConstraintSet();
              cl.clone(rootLayout);
              cl.constrainHeight(R.id.multi_state_view, 0);
              cl.applyTo(rootLayout);
              showContent();
              listFragment.clearListFocus();
              searchView.requestFocus();
            } else {
              sortLoadingView.hideLoading();
            }
            dataList = transactionDataList;
            transactions = transactionDataList.getTransactionDatas();
            listFragment.setData(transactions);
            updateSummary(); // update the summary views
            // An initial load has no size or sort keys, so both fields reset to 0. For example,
            // sortBy(2) with size 1 leaves size 1 and sortOrder 2, and the filter text and all
            // four sort icons are then redrawn from those values.
            if (mapCopy.get("size") == null) {
              size = 0;
            } else {
              size = (Integer) mapCopy.get("size");
            }
            AnalysisViewHelper.setAcreageFilterText(AnalysisDataActivity.this, size, filterTitle);
            if (mapCopy.get("sort") == null) {
              sortOrder = 0;
            } else {
              sortOrder = (Integer) mapCopy.get("sort");
            }
            AnalysisViewHelper.setRankIcons(AnalysisDataActivity.this, volumeSortIcon,
                psfSortIcon, topVolumeSortIcon, topPsfSortIcon, sortOrder);
          }
        }, new Action1() {
          @Override public void call(Object throwable) {
            handleError((Throwable) throwable);
          }

          public void handleError(Throwable throwable) {
            throwable.printStackTrace();
            // A failed initial load shows the full-height error view with its retry action. A
            // failed refinement only marks sortLoadingView as failed and keeps the current rows
            // and state.
            if (params == null) {
              adjustStateViewHeight();
              showError();
            } else {
              sortLoadingView.showLoadingFailed();
            }
          }
        }));
  }

  /**
   * Channels 1 and 3 show only the total volume. Other channels show price, range and volume when
   * psf is present, or just the no-data text when psf is null. A null total volume prints 0, and a
   * null range counts as 0. A range of 0 or above gets the rise style; for example, -1.5 gets the
   * fall drawable and color.
   */
  private void updateSummary() {
    if (channel == 1 || channel == 3) {
      // for SG condo and HDB, only show volume label
      totalVolumeView.setVisibility(View.VISIBLE);
      totalVolumeView.setText(getString(R.string.analysis_data_total_volume,
          dataList.getTotalVolume() == null ? 0 : dataList.getTotalVolume()));
    } else {
      if (dataList.getPsf() != null) {
        priceView.setVisibility(View.VISIBLE);
        priceUnitView.setVisibility(View.VISIBLE);
        priceView.setText(AnalysisViewHelper.formatPrice(this, dataList.getPsf()));
        rangeView.setVisibility(View.VISIBLE);
        double upDownRange =
            dataList.getUpDownRange() == null ? 0 : dataList.getUpDownRange();
        rangeView.setText(
            AnalysisViewHelper.formatPriceRange(AnalysisDataActivity.this, upDownRange));
        if (upDownRange >= 0) {
          rangeView.setBackground(
              ContextCompat.getDrawable(this, R.drawable.bg_analysis_data_range_rise));
          rangeView.setTextColor(
              ContextCompat.getColor(this, R.color.text_analysis_data_range_rise));
        } else if (upDownRange < 0) {
          rangeView.setBackground(
              ContextCompat.getDrawable(this, R.drawable.bg_analysis_data_range_fall));
          rangeView.setTextColor(
              ContextCompat.getColor(this, R.color.text_analysis_data_range_fall));
        }
        totalVolumeView.setVisibility(View.VISIBLE);
        totalVolumeView.setText(getString(R.string.analysis_data_total_volume,
            dataList.getTotalVolume() == null ? 0 : dataList.getTotalVolume()));
      } else {
        totalVolumeView.setVisibility(View.VISIBLE);
        totalVolumeView.setText(getString(R.string.analysis_data_total_volume_no_data));
      }
    }
  }

  /**
   * @param isVolume true for the volume column, false for the psf column.
   * @return the sort value to request next; 0 is the default order.
   */
  private int getSortValue(boolean isVolume) {
    // Volume presses step through 2, then 1, then 0, and any psf order (3 or 4) jumps to 2. For
    // example, sortOrder 2 returns 1.
    if (isVolume) {
      switch (sortOrder) {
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
      // Psf presses step through 4, then 3, then 0, and any volume order (1 or 2) jumps to 4. For
      // example, sortOrder 4 returns 3.
      switch (sortOrder) {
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
    // Any sortOrder outside 0 to 4 falls back to the default order.
    return 0;
  }

  /**
   * Each tracking method maps channels 1 to 5 to their own event name, and any other channel sends
   * nothing.
   */
  private void trackPageView() {
    switch (channel) {
      case 1:
        AnalyticsTracker.trackScreen("AgentAppDataCondoSG");
        break;
      case 2:
        AnalyticsTracker.trackScreen("AgentAppDataCondoDistrict");
        break;
      case 3:
        AnalyticsTracker.trackScreen("AgentAppDataHDBSG");
        break;
      case 4:
        AnalyticsTracker.trackScreen("AgentAppDataHDBTown");
        break;
      case 5:
        AnalyticsTracker.trackScreen("AgentAppDataHDBStreet");
        break;
      default:
        break;
    }
  }

  /**
   * Click names follow the same channel order as the screen names, each with its own action
   * suffix.
   */
  private void trackSearchClick() {
    switch (channel) {
      case 1:
        AnalyticsTracker.trackClick("AgentAppDataCondoSGSearch");
        break;
      case 2:
        AnalyticsTracker.trackClick("AgentAppDataCondoDistrictSearch");
        break;
      case 3:
        AnalyticsTracker.trackClick("AgentAppDataHDBSGSearch");
        break;
      case 4:
        AnalyticsTracker.trackClick("AgentAppDataHDBTownSearch");
        break;
      case 5:
        AnalyticsTracker.trackClick("AgentAppDataHDBStreetSearch");
        break;
      default:
        break;
    }
  }

  private void trackFilterClick() {
    switch (channel) {
      case 1:
        AnalyticsTracker.trackClick("AgentAppDataCondoSGDataFilter");
        break;
      case 2:
        AnalyticsTracker.trackClick("AgentAppDataCondoDistrictDataFilter");
        break;
      case 3:
        AnalyticsTracker.trackClick("AgentAppDataHDBSGDataFilter");
        break;
      case 4:
        AnalyticsTracker.trackClick("AgentAppDataHDBTownDataFilter");
        break;
      case 5:
        AnalyticsTracker.trackClick("AgentAppDataHDBStreetDataFilter");
        break;
      default:
        break;
    }
  }

  private void trackVolumeSortClick() {
    switch (channel) {
      case 1:
        AnalyticsTracker.trackClick("AgentAppDataCondoSGVolumesort");
        break;
      case 2:
        AnalyticsTracker.trackClick("AgentAppDataCondoDistrictVolumesort");
        break;
      case 3:
        AnalyticsTracker.trackClick("AgentAppDataHDBSGVolumesort");
        break;
      case 4:
        AnalyticsTracker.trackClick("AgentAppDataHDBTownVolumesort");
        break;
      case 5:
        AnalyticsTracker.trackClick("AgentAppDataHDBStreetVolumesort");
        break;
      default:
        break;
    }
  }

  private void trackPsfSortClick() {
    switch (channel) {
      case 1:
        AnalyticsTracker.trackClick("AgentAppDataCondoSGPsfsort");
        break;
      case 2:
        AnalyticsTracker.trackClick("AgentAppDataCondoDistrictPsfsort");
        break;
      case 3:
        AnalyticsTracker.trackClick("AgentAppDataHDBSGPsfsort");
        break;
      case 4:
        AnalyticsTracker.trackClick("AgentAppDataHDBTownPsfsort");
        break;
      case 5:
        AnalyticsTracker.trackClick("AgentAppDataHDBStreetPsfsort");
        break;
      default:
        break;
    }
  }
}
