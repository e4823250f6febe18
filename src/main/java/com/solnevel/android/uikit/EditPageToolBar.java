/*
 * A toolbar row for edit pages that inflates its own layout, lets callers set the title text, and
 * sends taps on its cancel and done text views to one listener. Each constructor calls initViews
 * first, and the setters rely on the three view fields it fills.
 */
package com.solnevel.android.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Use it as tool bar on edit pages for customizing title, cancel button and done button.
 */
public class EditPageToolBar extends RelativeLayout {

    /**
     * Filled by initViews from the inflated layout; findViewById leaves a field null if its id is
     * missing.
     */
    TextView cancelButton;
    TextView titleView;
    TextView doneButton;

    public EditPageToolBar(Context context) {
        super(context);
        initViews();
    }

    public EditPageToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EditPageToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Attaching to this view makes the layout's views direct children of the RelativeLayout,
        // which is what lets findViewById find them.
        LayoutInflater.from(getContext()).inflate(R.layout.nuk_edit_page_tool_bar, this, true);

        cancelButton = findViewById(R.id.tv_edit_toolbar_cancel);
        titleView = findViewById(R.id.tv_edit_toolbar_title);
        doneButton = findViewById(R.id.tv_edit_toolbar_done);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Replaces both click handlers on each call; the listener is invoked without a null check, so
     * passing null crashes on the first tap.
     */
    public void setToolBarClickListener(final OnToolBarActionListener listener) {
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
            }
        });
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDone();
            }
        });
    }

    public interface OnToolBarActionListener {
        void onCancel();
        void onDone();
    }
}
