/*
 * Base type for the suggestion row's binding. It exposes the two text views and holds the handler
 * and suggestion variables that the implementation reads whenever it rebinds.
 */
package com.solnevel.property.pro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.solnevel.property.pro.analysis.adapter.AnalysisSuggestionAdapter;
import com.solnevel.property.pro.analysis.model.AnalysisSuggestion;

public abstract class ItemAnalysisSearchBinding extends ViewDataBinding {
  public final TextView titleView;
  public final TextView dataView;
  protected AnalysisSuggestionAdapter.SuggestionClickHandler handler;
  protected AnalysisSuggestion suggestion;

  protected ItemAnalysisSearchBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView titleView, TextView dataView) {
    // The local field count is the number of observable objects the subclass may register, and the
    // implementation passes 1.
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.dataView = dataView;
  }
}
