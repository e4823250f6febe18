/*
 * Placeholder shown when there are no listings. It inflates its layout into itself, sets a fixed
 * empty-status message and forwards taps on the background area to an optional
 * OnLayoutClickListener.
 */
package com.solnevel.property.pro.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.property.pro.R;

public class EmptyListingView extends FrameLayout {
    View emptyBackground;
    ImageView statusImage;
    TextView publishButton;
    TextView statusText;


    private OnLayoutClickListener layoutClickListener;

    public EmptyListingView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflater adds the layout's root under this FrameLayout and
        // no addView call is needed.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_featured_listing_empty_view, this, true);
        emptyBackground = view.findViewById(R.id.ll_empty_bg);
        statusImage = view.findViewById(R.id.iv_empty_status);
        statusText = view.findViewById(R.id.tv_empty_status);
        publishButton = view.findViewById(R.id.btn_publish);

        statusText.setText(getContext().getString(R.string.label_empty_listing));

        // The listener field is read when the tap happens, so a listener set later through
        // setLayoutClickListener still works; with none set, the tap is ignored.
        emptyBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != layoutClickListener) {
                    layoutClickListener.onLayoutClicked();
                }
            }
        });
    }

    /**
     * Returns this so the setter can be chained after construction.
     */
    public EmptyListingView setLayoutClickListener(OnLayoutClickListener listener) {
        this.layoutClickListener = listener;
        return this;
    }
}
