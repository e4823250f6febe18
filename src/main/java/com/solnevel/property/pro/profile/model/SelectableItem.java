/*
 * Pairs a position index with a mutable selected flag; equality and hash use only the index.
 */
package com.solnevel.property.pro.profile.model;

public class SelectableItem {
    private int index;
    private boolean selected;

    public SelectableItem(int index, boolean selected) {
        this.index = index;
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The selected flag is ignored, so items at the same index are equal whether or not they are
     * selected.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectableItem that = (SelectableItem) o;

        return index == that.index;
    }

    /**
     * The index is the hash, which matches equals.
     */
    @Override
    public int hashCode() {
        return index;
    }
}
