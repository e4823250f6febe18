/*
 * Shows a bottom sheet with six filter options and a close icon, and reports the chosen option to
 * a FilterListener as an index from 0 to 5. The constructor builds and shows the dialog
 * immediately, then marks the option matching the current filter as selected. This FrameLayout
 * itself only carries the click handling, because the option views live inside the dialog's
 * layout. Every click the switch handles, whether it picks an option or closes the sheet,
 * dismisses the dialog.
 */
package com.solnevel.property.pro.analysis.view;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.property.pro.R;

public class AcreageFilterView extends FrameLayout implements View.OnClickListener {

    /**
     * Receives the index of the tapped option: 0 for filter_all, and 1 to 5 for filter_acreage_one
     * through filter_acreage_five.
     */
    public interface FilterListener {
        void onFilterSelected(int selectedFilter);
    }

    private FilterListener listener;

    private BottomSheetDialog dialog;
    private ImageView closeButton;
    private TextView filterAll;
    private TextView filterAcreageOne;
    private TextView filterAcreageTwo;
    private TextView filterAcreageThree;
    private TextView filterAcreageFour;
    private TextView filterAcreageFive;

    public AcreageFilterView(Context context, int selectedFilter, FilterListener listener) {
        super(context);

        // setupDialog must run before the switch below, because it is the step that finds the
        // option views; without it the switch would reach null fields.
        setupDialog(context);

        this.listener = listener;

        // Highlights the option for the incoming index, using the same 0 to 5 numbering the
        // listener receives; any other value leaves every option unselected.
        switch (selectedFilter) {
            case 0:
                filterAll.setSelected(true);
                break;

            case 1:
                filterAcreageOne.setSelected(true);
                break;

            case 2:
                filterAcreageTwo.setSelected(true);
                break;

            case 3:
                filterAcreageThree.setSelected(true);
                break;

            case 4:
                filterAcreageFour.setSelected(true);
                break;

            case 5:
                filterAcreageFive.setSelected(true);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the dialog only while the field is null, so a repeat call would just show the
     * existing sheet again. setCancelable(false) stops back presses and outside taps from closing
     * it, which leaves the close icon or an option as the only way out.
     */
    private void setupDialog(Context context) {
        if (dialog == null) {
            dialog = new BottomSheetDialog(context);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_analysis_filter_bottom_sheet);

            closeButton = dialog.findViewById(R.id.ic_close);

            filterAll = dialog.findViewById(R.id.filter_all);
            filterAcreageOne = dialog.findViewById(R.id.filter_acreage_one);
            filterAcreageTwo = dialog.findViewById(R.id.filter_acreage_two);
            filterAcreageThree = dialog.findViewById(R.id.filter_acreage_three);
            filterAcreageFour = dialog.findViewById(R.id.filter_acreage_four);
            filterAcreageFive = dialog.findViewById(R.id.filter_acreage_five);

            closeButton.setOnClickListener(this);

            filterAll.setOnClickListener(this);
            filterAcreageOne.setOnClickListener(this);
            filterAcreageTwo.setOnClickListener(this);
            filterAcreageThree.setOnClickListener(this);
            filterAcreageFour.setOnClickListener(this);
            filterAcreageFive.setOnClickListener(this);
        }

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each option first logs an analytics click and then passes its index to the listener;
        // both steps are skipped when the listener is null, but the dialog is still dismissed.
        // Example: tapping filter_acreage_two reports 2, which matches case 2 of the constructor's
        // switch. The close icon dismisses without reporting anything, so the current filter stays
        // as it was.
        switch (v.getId()) {
            case R.id.filter_all:
                if (listener != null) {
                    AnalyticsTracker.trackClick("AgentAppDataFilterAll");

                    listener.onFilterSelected(0);
                }

                dialog.dismiss();
                break;

            case R.id.filter_acreage_one:
                if (listener != null) {
                    AnalyticsTracker.trackClick("AgentAppDataFilterless500");

                    listener.onFilterSelected(1);
                }

                dialog.dismiss();
                break;

            case R.id.filter_acreage_two:
                if (listener != null) {
                    AnalyticsTracker.trackClick("AgentAppDataFilter500-1000");

                    listener.onFilterSelected(2);
                }

                dialog.dismiss();
                break;

            case R.id.filter_acreage_three:
                if (listener != null) {
                    AnalyticsTracker.trackClick("AgentAppDataFilter1000-1400");

                    listener.onFilterSelected(3);
                }

                dialog.dismiss();
                break;

            case R.id.filter_acreage_four:
                if (listener != null) {
                    AnalyticsTracker.trackClick("AgentAppDataFilter1400-2800");

                    listener.onFilterSelected(4);
                }

                dialog.dismiss();
                break;

            case R.id.filter_acreage_five:
                if (listener != null) {
                    AnalyticsTracker.trackClick("AgentAppDataFiltermorethan2800");

                    listener.onFilterSelected(5);
                }

                dialog.dismiss();
                break;

            case R.id.ic_close:
                dialog.dismiss();
                break;

            default:
                break;
        }
    }
}
