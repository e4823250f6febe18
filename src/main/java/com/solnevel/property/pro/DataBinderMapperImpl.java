/*
 * Resolves which binding class to create for an inflated layout. It maps layout resource ids to
 * small local ids and checks the root view's tag before building the binding. Only
 * item_analysis_search is mapped, and any other layout returns null. collectDependencies supplies
 * the mappers of three library modules.
 */
package com.solnevel.property.pro;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.databinding.ItemAnalysisSearchBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

	/**
	 * SparseIntArray.get returns 0 for a missing key, so local ids start at 1 and 0 means "not
	 * mapped here".
	 */
	private static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.item_analysis_search, 1);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId)
    {
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // Once a layout is mapped, its root view must carry a tag. Without one this throws
            // instead of returning null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The tag must match exactly. For example, any other string for this layout
                    // throws IllegalArgumentException rather than binding the wrong class.
                    if("layout/item_analysis_search_0".equals(tag)) {
                        return new ItemAnalysisSearchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_analysis_search is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup, so views[0] below always exists.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // No case is listed, so input that passes the tag check still returns null.
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity matches the three dependency mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<>(3);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.solnevel.android.restfulapi.library.DataBinderMapperImpl());
        result.add(new com.solnevel.android.uikit.DataBinderMapperImpl());
        return result;
    }

}
