/*
 * Draws a rental-trend chart for up to seven trend items. Each item shows four series as a blue
 * circle, green square, brown diamond and red triangle, with a date label below the axis. The
 * library's ScatterChart holds transparent copies of the four series so that it sets the y scale.
 * onDraw then maps each value to a pixel y through getPosition and paints the shapes itself at x
 * positions it spaces evenly across the screen width. setChartData must run before anything is
 * painted. It fills the entry lists, the gap and the touch listener. The listener then reads the x
 * positions that each draw stores, to move the selection and notify the listener.
 */
package com.solnevel.property.pro.analysis.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.solnevel.android.restfulapi.property.model.ProjectTransactionInfo;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.living.base.utils.ScreenInfo;
import com.solnevel.property.pro.R;

import java.util.ArrayList;
import java.util.List;

// 出租趋势显示图表
public class RentalTrendScatterChart extends ScatterChart {
	/**
	 * Receives the trend at the selected index, both from the first draw after new data and from
	 * touches on a non-empty item.
	 */
	public interface OnChartItemSelectedListener {
		void onItemSelected(ProjectTransactionInfo.RentalTrend rental);
	}

	/**
	 * Kept as the caller's list; only the first entryCount items are drawn, while getters on the
	 * touched item are read from here.
	 */
	private List<ProjectTransactionInfo.RentalTrend> trends;
	private Paint labelPaint; // 标签Paint

	/**
	 * Converted to pixels to find the y of value 0, which is the x-axis line; labels hang below it
	 * and the indicator line ends on it.
	 */
	private Entry originEntry; // 原点为(0,0)
	private float horizontalPadding; // 左右间距
	private float symbolSize; // 统计图标的尺寸(直径为7dp)

	/**
	 * Math.min(size, 7) in setChartData; the four entry lists and labels all have this length.
	 */
	private int entryCount; // 数据数量(最多7个)
	/**
	 * Rebuilt on every draw and read by the touch listener, so touches before the first draw match
	 * nothing.
	 */
	private List<Float> xPositions; // 各数据项标识的x位置
	private List<Entry> circleEntries; // 圆形数据
	private List<Entry> squareEntries; // 正方形数据
	private List<Entry> diamondEntries; // 菱形数据
	private List<Entry> triangleEntries; // 三角形数据
	private List<String> labels; // 标签(x轴各数据项对应的文字)

	private Paint fillPaint; // 填充色Paint
	private Paint indicatorPaint; // 透视指示线Paint
	private Path shapePath; // 用于绘制各种图形

	/**
	 * Set in setChartData from the screen width, not from the view's own width.
	 */
	private float itemGap; // 相邻两个统计图形之间的间距

	/**
	 * Null until the first draw or touch, and again after new data is set. The first draw with data replaces null with the last
	 * index and notifies the listener once.
	 */
	private Integer selectedIndex; // 当前角标

	private OnChartItemSelectedListener listener; // 图表项选中事件监听器

	public RentalTrendScatterChart(Context context) {
		super(context);
		initChart();
	}

