/*
 * Shows one schedule time as a horizontal row with a delete sign, a time label and an arrow, and
 * sends all its clicks through one handler. Tapping the delete sign scrolls the row sideways and
 * hides the arrow. Tapping the affirm button reports the delete. Tapping the scrolled row scrolls
 * it back; otherwise the tap goes to the listener set by setMyOnClickListener.
 */
package com.solnevel.property.pro.profile.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.property.pro.R;

public class RepostScheduleTimeView extends LinearLayout implements View.OnClickListener {

	private ImageView deleteSignView;
	private TextView timeView;
	private ImageView arrowView;
	private OnDeleteListener deleteListener;
	private View.OnClickListener clickListener;
	private boolean swipeEnabled = true;

	public interface OnDeleteListener {
		void onDelete();
	}

	public RepostScheduleTimeView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.layout_repost_schedule_time, this);
		setOrientation(LinearLayout.HORIZONTAL);
		deleteSignView = (ImageView) findViewById(R.id.iv_delete_sign);
		timeView = (TextView) findViewById(R.id.tv_time);
		arrowView = (ImageView) findViewById(R.id.iv_arrow_right);
		findViewById(R.id.btn_delete_affirm).setOnClickListener(this);
		deleteSignView.setOnClickListener(this);
		setOnClickListener(this);
	}

	/**
	 * Hides the delete sign so no scroll can start, and stops row taps from being taken as a
	 * scroll-back.
	 */
	public void disableSwipe() {
		swipeEnabled = false;
		deleteSignView.setVisibility(View.GONE);
	}

	public void setTime(String time) {
		timeView.setText(time);
	}
	
	public String getTime() {
		return timeView.getText().toString();
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		deleteListener = listener;
	}

	public void setMyOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.iv_delete_sign) {
			// Shifts the content left by 83 dp, converted to pixels for this screen; getScrollX
			// stays non-zero until a row tap scrolls it back to 0.
			scrollTo(DisplayUtil.dpToPx(getContext(), 83.0F), 0);
			arrowView.setVisibility(View.GONE);
		} else if (id == R.id.btn_delete_affirm) {
			if (deleteListener != null) {
				deleteListener.onDelete();
			}
		} else if (swipeEnabled && getScrollX() != 0) {
			scrollTo(0, 0);
			arrowView.setVisibility(View.VISIBLE);
		} else if (clickListener != null) {
			clickListener.onClick(v);
		}
	}
}
