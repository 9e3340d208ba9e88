/*
 * Counts down on a TextView: each tick disables clicks and shows the remaining seconds, and
 * finishing restores the prompt text and makes the view clickable again.
 */
package com.ixlarex.sowearn.activity.user.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时
 */
public class TimeCount extends CountDownTimer {

	private TextView view;

	public TimeCount(long millisInFuture, long countDownInterval, TextView show) {

		super(millisInFuture, countDownInterval);
		view = show;

	}

	@Override
	public void onFinish() {
		view.setText("获取验证码");
		view.setClickable(true);

	}

	@Override
	public void onTick(long millisUntilFinished) {
		view.setClickable(false);
		// Integer division truncates, so 59,999 ms left shows as 59.
		view.setText("( " + millisUntilFinished / 1000 + " )");
	}

}
