/*
 * Builds a tappable share button for one social target: setup picks the icon, label and enabled
 * state from the SocialShareEnum, onAttachedToWindow places the icon above the text, and a click
 * hands the target, stored share object and listener to SocialShareLauncher.launchShareTo. The
 * share object and listener are read at tap time, so they can be set or changed after
 * construction. The click handler is installed internally in setup, and the public setter is
 * blocked so it cannot be replaced.
 */
package com.solnevel.android.socialsdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class SocialShareView extends TextView {

    /**
     * Fraction of the layout width used for the square icon side; it is read only in
     * onAttachedToWindow, so a change made after attachment has no effect until the view is
     * attached again.
     */
    private float drawableResizeRatio = 1f;
    private SocialShareEnum shareEnum;
    private SocialShareObject shareObject;
    private Drawable icon;
    private SocialShareLauncher.ShareListener shareActionListener;

    /**
     * Package-private: the target is given directly and no XML attributes are passed, so setup
     * skips the styled-attribute branch.
     */
    SocialShareView(Context context, SocialShareEnum shareEnum) {
        super(context, null);
        this.shareEnum = shareEnum;
        this.setup(context, null);
    }

    public void setDrawableResizeRatio(float drawableResizeRatio) {
        this.drawableResizeRatio = drawableResizeRatio;
    }

    private void setup(Context context, AttributeSet attrs) {
        boolean isShown = true;

        if (attrs != null) {
            // Attribute values override any target already set; the TypedArray is recycled in
            // finally so it is released even if reading an attribute fails.
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.nssSocialShare, 0, 0);
            try {
                this.shareEnum = SocialShareEnum.fromOrdinal(array.getInteger(R.styleable.nssSocialShare_nssShareEnum, -1));
                isShown = array.getBoolean(R.styleable.nssSocialShare_nssTextShown, true);
            } finally {
                array.recycle();
            }
        }

        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        this.setTextColor(ContextCompat.getColorStateList(this.getContext(), R.color.nss_selector_text_color_secondary));
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        assert this.shareEnum != null;

        int stringResId = 0;

        // Each case sets the icon, the label resource and whether the button is enabled; WhatsApp,
        // WeChat and WeChat Moment are enabled only when SocialShareHelper reports the app as
        // installed, and WeChat Moment checks the WECHAT app. A target not listed here leaves icon
        // null and stringResId 0.
        switch (this.shareEnum) {
            case NESTIAGROUP: {
                this.setEnabled(true);
                icon = ContextCompat.getDrawable(this.getContext(), R.drawable.nss_selector_solnevel_group);
                stringResId = R.string.nss_label_solnevel_group;
                break;
            }
            case FACEBOOK: {
                this.setEnabled(true);
                icon = ContextCompat.getDrawable(this.getContext(), R.drawable.nss_selector_facebook);
                stringResId = R.string.nss_label_facebook;
                break;
            }
            case WHATSAPP: {
                this.setEnabled(SocialShareHelper.isAppInstalled(context, SocialShareEnum.WHATSAPP));
                icon = ContextCompat.getDrawable(this.getContext(), R.drawable.nss_selector_whatsapp);
                stringResId = R.string.nss_label_whatsapp;
                break;
            }
            case WECHAT: {
                this.setEnabled(SocialShareHelper.isAppInstalled(context, SocialShareEnum.WECHAT));
                icon = ContextCompat.getDrawable(this.getContext(), R.drawable.nss_selector_wechat);
                stringResId = R.string.nss_label_wechat;
                break;
            }
            case TWITTER: {
                this.setEnabled(true);
                icon = ContextCompat.getDrawable(this.getContext(), R.drawable.nss_selector_twitter);
                stringResId = R.string.nss_label_twitter;
                break;
            }
            case WECHAT_MOMENT: {
                this.setEnabled(SocialShareHelper.isAppInstalled(context, SocialShareEnum.WECHAT));
                icon = ContextCompat.getDrawable(this.getContext(), R.drawable.nss_selector_wechat_moment);
                stringResId = R.string.nss_label_wechat_moment;
                break;

            }
            case MESSAGE: {
                this.setEnabled(true);
                icon = ContextCompat.getDrawable(this.getContext(), R.drawable.nss_selector_message);
                stringResId = R.string.nss_label_message;
                break;
            }
            case EMAIL: {
                this.setEnabled(true);
                icon = ContextCompat.getDrawable(this.getContext(), R.drawable.nss_selector_email);
                stringResId = R.string.nss_label_email;
                break;
            }
        }

        // Text is hidden with zero max lines, zero drawable padding and null text, so only the
        // icon shows; a 0 resource id left by the switch also lands here.
        if (!isShown || stringResId <= 0) {
            this.setMaxLines(0);
            this.setCompoundDrawablePadding(0);
            this.setText(null);
        } else {
            this.setMaxLines(Integer.MAX_VALUE);
            this.setCompoundDrawablePadding((int) context.getResources().getDimensionPixelSize(R.dimen.nss_dimen_12dp));
            this.setText(stringResId);
        }

        // Calls the superclass setter because the overridden setOnClickListener below throws.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a share object the tap does nothing, so setSocialShareObject must run
                // before a tap can share.
                if (shareObject == null) {
                    return;
                }

                SocialShareLauncher.launchShareTo(getContext(), shareEnum, shareObject, shareActionListener);
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Check if width is set and only then apply necessary resizing.

        if (this.getLayoutParams() != null && this.getLayoutParams().width > 0) {
            // Example: a layout width of 100px with ratio 0.5 gives a 50x50 icon; wrap_content and
            // match_parent are negative widths, so they take the intrinsic-size branch instead.
            int newDimension = (int) (this.getLayoutParams().width * drawableResizeRatio);
            icon.setBounds(0, 0, newDimension, newDimension);
            this.setCompoundDrawables(null, icon, null, null);
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // An outside listener would replace the internal share handler, so every call throws;
        // share results are observed through setShareActionListener instead.
        throw new RuntimeException("You cannot manually invoke this method.");
    }

    public void setSocialShareObject(SocialShareObject socialShareObject) {
        this.shareObject = socialShareObject;
    }

    public void setShareActionListener(SocialShareLauncher.ShareListener shareActionListener) {
        this.shareActionListener = shareActionListener;
    }
}
