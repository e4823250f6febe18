/*
 * Maps layout resource ids to generated data binding classes for two dialog layouts. getDataBinder
 * translates a layout id into a small internal code, checks the root view's tag, and builds the
 * matching binding; unknown layouts return null. collectDependencies supplies the data binding
 * library's base adapters mapper so lookups this class cannot answer can be tried there.
 */
package com.solnevel.android.uikit;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import com.solnevel.android.uikit.binding.ItemMenuBindingImpl;
import com.solnevel.android.uikit.binding.ListDialogBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal codes start at 1 because SparseIntArray.get returns 0 for a missing key, which
   * getDataBinder treats as "not mapped".
   */
  private static final int LAYOUT_NUKDIALOGCHOICEITEM = 1;

  private static final int LAYOUT_NUKDIALOGCHOICELIST = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nuk_dialog_choice_item, LAYOUT_NUKDIALOGCHOICEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nuk_dialog_choice_list, LAYOUT_NUKDIALOGCHOICELIST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Example: R.layout.nuk_dialog_choice_item gives 1 and builds ItemMenuBindingImpl; any other
    // layout id gives 0 and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_NUKDIALOGCHOICEITEM: {
          // The root view's tag must equal this exact string; any other non-null tag throws
          // instead of building a binding.
          if ("layout/nuk_dialog_choice_item_0".equals(tag)) {
            return new ItemMenuBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for nuk_dialog_choice_item is invalid. Received: " + tag);
        }
        case  LAYOUT_NUKDIALOGCHOICELIST: {
          if ("layout/nuk_dialog_choice_list_0".equals(tag)) {
            return new ListDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for nuk_dialog_choice_list is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // For multi-root layouts a mapped id still requires a tag on views[0], but no case matches, so
    // the result is null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
