/*
 * An AppCompat edit text that moves the cursor to the end of its text on every selection change,
 * so the user cannot place the cursor elsewhere or select a range.
 */
package com.solnevel.android.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class NonSelectionEditText extends AppCompatEditText {

    public NonSelectionEditText(Context context) {
        super(context);
    }

    public NonSelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonSelectionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        setSelection(length());
    }
}
