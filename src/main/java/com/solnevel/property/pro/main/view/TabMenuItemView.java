/*
 * Builds one tab of a tab menu from an inflated layout that holds an icon, a title, a numeric
 * badge and an icon badge. Icon and title may come from the TabMenuItemView XML attributes, while
 * badges are set through the public setters. Any click listener is wrapped so the click also
 * selects this tab and deselects all its siblings, giving single selection among the children of
 * the parent.
 */
package com.solnevel.property.pro.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.R;

public class TabMenuItemView extends RelativeLayout {

	ImageView iconView;
	TextView titleView;
	TextView badgeView;
	ImageView badgeIconView;

	public TabMenuItemView(Context context) {
		super(context);
		init(context, null);
	}

	public TabMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TabMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
		// Inflates into this view itself, so the layout's children attach under this
		// RelativeLayout.
		inflate(context, R.layout.layout_tab_menu_item, this);

		this.setGravity(Gravity.BOTTOM);
		// Children may draw outside this view's bounds instead of being cut off at its edges.
		this.setClipChildren(false);

		iconView = (ImageView) findViewById(R.id.iv);
		titleView = (TextView) findViewById(R.id.tv);
		badgeView = (TextView) findViewById(R.id.tv_badge);
		badgeIconView = (ImageView) findViewById(R.id.iv_badge);

		if (attrs != null) {
			// get icon and title from layout
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabMenuItemView);

			// Index 0 and 1 are read as the drawable and string entries of the styleable in its
			// declared order; missing attributes give null and leave the layout's defaults.
			Drawable iconDraw = typedArray.getDrawable(0);
			String title = typedArray.getString(1);

			if (iconDraw != null) {
				iconView.setImageDrawable(iconDraw);
			}
			if (title != null) {
				titleView.setText(title);
			}

			// The TypedArray must be recycled once read so the framework can reuse it.
			typedArray.recycle();
		}

	}

	@Override
	public void setOnClickListener(@Nullable final OnClickListener listener) {
		// The wrapper is always installed, so even with a null listener a click still selects the
		// tab; the caller's listener runs first.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}

				selectTab();
			}
		});
	}

	public void setBadge(int count) {
		// Zero or negative counts hide the badge; e.g. 3 shows "3".
		if (count > 0) {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setText(String.valueOf(count));
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}

	public void setBadgeDrawable(@Nullable Drawable drawable) {
		if (drawable != null) {
			badgeIconView.setImageDrawable(drawable);
			badgeIconView.setVisibility(View.VISIBLE);
		} else {
			// Clears the image before hiding so the view no longer holds the old drawable.
			badgeIconView.setImageDrawable(null);
			badgeIconView.setVisibility(View.GONE);
		}
	}

	public void setBadgeWithRedCircle(boolean visible) {
		// true shows the red circle drawable; false passes null, which hides the icon badge.
		Drawable drawable = visible ? ContextCompat.getDrawable(getContext(), R.drawable.bg_red_circle) : null;
		setBadgeDrawable(drawable);
	}

	public void selectTab() {
		this.setSelected(true);
		// Requires the parent to be a ViewGroup; every other child, tab or not, is set to
		// unselected.
		ViewGroup group = (ViewGroup) getParent();
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			if (!view.equals(this)) {
				view.setSelected(false);
			}
		}
	}

}
