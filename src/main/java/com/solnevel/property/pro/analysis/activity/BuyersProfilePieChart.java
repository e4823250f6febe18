/*
 * Draws a buyer-profile breakdown as a flat pie chart. Each constructor applies one fixed style,
 * and setChartData turns a ProjectTransactionInfo.ProprietorSector into slices. Each of the five
 * categories becomes a slice only when its value is above zero, with its label and color added
 * together. The data set is then formatted as percentages and the chart is redrawn. Each call to
 * setChartData replaces the previous data.
 */
package com.solnevel.property.pro.analysis.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.solnevel.android.restfulapi.property.model.ProjectTransactionInfo;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.property.pro.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BuyersProfilePieChart extends PieChart {

    public BuyersProfilePieChart(Context context) {
        super(context);

        applyChartStyle();
    }

    public BuyersProfilePieChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyChartStyle();
    }

    public BuyersProfilePieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyChartStyle();
    }

    /**
     * Called from all three constructors so the view looks the same however it is created. Values
     * are shown as percentages of the total, slice labels are off in favour of a horizontal legend
     * centred at the bottom, and rotation and tap highlighting are turned off.
     */
    private void applyChartStyle() {
        setUsePercentValues(true);
        setDrawEntryLabels(false);

        Description description = getDescription();
        description.setEnabled(false);

        setDrawHoleEnabled(false);
        setRotationEnabled(false);
        setRotationAngle(0);
        setHighlightPerTapEnabled(false);

        Legend legend = getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(7f);
        legend.setFormToTextSpace(4f);
        legend.setTextColor(ContextCompat.getColor(getContext(), R.color.nr_text_tertiary));
        legend.setTextSize(10f);
        legend.setTypeface(TypefaceProvider.getRegularTypeface(getContext()));
        legend.setXEntrySpace(16f);
        legend.setYEntrySpace(0f);
        legend.setXOffset(0f);
    }

    public void setChartData(ProjectTransactionInfo.ProprietorSector sector) {
        List<PieEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        double value = sector.getSingaporean();
        // Entries and colors are appended together, so slice i always takes color i, and skipping
        // a zero category keeps both lists aligned. Example: values 60, 0, 40, 0, 0 give two
        // slices shown as 60.0 and 40.0 percent. If every value is zero, both lists end up empty.
        if (value > 0) {
            entries.add(new PieEntry((float) value, getContext().getString(R.string.legend_singaporean)));
            colors.add(Color.parseColor("#419BF9"));
        }

        value = sector.getPr();
        if (value > 0) {
            entries.add(new PieEntry((float) value, getContext().getString(R.string.legend_pr)));
            colors.add(Color.parseColor("#82C785"));
        }

        value = sector.getForeigner();
        if (value > 0) {
            entries.add(new PieEntry((float) value, getContext().getString(R.string.legend_foreigner)));
            colors.add(Color.parseColor("#C79C82"));
        }

        value = sector.getCompany();
        if (value > 0) {
            entries.add(new PieEntry((float) value, getContext().getString(R.string.legend_company)));
            colors.add(Color.parseColor("#D54B4B"));
        }

        value = sector.getUnknown();
        if (value > 0) {
            entries.add(new PieEntry((float) value, getContext().getString(R.string.legend_unknown)));
            colors.add(Color.parseColor("#333333"));
        }

        // The set label is left empty, since the legend text comes from the entry labels; zero
        // slice space and selection shift keep the slices flush.
        PieDataSet set = new PieDataSet(entries, "");
        set.setDrawIcons(false);
        set.setSliceSpace(0f);
        set.setSelectionShift(0f);
        set.setColors(colors);

        PieData pieData = new PieData(set);

        // With percent values turned on, this formatter prints each slice's share to one decimal
        // place.
        pieData.setValueFormatter(new PercentFormatter(new DecimalFormat("0.0")));
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(Color.WHITE);
        pieData.setValueTypeface(TypefaceProvider.getRegularTypeface(getContext()));

        setData(pieData);
        // Clears any existing highlight before invalidate redraws the chart.
        highlightValues(null);
        invalidate();
    }
}
