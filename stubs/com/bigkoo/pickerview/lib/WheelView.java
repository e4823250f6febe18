/*
 * Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), which the registry does not
 * serve: the wheel is the platform's NumberPicker, over the values TimePickerView gives it.
 */
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A platform NumberPicker rather than the library's self-drawn wheel; below Android 10
 * setTextColorCenter changes nothing, unlike the library, which always applies it.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setTextColorCenter(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(color);
        }
    }

    public void setTypeface(Typeface typeface) {
        setTypeface(this, typeface);
    }

    private static void setTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setTypeface(((ViewGroup) view).getChildAt(i), typeface);
            }
        }
    }
}
