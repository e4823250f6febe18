package com.solnevel.android.uikit.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Makes the tag views a TagFlowLayout shows, one for each item of the list.
 */
public abstract class TagAdapter<T> {

    private final List<T> items;

    public TagAdapter(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
