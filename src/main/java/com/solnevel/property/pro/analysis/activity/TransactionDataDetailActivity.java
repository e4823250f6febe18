/*
 * Shows a project's transaction analysis screen, first from values passed in the launch intent and
 * then from the server. onCreate must call initViews first because every later step reads its view
 * fields, and readIntentExtras must run before bindHeader and setupWatchlist, which read
 * transactionInfo. loadTransactionData fetches a ProjectTransactionInfo and replaces
 * transactionInfo with it. For fee agents it then fetches sale trends, and showSaleTrends fills
 * the header, nearby list, combined, scatter and pie charts and watchlist bar; other agents get
 * the membership prompt and no charts. selectedFilter and loadedFilter track the acreage filter
 * across reloads, and followInProgress serialises watchlist toggles.
 */
package com.solnevel.property.pro.analysis.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fondesa.recyclerviewdivider.RecyclerViewDivider;
import com.solnevel.android.restfulapi.property.model.ProjectTransactionInfo;
import com.solnevel.android.restfulapi.property.model.SaleTransactionTrend;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.android.uikit.toolbar.ToolbarButton;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.ScreenInfo;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.adapter.NearbyCondominiumAdapter;
import com.solnevel.property.pro.analysis.api.AnalysisApi;
import com.solnevel.property.pro.analysis.util.AnalysisViewHelper;
import com.solnevel.property.pro.analysis.model.FollowEvent;
import com.solnevel.property.pro.analysis.view.AcreageFilterView;
import com.solnevel.property.pro.analysis.view.AnalysisLoadingView;
import com.solnevel.property.pro.analysis.view.BulletSpan;
import com.solnevel.property.pro.home.activity.BuyMemberActivity;
import com.solnevel.property.pro.main.activity.BaseActivity;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

public class TransactionDataDetailActivity extends BaseActivity {

    /**
     * Intent extra keys shared by launch, which writes them, and readIntentExtras, which reads
     * them back.
     */
    private static final String EXTRA_PROJECT_ID = "EXTRA_PROJECT_ID";
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String EXTRA_PSF = "EXTRA_PSF";
    private static final String EXTRA_RANGE = "EXTRA_RANGE";
    private static final String EXTRA_VOLUME = "EXTRA_VOLUME";
    private static final String EXTRA_IS_FOLLOW = "EXTRA_IS_FOLLOW";
    /**
     * Placeholder text shown in place of the indicative rental or yield when the value is zero or
     * negative.
     */
    private static final String EMPTY_MORE_NOT_AVAILABLE = "- -";

    private int projectId;
    /**
     * Set while a follow or unfollow request is pending, so that further taps on the watchlist
     * button are ignored until it succeeds or fails.
     */
    private boolean followInProgress;
    private NestedScrollView scrollView;
    private LinearLayout bottomButtonLayout;
    private LinearLayout watchlistLayout;
    private ImageView watchStar;
    private TextView watchlistText;

    /**
     * True between the start and end of the bottom bar's slide animation; scroll events during
     * that window do not start another animation.
     */
    private boolean barAnimating;
    private Animator.AnimatorListener barAnimListener;
    /**
     * Null until the first scroll event, so that event only records a position and cannot produce
     * a delta.
     */
    private Integer lastScrollY;

    private Toolbar toolbar;
    private ToolbarButton searchButton;
    private LoadingView loadingView;
    private ErrorView errorView;
    private LinearLayout contentLayout;
    private LinearLayout headerLayout;
    private TextView headerTitle;
    private TextView headerPsf;
    private TextView headerRange;
    private TextView minMaxPsf;
    private TextView headerVolume;
    private TextView headerNoData;

    private LinearLayout indicativeRentalLayout;
    private TextView indicativeRentalText;
    private TextView indicativeRentalRange;
    private TextView indicativeRentalYield;
    private LinearLayout combinedChartRoot;
    private TextView noCombinedData;
    private TextView emptyCombinedChart;
    private LinearLayout combinedChartLegend;
    private PriceTrendCombinedChart combinedChart;
    private TextView salesDate;
    private LinearLayout salesValueLayout;
    private TextView salesAvg;
    private TextView salesMax;
    private TextView salesMin;
    private TextView salesVolume;
    private TextView salesTransButton;
    private LinearLayout dataFilterLayout;
    private TextView dataFilterText;
    private AnalysisLoadingView sortFilterLoadingView;
    private LinearLayout scatterRootLayout;
    private LinearLayout scatterLayout;
    private TextView noScatterData;
    private RentalTrendScatterChart scatterChart;
    private TextView rentalDate;
    private TextView twoBdrm;
    private TextView threeBdrm;
    private TextView fourBdrm;
    private TextView naBdrm;
    private TextView rentalTransButton;
    private LinearLayout pieRootLayout;
    private BuyersProfilePieChart pieChart;
    private TextView nearbyCondosTitle;
    private RecyclerView nearbyCondosList;
    private LinearLayout propertyInfoLayout;
    private LinearLayout noPermissionsLayout;

