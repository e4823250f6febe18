/*
 * Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), which the registry does not
 * serve: the hook that lets the app bind the views of its own picker layout.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View view);
}
