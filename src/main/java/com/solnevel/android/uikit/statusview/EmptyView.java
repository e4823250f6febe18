/*
 * A placeholder for an empty state: it inflates its layout into itself, keeps the background, icon
 * and text views, and passes clicks on the background to an OnLayoutClickListener when one is set.
 * The icon and text setters return this so calls can be chained.
 */
package com.solnevel.android.uikit.statusview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.uikit.R;

public class EmptyView extends FrameLayout {

    private OnLayoutClickListener layoutClickListener;
    View background;
    ImageView stateIcon;
    TextView statusText;


    public EmptyView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // With attachToRoot true, the returned view is this FrameLayout, so the lookups search the
        // inflated children.
        View statusView = LayoutInflater.from(getContext()).inflate(R.layout.nuk_layout_empty_view, this, true);

        background = statusView.findViewById(R.id.ll_empty_bg);
        stateIcon = (ImageView) statusView.findViewById(R.id.iv_empty_status);
        statusText = (TextView) statusView.findViewById(R.id.tv_empty_status);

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
     * Takes a drawable resource id and returns this, so a call such as
     * setStateIcon(icon).setStatusText(text) can be chained.
     */
    public EmptyView setStateIcon(int iconResId) {
        this.stateIcon.setImageResource(iconResId);
        return this;
    }

    public EmptyView setStatusText(int statusResId) {
        this.statusText.setText(statusResId);
        return this;
    }
}
