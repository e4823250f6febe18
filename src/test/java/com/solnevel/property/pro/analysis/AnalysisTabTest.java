/*
 * Checks the analysis tab inside the main screen, which is opened straight to tab index 1 through
 * the launch intent's extra. condoList finds the tab's child list fragment by its "condo" tag and
 * returns null until that fragment has a view, so each waitFor polls it until the adapter holds
 * the two expected rows. One test follows the condo data entry to the data screen. The other
 * scrolls the tab under a German default locale and checks that the toolbar height ends up between
 * its two bounds.
 */
package com.solnevel.property.pro.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.activity.AnalysisDataActivity;
import com.solnevel.property.pro.analysis.fragment.FragmentAnalysis;
import com.solnevel.property.pro.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

public class AnalysisTabTest extends AnalysisTest {

    /** The tab's condo list (its child list fragment, tagged "condo"). */
    static RecyclerView condoList(MainActivity main) {
        Fragment condo = main.getSupportFragmentManager().findFragmentByTag("condo");
        // Returns null both when the fragment is not added yet and when it has no view, so callers
        // can poll without catching exceptions.
        return condo == null || condo.getView() == null ? null : (RecyclerView) condo.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void theAnalysisTabListsTheCondosAndOpensAChannel() throws Exception {
        signIn(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("intent_key_tab_index", 1)).setup().get();
        // The order of the && checks matters: each condoList call looks the fragment up again, and
        // the later checks only run once the earlier ones found a view and an adapter.
        waitFor(() -> condoList(main) != null && condoList(main).getAdapter() != null && condoList(main).getAdapter().getItemCount() == 2);
        assertEquals("Orchard Residences", rowText(condoList(main), 0, R.id.item_district_tv));

        main.findViewById(R.id.condo_data_iv).performClick();
        AnalysisDataActivity condo = open(AnalysisDataActivity.class);
        // The data screen fills its toolbar title after it opens, so the title is polled rather
        // than asserted at once.
        waitFor(() -> "Condo Data".equals(text(condo, R.id.toolbar_title)));
    }

    @Test
    public void scrollingTheTabShrinksItsToolbarWhereTheDecimalSeparatorIsAComma() throws Exception {
        // The previous default is saved here and restored in the finally block, so the German
        // locale, whose decimal separator is a comma, does not leak into later tests in the same
        // process.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            signIn(false);
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("intent_key_tab_index", 1)).setup().get();
            waitFor(() -> condoList(main) != null && condoList(main).getAdapter() != null && condoList(main).getAdapter().getItemCount() == 2);
            // FragmentAnalysis is picked from the fragment manager's list by its type; get()
            // throws if the tab has not been added.
            View tab = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof FragmentAnalysis).findFirst().get().getView();
            // A 10dp scroll is a partial scroll, so the toolbar should end up neither fully
            // expanded nor fully collapsed.
            tab.findViewById(R.id.nested_scroll_view).scrollTo(0, DisplayUtil.dpToPx(main, 10));
            // as the next frame does after a scroll
            ReflectionHelpers.callInstanceMethod(tab.getViewTreeObserver(), "dispatchOnScrollChanged");
            // The height is read from the toolbar's layout params. The assertion needs it strictly
            // between 44dp and 64dp, so a toolbar left at either bound fails.
            int height = tab.findViewById(R.id.toolbar).getLayoutParams().height;
            assertTrue(height > DisplayUtil.dpToPx(main, 44) && height < DisplayUtil.dpToPx(main, 64));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
