package com.solnevel.property.pro.analysis;

import com.solnevel.testing.AppTest;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The analysis screens over the stand-in's analysis data, signed in as the agent Alice. */
public abstract class AnalysisTest extends AppTest {

    /** Alice signed in; a paid member only when the test says so. */
    static void signIn(boolean feeAgent) throws Exception {
        stored("users", "id", 1).put("fee_agent", feeAgent);
        signInAs(1);
    }

    /** Row position of the list, after the list is laid out (on a 1080-wide screen) so that the row is bound. */
    static View laidOutRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of view id in row position of the list, laid out. */
    static String rowText(RecyclerView list, int position, int id) {
        return text(laidOutRow(list, position), id);
    }
}
