/*
 * Binds a MenuItemViewModel to the check box and title of a menu row. Setters and property-change
 * callbacks set bits in mDirtyFlags and request a rebind. executeBindings then takes and clears
 * those bits under the lock and updates only the views whose bits are set. Bit 0x1 stands for the
 * whole model, 0x4 for its title, 0x8 for its visible property and 0x10 for a full invalidation.
 */
package com.solnevel.android.uikit.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.android.uikit.BR;
import com.solnevel.android.uikit.menu.MenuItemViewModel;

public class ItemMenuBindingImpl extends ItemMenuBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final LinearLayout rootLayout;

    /**
     * The constructor's invalidateAll sets this to 0x10, which matches both view masks, so the
     * first pass writes both views.
     */
    private long mDirtyFlags = -1L;

    public ItemMenuBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings returns three views: the root at index 0, then the title and check box at
        // indexes 1 and 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, index 0, which setViewModel and onFieldChange both use for the view
        // model.
        super(bindingComponent, root, 1
            , (CheckBox) bindings[2]
            , (TextView) bindings[1]
            );
        this.checkBox.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Returns false for any id other than viewModel or flag. A value of the wrong type throws
        // ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((MenuItemViewModel) variable);
        }
        else if (BR.flag == variableId) {
            setFlag((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(MenuItemViewModel viewModel) {
        // Registering in slot 0 routes the model's later property changes back through
        // onFieldChange.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    public void setFlag(Boolean flag) {
        // Stores the value only; no dirty bit is set and no rebind is requested.
        this.flag = flag;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((MenuItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(MenuItemViewModel ViewModel, int fieldId) {
        // BR._all marks the whole model dirty, while title and visible each mark only their own
        // view, so a title change leaves the check box alone.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.title) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.visible) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelTitle = null;
        boolean viewModelVisible = false;
        MenuItemViewModel viewModel = this.viewModel;

        // 0x1d combines 0x1, 0x4, 0x8 and 0x10, which covers any change that needs a value read
        // from the model.
        if ((dirtyFlags & 0x1dL) != 0) {



                // 0x19 means whole model, visible or full refresh. For example, flags of 0x4 alone
                // skip this read and leave the check box untouched.
                if ((dirtyFlags & 0x19L) != 0) {
                        // read viewModel.visible
                        viewModelVisible = false;
                        if (viewModel != null) {
                            // read viewModel.visible
                            viewModelVisible = viewModel.isVisible();
                        }
                }
                if ((dirtyFlags & 0x15L) != 0) {
                        // read viewModel.title
                        viewModelTitle = null;
                        if (viewModel != null) {
                            // read viewModel.title
                            viewModelTitle = viewModel.getTitle();
                        }
                }
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // With a null model, the defaults of false and null go through, so the box is
            // unchecked and the title cleared.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, viewModelVisible);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, viewModelTitle);
        }
    }
}
