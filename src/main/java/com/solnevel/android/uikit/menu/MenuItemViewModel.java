/*
 * Bindable model for a menu item's title and visibility; visibility is held in an
 * ObservableBoolean, which starts out false.
 */
package com.solnevel.android.uikit.menu;

import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;

public class MenuItemViewModel extends BaseObservable {

    private String title;
    private ObservableBoolean visible = new ObservableBoolean();

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible.get();
    }

}
