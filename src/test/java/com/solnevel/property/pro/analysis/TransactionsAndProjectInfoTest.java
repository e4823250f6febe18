/*
 * Covers the transactions list, the project info screen, the rental yield tip and the acreage
 * filter dialog, each opened through its static start method or constructor with host(). The
 * transactions test reads rows through rowText, which lays the list out so the holders exist, and
 * switches from sales to rentals through a popup on the title. The project info test reads the
 * facts list by child position, then the amenities popup, then the map, whose visible marker views
 * shownMarkers lists by the drawable resource each was created from. The acreage filter test
 * captures the chosen size in a one-element array.
 */
package com.solnevel.property.pro.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.activity.CalculateRentalYieldTipActivity;
import com.solnevel.property.pro.analysis.activity.ProjectInfoActivity;
import com.solnevel.property.pro.analysis.activity.TransactionsActivity;
import com.solnevel.property.pro.analysis.view.AcreageFilterView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class TransactionsAndProjectInfoTest extends AnalysisTest {

    @Test
    public void aProjectsSalesNewestFirstThenItsRentalsFromTheTitle() throws Exception {
        signIn(false);
        TransactionsActivity.start(host(), 101, 1);
        TransactionsActivity screen = open(TransactionsActivity.class);
        RecyclerView rows = screen.findViewById(R.id.rv);
        // The sales arrive asynchronously, and a row count above zero means the first page is in.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals("Sales transactions", text(screen.getWindow().getDecorView(), R.id.tv_title));
        // The unit cell packs the unit, the date and the size on three lines separated by
        // newlines.
        assertEquals("#18-04\n2024-06-20\n1,324 sqft", rowText(rows, 0, R.id.tv_unit));
        assertEquals("4,276,520", rowText(rows, 0, R.id.tv_price));
        assertEquals("3,230", rowText(rows, 0, R.id.tv_psf));

        screen.findViewById(R.id.tv_title).performClick();
        // The title tap shows a PopupWindow, which Robolectric's application shadow returns as the
        // latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_rental).performClick();
        // Sale rows may still be shown after the count is above zero, so the wait also needs the
        // first unit cell to start with "1\n", as the rental rows do and the "#18-04" sale row
        // does not.
        waitFor(() -> rows.getAdapter().getItemCount() > 0 && rowText(rows, 0, R.id.tv_unit).startsWith("1\n"));
        // In rental mode the price column header changes to monthly rent.
        assertEquals("Monthly rent (S$)", text(screen.getWindow().getDecorView(), R.id.tv_column_price));
        assertEquals("1\n2024-06-26\n500 - 600", rowText(rows, 0, R.id.tv_unit));
        assertEquals("3,900", rowText(rows, 0, R.id.tv_price));
        assertEquals("6.5", rowText(rows, 0, R.id.tv_psf));
    }

    @Test
    public void anUnknownProjectShowsTheErrorState() throws Exception {
        // Project 999 has no record, so the screen should settle on view state 1, which this test
        // takes as the error state; no sign-in is done first.
        TransactionsActivity.start(host(), 999, 1);
        TransactionsActivity screen = open(TransactionsActivity.class);
        waitFor(() -> ((MultiStateView) screen.findViewById(R.id.msv)).getViewState() == 1);
    }

    @Test
    public void projectInfoShowsTheCondosFactsAndAllItsAmenities() throws Exception {
        ProjectInfoActivity.start(host(), 101);
        ProjectInfoActivity screen = open(ProjectInfoActivity.class);
        // The name being filled marks that the project has loaded.
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.tv_name).equals("Orchard Residences"));
        LinearLayout facts = screen.findViewById(R.id.ll_information);
        // Each fact is a child row of ll_information holding a label and a content view; they are
        // picked by index, so reordering the facts breaks these checks.
        assertEquals("District", text(facts.getChildAt(0), R.id.tv_label));
        assertEquals("D09 Orchard / River Valley", text(facts.getChildAt(0), R.id.tv_content));
        assertEquals("Land size (sqm)", text(facts.getChildAt(3), R.id.tv_label));
        // The land size shows two decimals with thousands grouping.
        assertEquals("9,901.00", text(facts.getChildAt(3), R.id.tv_content));
        assertEquals("999 years", text(facts.getChildAt(5), R.id.tv_content));
        // Only some amenities appear inline, the second of them in tv_amenity_2, while the count
        // gives all six.
        assertEquals("6", text(screen.getWindow().getDecorView(), R.id.tv_amenity_count));
        assertEquals("Gym", text(screen.getWindow().getDecorView(), R.id.tv_amenity_2));

        // The view-all popup's list should hold every amenity, matching the count of six.
        screen.findViewById(R.id.tv_amenity_view_all).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(6, ((RecyclerView) popup.getContentView().findViewById(R.id.rv_amenity)).getAdapter().getItemCount());

        // the map: nearby counts, the first category's line codes and markers, then the bus stops'
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.ctv_mrt).equals("2 MRT stations"));
        // The label uses the count as it is, so a single stop still reads "bus stops".
        assertEquals("1 bus stops", text(screen.getWindow().getDecorView(), R.id.ctv_bus));
        assertEquals("1 clinics", text(screen.getWindow().getDecorView(), R.id.ctv_clinics));
        // Row 1 of the line-code list is the second code under the first category, MRT.
        assertEquals("NS23", rowText(screen.findViewById(R.id.rv_line_codes), 1, R.id.tv_line_code));
        // Hidden markers are filtered out, so the list is the current-location marker plus one
        // marker for each MRT station.
        assertEquals(List.of(R.drawable.ic_map_marker_current_location, R.drawable.ic_map_marker_mrt, R.drawable.ic_map_marker_mrt), shownMarkers(screen));
        screen.findViewById(R.id.ctv_bus).performClick();
        // Tapping the bus category swaps the visible station markers for the single bus stop's.
        assertEquals(List.of(R.drawable.ic_map_marker_current_location, R.drawable.ic_map_marker_bus), shownMarkers(screen));
    }

    /** The icons of the markers the project's map shows. */
    private static List<Integer> shownMarkers(ProjectInfoActivity screen) {
        ViewGroup map = screen.findViewById(R.id.fragment_map);
        // Each child is cast to ImageView; the drawable's shadow gives the resource id it was
        // created from, so icons compare as R.drawable ids.
        return IntStream.range(0, map.getChildCount()).mapToObj(map::getChildAt).filter(marker -> marker.getVisibility() == View.VISIBLE)
                .map(marker -> shadowOf(((ImageView) marker).getDrawable()).getCreatedFromResId()).collect(Collectors.toList());
    }

    @Test
    public void theRentalYieldTipCloses() {
        CalculateRentalYieldTipActivity.start(host());
        CalculateRentalYieldTipActivity tip = open(CalculateRentalYieldTipActivity.class);
        tip.findViewById(R.id.iv_close).performClick();
        assertTrue(tip.isFinishing());
    }

    @Test
    public void theAcreageFilterMarksTheCurrentSizeAndHandsOnTheChoice() {
        // A one-element array lets the lambda record the chosen size, because a captured local
        // must be effectively final.
        int[] chosen = {-1};
        // The constructor shows the dialog itself, so the instance is not kept and only the dialog
        // is inspected.
        new AcreageFilterView(host(), 3, size -> chosen[0] = size);
        BottomSheetDialog dialog = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // The current size passed in, 3, marks its own option as selected.
        assertTrue(dialog.findViewById(R.id.filter_acreage_three).isSelected());
        dialog.findViewById(R.id.filter_acreage_two).performClick();
        assertEquals(2, chosen[0]);
        // Picking an option both hands on the size and dismisses the sheet.
        assertTrue(!dialog.isShowing());
    }
}
