/*
 * Inflates a fixed layout holding an icon and a text line, fills both from the android:src and
 * android:text attributes of the XML tag, and lets code replace either one later through the two
 * setters.
 */
package com.solnevel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.living.base.R;

public class EmptyContentView extends FrameLayout {

    ImageView iconView;
    TextView textView;

    public EmptyContentView(Context context) {
        super(context);

        initView(context, null);
    }

    public EmptyContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        inflate(context, R.layout.nb_layout_empty_content_view, this);
        iconView = (ImageView) findViewById(R.id.iv_content);
        textView = (TextView) findViewById(R.id.tv_content);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, new int[]{
                android.R.attr.src,
                android.R.attr.text,
        }, 0, 0);

        // Index 0 is android:src, following the order of the array above; a resource id of 0 means
        // none was given, so the layout's own icon is kept.
        if (a.getResourceId(0, 0) > 0) {
            iconView.setImageResource(a.getResourceId(0, 0));
        }
        // Index 1 is android:text; when it is absent this sets null and the text view shows
        // nothing.
        textView.setText(a.getText(1));

        a.recycle();
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
