/*
 * Builds a toolbar with a 48dp back button pinned to the start and a single-line title centred in
 * the bar, both created in code. The back button calls onBackPressed on the hosting activity until
 * setNavClickListener replaces that listener. Tint and shadow changes reach the whole bar:
 * setTintList recolours the title and every direct ImageView child, and setOpaque and setCollapsed
 * both switch the elevation set in BaseToolbar.
 */
package com.solnevel.android.uikit.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.uikit.R;

/**
 * A toolbar with a back button at the start, which finishes the screen unless another listener is
 * set, and a centred title.
 */
public class Toolbar extends BaseToolbar {

    private final ToolbarButton navButton;
    private final TextView titleView;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp in pixels, rounded, for the square button.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        navButton = new ToolbarButton(context);
        navButton.setImageResource(R.drawable.nr_ic_back);
        navButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can go back; any other context, such as a wrapper
                // around one, makes the click do nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        LayoutParams navParams = new LayoutParams(size, size);
        navParams.addRule(ALIGN_PARENT_START);
        navParams.addRule(CENTER_VERTICAL);
        // Indexes 0 and 1 put the button and title ahead of children added later.
        addView(navButton, 0, navParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.nr_text_primary));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar, not in the space left beside the button.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, 1, titleParams);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public Drawable getNavIcon() {
        return navButton.getDrawable();
    }

    public void setNavIcon(Drawable icon) {
        navButton.setImageDrawable(icon);
    }

    public void setNavClickListener(OnClickListener listener) {
        navButton.setOnClickListener(listener);
    }

    /**
     * Tints the title and every icon in the bar.
     */
    public void setTintList(ColorStateList tint) {
        // A colour state list here replaces any colour given by setTitleColor until that is called
        // again.
        titleView.setTextColor(tint);
        // Only direct children are tinted; the back button counts, being an ImageView.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) getChildAt(i), tint);
            }
        }
    }

    /**
     * An opaque bar casts its shadow; a see-through one does not.
     */
    public void setOpaque(boolean opaque) {
        setShadowShown(opaque);
    }

    /**
     * Collapsed over scrolled content, the bar casts its shadow.
     */
    public void setCollapsed(boolean collapsed) {
        setShadowShown(collapsed);
    }
}
