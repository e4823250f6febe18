/*
 * Popup that shows a one-time tip bubble near an anchor view. The constructor inflates the bubble,
 * offsets its triangle by rightMargin, and fixes the window width to the measured content.
 * showAtAnchor posts a runnable on the anchor that, one second later, shows the bubble at the
 * right edge of the screen, stores false under preferenceKey so that later calls with the same key
 * return early, and schedules an automatic dismissal after displayDurationMillis on handler.
 * dismissBubble cancels both pending callbacks and hides the popup.
 */
package com.solnevel.living.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnevel.living.base.R;
import com.solnevel.living.base.utils.AppPreferences;
import com.solnevel.living.base.utils.CommonUtils;

public class BubblePopupWindow extends PopupWindow {

    protected View anchor;
    protected Handler handler;
    protected Runnable dismissRunnable;

    public BubblePopupWindow(Context context, int rightMargin, int contentStringRes) {
        super(context);
        initContent(context, rightMargin, contentStringRes);
        handler = new Handler();
    }

    private void initContent(Context context, int rightMargin, int contentStringRes) {
        View bubbleTip = View.inflate(context, R.layout.nb_layout_bubble_popup, null);
        ImageView ivTriangle = (ImageView) bubbleTip.findViewById(R.id.iv_triangle);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivTriangle.getLayoutParams();
        // Moves the pointer triangle inside the bubble.
        layoutParams.rightMargin = rightMargin;
        ivTriangle.setLayoutParams(layoutParams);
        ((TextView) bubbleTip.findViewById(R.id.tv_content)).setText(contentStringRes);
        setContentView(bubbleTip);

        // Measuring with UNSPECIFIED gives the content's natural width, which becomes the fixed
        // window width.
        bubbleTip.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(bubbleTip.getMeasuredWidth());
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background, together with the focusable and outside-touchable flags, lets
        // a tap outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void showAtAnchor(final View anchorView, final int rightMargin, final int anchorOffsetY, final int displayDurationMillis, final String preferenceKey) {
        if (anchorView == null) {
            return;
        }
        Activity activity = CommonUtils.getActivityFromView(anchorView);
        if (activity == null) {
            return;
        }
        // A missing key defaults to true, so the first call for a key shows the bubble.
        boolean shouldShow = AppPreferences.getBoolean(anchorView.getContext(), preferenceKey, true);
        if (!shouldShow) {
            return;
        }

        anchor = anchorView;
        // Despite its name, this runnable shows the bubble; keeping it lets dismissBubble cancel
        // it before it runs.
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                int[] anchorLocation = new int[2];
                // Read when the runnable runs, after the one-second delay, rather than at call
                // time.
                anchor.getLocationInWindow(anchorLocation);
                final Activity activity = CommonUtils.getActivityFromView(anchorView);
                // If the activity is unusable, it returns without writing the preference, so a
                // later call can still show the tip.
                if (activity == null || activity.isFinishing() || !activity.hasWindowFocus() ||
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                    return;
                }
                AppPreferences.put(activity, preferenceKey, false);
                // x keeps the bubble rightMargin pixels from the right edge; example: screen 1080
                // wide with bubble 400 and margin 24 gives x 656. y is the anchor's top in the
                // window plus anchorOffsetY.
                showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, CommonUtils.getRealDisplaySize(activity).x - getWidth() - rightMargin, anchorLocation[1] + anchorOffsetY);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing() && isShowing()) {
                            dismiss();
                        }
                    }
                }, displayDurationMillis);
            }
        };

        // Posted on the anchor view, so dismissBubble can remove it with anchor.removeCallbacks.
        anchor.postDelayed(dismissRunnable, 1000);
    }

    public void dismissBubble() {
        if (anchor != null) {
            anchor.removeCallbacks(dismissRunnable);
        }
        if (isShowing()) {
            dismiss();
        }
        // Drops the pending automatic dismissal posted in showAtAnchor.
        handler.removeCallbacksAndMessages(null);
    }
}
