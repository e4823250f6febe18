/*
 * Draws a price trend chart for up to eight sale transaction trends on top of an MPAndroidChart
 * combined chart whose own data sets are transparent, so the library only lays out the axes and
 * maps values to pixels. setChartData builds the entries, the invisible data sets and the bar
 * spacing. onDraw then asks the chart for each entry's y pixel through getPosition and paints by
 * hand the volume bars, a translucent band between each trend's min and max price, the psf line
 * with hollow points, date labels and a crosshair. A touch selects the bar under the finger, and
 * both a touch and the first draw after new data report the selected trend to the listener.
 */
package com.solnevel.property.pro.analysis.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.solnevel.android.restfulapi.property.model.SaleTransactionTrend;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.living.base.utils.ScreenInfo;
import com.solnevel.property.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the {@link CombinedChart} class to create a bar and line chart.
 */
public class PriceTrendCombinedChart extends CombinedChart {

    /**
     * Number of trends shown, capped at 8 by setChartData; zero makes onDraw stop after the
     * library pass.
     */
    private int itemCount;

    /**
     * Horizontal layout in pixels: startOffset is the left margin of the first visible bar,
     * barWidth the width of each custom bar, and barGap the space between bars, which setChartData
     * derives from the screen width.
     */
    private float startOffset;
    private float barWidth;
    private float barGap;

    /**
     * One reusable object per item, created in setChartData and updated in place by onDraw; the
     * touch listener reads barRects for hit testing.
     */
    private List<RectF> barRects;
    private List<PointF> pointCenters;
    /**
     * Value 0 on the right axis; its pixel y is the baseline for the bars, the labels and the
     * crosshair.
     */
    private Entry baseEntry;

    private Paint barPaint;
    private Paint circlePaint;
    private Paint labelPaint;
    private Paint fillPaint;
    private Paint crosshairPaint;
    private Path fillPath;
    private Path linePath;

    /**
     * Parallel lists built by setChartData, where index i refers to trend i: maxEntries holds
     * getMaxPsf, avgEntries getMinPsf, lineEntries getPsf, volumeEntries getVolume and labels
     * getDate.
     */
    private List<SaleTransactionTrend> trends;
    private List<Entry> maxEntries;
    private List<Entry> avgEntries;
    private List<Entry> lineEntries;
    private List<BarEntry> volumeEntries;
    private List<String> labels;

    private OnChartItemSelectedListener listener;

    /**
     * Receives the trend at the selected index, both from touches and from the automatic selection
     * of the last item.
     */
    public interface OnChartItemSelectedListener {
        void onItemSelected(SaleTransactionTrend trend);
    }

    /**
     * Index of the selected bar; null means nothing has been selected since the last setChartData,
     * and onDraw turns null into the last index.
     */
    private Integer selectedIndex;

    public PriceTrendCombinedChart(Context context) {
        super(context);
        init();
    }

