/*
 * Inflates a fixed toolbar layout with a navigation button, a title and a menu area, configures
 * them from the NBToolbar styleable attributes, and makes the navigation button call onBackPressed
 * on the Activity found from the context. After XML inflation, children written inside the toolbar
 * tag are moved into the menu area. Getters expose the navigation button, menu layout, title and
 * base layout so callers can change them.
 */
package com.solnevel.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.living.base.R;

import java.util.ArrayList;

public class SolnevelToolbar extends LinearLayout {

    LinearLayout menuLayout;
    LinearLayout contentLayout;
    RelativeLayout baseLayout;
    FrameLayout contentContainer;
    TextView titleView;
    ImageButton navButton;
    Activity activity;

    public SolnevelToolbar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SolnevelToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SolnevelToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        inflate(context, R.layout.nb_layout_toolbar, this);
        navButton = (ImageButton) findViewById(R.id.btn_toolbar_nav);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        contentContainer = (FrameLayout) findViewById(R.id.fl_toolbar_content);
        menuLayout = (LinearLayout) findViewById(R.id.ll_toolbar_menu);
        contentLayout = (LinearLayout) findViewById(R.id.ll_toolbar_content);
        baseLayout = (RelativeLayout) findViewById(R.id.rl_toolbar_base);

        // The Activity is looked up in the context itself or one wrapper level down; deeper
        // wrapping leaves activity null, and back clicks then only log a warning.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            } else {
                Log.w("SolnevelToolbar",
                        "Not using Toolbar in Activity so it could not handle back click!");
            }
        } else {
            Log.w("SolnevelToolbar", "Not using Toolbar in Activity so it could not handle back "
                    + "click!");
        }

        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.NBToolbar, 0, 0);

        try {
            String title = typedArray.getString(R.styleable.NBToolbar_nbTitle);
            Drawable navDrawable = typedArray.getDrawable(R.styleable.NBToolbar_nbNavIcon);
            Drawable baseDrawable = typedArray.getDrawable(R.styleable.NBToolbar_nbBackground);
            // 0 means no tint color was given, so a fully transparent tint cannot be requested.
            int navDrawableColor = typedArray.getColor(R.styleable.NBToolbar_nbNavIconColor, 0);

            // Without nbNavIcon the default back icon is used, mutated so tinting it does not
            // change other drawables loaded from the same resource.
            if (navDrawable == null) {
                navDrawable = ContextCompat.getDrawable(getContext(),
                        R.drawable.nb_ic_toolbar_nav_back).mutate();
            }

            if (navDrawableColor != 0) {
                // Unwrapping first keeps an already wrapped drawable from being wrapped twice; the
                // mutated wrapper takes the tint.
                navDrawable = DrawableCompat.wrap(DrawableCompat.unwrap(navDrawable)).mutate();
                DrawableCompat.setTint(navDrawable, navDrawableColor);
            }
            navButton.setImageDrawable(navDrawable);
            navButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity != null) {
                        activity.onBackPressed();
                    } else {
                        Log.w("SolnevelToolbar",
                                "Not using Toolbar in Activity so it could not handle back click!");
                    }
                }
            });

            // A missing nbTitle gives null, which leaves the title empty.
            titleView.setText(title);

            if (baseDrawable != null) {
                baseLayout.setBackground(baseDrawable);
            } else {
                // Without nbBackground the base layout is painted with the white color resource.
                baseLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        } finally {
            // Recycled in finally so the array is returned even if reading an attribute throws.
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are collected first and moved afterward, because removing views while walking
        // by index would shift positions and skip some; every child other than baseLayout ends up
        // in menuLayout in its original order.
        ArrayList<View> otherViews = null;
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v != baseLayout) {
                    if (otherViews == null) {
                        otherViews = new ArrayList<View>();
                    }
                    otherViews.add(v);
                }
            }
            if (otherViews != null && otherViews.size() > 0) {
                for (int i = 0; i < otherViews.size(); i++) {
                    View v = otherViews.get(i);
                    this.removeView(v);
                    menuLayout.addView(v);
                }
            }
        }
    }

    public ImageButton getNavBtn() {
        return navButton;
    }

    public LinearLayout getMenuLayout() {
        return menuLayout;
    }

    public TextView getTitle() {
        return titleView;
    }

    public ViewGroup getBaseView() {
        return baseLayout;
    }
}
