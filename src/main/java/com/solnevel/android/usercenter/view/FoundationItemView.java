/*
 * Settings-style row that inflates a layout with a key label, an optional sub key, a value label,
 * left and right icons and a bottom divider, then applies styled attributes to them. Without
 * attributes the layout's own defaults stand; with them the divider and right icon default to
 * shown and the left icon and sub key to hidden. Public setters change each part afterwards, and
 * the int overloads of setLeftIcon, setRightIcon and setSubKeyColor take resource ids loaded
 * through the view's context.
 */
package com.solnevel.android.usercenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.usercenter.R;

public class FoundationItemView extends FrameLayout {
    TextView keyView;
    TextView subKeyView;
    TextView valueView;
    ImageView rightIconView;
    View dividerView;
    ImageView leftIconView;

    public FoundationItemView(Context context) {
        super(context);
        init(context, null);
    }

    public FoundationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FoundationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is attached to this view, so the findViewById calls below depend on these ids
        // being present in it.
        inflate(context, R.layout.nuc_item_foundation, this);
        keyView = (TextView) findViewById(R.id.tv_key);
        subKeyView = (TextView) findViewById(R.id.tv_sub_key);
        valueView = (TextView) findViewById(R.id.tv_value);
        rightIconView = (ImageView) findViewById(R.id.iv_arrow_right);
        dividerView = findViewById(R.id.v_divider);
        leftIconView = (ImageView) findViewById(R.id.iv_left_icon);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NucProfileFoundationItemView);
            String key = typedArray.getString(R.styleable.NucProfileFoundationItemView_nuc_fiv_key);
            boolean shouldShowDivider = typedArray.getBoolean(R.styleable.NucProfileFoundationItemView_nuc_fiv_show_divider, true);
            // A color of 0 (transparent) means no tint, and the sub key color below uses the same
            // 0 value to keep the layout's color.
            int iconColor = typedArray.getColor(R.styleable.NucProfileFoundationItemView_nuc_fiv_right_icon_color, 0);
            Drawable rightIconDrawable = typedArray.getDrawable(R.styleable.NucProfileFoundationItemView_nuc_fiv_right_icon);

            Drawable leftIconDrawable = typedArray.getDrawable(R.styleable.NucProfileFoundationItemView_nuc_fiv_left_icon);
            boolean shouldShowLeftIcon = typedArray.getBoolean(R.styleable.NucProfileFoundationItemView_nuc_fiv_show_left_icon, false);

            int subKeyColor = typedArray.getColor(R.styleable.NucProfileFoundationItemView_nuc_fiv_sub_key_color, 0);
            String subKey = typedArray.getString(R.styleable.NucProfileFoundationItemView_nuc_fiv_sub_key);
            boolean shouldShowSubKey = typedArray.getBoolean(R.styleable.NucProfileFoundationItemView_nuc_fiv_show_sub_key, false);

            // When the right icon is shown but no drawable is given, the layout's own icon is
            // kept.
            if (typedArray.getBoolean(R.styleable.NucProfileFoundationItemView_nuc_fiv_show_right_icon, true)) {
                if (rightIconDrawable != null) {
                    setRightIconTinted(rightIconDrawable, iconColor);
                }
            } else {
                rightIconView.setVisibility(GONE);
            }

            if (key != null) {
                setKey(key);
            }
            if (!shouldShowDivider) {
                dividerView.setVisibility(GONE);
            }

            if (leftIconDrawable != null) {
                leftIconView.setImageDrawable(leftIconDrawable);
            }
            // Visibility follows the show flag even if no drawable was given.
            leftIconView.setVisibility(shouldShowLeftIcon ? VISIBLE : GONE);

            setSubKeyInfo(shouldShowSubKey, subKey, subKeyColor);
            typedArray.recycle();
        }
    }

    /**
     * Null leaves the current text in place; to blank the value, pass an empty string.
     */
    public void setValue(String value) {
        if (value != null) {
            valueView.setText(value);
        }
    }

    /**
     * Empty text is reported as null, so setValue("") followed by getValue() returns null.
     */
    public String getValue() {
        String value = valueView.getText().toString();
        if (TextUtils.isEmpty(value)) return null;
        return value;
    }

    public void setKey(String key) {
        keyView.setText(key);
    }

    /**
     * Visibility and text are always applied, while a color of 0 keeps the current text color. The
     * color here is an ARGB value, unlike setSubKeyColor, which takes a resource id.
     */
    public void setSubKeyInfo(boolean show, String subKey, @ColorInt int color) {
        subKeyView.setVisibility(show ? VISIBLE : GONE);
        subKeyView.setText(subKey);
        if (color != 0) {
            subKeyView.setTextColor(color);
        }
    }

    public void setLeftIconVisible(boolean visible) {
        leftIconView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftIcon(@DrawableRes int rid) {
        leftIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), rid));
    }

    public void setLeftIcon(Drawable drawable) {
        leftIconView.setImageDrawable(drawable);
    }

    public void setSubKeyVisible(boolean visible) {
        subKeyView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSubKey(String subKey) {
        subKeyView.setText(subKey);
    }

    public void setSubKeyColor(@ColorRes int colorRes) {
        subKeyView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setDividerVisible(boolean shouldShow) {
        dividerView.setVisibility(shouldShow ? VISIBLE : GONE);
    }

    public void setRightIcon(@DrawableRes int rid) {
        rightIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), rid));
    }

    public void setRightIcon(Drawable drawable) {
        rightIconView.setImageDrawable(drawable);
    }

    /**
     * The drawable is unwrapped, rewrapped and mutated before tinting, so the tint goes to its own
     * state and other users of the same resource keep their look. Passing Color.TRANSPARENT skips
     * tinting and shows the drawable as given.
     */
    public void setRightIconTinted(Drawable drawable, @ColorInt int color) {
        if (color != Color.TRANSPARENT) {
            drawable = DrawableCompat.wrap(DrawableCompat.unwrap(drawable)).mutate();
            DrawableCompat.setTint(drawable, color);
        }
        rightIconView.setImageDrawable(drawable);
    }

    public void setRightIconVisible(boolean visible) {
        rightIconView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setValueColor(@ColorInt int color) {
        valueView.setTextColor(color);
    }
}