    public PriceTrendCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PriceTrendCombinedChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates the paints and paths once and configures the library chart so that only the left
     * axis grid lines, the x axis line and the white background show: legend, description, axis
     * labels and right axis decorations are off and scaling is disabled.
     */
    private void init() {
        fillPath = new Path();
        linePath = new Path();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        pointCenters = new ArrayList<>();
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        startOffset = DisplayUtil.dpToPx(getContext(), 14);
        barWidth = DisplayUtil.dpToPx(getContext(), 16);
        baseEntry = new Entry(0f, 0f);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(Color.parseColor("#82C785"));

        crosshairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crosshairPaint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 1));
        crosshairPaint.setColor(ContextCompat.getColor(getContext(), R.color.nr_text_primary));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTypeface(TypefaceProvider.getRegularTypeface(getContext()));
        labelPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 10));
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.nr_text_tertiary));

        Description description = getDescription();
        description.setEnabled(false);

        setBackgroundColor(Color.WHITE);

        setDrawGridBackground(false);
        setDrawBarShadow(false);

        setHighlightFullBarEnabled(false);

        // draw bars behind lines
        setDrawOrder(new DrawOrder[]{
                DrawOrder.BAR, DrawOrder.LINE
        });

        Legend l = getLegend();
        l.setEnabled(false);

        YAxis rightAxis = getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawZeroLine(false);

        // Both axes start at 0 and are forced to six evenly spaced steps, so a value of 0 maps to
        // the bottom of the content area on either axis.
        rightAxis.setLabelCount(6, true);
        rightAxis.setAxisMinimum(0f);

        YAxis leftAxis = getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setGridColor(Color.parseColor("#66DCDEDE"));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawZeroLine(false);

        leftAxis.setLabelCount(6, true);
        leftAxis.setAxisMinimum(0f);

        XAxis xAxis = getXAxis();
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(Color.parseColor("#66DCDEDE"));

        // Half a unit of padding on each side of the x range; the custom drawing computes its own
        // x positions and takes only y from the chart.
        xAxis.setSpaceMin(0.5f);
        xAxis.setSpaceMax(0.5f);

        setScaleEnabled(false);

        // Leaves 1px at the top and 20dp at the bottom, where onDraw writes the labels 18dp below
        // the baseline.
        setViewPortOffsets(0f, 1f, 0f, DisplayUtil.dpToPx(getContext(), 20));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The library pass draws the grid, the axis line and the invisible data sets first, so
        // everything below paints over them.
        super.onDraw(canvas);

        if (itemCount <= 0) return;

        MPPointF zeroPosition = getPosition(baseEntry, YAxis.AxisDependency.RIGHT);

        // A single item has no gap to compute, so its bar sits at startOffset and its psf point is
        // drawn as a blue 5dp disc with a white 3dp centre instead of as a path.
        if (itemCount == 1) {
            // Draw the first bar
            RectF firstRect = barRects.get(0);
            firstRect.left = startOffset;

            // Only the y of each getPosition result is used; the bar top is the volume mapped on
            // the right axis.
            MPPointF barPosition = getPosition(volumeEntries.get(0), YAxis.AxisDependency.RIGHT);
            firstRect.top = barPosition.y;

            firstRect.right = firstRect.left + barWidth;
            firstRect.bottom = zeroPosition.y;
            canvas.drawRect(firstRect, barPaint);

            circlePaint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 2));

            // draw the outer circles
            circlePaint.setColor(ContextCompat.getColor(getContext(), R.color.nr_blue_primary));
            canvas.drawCircle(firstRect.left + barWidth / 2, getPosition(lineEntries.get(0), YAxis.AxisDependency.LEFT).y, DisplayUtil.dpToPx(getContext(), 5), circlePaint);

            // draw the circle centers
            circlePaint.setColor(Color.WHITE);
            canvas.drawCircle(firstRect.left + barWidth / 2, getPosition(lineEntries.get(0), YAxis.AxisDependency.LEFT).y, DisplayUtil.dpToPx(getContext(), 3), circlePaint);

            // draw the label
            String label = labels.get(0);
            int labelWidth = Utils.calcTextWidth(labelPaint, label);
            canvas.drawText(label, firstRect.left + barWidth / 2 - labelWidth / 2f, zeroPosition.y + DisplayUtil.dpToPx(getContext(), 18), labelPaint);
        } else if (itemCount > 1) {
            // Bar i starts at startOffset + i * (barWidth + barGap). Taking startOffset as 42px,
            // barWidth as 48px and a 1080px screen, seven bars give barGap 110, so bar 6 spans 990
            // to 1038 and leaves the same 42px margin on the right.
            for (int i = 0; i < volumeEntries.size(); i++) {
                MPPointF barPosition = getPosition(volumeEntries.get(i), YAxis.AxisDependency.RIGHT);
                RectF currentRect = barRects.get(i);
                // With eight items the first bar is placed left of the visible area
                if (itemCount == 8) currentRect.left = startOffset + (barWidth + barGap) * (i - 1);
                else currentRect.left = startOffset + (barWidth + barGap) * i;
                currentRect.top = barPosition.y;
                currentRect.right = currentRect.left + barWidth;
                currentRect.bottom = zeroPosition.y;
            }

            // The band runs left to right along the min prices, then right to left along the max
            // prices, and is closed; entries at or below 0 are skipped, so the edge goes straight
            // between their positive neighbours.
            fillPath.reset();
            for (int i = 0; i < avgEntries.size(); i++) {
                Entry entry = avgEntries.get(i);
                if (entry.getY() > 0) {
                    MPPointF position = getPosition(entry, YAxis.AxisDependency.LEFT);
                    // The first positive point starts the path, which lets leading zero entries be
                    // skipped.
                    if (fillPath.isEmpty()) {
                        fillPath.moveTo(barRects.get(i).left + barWidth / 2, position.y);
                    } else {
                        fillPath.lineTo(barRects.get(i).left + barWidth / 2, position.y);
                    }
                }
            }
            for (int i = maxEntries.size() - 1; i >= 0; i--) {
                Entry entry = maxEntries.get(i);
                if (entry.getY() > 0) {
                    MPPointF position = getPosition(entry, YAxis.AxisDependency.LEFT);
                    fillPath.lineTo(barRects.get(i).left + barWidth / 2, position.y);
                }
            }
            fillPath.close();

            // First fill it
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.parseColor("#33419BF9"));
            canvas.drawPath(fillPath, fillPaint);

            // Each psf point adds a line segment and a 4dp circle to the same path, so a single
            // stroke later draws both the line and the rings.
            linePath.reset();

            for (int i = 0; i < lineEntries.size(); i++) {
                Entry entry = lineEntries.get(i);

                // Bars and labels are drawn inside this loop, after the band, so they cover it;
                // the line is stroked after the loop and covers the bars.
                float centerX = barRects.get(i).left + barWidth / 2;
                if (entry.getY() > 0) {
                    MPPointF position = getPosition(entry, YAxis.AxisDependency.LEFT);
                    if (linePath.isEmpty()) {
                        linePath.moveTo(centerX, position.y);
                    } else {
                        linePath.lineTo(centerX, position.y);
                    }
                    int radius = DisplayUtil.dpToPx(getContext(), 4);

                    // Create a circle in the current path
                    linePath.addCircle(centerX, position.y, radius, Path.Direction.CCW);
                    // Stores the centre so that a white disc can fill the inside of the ring after
                    // the stroke.
                    PointF center = pointCenters.get(i);
                    center.x = centerX;
                    center.y = position.y;
                }

                // Draw the bar
                canvas.drawRect(barRects.get(i), barPaint);

                // Draw the label
                String label = labels.get(i);
                int labelWidth = Utils.calcTextWidth(labelPaint, label);
                canvas.drawText(label, centerX - labelWidth / 2f, zeroPosition.y + DisplayUtil.dpToPx(getContext(), 18), labelPaint);
            }

            // Reuses fillPaint as a 3dp stroke; its style and colour are set again on every draw
            // because the fill step changes them.
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 3));
            fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.nr_blue_primary));

            canvas.drawPath(linePath, fillPaint);

            circlePaint.setColor(Color.WHITE);

            // White 3dp discs inside the 4dp rings make the points look hollow.
            for (int i = 0; i < pointCenters.size(); i++) {
                PointF center = pointCenters.get(i);
                canvas.drawCircle(center.x, center.y, DisplayUtil.dpToPx(getContext(), 3), circlePaint);
            }
        }

        // Without a selection yet, the last item is selected and reported
        boolean shouldNotifySelection = selectedIndex == null;
        // With five items and no selection, selectedIndex becomes 4 and the listener hears about
        // trend 4 once; later draws keep 4 until a touch changes it.
        selectedIndex = selectedIndex == null ? barRects.size() - 1 : selectedIndex;

        // setChartData clears selectedIndex, so new data selects and reports its last bar again.
        if (selectedIndex >= 0 && selectedIndex < barRects.size()) {
            // The crosshair runs from the top of the view down to the baseline, through the centre
            // of the selected bar.
            float left = barRects.get(selectedIndex).left;
            float crosshairX = left + barWidth / 2f;

            canvas.drawLine(crosshairX, 0f, crosshairX, zeroPosition.y, crosshairPaint);

            if (shouldNotifySelection && listener != null) {
                listener.onItemSelected(trends.get(selectedIndex));
            }
        }
    }

    /**
     * Sets itemCount to 0 so that onDraw stops after the library pass, and replaces the chart data
     * with a single transparent bar of value zero; the lists and the touch listener from earlier
     * data stay in place.
     */
    public void clearData() {
        itemCount = 0;

        List<BarEntry> lineBarEntries = new ArrayList<>();
        lineBarEntries.add(new BarEntry(0f, 0f));

        CombinedData combinedData = new CombinedData();

        combinedData.setData(createBarData(lineBarEntries));

        setData(combinedData);

        invalidate();
    }

    /**
     * Rebuilds the per-item lists and the invisible library data, computes barGap and replaces the
     * touch listener. The list passed in is kept by reference and is read later by onDraw and by
     * touches.
     */
    public void setChartData(List<SaleTransactionTrend> trends) {
        this.trends = trends;
        selectedIndex = null;

        itemCount = Math.min(this.trends.size(), 8);

        barRects = new ArrayList<>();
        pointCenters = new ArrayList<>();

        maxEntries = new ArrayList<>();
        avgEntries = new ArrayList<>();
        lineEntries = new ArrayList<>();
        volumeEntries = new ArrayList<>();
        labels = new ArrayList<>();

        for (int i = 0; i < itemCount; i++) {
            SaleTransactionTrend trend = this.trends.get(i);
            barRects.add(new RectF());
            pointCenters.add(new PointF());

            maxEntries.add(new Entry(i, (float)trend.getMaxPsf()));
            // avgEntries takes the minimum psf, which makes it the lower edge of the band drawn in
            // onDraw.
            avgEntries.add(new Entry(i, (float)trend.getMinPsf()));
            lineEntries.add(new Entry(i, (float)trend.getPsf()));
            volumeEntries.add(new BarEntry(i, trend.getVolume()));
            labels.add(trend.getDate());
        }

        BarData barData = createBarData(volumeEntries);

        // Only maxEntries and avgEntries become library data sets, so the max and min prices set
        // the left axis range, and the psf values are mapped through that same axis.
        LineData lineData = buildLineData(maxEntries, avgEntries, lineEntries);

        // Exit if there is no data to draw
        if (barData == null && lineData == null) return;

        // Else draw the chart
        CombinedData combinedData = new CombinedData();

        if (barData != null) {
            combinedData.setData(barData);
        }

        if (lineData != null) {
            combinedData.setData(lineData);
        }

        setData(combinedData);

        getXAxis().setLabelCount(itemCount, true);

        // The gap is sized so that at most seven bars span the screen width; with eight items,
        // onDraw shifts the extra bar to the left. With one item the gap is 0, which avoids
        // dividing by zero.
        final int allowDrawCount = Math.min(itemCount, 7);
        barGap = allowDrawCount == 1 ? 0 : (ScreenInfo.getScreenWidth() - (startOffset * 2) - (allowDrawCount * barWidth)) / (allowDrawCount - 1);

        // The listener is replaced on each call and runs for every motion event, so dragging
        // across the bars keeps changing the selection.
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                for (int i = 0; i < barRects.size(); i++) {
                    RectF rectF = barRects.get(i);
                    // Zero-height rectangles are skipped, which covers bars with zero volume and
                    // rects that onDraw has not laid out yet.
                    if (rectF.top - rectF.bottom == 0) continue;
                    // The hit area extends half a gap beyond each side of the bar, so the areas of
                    // neighbouring bars meet at the middle of the gap.
                    if (event.getX() >= rectF.left - barGap / 2 && event.getX() <= rectF.right + barGap / 2) {
                        if (i < PriceTrendCombinedChart.this.trends.size()) {
                            PriceTrendCombinedChart.this.selectedIndex = i;
                            if (listener != null) {
                                listener.onItemSelected(PriceTrendCombinedChart.this.trends.get(selectedIndex));
                            }
                        }

                        break;
                    }
                }

                // Returning false leaves the event to the chart's own touch handling; this
                // listener does not invalidate, so the crosshair moves at the next draw.
                return false;
            }
        });

        invalidate();
    }

    public void setOnChartItemSelectedListener(OnChartItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null unless all three lists are non-empty; lineEntries is checked here but not added
     * as a data set.
     */
    private LineData buildLineData(List<Entry> maxEntries, List<Entry> avgEntries, List<Entry> lineEntries) {
        if (maxEntries != null && !maxEntries.isEmpty()
                && avgEntries != null && !avgEntries.isEmpty()
                && lineEntries != null && !lineEntries.isEmpty()) {
            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(createLineDataSet(maxEntries));
            dataSets.add(createLineDataSet(avgEntries));
            LineData lineData = new LineData(dataSets);
            lineData.setDrawValues(false);
            return lineData;
        }

        return null;
    }

    /**
     * The set has zero width and a transparent colour, so the library draws nothing for it and it
     * only affects the left axis range.
     */
    private LineDataSet createLineDataSet(List<Entry> entries) {
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setLineWidth(0);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setColor(0x00000000);

        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawFilled(false);
        return lineDataSet;
    }

    /**
     * Returns null for a null or empty list. The transparent bars on the right axis only give that
     * axis its range, from 0 up to the volumes; the visible bars come from onDraw.
     */
    private BarData createBarData(List<BarEntry> entries) {
        if (entries == null || entries.isEmpty()) return null;

        BarDataSet dataSets = new BarDataSet(entries, "");
        dataSets.setColors(new int[]{0x00000000});
        dataSets.setDrawValues(false);
        dataSets.setAxisDependency(YAxis.AxisDependency.RIGHT);
        dataSets.setHighlightEnabled(false);
        BarData barData = new BarData(dataSets);
        // The bar width is in x-axis units, a quarter of the one-unit spacing between entries.
        barData.setBarWidth(0.25f);
        return barData;
    }
}
