/*
 * Home screen panel that shows yesterday's engagement figures and listing counts for either the
 * residential or the commercial segment, and reports taps to a listener. Every constructor
 * inflates one layout and wires its views. bindStatistics then feeds the segment's AnalysisCount
 * pair into the three HomeNumberViews and hands the matching CountInfo pair to bindCountInfo.
 * bindCountInfo writes the published counts and shows or hides the rejected-listing banners. Taps
 * arrive at onClick, which routes them by view id to the TabContentClickListener set through
 * setTabContentElementClickListener, if one is set.
 */
package com.solnevel.property.pro.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.model.AnalysisCount;
import com.solnevel.property.pro.home.model.CountInfo;
import com.solnevel.property.pro.home.model.DailyStatistics;

/**
 * Acts as its own click listener for the two category buttons and the two editing banners, so a
 * single onClick handles all four.
 */
public class FragmentHomeTabContent extends FrameLayout implements
        View.OnClickListener {

    /**
     * Null until setTabContentElementClickListener is called; every click branch checks it, so
     * taps before then do nothing.
     */
    private TabContentClickListener clickListener;

    TextView rentalCountText;
    TextView saleCountText;
    TextView rentalEditingCountText;
    TextView saleEditingCountText;
    HomeNumberView pageViewsView;
    HomeNumberView enquiriesView;
    HomeNumberView repostsView;
    RelativeLayout rentalEditLayout;
    RelativeLayout saleEditLayout;
    TextView yesterdayDataText;

    /**
     * Each of the four constructors calls initViews after super, so the child views exist whether
     * the panel is created from code or from XML.
     */
    public FragmentHomeTabContent(Context context) {

        super(context);
        initViews(context);
    }

    public FragmentHomeTabContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FragmentHomeTabContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public FragmentHomeTabContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    @Override
    public void onClick(View v) {
        // Each of the four wired ids maps to exactly one listener method; any other id falls to
        // default and is ignored.
        switch (v.getId()) {
            case R.id.btn_rental:
                if (clickListener != null) {
                    clickListener.onRentalClicked();
                }
                break;
            case R.id.btn_sale:
                if (clickListener != null) {
                    clickListener.onSaleClicked();
                }
                break;
            case R.id.rl_rental_edit:
                if (clickListener != null) {
                    clickListener.onRentalEditClicked();
                }
                break;
            case R.id.rl_sale_edit:
                if (clickListener != null) {
                    clickListener.onSaleEditClicked();
                }
                break;
            default:
                break;
        }
    }

    private void initViews(Context context) {
        // The parent is given with attachToRoot false, so the root gets layout params from this
        // FrameLayout but is only attached by addView at the end, after all lookups and listeners
        // are set.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_home_tab_content, this, false);
        pageViewsView = view.findViewById(R.id.hnv_page_views);
        enquiriesView = view.findViewById(R.id.hnv_enquires);
        repostsView = view.findViewById(R.id.hnv_reposts);
        rentalCountText = view.findViewById(R.id.tv_rental_count);
        saleCountText = view.findViewById(R.id.tv_sale_count);
        rentalEditingCountText = view.findViewById(R.id.tv_rental_editing_count);
        saleEditingCountText = view.findViewById(R.id.tv_sale_editing_count);
        rentalEditLayout = view.findViewById(R.id.rl_rental_edit);
        saleEditLayout = view.findViewById(R.id.rl_sale_edit);
        yesterdayDataText = view.findViewById(R.id.tv_data_of_yesterday);

        // Only these four views get this panel as their click listener; the number views and count
        // texts only display values.
        view.findViewById(R.id.btn_rental).setOnClickListener(this);
        view.findViewById(R.id.btn_sale).setOnClickListener(this);
        rentalEditLayout.setOnClickListener(this);
        saleEditLayout.setOnClickListener(this);
        addView(view);
    }

    /**
     * Type 1 binds residential data and type 2 commercial data; any other value leaves every view
     * unchanged. statistics itself must not be null because its getters are called directly, but
     * each AnalysisCount or CountInfo inside it may be null.
     */
    public void bindStatistics(DailyStatistics statistics, int type) {
        switch (type) {
            case 1:
                // Residential
                AnalysisCount rentalsAnalysis = statistics.getRentalsAnalysis();
                AnalysisCount salesAnalysis = statistics.getSalesAnalysis();

                // A missing analysis passes null for its side, and HomeNumberView.setNumbers
                // prints null as 0. For example, a null salesAnalysis with 12 rental page views
                // shows 12 on the rental side and 0 on the sale side.
                pageViewsView.setNumbers(rentalsAnalysis != null ? rentalsAnalysis.getPageViewsCount() : null,
                        salesAnalysis != null ? salesAnalysis.getPageViewsCount() : null);
                enquiriesView.setNumbers(rentalsAnalysis != null ? rentalsAnalysis.getEnquiriesCount() : null,
                        salesAnalysis != null ? salesAnalysis.getEnquiriesCount() : null);
                repostsView.setNumbers(rentalsAnalysis != null ? rentalsAnalysis.getRepostCount() : null,
                        salesAnalysis != null ? salesAnalysis.getRepostCount() : null);

                yesterdayDataText.setText(getContext().getString(R.string.label_residential_data_of_yesterday));
                // Residential rental and sale status counts feed the listing totals and the
                // editing banners.
                bindCountInfo(statistics.getRentalCountInfo(), statistics.getSaleCountInfo());
                break;
            case 2:
                // Commercial
                AnalysisCount commercialRentAnalysis = statistics.getCommercialRentalAnalysis();
                AnalysisCount commercialSaleAnalysis = statistics.getCommercialSaleAnalysis();

                // Same null handling as the residential case, with commercial rental on the first
                // side and commercial sale on the second.
                pageViewsView.setNumbers(commercialRentAnalysis != null ? commercialRentAnalysis.getPageViewsCount() : null,
                        commercialSaleAnalysis != null ? commercialSaleAnalysis.getPageViewsCount() : null);
                enquiriesView.setNumbers(commercialRentAnalysis != null ? commercialRentAnalysis.getEnquiriesCount() : null,
                        commercialSaleAnalysis != null ? commercialSaleAnalysis.getEnquiriesCount() : null);
                repostsView.setNumbers(commercialRentAnalysis != null ? commercialRentAnalysis.getRepostCount() : null,
                        commercialSaleAnalysis != null ? commercialSaleAnalysis.getRepostCount() : null);

                yesterdayDataText.setText(getContext().getString(R.string.label_commercial_data_of_yesterday));
                bindCountInfo(statistics.getCommercialRentalCountInfo(), statistics.getCommercialSaleCountInfo());
                break;
            default:
                break;

        }
    }

    /**
     * Reads the published and rejected counts from each CountInfo, defaulting every missing object
     * or field to 0, then writes the counts and toggles the two editing banners. Pending and
     * inactive counts are not read.
     */
    private void bindCountInfo(CountInfo rentalCountInfo, CountInfo saleCountInfo) {
        int rentalPublishedCount = 0;
        int saleAdsPublishedCount = 0;
        // Rejected listings are the ones that require editing
        int rentalEditingCount = 0;
        int saleEditingCount = 0;

        // Both the CountInfo and each Integer in it are checked, because unboxing a null Integer
        // into an int would throw NullPointerException.
        if (rentalCountInfo != null) {
            if (rentalCountInfo.getPublishedCount() != null) {
                rentalPublishedCount = rentalCountInfo.getPublishedCount();
            }
            if (rentalCountInfo.getRejectCount() != null) {
                rentalEditingCount = rentalCountInfo.getRejectCount();
            }
        }

        if (saleCountInfo != null) {
            if (saleCountInfo.getPublishedCount() != null) {
                saleAdsPublishedCount = saleCountInfo.getPublishedCount();
            }
            if (saleCountInfo.getRejectCount() != null) {
                saleEditingCount = saleCountInfo.getRejectCount();
            }
        }
        // The count is passed twice: first to choose the plural form, then as the format argument.
        // So 3 selects the form for quantity 3 and prints 3.
        rentalCountText.setText(getContext().getResources().getQuantityString(R.plurals.label_listing_count,
                rentalPublishedCount, rentalPublishedCount));
        saleCountText.setText(getContext().getResources().getQuantityString(R.plurals.label_listing_count,
                saleAdsPublishedCount, saleAdsPublishedCount));
        // A zero count hides the whole banner, so text left from an earlier bind cannot show. A
        // positive count such as 2 shows the banner with that number formatted in.
        if (rentalEditingCount == 0) {
            rentalEditLayout.setVisibility(GONE);
        } else {
            rentalEditLayout.setVisibility(VISIBLE);
            rentalEditingCountText.setText(getContext().getString(R.string.text_rental_count_require_editing, rentalEditingCount));
        }

        if (saleEditingCount == 0) {
            saleEditLayout.setVisibility(GONE);
        } else {
            saleEditLayout.setVisibility(VISIBLE);
            saleEditingCountText.setText(getContext().getString(R.string.text_sale_count_require_editing, saleEditingCount));
        }
    }

    /**
     * Replaces any earlier listener; passing null turns click reporting off.
     */
    public void setTabContentElementClickListener(TabContentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callbacks for the four tappable areas; onClick calls each one only when a listener is set.
     */
    public interface TabContentClickListener {
        void onRentalClicked();

        void onSaleClicked();

        void onRentalEditClicked();

        void onSaleEditClicked();
    }
}
