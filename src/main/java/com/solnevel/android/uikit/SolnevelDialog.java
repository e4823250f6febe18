/*
 * Builds a custom-layout AlertDialog with an icon, title, message and up to two text buttons, set
 * through chained setters. The constructor inflates the layout and creates the dialog at once, so
 * the setters only change views. show must come last, because it decides from the button texts at
 * that moment which buttons and which divider appear.
 */
package com.solnevel.android.uikit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SolnevelDialog {

	ImageView icon;
	TextView titleView;
	TextView messageView;
	TextView negativeButton;
	TextView positiveButton;
	LinearLayout buttonBar;
	View divider;

	private Context context;
	private AlertDialog.Builder builder;
	private Window window;
	private AlertDialog dialog;

	public SolnevelDialog(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflated without a parent, since the AlertDialog takes it as its custom view.
		View contentView = LayoutInflater.from(context).inflate(R.layout.nuk_layout_solnevel_dialog, null);
		icon = (ImageView) contentView.findViewById(R.id.iv_dialog_top);
		titleView = (TextView) contentView.findViewById(R.id.tv_nesita_dialog_title);
		messageView = (TextView) contentView.findViewById(R.id.tv_nesita_dialog_message);
		negativeButton = (TextView) contentView.findViewById(R.id.btn_dialog_negative);
		positiveButton = (TextView) contentView.findViewById(R.id.btn_dialog_positive);
		buttonBar = (LinearLayout) contentView.findViewById(R.id.ll_dialog_bottom);
		divider = contentView.findViewById(R.id.divider_between_button);
		builder = new AlertDialog.Builder(context);
		builder.setView(contentView);
		dialog = builder.create();
		window = dialog.getWindow();
		// Makes the window background transparent, so only the layout's own background is drawn.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public SolnevelDialog setIcon(int resid) {
		icon.setImageResource(resid);
		return this;
	}

	public SolnevelDialog setTitle(String title) {
		titleView.setText(title);
		// Checks the text the view now holds, so null and empty both hide the title.
		if (TextUtils.isEmpty(titleView.getText())) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public SolnevelDialog setMessage(String msg) {
		messageView.setText(msg);
		if (TextUtils.isEmpty(messageView.getText())) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public SolnevelDialog setNegativeButton(String negativeText, final View.OnClickListener listener) {
		negativeButton.setText(negativeText);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap closes the dialog first and then calls the optional listener with the
				// button view.
				dialog.cancel();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return this;
	}

	public SolnevelDialog setPositiveButton(String positiveText, final View.OnClickListener listener) {
		positiveButton.setText(positiveText);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return this;
	}

	public void show() {
		// Empty text, including a button never given any, hides that button.
		negativeButton.setVisibility(negativeButton.getText().length() > 0 ? View.VISIBLE : View.GONE);
		positiveButton.setVisibility(positiveButton.getText().length() > 0 ? View.VISIBLE : View.GONE);
		// With both buttons shown, the divider separates them. With one or none, the divider is
		// hidden and both buttons get the single-button background.
		if (negativeButton.getVisibility() == View.VISIBLE && positiveButton.getVisibility() == View.VISIBLE) {
			divider.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
			negativeButton.setBackgroundResource(R.drawable.nuk_dialog_button_single);
			positiveButton.setBackgroundResource(R.drawable.nuk_dialog_button_single);
		}
		dialog.show();
	}

}
