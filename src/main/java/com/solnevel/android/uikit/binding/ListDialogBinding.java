/*
 * Base data-binding class for a list dialog layout. It exposes the layout's title view and
 * RecyclerView as fields that the subclass sets, and declares no binding variables.
 */
package com.solnevel.android.uikit.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public abstract class ListDialogBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;
    public final TextView titleView;

    protected ListDialogBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , RecyclerView recyclerView
        , TextView titleView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
        this.titleView = titleView;
    }

}
