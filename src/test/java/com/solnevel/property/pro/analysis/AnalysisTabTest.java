package com.solnevel.property.pro.analysis;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.activity.AnalysisDataActivity;
import com.solnevel.property.pro.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AnalysisTabTest extends AnalysisTest {

    /** The tab's condo list (its child list fragment, tagged "condo"). */
    static RecyclerView condoList(MainActivity main) {
        Fragment condo = main.getSupportFragmentManager().findFragmentByTag("condo");
        return condo == null || condo.getView() == null ? null : (RecyclerView) condo.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void theAnalysisTabListsTheCondosAndOpensAChannel() throws Exception {
        signIn(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("intent_key_tab_index", 1)).setup().get();
        waitFor(() -> condoList(main) != null && condoList(main).getAdapter() != null && condoList(main).getAdapter().getItemCount() == 2);
        assertEquals("Orchard Residences", rowText(condoList(main), 0, R.id.item_district_tv));

        main.findViewById(R.id.condo_data_iv).performClick();
        AnalysisDataActivity condo = open(AnalysisDataActivity.class);
        waitFor(() -> "Condo Data".equals(text(condo, R.id.toolbar_title)));
    }
}
