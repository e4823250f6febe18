/*
 * Text field that shows a clear icon on the right while it has focus and holds text, and empties
 * itself when a touch is released on that icon. Styled attributes set its side padding, an
 * optional length cap applied after each change, and whether the emoticon filter is installed. The
 * icon is swapped in and out through the right compound drawable slot, and the other three slots
 * are left untouched.
 */
package com.solnevel.android.usercenter.view;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.utils.CommonUtils;

public class ClearableEditText extends AppCompatEditText implements TextWatcher {

    private Drawable clearIcon;
    private int maxLength = -1;
    private boolean allowEmoticon = true;
    private int paddingLeft;
    private int paddingRight;

    public ClearableEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NucClearableEditText);
            // The 12dp and 7dp padding defaults apply only when attributes are given; without them
            // both sides stay 0, and top and bottom padding are always set to 0.
            paddingLeft = (int)a.getDimension(R.styleable.NucClearableEditText_nuc_cet_padding_left, DisplayUtil.dpToPx(context, 12f));
            paddingRight = (int)a.getDimension(R.styleable.NucClearableEditText_nuc_cet_padding_right, DisplayUtil.dpToPx(context, 7f));
            maxLength = a.getInt(R.styleable.NucClearableEditText_nuc_cet_max_length, -1);
            allowEmoticon = a.getBoolean(R.styleable.NucClearableEditText_nuc_cet_allow_emoticon, true);
            a.recycle();
        }
        if (!allowEmoticon) {
            setFilters(new InputFilter[]{new EmoticonInputFilter()});
        }
        addTextChangedListener(this);
        setPadding(paddingLeft, 0, paddingRight, 0);
        clearIcon = ContextCompat.getDrawable(context, R.drawable.nuc_ic_input_clear);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setClearIconVisible(hasFocus() && s.length() > 0);
    }

    /**
     * With a cap set (anything but -1), the text is trimmed and, only if the trimmed length still
     * exceeds the cap, replaced by its first maxLength characters while keeping the cursor state.
     * With a cap of 5, " abcdefg" becomes "abcde". The replacement fires this callback again, but
     * the new length equals the cap, so it stops there.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (maxLength != -1 && s != null) {
            String str = s.toString().trim();
            if (str.length() > maxLength) {
                setTextKeepState(str.substring(0, maxLength));
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    /**
     * On release, the text is cleared when x lies between the right padding edge and that edge
     * minus the right drawable's width. For a 300 px view with 21 px right padding and a 36 px
     * icon, x from 243 to 279 clears. The event still goes on to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawable = getCompoundDrawables()[2];
            if (drawable == null) return super.onTouchEvent(event);

            if (event.getX() <= getWidth() - getPaddingRight() &&
                    event.getX() >= getWidth() - getPaddingRight() - drawable.getBounds().width()) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable rightDrawable = visible ? clearIcon : null;
        setCompoundDrawablesWithIntrinsicBounds(
                getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }

    public void disableEmoticon() {
        allowEmoticon = false;
        setFilters(new InputFilter[]{new EmoticonInputFilter()});
    }

    /**
     * 设置搜索图标到组件的左侧，不会自动visible或invisible
     * @param searchIcon 搜索图标
     */
    public void setSearchDrawable(Drawable searchIcon) {
        setCompoundDrawables(searchIcon, null, null, null);
    }

    /**
     * Rejects an inserted chunk whole, by returning an empty string, if any of its chars is a
     * surrogate (as used by characters outside the Basic Multilingual Plane) or an other-symbol
     * char; returning null keeps the input unchanged.
     */
    public static class EmoticonInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    }
}
