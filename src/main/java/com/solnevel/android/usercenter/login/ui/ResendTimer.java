/*
 * Runs a 61-second countdown with one-second ticks, showing the seconds left in one text view,
 * then hides it and shows the resend text when time runs out.
 */
package com.solnevel.android.usercenter.login.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.usercenter.R;

public class ResendTimer {
	private Context context;
	private TextView countdownText;
	private TextView resendText;
	/**
	 * Becomes true only once onTick runs, not inside start.
	 */
	private boolean running;
	private CountDownTimer timer;

	public ResendTimer(Context context, TextView countdown, TextView resendText) {
		this.context = context;
		this.countdownText = countdown;
		this.resendText = resendText;
	}

	public void start() {
		countdownText.setVisibility(View.VISIBLE);
		resendText.setVisibility(View.GONE);

		// Built once and reused, so each later start restarts the same 61-second countdown.
		if (timer == null) {
			timer = new CountDownTimer(61 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division truncates, e.g. 60999 ms left shows 60.
					String text = context.getResources().getString(R.string.nuc_otp_timer, millisUntilFinished / 1000);
					countdownText.setText(text);
					running = true;
				}

				@Override
				public void onFinish() {
					countdownText.setVisibility(View.GONE);
					resendText.setVisibility(View.VISIBLE);
					resendText.setText(R.string.nuc_otp_resend);

					running = false;
				}
			};
		}

		timer.start();
	}

	/**
	 * Leaves running and both text views unchanged; reset clears the flag and shows the resend
	 * text.
	 */
	public void cancel() {
		if (timer != null) {
			timer.cancel();
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void reset() {
		running = false;
		cancel();
		if (countdownText != null) {
			countdownText.setVisibility(View.GONE);
		}
		if (resendText != null) {
			resendText.setVisibility(View.VISIBLE);
		}
	}
}