    private NearbyCondominiumAdapter nearbyAdapter;
    /**
     * Acreage filter the user picked and that the trend request uses; it may be ahead of what is
     * on screen while a reload is pending.
     */
    private int selectedFilter = 0; // default filter
    /**
     * Filter of the last trend list that loaded; loadSaleTrends copies it back into selectedFilter
     * when a reload fails.
     */
    private int loadedFilter = 0;
    /**
     * Starts as a placeholder built from intent extras and is replaced wholesale by the server
     * response in loadTransactionData.
     */
    private ProjectTransactionInfo transactionInfo;

    /**
     * Launches with only a project id and name, so no price, range, volume or follow state is put
     * in the intent.
     */
    public static void launch(Context context, int projectId, String name) {
        launch(context, projectId, name, null, null, null, null);
    }

    public static void launch(Context context, int projectId, String name, Double psf, Double range) {
        launch(context, projectId, name, psf, range, null, null);
    }

    /**
     * Each nullable argument is added as an extra only when non-null, so readIntentExtras can use
     * hasExtra to tell a missing value from a zero or false one.
     */
    public static void launch(Context context, int projectId, String name,
                              Double psf, Double range, Integer volume, Boolean isFollow) {
        Intent intent = new Intent(context, TransactionDataDetailActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        if (name != null) {
            intent.putExtra(EXTRA_NAME, name);
        }
        if (psf != null) {
            intent.putExtra(EXTRA_PSF, psf);
        }
        if (range != null) {
            intent.putExtra(EXTRA_RANGE, range);
        }
        if (volume != null) {
            intent.putExtra(EXTRA_VOLUME, volume);
        }
        if (isFollow != null) {
            intent.putExtra(EXTRA_IS_FOLLOW, isFollow);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, since every findViewById there reads from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_data_detail);
        initViews();
        readIntentExtras();
        setupScrollListener();
        setupToolbar();
        bindHeader();
        setupCharts();
        setupScatterChart();
        setupPieChart();
        setupNearbyList();
        setupWatchlist();
        setupMemberService();
        // Runs after bindHeader, so the header from the intent extras stays visible above the
        // loading view until the server answers.
        loadTransactionData();
        AnalyticsTracker.trackScreen("AgentAppDataDetail");
    }

    private void initViews() {
        scrollView = findViewById(R.id.nsv);
        toolbar = findViewById(R.id.toolbar);
        searchButton = findViewById(R.id.tb_search);
        loadingView = findViewById(R.id.inner_loading_view);
        errorView = findViewById(R.id.inner_error_view);
        // Tapping the error view retries the whole load. showLoading is called here and again
        // inside loadTransactionData, so the error view is hidden at once.
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                showLoading();
                loadTransactionData();
            }
        });
        contentLayout = findViewById(R.id.ll_content);
        headerLayout = findViewById(R.id.ll_header);
        headerTitle = findViewById(R.id.tv_header_title);
        headerPsf = findViewById(R.id.tv_header_psf);
        headerRange = findViewById(R.id.tv_header_range);
        minMaxPsf = findViewById(R.id.tv_min_max_psf);
        headerVolume = findViewById(R.id.tv_header_volume);
        headerNoData = findViewById(R.id.tv_header_no_data);

        indicativeRentalLayout = findViewById(R.id.ll_indicative_rental);
        indicativeRentalText = findViewById(R.id.tv_indicative_rental);
        indicativeRentalRange = findViewById(R.id.tv_indicative_rental_range);
        indicativeRentalYield = findViewById(R.id.tv_indicative_rental_yield);
        LinearLayout rentalYieldLayout = findViewById(R.id.ll_indicative_rental_yield);
        // The rental yield row opens an explanation screen and does not change any state here.
        rentalYieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalculateRentalYieldTipActivity.start(view.getContext());
                AnalyticsTracker.trackClick("AgentAppDataDetailHowtocalculate");
            }
        });

        combinedChartRoot = findViewById(R.id.ll_root_combined_chart);
        noCombinedData = findViewById(R.id.tv_no_combined_data);
        emptyCombinedChart = findViewById(R.id.tv_empty_combined_chart);
        combinedChartLegend = findViewById(R.id.ll_combined_chart_legend);
        combinedChart = findViewById(R.id.combined_chart);
        salesDate = findViewById(R.id.tv_sales_date);
        salesValueLayout = findViewById(R.id.ll_sales_value);
        salesAvg = findViewById(R.id.tv_sales_avg);
        salesMax = findViewById(R.id.tv_sales_max);
        salesMin = findViewById(R.id.tv_sales_min);
        salesVolume = findViewById(R.id.tv_sales_volume);
        salesTransButton = findViewById(R.id.tv_sales_trans);
        dataFilterLayout = findViewById(R.id.ll_data_filter);
        dataFilterText = findViewById(R.id.tv_data_filter);
        sortFilterLoadingView = findViewById(R.id.sort_filter_loading_view);

        scatterRootLayout = findViewById(R.id.ll_root_scatter_chart);
        scatterLayout = findViewById(R.id.ll_scatter_chart);
        noScatterData = findViewById(R.id.tv_no_scatter_data);
        scatterChart = findViewById(R.id.scatter_chart);
        rentalDate = findViewById(R.id.tv_rental_date);
        twoBdrm = findViewById(R.id.tv_two_bdrm);
        threeBdrm = findViewById(R.id.tv_three_bdrm);
        fourBdrm = findViewById(R.id.tv_four_bdrm);
        naBdrm = findViewById(R.id.tv_na);
        rentalTransButton = findViewById(R.id.tv_rental_trans);

        pieRootLayout = findViewById(R.id.ll_root_pie_chart);
        pieChart = findViewById(R.id.pie_chart);
        nearbyCondosTitle = findViewById(R.id.tv_nearby_condominiums);
        nearbyCondosList = findViewById(R.id.rv_nearby_condominiums);

        bottomButtonLayout = findViewById(R.id.ll_bottom_btn);
        propertyInfoLayout = findViewById(R.id.ll_property_info);
        watchlistLayout = findViewById(R.id.ll_add_to_watchlist);
        watchStar = findViewById(R.id.iv_watch_star);
        watchlistText = findViewById(R.id.tv_add_to_watchlist);

        noPermissionsLayout = findViewById(R.id.ll_no_permissions);
        TextView becomeMember = findViewById(R.id.tv_become_member);
        becomeMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyMemberActivity.start(view.getContext());
            }
        });
    }

    /**
     * Shows only the loading view. showSaleTrends and showError each make exactly one of the three
     * containers visible, so these three calls cover every state the screen can be in.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Called once the project info request has finished, with the trends or null when the user is
     * not a fee agent or the trend request failed. The content is made visible before the null
     * check, so a missing transactionInfo still leaves the loading view hidden.
     */
    private void showSaleTrends(List<SaleTransactionTrend> saleTrends) {
        contentLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        if (transactionInfo == null) return;

        // Refreshes the header with server values, which replace the placeholder values taken from
        // the intent.
        bindDetails();

        // Show nearby condo
        List<ProjectTransactionInfo.NearbyCondominium> nearbyCondos = transactionInfo.getNearbyCondominiums();
        if (nearbyCondos == null || nearbyCondos.isEmpty()) {
            nearbyCondosTitle.setVisibility(View.GONE);
            nearbyCondosList.setVisibility(View.GONE);
        } else {
            nearbyCondosTitle.setVisibility(View.VISIBLE);
            nearbyCondosList.setVisibility(View.VISIBLE);
            // The adapter is reused from setupNearbyList, so it must already exist;
            // setupNearbyList runs in onCreate before any load.
            nearbyAdapter.setItems(nearbyCondos, false);
        }

        // show no member service layout for non fee agent
        noPermissionsLayout.setVisibility(transactionInfo.isFeeAgent() ? View.GONE : View.VISIBLE);

        // show combined chart data
        setCombinedChart(transactionInfo.isFeeAgent(), saleTrends);

        // show scatter chart data
        setScatterChart(transactionInfo.isFeeAgent(), transactionInfo.getRentalTrends());

        // show pie chart data
        setPieChart(transactionInfo.isFeeAgent(), transactionInfo.getProprietorSector());

        // update add to watchlist button state
        updateWatchlistState(Boolean.TRUE.equals(transactionInfo.getIsFollow()));
    }

    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * transactionInfo is created before the intent check, so later code can read it even when
     * there is no intent. The project id then keeps its default of 0.
     */
    private void readIntentExtras() {
        transactionInfo = new ProjectTransactionInfo();
        Intent intent = getIntent();
        if (intent == null) return;
        // Defaults to -1 when the extra is absent, and that id is still passed to every API call.
        projectId = intent.getIntExtra(EXTRA_PROJECT_ID, -1);
        // set these details first as reference values from intent and replace them after api returns
        if (intent.hasExtra(EXTRA_NAME)) {
            transactionInfo.setProjectName(intent.getStringExtra(EXTRA_NAME));
        }
        if (intent.hasExtra(EXTRA_PSF)) {
            transactionInfo.setPsf(intent.getDoubleExtra(EXTRA_PSF, 0));
        }
        if (intent.hasExtra(EXTRA_RANGE)) {
            transactionInfo.setUpDownRange(intent.getDoubleExtra(EXTRA_RANGE, 0));
        }
        if (intent.hasExtra(EXTRA_VOLUME)) {
            transactionInfo.setTotalVolume(intent.getIntExtra(EXTRA_VOLUME, 0));
        }
        if (intent.hasExtra(EXTRA_IS_FOLLOW)) {
            transactionInfo.setIsFollow(intent.getBooleanExtra(EXTRA_IS_FOLLOW, false));
        }
    }

    private void setupScrollListener() {
        // The listener is shared by both slide directions and only toggles barAnimating; cancel
        // and repeat leave it unchanged.
        barAnimListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                barAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                barAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Nothing happens while the header title is empty, so the bottom bar never slides
                // and the toolbar title is never set before a name is known.
                if (TextUtils.isEmpty(headerTitle.getText())) return;

                if (lastScrollY != null && !barAnimating) {
                    // Deltas between -5 and 5 pixels are ignored as jitter. For example, moving
                    // from 100 to 110 gives 10 and hides the bar if it is showing, moving from 110
                    // to 100 gives -10 and brings it back, and 100 to 103 does nothing.
                    int deltaY = scrollView.getScrollY() - lastScrollY;
                    // A translation of 0 or less means the bar is fully shown; it is hidden by
                    // moving it down by its own height.
                    if (deltaY > 5 && bottomButtonLayout.getTranslationY() <= 0) { // scroll down
                        bottomButtonLayout.animate().translationY(bottomButtonLayout.getHeight())
                                .setDuration(300)
                                .setListener(barAnimListener)
                                .start();
                    } else if (deltaY < -5 && bottomButtonLayout.getTranslationY() > 0){ // scroll up
                        bottomButtonLayout.animate().translationY(0).setDuration(300)
                                .setListener(barAnimListener)
                                .start();
                    }
                }
                // Updated on every event, even during an animation, so the next delta is measured
                // from the latest position rather than from where the animation began.
                lastScrollY = scrollView.getScrollY();

                // The toolbar shows the project name only once the scroll offset reaches the
                // bottom edge of the header title, which is measured in the scroll content's
                // coordinates.
                if (lastScrollY >= headerTitle.getBottom()) {
                    toolbar.setTitle(headerTitle.getText().toString());
                } else {
                    toolbar.setTitle("");
                }
            }
        });
    }

    private void setupToolbar() {
        toolbar.setTitleColor(Color.WHITE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalysisSearchActivity.start(view.getContext());
                AnalyticsTracker.trackClick("AgentAppDataDetailSearch");
            }
        });
    }

    /**
     * Draws the header from the intent values alone. headerNoData is left as the layout defines
     * it, because a missing psf here may only mean the caller did not pass one.
     */
    private void bindHeader() {
        String name = transactionInfo.getProjectName();
        headerTitle.setText(name);
        double psf = transactionInfo.getPsf();
        // The header is hidden only when there is neither a name nor a positive psf; a name with
        // psf 0 still shows the title, with the price, range and volume rows hidden.
        headerLayout.setVisibility(TextUtils.isEmpty(name) && psf <= 0 ? View.GONE : View.VISIBLE);
        headerPsf.setVisibility(psf > 0 ? View.VISIBLE : View.GONE);
        headerRange.setVisibility(psf > 0 ? View.VISIBLE : View.GONE);
        headerVolume.setVisibility(psf > 0 ? View.VISIBLE : View.GONE);

        setPsf(psf);
        setHeaderRange(transactionInfo.getUpDownRange());
        headerVolume.setText(getString(R.string.volume_of_thirty_days, transactionInfo.getTotalVolume()));
    }

    /**
     * Unlike bindHeader, this always shows the header and switches on the no-data text when psf is
     * 0 or less, because the value now comes from the server.
     */
    private void bindDetails() {
        double psf = transactionInfo.getPsf();
        headerPsf.setVisibility(psf > 0 ? View.VISIBLE : View.GONE);
        headerRange.setVisibility(psf > 0 ? View.VISIBLE : View.GONE);
        headerVolume.setVisibility(psf > 0 ? View.VISIBLE : View.GONE);
        headerNoData.setVisibility(psf > 0 ? View.GONE : View.VISIBLE);
        headerTitle.setText(transactionInfo.getProjectName());
        headerLayout.setVisibility(View.VISIBLE);

        setPsf(psf);
        setHeaderRange(transactionInfo.getUpDownRange());
        setPsfRange(transactionInfo.getMinPsf(), transactionInfo.getMaxPsf());
        headerVolume.setText(getString(R.string.volume_of_thirty_days, transactionInfo.getTotalVolume()));
        // psf > 0 is passed as hasData, so the whole indicative rental block is hidden whenever
        // the project has no positive psf, even if rental values exist.
        setPmRange(psf > 0, transactionInfo.getMinIndicativeRental(),
                transactionInfo.getMaxIndicativeRental());
    }

    /**
     * Four spaces separate the number from the unit. The span starts at the end of the number, so
     * the spaces and unit are drawn at 16dp while the number keeps the view's own size. For
     * example, with a formatted value of length 5, the span covers index 5 to the end.
     */
    private void setPsf(double psf) {
        String psfValue = AnalysisViewHelper.formatPrice(this, psf);
        String psfUnit = getString(R.string.analysis_data_unit_psf);
        SpannableString value = new SpannableString(psfValue + "    " + psfUnit);
        value.setSpan(new AbsoluteSizeSpan(16, true),
                psfValue.length(), value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerPsf.setText(value);
    }

    private void setHeaderRange(double upDownRange) {
        headerRange.setText(AnalysisViewHelper.formatPriceRange(this, upDownRange));
        // Selected state marks a negative change, so the view's selector can style a fall
        // differently from a rise or no change.
        headerRange.setSelected(transactionInfo.getUpDownRange() < 0);
    }

    private void setPsfRange(double minPsf, double maxPsf) {
        // Both bounds must be positive; if either is 0 or less, the min–max line is hidden rather
        // than shown half-empty.
        if (minPsf > 0 && maxPsf > 0) {
            minMaxPsf.setVisibility(View.VISIBLE);
            minMaxPsf.setText(getString(R.string.psf_range_format,
                    AnalysisViewHelper.formatNumber(minPsf),
                    AnalysisViewHelper.formatNumber(maxPsf)));
        } else {
            minMaxPsf.setVisibility(View.GONE);
        }
    }

    @SuppressLint("DefaultLocale")
    private void setPmRange(boolean hasData, double minIR, double maxIR) {
        // Values are shown with one decimal; for example 3.45 and 4.2 are formatted as 3.5 (or
        // 3.4, depending on Java's rounding of the binary value) and 4.2. INVISIBLE is used
        // instead of GONE so the row keeps its space.
        if (minIR > 0 && maxIR > 0) {
            indicativeRentalRange.setVisibility(View.VISIBLE);
            indicativeRentalRange.setText(getString(R.string.psf_pm_format,
                    String.format("%.1f", minIR), String.format("%.1f", maxIR)));
        } else {
            indicativeRentalRange.setVisibility(View.INVISIBLE);
        }
        indicativeRentalLayout.setVisibility(hasData ? View.VISIBLE : View.GONE);

        // update indicative rental data
        double indicativeRental = transactionInfo.getIndicativeRental();
        if (indicativeRental > 0) {
            indicativeRentalText.setText(getString(R.string.analysis_data_price,
                    String.format("%.1f", indicativeRental)));
        } else {
            // With no positive indicative rental, the range is hidden too, even if min and max
            // were valid and made it visible above.
            indicativeRentalText.setText(EMPTY_MORE_NOT_AVAILABLE);
            indicativeRentalRange.setVisibility(View.INVISIBLE);
        }

        // update indicative rental yield data
        double yieldValue = transactionInfo.getIndicativeRentalYield();
        if (yieldValue > 0) {
            // Formats to two decimals and then appends a percent sign through the escaped %%. For
            // example 3.456 becomes 3.46 and then 3.46%.
            indicativeRentalYield.setText(String.format("%s%%",
                    String.format("%.2f", yieldValue)));
        } else {
            indicativeRentalYield.setText(EMPTY_MORE_NOT_AVAILABLE);
        }
    }

    private void setupCharts() {
        // set the chart with proportional with screen height
        ViewGroup.LayoutParams combinedChartParams = combinedChart.getLayoutParams();
        // The chart gets 26% of the screen height; on a 1920-pixel screen that is 499.2, which is
        // cut to 499 pixels by the int cast.
        float chartHeightMulti = 0.26F;
        combinedChartParams.height = (int) (ScreenInfo.getScreenHeight() * chartHeightMulti);
        combinedChart.setLayoutParams(combinedChartParams);
        // The chart reports the tapped point, and its date, prices and volume are copied into the
        // summary row under the chart.
        combinedChart.setOnChartItemSelectedListener(new PriceTrendCombinedChart.OnChartItemSelectedListener() {
            @Override
            public void onItemSelected(SaleTransactionTrend saleTransactionTrend) {
                salesDate.setText(String.valueOf(saleTransactionTrend.getDate()));
                salesAvg.setText(formatValueSpan(R.string.avg_price_value,
                        saleTransactionTrend.getPsf()));
                salesMax.setText(formatValueSpan(R.string.max_price_value,
                        saleTransactionTrend.getMaxPsf()));
                salesMin.setText(formatValueSpan(R.string.min_price_value,
                        saleTransactionTrend.getMinPsf()));
                salesVolume.setText(formatVolumeSpan(saleTransactionTrend.getVolume()));
            }
        });

        // set the width proportional with screen width
        ViewGroup.LayoutParams buttonParams = salesTransButton.getLayoutParams();
        // The button gets 74.6% of the screen width; on a 1080-pixel screen that is 805.68, which
        // is cut to 805.
        float buttonWidthMulti = 0.746F;
        buttonParams.width = (int) (ScreenInfo.getScreenWidth() * buttonWidthMulti);
        salesTransButton.setLayoutParams(buttonParams);
        salesTransButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sale button passes 1 as the second argument and the rental button passes 2;
                // that argument is the only difference between the two calls.
                TransactionsActivity.start(view.getContext(), projectId, 1);
                AnalyticsTracker.trackClick("AgentAppDataDetailSaleTransaction");
            }
        });
        dataFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter view gets the current selectedFilter and a listener. Picking the
                // filter already selected does nothing, so no request is sent and no click is
                // tracked.
                new AcreageFilterView(view.getContext(),
                        selectedFilter, new AcreageFilterView.FilterListener() {
                    @Override
                    public void onFilterSelected(int which) {
                        if (selectedFilter != which) {
                            selectedFilter = which;
                            reloadTrends();
                            AnalyticsTracker.trackClick("AgentAppDataDetailDataFilter");
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the small loading indicator next to the filter instead of the full-screen loading
     * view, so the rest of the page stays visible while only the trends reload.
     */
    private void reloadTrends() {
        sortFilterLoadingView.showLoading();
        loadSaleTrends();
    }

    /**
     * Unlike the first load, success here only redraws the combined chart and filter label.
     * loadedFilter records which filter the chart now shows.
     */
    private void loadSaleTrends() {
        unSubscribeOnDestroy(ApiClient.create(AnalysisApi.class)
                .getSaleTransactionTrend(projectId, selectedFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SaleTransactionTrend>>() {
                    @Override
                    public void call(List<SaleTransactionTrend> trends) {
                        sortFilterLoadingView.hideLoading();
                        loadedFilter = selectedFilter;
                        AnalysisViewHelper.setAcreageFilterText(TransactionDataDetailActivity.this,
                                selectedFilter, dataFilterText);
                        setCombinedChart(transactionInfo.isFeeAgent(), trends);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        sortFilterLoadingView.showLoadingFailed();
                        // Rolls the selection back so the next filter dialog opens on the filter
                        // that is actually shown. For example, with 0 loaded and 2 picked, a
                        // failure sets selectedFilter back to 0.
                        selectedFilter = loadedFilter;
                    }
                })
        );
    }

    private void setupScatterChart() {
        // set the chart with proportional with screen height
        ViewGroup.LayoutParams scatterChartParams = scatterChart.getLayoutParams();
        // Same 26% screen-height rule as the combined chart, so the two charts are the same
        // height.
        float chartHeightMulti = 0.26F;
        scatterChartParams.height = (int) (ScreenInfo.getScreenHeight() * chartHeightMulti);
        scatterChart.setLayoutParams(scatterChartParams);
        // Tapping a point fills the rental row with that month's values for two, three, four
        // bedrooms and the unclassified group.
        scatterChart.setOnChartItemSelectedListener(
                new RentalTrendScatterChart.OnChartItemSelectedListener() {
                    @Override
                    public void onItemSelected(ProjectTransactionInfo.RentalTrend rentalTrend) {
                        rentalDate.setText(String.valueOf(rentalTrend.getDate()));
                        twoBdrm.setText(formatValueSpan(R.string.label_two_bdrm_value,
                                rentalTrend.getTwoBeds()));
                        threeBdrm.setText(formatValueSpan(R.string.label_three_bdrm_value,
                                rentalTrend.getThreeBeds()));
                        fourBdrm.setText(formatValueSpan(R.string.label_four_bdrm_value,
                                rentalTrend.getFourBeds()));
                        naBdrm.setText(formatValueSpan(R.string.label_na_value,
                                rentalTrend.getNa()));
                    }
                });

        ViewGroup.LayoutParams rentalButtonParams = rentalTransButton.getLayoutParams();
        float buttonWidthMulti = 0.746F;
        rentalButtonParams.width = (int) (ScreenInfo.getScreenWidth() * buttonWidthMulti);
        rentalTransButton.setLayoutParams(rentalButtonParams);
        rentalTransButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransactionsActivity.start(view.getContext(), projectId, 2);
                AnalyticsTracker.trackClick("AgentAppDataDetailRentalTransaction");
            }
        });
    }

    private void setupPieChart() {
        // set the chart with proportional with screen width
        ViewGroup.LayoutParams pieChartParams = pieChart.getLayoutParams();
        // The pie's height follows the screen width, not the height; on a 1080-pixel-wide screen
        // that is 691.2, cut to 691 pixels.
        double chartHeightMulti = 0.64;
        pieChartParams.height = (int) (ScreenInfo.getScreenWidth() * chartHeightMulti);
        pieChart.setLayoutParams(pieChartParams);
    }

    private void setupNearbyList() {
        // Nested scrolling is off so the list scrolls with the outer NestedScrollView and does not
        // keep scroll gestures for itself.
        nearbyCondosList.setNestedScrollingEnabled(false);
        nearbyCondosList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        // add divider to the list
        RecyclerViewDivider.with(this)
                .color(ContextCompat.getColor(this, R.color.nr_divider_normal))
                .size(1)
                .build()
                .addTo(nearbyCondosList);
        // The adapter starts empty; showSaleTrends fills it once the project info arrives.
        nearbyAdapter = new NearbyCondominiumAdapter();
        nearbyCondosList.setAdapter(nearbyAdapter);
    }

    private void setupWatchlist() {
        propertyInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProjectInfoActivity.start(view.getContext(), projectId);
                AnalyticsTracker.trackClick("AgentAppDataDetailPropertyinfo");
            }
        });
        // at least half of the screen width
        watchlistLayout.setMinimumWidth(ScreenInfo.getScreenWidth() / 2);
        watchlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The UI and transactionInfo are flipped before the request is sent, so the button
                // responds at once. wasFollow is kept so that a failure can restore both.
                if (followInProgress) return;
                followInProgress = true;
                Observable<Void> call;
                final boolean wasFollow = Boolean.TRUE.equals(transactionInfo.getIsFollow());
                if (wasFollow) {
                    transactionInfo.setIsFollow(false);
                    updateWatchlistState(false);
                    call = ApiClient.create(AnalysisApi.class).unfollow(projectId);
                } else {
                    transactionInfo.setIsFollow(true);
                    updateWatchlistState(true);
                    call = ApiClient.create(AnalysisApi.class).follow(projectId);
                }
                call.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                followInProgress = false;
                                // Property type 2 is sent as the condo flag in the event, together
                                // with the id and the new follow state, so other listeners on the
                                // default EventBus can update.
                                boolean isCondo = transactionInfo.getPropertyType() == 2;
                                EventBus.getDefault().post(
                                        new FollowEvent(isCondo, projectId, transactionInfo.getIsFollow()));
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                followInProgress = false;
                                // Restores the state from before the tap and tells the user about
                                // the network error, so the button again matches the server.
                                transactionInfo.setIsFollow(wasFollow);
                                updateWatchlistState(wasFollow);
                                Toast.makeText(TransactionDataDetailActivity.this,
                                        R.string.nuk_general_network_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                AnalyticsTracker.trackClick("AgentAppDataDetailWatchlist");
            }
        });
        // Uses the raw value from the intent, so a null follow flag hides the bottom bar until
        // loading finishes; showSaleTrends later always passes a non-null value.
        updateWatchlistState(transactionInfo.getIsFollow());
    }

    /**
     * Null hides the whole bottom bar, both the property info and watchlist buttons. A non-null
     * value also sets the selected state of the text and star so their selectors show the followed
     * look.
     */
    private void updateWatchlistState(Boolean isFollow) {
        if (isFollow == null) {
            bottomButtonLayout.setVisibility(View.GONE);
        } else {
            bottomButtonLayout.setVisibility(View.VISIBLE);
            watchlistText.setText(isFollow ? R.string.added_to_watchlist : R.string.add_to_watchlist);
            watchlistText.setSelected(isFollow);
            watchStar.setSelected(isFollow);
        }
    }

    private void setupMemberService() {
        TextView memberBullet1 = findViewById(R.id.tv_member_service);
        TextView memberBullet2 = findViewById(R.id.tv_member_service2);
        TextView memberBullet3 = findViewById(R.id.tv_member_service3);
        // Both sizes are converted from dp to pixels for the current display before being passed
        // to BulletSpan, and each span covers the whole of its string with flags 0.
        int gapWidth = DisplayUtil.dpToPx(this, 1.5f);
        int bulletRadius = DisplayUtil.dpToPx(this, 22f);
        CharSequence bulletText1 = getText(R.string.agent_member_service1);
        SpannableString bullet1 = new SpannableString(bulletText1);
        bullet1.setSpan(new BulletSpan(bulletRadius, gapWidth), 0, bulletText1.length(), 0);
        memberBullet1.setText(bullet1);
        CharSequence bulletText2 = getText(R.string.agent_member_service2);
        SpannableString bullet2 = new SpannableString(bulletText2);
        bullet2.setSpan(new BulletSpan(bulletRadius, gapWidth), 0, bulletText2.length(), 0);
        memberBullet2.setText(bullet2);
        CharSequence bulletText3 = getText(R.string.agent_member_service3);
        SpannableString bullet3 = new SpannableString(bulletText3);
        bullet3.setSpan(new BulletSpan(bulletRadius, gapWidth), 0, bulletText3.length(), 0);
        memberBullet3.setText(bullet3);
    }

    /**
     * Fills the format string with the formatted price and colours everything from the first place
     * that text appears to the end. For example, if the value text starts at index 5, indexes 5 to
     * the end are coloured.
     */
    private SpannableString formatValueSpan(@StringRes int formatStringId, double value) {
        String valueStr = AnalysisViewHelper.formatPrice(this, value);
        String formatStr = getString(formatStringId, valueStr);
        SpannableString data = new SpannableString(formatStr);
        int greyColor = ContextCompat.getColor(this, R.color.nr_text_primary);
        data.setSpan(new ForegroundColorSpan(greyColor), formatStr.indexOf(valueStr),
                data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return data;
    }

    private SpannableString formatVolumeSpan(int volume) {
        String formatStr = getString(R.string.volume_price_value,
                AnalysisViewHelper.formatNumber(Double.valueOf(volume)));
        SpannableString data = new SpannableString(formatStr);
        int greyColor = ContextCompat.getColor(this, R.color.nr_text_primary);
        // Colours from the colon to the end, so the label before it keeps the view's colour; the
        // span is skipped when there is no colon (-1) or the colon is the first character.
        int colonIndex = formatStr.indexOf(":");
        if (colonIndex > 0 && colonIndex < data.length()) {
            data.setSpan(new ForegroundColorSpan(greyColor), colonIndex,
                    data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return data;
    }

    /**
     * Sends the trend request only after the project info arrives, because isFeeAgent in that
     * response decides whether trends are needed. Both requests use the current selectedFilter.
     */
    private void loadTransactionData() {
        showLoading();
        unSubscribeOnDestroy(ApiClient.create(AnalysisApi.class)
                .getTransactionData(projectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ProjectTransactionInfo>() {
                    @Override
                    public void call(ProjectTransactionInfo projectTransactionInfo) {
                        // Replaces the placeholder built from intent extras, so any value the
                        // server leaves unset is no longer taken from the intent.
                        transactionInfo = projectTransactionInfo;
                        if (projectTransactionInfo.isFeeAgent()) {
                            unSubscribeOnDestroy(ApiClient.create(AnalysisApi.class)
                                    .getSaleTransactionTrend(projectId, selectedFilter)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<List<SaleTransactionTrend>>() {
                                        @Override
                                        public void call(List<SaleTransactionTrend> trends) {
                                            showSaleTrends(trends);
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            // A failed trend request still shows the page: a null
                                            // trend list reaches setCombinedChart, which shows its
                                            // no-data state rather than the full-screen error.
                                            showSaleTrends(null);
                                        }
                                    }));
                        } else {
                            showSaleTrends(null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only a failed project info request leads to the full-screen error view,
                        // whose tap retries the load.
                        showError();
                    }
                })
        );
    }

    /**
     * Called both after the first load and after every filter reload. Every view in the chart
     * section has its visibility reset on each call, so no state is left over from a previous
     * result.
     */
    private void setCombinedChart(boolean isFeeAgent, List<SaleTransactionTrend> trends) {
        if (!isFeeAgent) {
            combinedChartRoot.setVisibility(View.GONE);
            return;
        }
        combinedChartRoot.setVisibility(View.VISIBLE);

        boolean hasData = trends != null && !trends.isEmpty();
        dataFilterLayout.setVisibility(hasData ? View.VISIBLE : View.GONE);
        salesDate.setVisibility(hasData ? View.VISIBLE : View.GONE);
        salesValueLayout.setVisibility(hasData ? View.VISIBLE : View.GONE);
        combinedChartLegend.setVisibility(hasData ? View.VISIBLE : View.GONE);
        salesTransButton.setVisibility(hasData ? View.VISIBLE : View.GONE);
        combinedChart.setVisibility(hasData ? View.VISIBLE : View.GONE);
        noCombinedData.setVisibility(View.GONE);
        emptyCombinedChart.setVisibility(View.GONE);
        if (hasData) {
            combinedChart.setChartData(trends);
        } else {
            // With the default filter 0 and no data, the project has no sales at all and only the
            // message is shown. Under another filter, the filter control and a cleared chart stay
            // visible so the user can switch filters again.
            if (selectedFilter == 0) {
                noCombinedData.setVisibility(View.VISIBLE);
            } else {
                dataFilterLayout.setVisibility(View.VISIBLE);
                emptyCombinedChart.setVisibility(View.VISIBLE);
                combinedChart.setVisibility(View.VISIBLE);
                combinedChart.clearData();
            }
        }
    }

    private void setScatterChart(boolean isFeeAgent,
                                 List<ProjectTransactionInfo.RentalTrend> rentalTrends) {
        // The whole rental section is hidden for non-fee agents, just like the combined chart, so
        // only the membership prompt is shown for them.
        if (!isFeeAgent) {
            scatterRootLayout.setVisibility(View.GONE);
            return;
        }
        scatterRootLayout.setVisibility(View.VISIBLE);

        // An empty list is treated like null: the chart block is hidden and the no-data text is
        // shown.
        boolean hasData = rentalTrends != null && !rentalTrends.isEmpty();
        if (hasData) {
            scatterLayout.setVisibility(View.VISIBLE);
            noScatterData.setVisibility(View.GONE);
            scatterChart.setChartData(rentalTrends);
        } else {
            scatterLayout.setVisibility(View.GONE);
            noScatterData.setVisibility(View.VISIBLE);

        }
    }

    private void setPieChart(boolean isFeeAgent, ProjectTransactionInfo.ProprietorSector sector) {
        // The pie section is hidden both for non-fee agents and when the server sends no buyer
        // profile, so setChartData is never called with null.
        if (!isFeeAgent || sector == null) {
            pieRootLayout.setVisibility(View.GONE);
            return;
        }
        pieRootLayout.setVisibility(View.VISIBLE);
        pieChart.setChartData(sector);
    }
}
