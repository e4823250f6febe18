/*
 * A clickable feedback entry that opens a conversation with a receiver id from resources when the
 * user is logged in, or the login screen otherwise. The first time such a view is built it also
 * shows a guide popup anchored to itself, guarded by a stored preference flag. All four
 * constructors run the same setup, and detaching from the window dismisses the popup.
 */
package com.solnevel.android.support.report.view;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.solnevel.android.support.R;
import com.solnevel.android.uikit.GuidePopupWindow;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.utils.AppPreferences;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;

@SuppressWarnings({"unused", "FieldCanBeLocal", "WeakerAccess"})
public class FeedbackOnlineView extends FrameLayout {
    // Created only by showPopupOnce; dismissPopup clears it only if it was showing.
    private GuidePopupWindow popup;

    public FeedbackOnlineView(Context context) {
        super(context);
        setupView(context);
    }

    public FeedbackOnlineView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public FeedbackOnlineView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    public FeedbackOnlineView(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the popup so it does not stay on screen anchored to a view that has left its
        // window.
        dismissPopup();
    }

    private void setupView(final Context context) {
        inflate(context, R.layout.nsl_layout_feedback_online_view, this);

        // Runs from every constructor, so the preference check decides whether any popup appears
        // at all.
        showPopupOnce(context);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.getInstance().isLoggedIn()) {
                    // The receiver id is parsed from a string resource at click time; a
                    // non-numeric value throws NumberFormatException here.
                    DeepLinkNavigator.openUserConversation(context,
                            Integer.parseInt(getResources().getString(R.string.nsl_feedback_online_receiver_id)));
                } else {
                    DeepLinkNavigator.openLogin(context);
                }
            }
        });
    }

    private void showPopupOnce(final Context context) {
        // The flag is stored before the popup is shown, so it appears at most once even if later
        // views are built before it ever displays.
        if (AppPreferences.getBoolean(context, "key_feedback_online_popup_shown", false)) return;

        dismissPopup();
        AppPreferences.put(context, "key_feedback_online_popup_shown", true);

        popup = new GuidePopupWindow(getContext(), R.string.nsl_label_feedback_online, 4);
        popup.setGravity(Gravity.RIGHT);

        // Deferred with post so the anchor view has been attached and laid out before
        // showAsDropDown uses it; the -105dp offset lifts the popup above the default below-anchor
        // spot.
        post(new Runnable() {
            @Override
            public void run() {
                popup.showAsDropDown(FeedbackOnlineView.this, 0, -DisplayUtil.dpToPx(context, 105));
                popup.setContentPadding(0, 0, DisplayUtil.dpToPx(getContext(), 18), 0);
            }
        });
    }

    private void dismissPopup() {
        // A popup that was created but is not showing keeps its reference and is not dismissed.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
    }
}
