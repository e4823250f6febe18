/*
 * SearchView variant that differs from its base only in the layout it inflates.
 */
package com.solnevel.property.pro.analysis.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solnevel.android.uikit.searchview.SearchView;
import com.solnevel.property.pro.R;

public class AnalysisSearchView extends SearchView {
    public AnalysisSearchView(Context context) {
        super(context);
    }

    public AnalysisSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnalysisSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates layout_analysis_search_view with this view as the parent, so its views become
     * children of this SearchView.
     */
    @Override
    public void inflateView(Context context) {
        inflate(context, R.layout.layout_analysis_search_view, this);
    }
}
