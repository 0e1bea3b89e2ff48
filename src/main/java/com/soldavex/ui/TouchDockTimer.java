/*
 * One-shot countdown started by a press on the shrunk button; when it ends, the listener's button
 * docks again through hideToEdge.
 */
package com.soldavex.ui;

import android.os.CountDownTimer;

class TouchDockTimer extends CountDownTimer {
	final DragTouchListener owner;

	TouchDockTimer(DragTouchListener owner, long millisInFuture, long countDownInterval) {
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
