/*
 * Checks the transaction detail screen for project 101, once for a paying member and once for an
 * agent who is not a member. openOrchardResidences launches the screen and waits for its content
 * layout to become visible. draw measures, lays out and draws a chart onto a 1080 by 500 bitmap,
 * and bars reads back, through Robolectric's legacy canvas shadow, the heights of the rectangles
 * painted in one colour. Together these let the tests check a chart's shape without reading
 * pixels: bar counts and height ratios, circle counts, and the pie's first sweep angle.
 */
package com.solnevel.property.pro.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.activity.CalculateRentalYieldTipActivity;
import com.solnevel.property.pro.analysis.activity.TransactionDataDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

public class TransactionDataDetailTest extends AnalysisTest {

    /** Draws the view as the screen would, and what it drew. */
    static ShadowLegacyCanvas draw(View chart) {
        // Both specs are EXACTLY, so the chart gets a fixed 1080x500 frame whatever its layout
        // params say; a chart drawn without measure and layout would have zero size.
        chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1080, 500);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 500, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // The cast holds only in Robolectric's legacy graphics mode, where the canvas shadow
        // records each draw call instead of rasterising it.
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    /** The heights of the bars drawn in the colour. */
    static List<Float> bars(ShadowLegacyCanvas drawn, int colour) {
        List<Float> heights = new ArrayList<>();
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent bar = drawn.getDrawnRect(i);
            // Matching on paint colour keeps only the bars and leaves out any other rectangle
            // drawn in a different colour.
            if (bar.paint.getColor() == colour) {
                // The heights are in pixels from the recorded rectangle; the tests compare them
                // only with each other, so the absolute scale does not matter.
                heights.add(bar.rect.height());
            }
        }
        return heights;
    }

    static TransactionDataDetailActivity openOrchardResidences() throws Exception {
        TransactionDataDetailActivity.launch(host(), 101, "Orchard Residences", 3000.0, 1.0, 2, true);
        TransactionDataDetailActivity screen = open(TransactionDataDetailActivity.class);
        // ll_content becomes visible once the data is in, so every read after this method returns
        // sees loaded values.
        waitFor(() -> screen.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void aMemberSeesTheProjectsFiguresAndItsThreeCharts() throws Exception {
        // signIn(true) stores the user as a fee agent, which here is the condition for seeing the
        // charts.
        signIn(true);
        TransactionDataDetailActivity screen = openOrchardResidences();
        View root = screen.getWindow().getDecorView();
        assertEquals("S$3,210    psf", text(root, R.id.tv_header_psf));
        assertEquals("S$3,190 - S$3,230 psf", text(root, R.id.tv_min_max_psf));
        assertEquals("2 transactions in the last 30 days", text(root, R.id.tv_header_volume));
        // The no-permission panel is gone on this member path; the second test checks the
        // opposite.
        assertEquals(View.GONE, root.findViewById(R.id.ll_no_permissions).getVisibility());

        // the sale trend: the chart lays out a bar a month in the app's (clear) bar colour, as high
        // as its volume (Jan-Apr 1 sale, May and Jun 2); the newest month is picked on first draw
        List<Float> bars = bars(draw(screen.findViewById(R.id.combined_chart)), Color.TRANSPARENT);
        assertEquals(6, bars.size());
        // Worked example: January has one sale and June has two, so the last bar is twice the
        // first. The 0.5 px tolerance absorbs float rounding in the chart's scaling.
        assertEquals(bars.get(0) * 2, bars.get(5), 0.5f);
        // May and June both have two sales, so their bars should be the same height.
        assertEquals(bars.get(4), bars.get(5), 0.5f);
        assertEquals("Jun 24", text(root, R.id.tv_sales_date));
        assertEquals("Avg: S$3,210", text(root, R.id.tv_sales_avg));
        assertEquals("Volume: 2", text(root, R.id.tv_sales_volume));
        // rents by bedrooms: a circle for each month with a 2-bedroom rent (Jan, Mar, Jun)
        assertEquals(3, draw(screen.findViewById(R.id.scatter_chart)).getCirclePaintHistoryCount());
        assertEquals("2 bedrooms: S$5,450", text(root, R.id.tv_two_bdrm));
        // the buyers: 3 Singaporeans of 8 sales take 135 degrees
        ShadowLegacyCanvas pie = draw(screen.findViewById(R.id.pie_chart));
        // The pie has four arcs, one per buyer group in the data, and arc 0 is the Singaporean
        // share; the 0.01 tolerance allows for float arithmetic.
        assertEquals(4, pie.getArcPaintHistoryCount());
        assertEquals(135f, pie.getDrawnArc(0).sweepAngle, 0.01f);

        screen.findViewById(R.id.ll_data_filter).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog())
                .findViewById(R.id.filter_acreage_four).performClick();
        // The filter reloads the data asynchronously, and the label changing to the chosen range
        // marks that the reload is done.
        waitFor(() -> text(root, R.id.tv_data_filter).equals("1,400 - 2,800 sqft"));
        // With the 1,400 - 2,800 sqft range, the test expects only two monthly bars to remain.
        assertEquals(2, bars(draw(screen.findViewById(R.id.combined_chart)), Color.TRANSPARENT).size());

        screen.findViewById(R.id.ll_indicative_rental_yield).performClick();
        // Only the started intent's target is checked; the tip screen itself is tested separately.
        assertEquals(CalculateRentalYieldTipActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAgentWhoIsNoMemberIsOfferedMembershipAndKeepsTheWatchlist() throws Exception {
        signIn(false);
        TransactionDataDetailActivity screen = openOrchardResidences();
        View root = screen.getWindow().getDecorView();
        // Without membership, the no-permission panel shows and the containers of the sale-trend
        // and buyer charts are hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_no_permissions).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_root_combined_chart).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_root_pie_chart).getVisibility());
        // Project 101 starts out on this user's watchlist, so the label reads "Added" before any
        // tap.
        assertEquals("Added to watchlist", text(root, R.id.tv_add_to_watchlist));

        // The label flips at once on the tap, before the backend answers; the wait below checks
        // that the stored follow is really removed.
        screen.findViewById(R.id.ll_add_to_watchlist).performClick();
        assertEquals("Add to watchlist", text(root, R.id.tv_add_to_watchlist));
        waitFor(() -> !AnalysisDataTest.followed(1, 101));
        // the screen takes no tap until the unfollow's answer is in: tap until one is taken
        waitFor(() -> text(root, R.id.tv_add_to_watchlist).equals("Added to watchlist")
                || !screen.findViewById(R.id.ll_add_to_watchlist).performClick());
        // After the re-follow tap is taken, the test waits until the backend again records user 1
        // following project 101.
        waitFor(() -> AnalysisDataTest.followed(1, 101));

        screen.findViewById(R.id.tv_become_member).performClick();
        // The membership screen is checked by its class name as a string, since that class is not
        // imported here.
        assertEquals("com.solnevel.property.pro.home.activity.BuyMemberActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
