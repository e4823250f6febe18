/*
 * Drives the analysis search screen end to end: typing a query fills the suggestion list, and
 * tapping a suggestion closes search and opens the data screen for that place. Reopening search
 * then shows the same place at the top of the history list. It relies on the sign-in, open,
 * waitFor and text helpers inherited through AnalysisTest, and on row, which lays the list out
 * before reading a row's data-binding object.
 */
package com.solnevel.property.pro.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.activity.AnalysisDataActivity;
import com.solnevel.property.pro.analysis.activity.AnalysisSearchActivity;
import com.solnevel.property.pro.analysis.adapter.AnalysisSuggestionAdapter;
import com.solnevel.property.pro.databinding.ItemAnalysisSearchBinding;

import org.junit.Test;

public class AnalysisSearchTest extends AnalysisTest {

    /** The row's binding, laid out. */
    static ItemAnalysisSearchBinding row(RecyclerView rows, int position) {
        // Laying out first is needed because a RecyclerView creates and binds view holders only
        // during layout; without it findViewHolderForAdapterPosition returns null and the cast
        // chain fails.
        laidOutRow(rows, position);
        return ((AnalysisSuggestionAdapter.SuggestionViewHolder) rows.findViewHolderForAdapterPosition(position)).getBinding();
    }

    @Test
    public void aTownFoundBySearchOpensItsStreetsAndIsRemembered() throws Exception {
        signIn(false);
        AnalysisSearchActivity.start(host());
        AnalysisSearchActivity search = open(AnalysisSearchActivity.class);
        RecyclerView rows = search.findViewById(R.id.recycler_view);
        ((EditText) search.findViewById(com.solnevel.android.uikit.R.id.nuk_searchview_edittext_search)).setText("ang mo");
        // The adapter fills asynchronously after the query text changes, so the test polls until
        // exactly five suggestions are present before it reads row 2.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        // rows bind through the data-binding layout: the name and the kind of place
        assertEquals("Ang Mo Kio", row(rows, 2).titleView.getText().toString());
        assertEquals("Town", row(rows, 2).dataView.getText().toString());

        // Row 2 is the Ang Mo Kio suggestion checked above, so its click should lead to that
        // town's data screen.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The search screen finishes itself on a pick, so the data screen is not left stacked over
        // the search.
        assertTrue(search.isFinishing());
        AnalysisDataActivity town = open(AnalysisDataActivity.class);
        View root = town.getWindow().getDecorView();
        // The total volume text turning non-empty marks that the town's data has loaded, so the
        // titles are only checked after it.
        waitFor(() -> text(root, R.id.data_total_volume).length() > 0);
        assertEquals("HDB by Town", text(root, R.id.toolbar_title));
        assertEquals("Ang Mo Kio", text(root, R.id.data_title));

        AnalysisSearchActivity.start(host());
        AnalysisSearchActivity again = open(AnalysisSearchActivity.class);
        RecyclerView history = again.findViewById(R.id.recycler_view);
        // The second search screen starts with no query, so it shows the history header, and the
        // town just opened is the first history row.
        assertEquals(View.VISIBLE, again.findViewById(R.id.search_history_title).getVisibility());
        assertEquals("Ang Mo Kio", row(history, 0).titleView.getText().toString());
    }
}