	public RentalTrendScatterChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChart();
	}

	public RentalTrendScatterChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initChart();
	}

	// 初始化图表控件
	private void initChart() {
		horizontalPadding = DisplayUtil.dpToPx(getContext(), 18); // 左右间距为18dp
		symbolSize = DisplayUtil.dpToPx(getContext(), 7);

		shapePath = new Path();

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTypeface(TypefaceProvider.getRegularTypeface(getContext()));
		labelPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 10));
		labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.nr_text_tertiary));

		indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indicatorPaint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 1));
		indicatorPaint.setColor(ContextCompat.getColor(getContext(), R.color.nr_text_primary));

		xPositions = new ArrayList<>();

		getDescription().setEnabled(false); // 不显示图表的描述标签
		setDrawGridBackground(false); // 不绘制网格背景
		setPinchZoom(false); // 不能同时在x轴和y轴缩放
		setScaleEnabled(false); // 禁用缩放

		// 图例
		Legend mLegend = getLegend();
		mLegend.setEnabled(false); // 不显示图例

		// y轴
		getAxisRight().setEnabled(false);
		YAxis leftAxis = getAxisLeft();
		leftAxis.setDrawGridLines(true); // 显示网格线
		leftAxis.setGridLineWidth(1f);
		leftAxis.setGridColor(Color.parseColor("#66DCDEDE")); // 40%透明度
		leftAxis.setDrawAxisLine(false); // 不显示y轴
		leftAxis.setDrawLabels(false); // 不显示y轴标签
		// Forces six evenly spaced grid lines even though their labels are hidden.
		leftAxis.setLabelCount(6, true); // y轴标签的数量为6个
		leftAxis.setAxisMinimum(0f); // 最小刻度值为0

		XAxis xAxis = getXAxis();
		xAxis.setDrawLabels(false); // x轴不显示标签
		xAxis.setDrawGridLines(false); // 不显示网格线
		xAxis.setAxisLineWidth(1f); // 设置x轴的宽度
		xAxis.setAxisLineColor(Color.parseColor("#66DCDEDE")); // 轴线的颜色

		// 设置顶部和底部的偏移量, 目的是为了x轴刻度值的文字显示完全
		float offsetBottom = DisplayUtil.dpToPx(getContext(), 20);
		// 1px top margin and 20dp bottom margin; the bottom space holds the date labels drawn 18dp
		// below the axis.
		setViewPortOffsets(0f, 1f, 0f, offsetBottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The library first draws the axis, the grid and the transparent points; the custom shapes
		// are painted over them.
		super.onDraw(canvas);

		// 没有配置的数据则不绘制图形
		if (trends == null || trends.isEmpty() || circleEntries == null || circleEntries.isEmpty()) {
			return;
		}

		// 用于计算x轴标签位置, labelPaint已经设置过文字尺寸, 在此不再重复设置
		MPPointF originPosition = getPosition(originEntry, YAxis.AxisDependency.LEFT);

		// Every shape fits a box of symbolSize per side, for example 21px at 7dp on a 3x screen.
		float itemR = symbolSize / 2f; // 统计图形的半径

		xPositions.clear();

		// x = padding + (symbolSize + gap) * i + half a symbol; with a 1080px screen, 54px
		// padding, 21px symbols and seven items, gap = (1080 - 108 - 147) / 6 = 137.5, so x runs
		// from 64.5 to 1015.5 and the last shape ends 54px from the edge.
		for (int i = 0; i < entryCount; i++) {
			// 项在x轴上的位置, 将x轴分成7(或不足7)个区间, 在各区间中点对应位置绘制统计图形
			float x = horizontalPadding + (symbolSize + itemGap) * i + symbolSize / 2;

			xPositions.add(x); // 保存x坐标

			Entry entry = circleEntries.get(i);
			// Only positive values are drawn; zero or negative values leave that slot empty for
			// this series.
			if (entry.getY() > 0) {
				// Y坐标
				MPPointF pos = getPosition(entry, YAxis.AxisDependency.LEFT);
				// 绘制圆
				fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.nr_blue_primary));

				// Only pos.y comes from the library; x comes from the layout above, not from the
				// entry's x.
				canvas.drawCircle(x, pos.y, itemR, fillPaint);
			}

			entry = squareEntries.get(i);
			if (entry.getY() > 0) {
				// Y坐标
				MPPointF pos = getPosition(entry, YAxis.AxisDependency.LEFT);
				// 绘制正方形(2*itemR)
				fillPaint.setColor(Color.parseColor("#82C785")); // 绿色

				canvas.drawRect(x - itemR, pos.y - itemR, x + itemR, pos.y + itemR, fillPaint);
			}

			// A half-diagonal of itemR * sqrt(2) makes the diamond the same square turned 45
			// degrees; for itemR 10.5 the points lie about 14.85px from the centre.
			entry = diamondEntries.get(i);
			if (entry.getY() > 0) {
				// Y坐标
				MPPointF pos = getPosition(entry, YAxis.AxisDependency.LEFT);
				// 绘制菱形(类似于正方形, 把正方形顺时针旋转45度)
				float dia = (float) (itemR * Math.sqrt(2));
				// The path is shared by the diamond and the triangle, so it is reset before each
				// shape to drop the earlier contour.
				shapePath.reset();
				shapePath.moveTo(x, pos.y + dia); // 底
				shapePath.lineTo(x - dia, pos.y); // 左
				shapePath.lineTo(x, pos.y - dia); // 顶
				shapePath.lineTo(x + dia, pos.y); // 右
				shapePath.lineTo(x, pos.y + dia); // 底

				shapePath.close();

				fillPaint.setColor(Color.parseColor("#C79C82")); // 棕色

				canvas.drawPath(shapePath, fillPaint);
			}

			entry = triangleEntries.get(i);
			if (entry.getY() > 0) {
				// Y坐标
				MPPointF pos = getPosition(entry, YAxis.AxisDependency.LEFT);
				// 绘制三角形
				shapePath.reset();
				shapePath.moveTo(x, pos.y - itemR); // 顶
				shapePath.lineTo(x + itemR, pos.y + itemR); // 右下角
				shapePath.lineTo(x - itemR, pos.y + itemR); // 左下角
				shapePath.close(); // 自动移动到起点(x, pos.y - itemR)

				shapePath.moveTo(x, pos.y - itemR); // 顶

				fillPaint.setColor(Color.parseColor("#D54B4B")); // 红色

				canvas.drawPath(shapePath, fillPaint);
			}

			// 日期标签
			String label = labels.get(i);
			// Subtracting half the measured width centres the date under the item's x.
			float textWidth = Utils.calcTextWidth(labelPaint, label);
			canvas.drawText(label, x - textWidth / 2f, originPosition.y + DisplayUtil.dpToPx(getContext(), 18), labelPaint);
		}

		// 绘制指示线
		boolean noSelectedIndex = selectedIndex == null;
		// 选中最新的项
		selectedIndex = selectedIndex == null ? xPositions.size() - 1 : selectedIndex;
		// A null index defaults to the last drawn item, the newest; the range check keeps
		// xPositions.get in bounds.
		if (selectedIndex >= 0 && selectedIndex < xPositions.size()) {
			float x = xPositions.get(selectedIndex);
			// 透视指示线
			canvas.drawLine(x, 0f, x, originPosition.y, indicatorPaint);

			// noSelectedIndex is true only on the draw that filled the default, so the listener is
			// not told again on later redraws.
			if (noSelectedIndex && listener != null) { // 使用默认值选中最后一个项
				listener.onItemSelected(trends.get(selectedIndex));
			}
		}
	}

	// 设置图表数据供显示
	public void setChartData(List<ProjectTransactionInfo.RentalTrend> rentalTrends) {
		// The list is stored, not copied; a null list would throw at trends.size() below.
		trends = rentalTrends;
		// Cleared so the next draw selects the last item again and notifies the listener.
		selectedIndex = null;

		// 统计项数量
		entryCount = Math.min(trends.size(), 7);

		// 四种图形各自的数据
		circleEntries = new ArrayList<>();
		squareEntries = new ArrayList<>();
		diamondEntries = new ArrayList<>();
		triangleEntries = new ArrayList<>();
		labels = new ArrayList<>();
		for (int i = 0; i < entryCount; i++) {
			ProjectTransactionInfo.RentalTrend trend = trends.get(i);
			// The entry x is the item index, which fixes the library's x range; the drawn x
			// positions come from onDraw.
			circleEntries.add(new Entry(i, (float) trend.getTwoBeds()));
			squareEntries.add(new Entry(i, (float) trend.getThreeBeds()));
			diamondEntries.add(new Entry(i, (float) trend.getFourBeds()));
			triangleEntries.add(new Entry(i, (float) trend.getNa()));

			labels.add(trend.getDate());
		}

		// 设置 circleEntries, squareEntries, diamondEntries 和triangleEntries 形状样式
		ScatterDataSet circlesDataSet = createDataSet(circleEntries);
		ScatterDataSet squaresDateSet = createDataSet(squareEntries);
		ScatterDataSet diamondDateSet = createDataSet(diamondEntries);
		ScatterDataSet trianglesDataSet = createDataSet(triangleEntries);

		// The data sets are needed so the chart computes the y range across all four series; their
		// points are transparent.
		List<IScatterDataSet> dataSets = new ArrayList<>();
		dataSets.add(circlesDataSet);
		dataSets.add(squaresDateSet);
		dataSets.add(diamondDateSet);
		dataSets.add(trianglesDataSet);

		ScatterData data = new ScatterData(dataSets);
		// With highlighting off, taps do not draw the library's own highlight over the custom
		// shapes.
		data.setHighlightEnabled(false); // 禁用高亮
		setData(data);

		// x 轴刻度标签的数量
		getXAxis().setLabelCount(entryCount + 1, true);

		// Clamped to 1 so a single item does not divide by zero; with one item the gap is the
		// width minus both paddings and one symbol.
		int intervalCount = Math.max(entryCount - 1, 1);
		itemGap = (ScreenInfo.getScreenWidth() - 2 * horizontalPadding - entryCount * symbolSize) / intervalCount;

		originEntry = new Entry(0, 0);

		// 触摸时选中所在区间对应的项
		setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				for (int i = 0; i < xPositions.size(); i++) {
					float x = xPositions.get(i);
					// Each hit zone spans the symbol plus half a gap on both sides, so the zones
					// touch; with the numbers above, item 0 covers x from -14.75 to 143.75.
					if (event.getX() >= x - symbolSize / 2 - itemGap / 2 && event.getX() <= x + symbolSize / 2 + itemGap / 2) {
						if (i < trends.size()) {
							ProjectTransactionInfo.RentalTrend trend = trends.get(i);
							// A touch on an item whose four values are all zero or less keeps the
							// old selection.
							if (trend.getTwoBeds() > 0 || trend.getThreeBeds() > 0 || trend.getFourBeds() > 0
									|| trend.getNa() > 0) {
								// No invalidate is called here, so the indicator line moves on the
								// chart's next redraw.
								selectedIndex = i;
								if (listener != null) {
									listener.onItemSelected(trend);
								}
							}
						}

						break;
					}
				}

				// Returning false leaves the event to the chart's own touch handling.
				return false;
			}
		});

		invalidate(); // 图表的数据发生改变后需要重新绘制
	}

	public void setOnChartItemSelectedListener(OnChartItemSelectedListener listener) {
		this.listener = listener;
	}

	// 根据指定的数据设置 ScatterDataSet 形状样式
	private ScatterDataSet createDataSet(List<Entry> dataEntries) {
		// An empty label is enough because the legend is disabled.
		ScatterDataSet dataSet = new ScatterDataSet(dataEntries, "");
		dataSet.setDrawValues(false); // 不显示各个Entry的值
		dataSet.setColor(Color.TRANSPARENT); // Entry各点的颜色
		dataSet.setScatterShapeSize(DisplayUtil.dpToPx(getContext(), 7)); // 直径为7dp

		// 设置该组数据的y轴位置
		dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

		return dataSet;
	}
}
