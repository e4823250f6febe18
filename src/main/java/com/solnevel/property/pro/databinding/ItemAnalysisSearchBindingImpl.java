/*
 * Implements the suggestion row binding with a bitmask of dirty flags guarded by
 * synchronized(this). Setters and change notifications from the observed suggestion set bits and
 * request a rebind. executeBindings takes a snapshot of the bits, clears them, and then updates
 * only the affected views: the title gets the name, the data view gets the type name, and the root
 * gets the click listener. A root click arrives in onItemClick and is passed to the handler
 * together with the current suggestion.
 */
package com.solnevel.property.pro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.solnevel.property.pro.analysis.adapter.AnalysisSuggestionAdapter;
import com.solnevel.property.pro.analysis.model.AnalysisSuggestion;
import com.solnevel.property.pro.click.ItemClickListener;

public class ItemAnalysisSearchBindingImpl extends ItemAnalysisSearchBinding implements ItemClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final ConstraintLayout rootLayout;
    private final View.OnClickListener clickListener;
    /* flag mapping
        flag 0 (0x1L): suggestion
        flag 1 (0x2L): handler
        flag 2 (0x4L): suggestion field 2 (name)
        flag 3 (0x8L): suggestion field 25 (type name)
        flag 4 (0x10L): invalidate all
    flag mapping end*/
    private long dirtyFlags = -1L;

    public ItemAnalysisSearchBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 3 is the number of views to collect, root and two text views, which fill indexes 0
        // to 2 of the array used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ItemAnalysisSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings ) {
        // Passes 1 observed field, the suggestion, which setSuggestion registers in slot 0.
        super(bindingComponent, root, 1
            , (TextView) bindings[1]
            , (TextView) bindings[2]
        );

        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.dataView.setTag(null);
        // Clears the tags on the bound views, and setRootTag then associates this binding with the
        // root.
        setRootTag(root);
        // listeners
        clickListener = new ItemClickListener(this, 1);
        // Forces a full first binding, so the click listener and both texts are applied on the
        // first executeBindings.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Replaces any pending bits with the "all" bit. Each update mask in executeBindings
            // includes 0x10, so everything is redone.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 23 and 24 must match those the adapter passes. Any other id returns false and is
        // ignored.
        switch (variableId) {
            case 23: {
                setHandler((AnalysisSuggestionAdapter.SuggestionClickHandler) variable);
                return true;
            }
            case 24: {
                setSuggestion((AnalysisSuggestion) variable);
                return true;
            }
        }
        return false;
    }

    public void setHandler(AnalysisSuggestionAdapter.SuggestionClickHandler Handler) {
        this.handler = Handler;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    public void setSuggestion(AnalysisSuggestion Suggestion) {
        // Starts observing the new suggestion in slot 0 and drops the previous one, so its
        // property changes reach onFieldChange with local field 0.
        updateRegistration(0, Suggestion);
        this.suggestion = Suggestion;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        // The bit is set before the rebind is requested, so the pending rebind sees it.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onSuggestionChanged((AnalysisSuggestion) object, fieldId);
        }
        return false;
    }

    private boolean onSuggestionChanged(AnalysisSuggestion Suggestion, int fieldId) {
        // Returning true asks the base class to schedule a rebind. Field 0 marks the whole
        // suggestion as changed, and unlisted fields return false and trigger nothing.
        switch (fieldId) {
            case 0 : {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            case 2 : {
                synchronized(this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
            case 25 : {
                synchronized(this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared under the lock, so a change arriving mid-bind sets
            // bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // field declaration
        final AnalysisSuggestionAdapter.SuggestionClickHandler Handler = handler;
        final AnalysisSuggestion Suggestion = suggestion;

        String SuggestionTypeName = null;
        String SuggestionName = null;

        // 0x1d combines the suggestion, name, type name and all bits, which covers every case that
        // needs text from the suggestion.
        if ((dirtyFlags & 0x1dL) != 0) {

            // 0x15 is suggestion, name or all. For example, a change of only the type name (0x8)
            // does not read the name again.
            if ((dirtyFlags & 0x15L) != 0) {

                if ((Suggestion) != null) {
                    SuggestionName = Suggestion.getName();
                }
            }
            // 0x19 is suggestion, type name or all.
            if ((dirtyFlags & 0x19L) != 0) {

                if ((Suggestion) != null) {
                    SuggestionTypeName = Suggestion.getTypeName();
                }
            }
        }

        if ((dirtyFlags & 0x10L) != 0) {
            // The listener is attached only on a full invalidation, which here happens in the
            // constructor through invalidateAll.
            this.rootLayout.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // A null suggestion leaves the name null, and that null is written to the view.
            TextViewBindingAdapter.setText(this.titleView, SuggestionName);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.dataView, SuggestionTypeName);
        }

    }

    @Override
    public final void onItemClick(int position, View view) {
        AnalysisSuggestion Suggestion = suggestion;
        AnalysisSuggestionAdapter.SuggestionClickHandler Handler = handler;

        // With no handler set, the click is ignored. Otherwise the suggestion is passed on as is,
        // including when it is null.
        boolean handlerJavaLangObjectNull = (Handler) != (null);
        if (handlerJavaLangObjectNull) {
            Handler.onSuggestionSelected(Suggestion);
        }
    }
}
