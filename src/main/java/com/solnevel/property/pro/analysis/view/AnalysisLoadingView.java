/*
 * Overlay that shows a loading message or a failure message and blocks touches while it is
 * visible. Callers switch it with showLoading, showLoadingFailed and hideLoading, and each of
 * these changes only the text and this view's visibility.
 */
package com.solnevel.property.pro.analysis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevel.property.pro.R;

public class AnalysisLoadingView extends FrameLayout {

    private TextView loadingText;
    /**
     * Kept so the show methods can resolve string resources.
     */
    private Context context;

    public AnalysisLoadingView(Context context) {
        super(context);
        setupView(context);
    }

    public AnalysisLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public AnalysisLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    public AnalysisLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView(context);
    }

    /**
     * Shared by all four constructors. It inflates with attachToRoot set to false and then adds
     * the result, so the layout's root becomes a child of this view.
     */
    private void setupView(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View loadingView = inflater.inflate(R.layout.layout_analysis_loading, this, false);
        loadingText = loadingView.findViewById(R.id.loading_view);
        addView(loadingView);
    }

    public void showLoading() {
        loadingText.setText(context.getString(R.string.analysis_loading));
        setVisibility(View.VISIBLE);
    }

    /**
     * Shows the failure text, then hides the whole overlay 1000 ms later through the view's
     * message queue; a showLoading call made in between is still hidden when the delay runs out.
     */
    public void showLoadingFailed() {
        loadingText.setText(context.getString(R.string.analysis_loading_failed));
        setVisibility(View.VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);
    }

    public void hideLoading() {
        setVisibility(View.GONE);
    }

    // Swallows every touch so the content underneath cannot be used while this view is attached.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }
}
