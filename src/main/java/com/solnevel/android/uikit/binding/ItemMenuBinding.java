/*
 * Base data-binding class for a menu item layout. It holds the check box and title view of that
 * layout, plus the viewModel and flag variables that the concrete subclass fills and binds.
 */
package com.solnevel.android.uikit.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solnevel.android.uikit.menu.MenuItemViewModel;

public abstract class ItemMenuBinding extends ViewDataBinding {
    public final CheckBox checkBox;
    public final TextView titleView;
    protected Boolean flag;
    protected MenuItemViewModel viewModel;

    protected ItemMenuBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , CheckBox checkBox
        , TextView titleView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.checkBox = checkBox;
        this.titleView = titleView;
    }
}
