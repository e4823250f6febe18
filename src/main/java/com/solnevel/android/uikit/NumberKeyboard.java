/*
 * An on-screen digit pad: ten number keys report their own label text through
 * OnInputListener.onInput, and a delete icon reports onDelete. The listener can be set or replaced
 * at any time after construction; until one is set, taps are ignored.
 */
package com.solnevel.android.uikit;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Number keyboard
 */
@SuppressWarnings("WeakerAccess")
public class NumberKeyboard extends ConstraintLayout {

    /**
     * Read on every tap, so a null value silently drops key presses.
     */
    private OnInputListener inputListener;

    public NumberKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupKeys(context);
    }

    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupKeys(context);
    }

    public NumberKeyboard(Context context) {
        super(context);
        setupKeys(context);
    }

    private void setupKeys(Context context) {
        inflate(context, R.layout.nuk_layout_number_keyboard, this);

        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One shared handler serves all ten keys by sending the tapped key's displayed
                // text, e.g. "7", rather than a per-key constant.
                if (inputListener != null && view instanceof TextView) {
                    inputListener.onInput(((TextView)view).getText().toString());
                }
            }
        };
        // Every id must exist in the inflated layout, since the result of findViewById is used
        // without a null check.
        for (int no : new int[]{
                R.id.tv_no_1, R.id.tv_no_2, R.id.tv_no_3, R.id.tv_no_4, R.id.tv_no_5,
                R.id.tv_no_6, R.id.tv_no_7, R.id.tv_no_8, R.id.tv_no_9, R.id.tv_no_0}) {
            findViewById(no).setOnClickListener(keyListener);
        }

        ((ImageView)findViewById(R.id.iv_del)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null) {
                    inputListener.onDelete();
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        inputListener = listener;
    }

    public interface OnInputListener {
        void onInput(String value);
        void onDelete();
    }
}
