/*
 * Covers the market data screens for condos. The first test signs in, opens the channel view and
 * checks the district list, sorting by price per square foot, the acreage filter and opening one
 * district's condos. The second test removes a followed condo through its row menu and confirms
 * the change in the server's analysis_follows collection. Both lists fill asynchronously, so every
 * step waits on the adapter's item count or on a view's text before asserting.
 */
package com.solnevel.property.pro.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.solnevel.android.uikit.menu.MenuDialogFragment;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.activity.AnalysisDataActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class AnalysisDataTest extends AnalysisTest {

    static RecyclerView list(AnalysisDataActivity screen) {
        // The recycler is looked up inside data_list_container, so the lookup picks that
        // container's list.
        return screen.findViewById(R.id.data_list_container).findViewById(R.id.recycler_view);
    }

    @Test
    public void condoDistrictsSortFilterAndOpenTheirCondos() throws Exception {
        signIn(false);
        AnalysisDataActivity.startChannel(host(), 1);
        AnalysisDataActivity screen = open(AnalysisDataActivity.class);
        View root = screen.getWindow().getDecorView();
        // Waits until the adapter exists and holds the three districts.
        waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == 3);
        assertEquals("Condo Data", text(root, R.id.toolbar_title));
        assertEquals("Volume in the last 30 days: 6", text(root, R.id.data_total_volume));
        assertEquals("D09 Orchard / River Valley", rowText(list(screen), 0, R.id.item_district_tv));
        assertEquals("4", rowText(list(screen), 0, R.id.item_volume_tv));
        assertEquals("2,990", rowText(list(screen), 0, R.id.item_psf_tv));

        // The first tap on the PSF header shows a loading view, and the second tap is made only
        // after that view hides. The second tap is expected to bring a D15 district to the top.
        screen.findViewById(R.id.list_title_psf_layout).performClick();
        waitFor(() -> root.findViewById(R.id.sort_filter_loading_view).getVisibility() == View.GONE);
        screen.findViewById(R.id.list_title_psf_layout).performClick();
        waitFor(() -> rowText(list(screen), 0, R.id.item_district_tv).startsWith("D15"));

        screen.findViewById(R.id.data_filter_layout).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.filter_acreage_three).performClick();
        waitFor(() -> text(root, R.id.data_filter_title).equals("1,000 - 1,400 sqft"));
        assertEquals("Volume in the last 30 days: 3", text(root, R.id.data_total_volume));
        assertEquals("3", rowText(list(screen), 0, R.id.item_volume_tv));

        // The first row has to be laid out before it can be clicked, and tapping it opens a second
        // AnalysisDataActivity with that district's condos.
        laidOutRow(list(screen), 0).performClick();
        AnalysisDataActivity district = open(AnalysisDataActivity.class);
        View districtRoot = district.getWindow().getDecorView();
        waitFor(() -> list(district).getAdapter() != null && list(district).getAdapter().getItemCount() == 2);
        assertEquals("Condo by District", text(districtRoot, R.id.toolbar_title));
        assertEquals("D09 Orchard / River Valley", text(districtRoot, R.id.data_title));
        assertEquals("S$2,990", text(districtRoot, R.id.data_price));
        assertEquals("Orchard Residences", rowText(list(district), 0, R.id.item_district_tv));
        // The first condo shows the followed flag, the state the second test then clears.
        assertEquals(View.VISIBLE, laidOutRow(list(district), 0).findViewById(R.id.item_followed_flag).getVisibility());
    }

    @Test
    public void aFollowedCondoIsRemovedFromTheWatchlistFromItsRow() throws Exception {
        signIn(false);
        // Opens the condo list directly with 2, 9 and the district name, skipping the district
        // list.
        AnalysisDataActivity.startCondo(host(), 2, 9, "D09 Orchard / River Valley");
        AnalysisDataActivity screen = open(AnalysisDataActivity.class);
        waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == 2);
        laidOutRow(list(screen), 0).findViewById(R.id.item_more).performClick();
        // The menu is a dialog fragment, so the main looper is idled before it is looked up by the
        // tag dialog.
        shadowOf(Looper.getMainLooper()).idle();
        MenuDialogFragment menu = (MenuDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView options = menu.getDialog().findViewById(com.solnevel.android.uikit.R.id.dialog_recycler_view);
        // The remove entry is the fourth row of the menu, index 3.
        assertEquals("Remove from watchlist", rowText(options, 3, com.solnevel.android.uikit.R.id.dialog_menu_item));
        laidOutRow(options, 3).findViewById(com.solnevel.android.uikit.R.id.dialog_menu_item).performClick();
        // Waits until the stored data shows user 1 no longer follows project 101. Project 103 is
        // still followed, and project 102 is not.
        waitFor(() -> !followed(1, 101));
        assertEquals(View.GONE, laidOutRow(list(screen), 0).findViewById(R.id.item_followed_flag).getVisibility());
        assertTrue(followed(1, 103));
        assertFalse(followed(1, 102));
        // Adds the follow of project 101 by user 1 back into the collection after the checks.
        BackendServer.current().collection("analysis_follows").addObject().put("user_id", 1).put("project_id", 101);
    }

    /**
     * Scans every follow document and returns true at the first one matching both the user and the
     * project. An empty collection gives false.
     */
    static boolean followed(int user, int project) {
        for (JsonNode follow : BackendServer.current().collection("analysis_follows")) {
            if (follow.get("user_id").asInt() == user && follow.get("project_id").asInt() == project) {
                return true;
            }
        }
        return false;
    }
}
