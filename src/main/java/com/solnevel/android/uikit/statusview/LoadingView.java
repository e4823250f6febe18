/*
 * A loading placeholder that inflates its layout into itself and, if the image's drawable is
 * animatable, starts that animation during construction. All four constructors run the same setup
 * through initView, and the loading text view is kept in a field.
 */
package com.solnevel.android.uikit.statusview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.uikit.R;

public class LoadingView extends FrameLayout {

    private TextView loadingText;

    public LoadingView(Context context) {
        super(context);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.nuk_layout_loading_view, this, true);
        loadingText = (TextView) loadingView.findViewById(R.id.tv_loading);
        ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.iv_loading);

        // getDrawable returns null when the layout sets no image, and instanceof is false for
        // null, so the start is then skipped.
        Drawable drawable = loadingImage.getDrawable();
        // The animation starts at construction, not when the view is attached or shown.
        if (drawable instanceof Animatable) {
            ((Animatable)drawable).start();
        }
    }

}
