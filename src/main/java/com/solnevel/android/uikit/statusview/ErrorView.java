/*
 * A placeholder for an error state, built the same way by all four constructors: the layout is
 * inflated into this view, and a click on its background is passed to the OnLayoutClickListener.
 * The click handler reads the listener field at click time, so the listener can be set or replaced
 * at any point, and a null listener makes clicks do nothing.
 */
package com.solnevel.android.uikit.statusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.uikit.R;

public class ErrorView extends FrameLayout {

    private OnLayoutClickListener layoutClickListener;
    View background;
    ImageView stateIcon;
    TextView statusText;


    public ErrorView(Context context) {
        super(context);
        initView();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21.
     */
    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        View statusView = LayoutInflater.from(getContext()).inflate(R.layout.nuk_layout_error_view, this, true);

        background = statusView.findViewById(R.id.ll_error_bg);
        stateIcon = (ImageView) statusView.findViewById(R.id.iv_error_state);
        statusText = (TextView) statusView.findViewById(R.id.tv_error_status);

        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutClickListener != null) {
                    layoutClickListener.onLayoutClicked();
                }
            }
        });
    }

    /**
     * Returns this so it can be chained after construction; passing null turns the click callback
     * off.
     */
    public ErrorView setOnLayoutClickListener(OnLayoutClickListener layoutClickListener) {
        this.layoutClickListener = layoutClickListener;
        return this;
    }

}
