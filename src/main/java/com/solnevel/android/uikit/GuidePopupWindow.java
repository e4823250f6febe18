/*
 * Shows a short guide text in a popup whose arrow points up or down, and closes it by itself three
 * seconds after it appears. The constructor inflates the layout, picks the arrow from
 * arrowPosition, and sets wrap-content size and a fade animation. setGravity or applyLayoutParams
 * then place that arrow along the bubble. Every show overload first checks that the context is a
 * live Activity and then posts the delayed dismiss on the content view.
 */
package com.solnevel.android.uikit;

import com.solnevel.imagegallery.util.DisplayUtil;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class GuidePopupWindow extends PopupWindow {

	private Context context;
	// 2: arrow on top, 4: arrow at bottom
	private int arrowPosition = 2;
	/**
	 * Milliseconds between a successful show and the posted dismiss.
	 */
	private long autoDismissDelay = 3000;
	private View parentView;
	private ImageView topArrow;
	private ImageView bottomArrow;

	@SuppressWarnings("unused")
	private GuidePopupWindow() {
	}

	public GuidePopupWindow(Context context, int guideRes, int arrowPosition) {
		super(context);
		this.context = context;
		this.arrowPosition = arrowPosition;
		View contentView = LayoutInflater.from(this.context).inflate(R.layout.nuk_layout_pop_guide, null);
		parentView = contentView.findViewById(R.id.parent);
		topArrow = (ImageView) contentView.findViewById(R.id.iv_top_arrow);
		bottomArrow = (ImageView) contentView.findViewById(R.id.iv_bottom_arrow);
		// Any value other than 2 or 4 leaves both arrows as the layout declares them.
		if (this.arrowPosition == 2) {
			topArrow.setVisibility(View.VISIBLE);
			bottomArrow.setVisibility(View.GONE);
		} else if (this.arrowPosition == 4) {
			topArrow.setVisibility(View.GONE);
			bottomArrow.setVisibility(View.VISIBLE);
		}
		TextView guideView = (TextView) contentView.findViewById(R.id.tv_guide);
		guideView.setText(guideRes);
		setContentView(contentView);
		// Gives the popup a non-null background; a ColorDrawable built without a color is
		// transparent.
		setBackgroundDrawable(new ColorDrawable());
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.NUKAnimFadeInOutShort);
	}

	public void setGravity(int gravity) {
		// Aligns the arrow with the given gravity and insets it by 12 dp, run through
		// DisplayUtil.dpToPx, on both sides, with no top or bottom margin.
		applyLayoutParams(gravity, DisplayUtil.dpToPx(context, 12.0F), 0, DisplayUtil.dpToPx(context, 12.0F), 0);
	}

	public void applyLayoutParams(int gravity, int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsTop.gravity = gravity;
		paramsTop.setMargins(left, top, right, bottom);
		// Only the arrow chosen in the constructor receives the params, so with any other
		// arrowPosition this does nothing.
		if (arrowPosition == 2) {
			topArrow.setLayoutParams(paramsTop);
		} else if (arrowPosition == 4) {
			bottomArrow.setLayoutParams(paramsTop);
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		if (canShowGuide()) {
			super.showAsDropDown(anchor, xoff, yoff);
			scheduleAutoDismiss();
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		if (canShowGuide()) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// 4.3及以下 忽略gravity参数
				showAsDropDown(anchor, xoff, yoff);
			} else {
				super.showAsDropDown(anchor, xoff, yoff, gravity);
			}
			scheduleAutoDismiss();
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (canShowGuide()) {
			super.showAtLocation(parent, gravity, x, y);
			scheduleAutoDismiss();
		}
	}

	private void scheduleAutoDismiss() {
		// Posted on the content view after each successful show, so the popup closes
		// autoDismissDelay milliseconds later even if the user never touches it.
		parentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, autoDismissDelay);
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		parentView.setPadding(left, top, right, bottom);
	}

	@Override
	public void dismiss() {
		// Dismiss is skipped once the Activity is destroyed. Activity.isDestroyed exists only from
		// API 17, so on older versions it always goes through.
		if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()) {
			super.dismiss();
		}
	}

	private boolean canShowGuide() {
		// From API 17 a destroyed Activity is also rejected; below that only isFinishing can be
		// checked. A context that is not an Activity never shows the guide.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
		} else {
			return context instanceof Activity && !((Activity) context).isFinishing();
		}
	}
}
