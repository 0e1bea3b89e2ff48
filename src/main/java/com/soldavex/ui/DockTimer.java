/*
 * Counts down once without doing anything per tick, then has the floating button behind the given
 * IdleRunnable dock at the screen edge.
 */
package com.soldavex.ui;

import android.os.CountDownTimer;

class DockTimer extends CountDownTimer {
	final IdleRunnable owner;
	DockTimer(IdleRunnable owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onTick(long millisUntilFinished) {/* not used */}

	@Override
	public void onFinish() {
		owner.owner.hideToEdge();
	}
}
