/*
 * Drives the floating button from touches on its image. A press on the shrunk button expands it
 * and arms a 5-second dock timer. A press on the expanded button stops its timers and records the
 * start point. Moves drag the window, and a release opens the account or login screen if it was a
 * tap, then restarts the idle timers.
 */
package com.soldavex.ui;

import android.view.MotionEvent;
import android.view.View;

class DragTouchListener implements View.OnTouchListener {
	final FloatingButton owner;
	private float downX;
	private float downY;

	DragTouchListener(FloatingButton owner) {
		this.owner = owner;
	}

	public boolean onTouch(View v, MotionEvent e) {
		boolean result = false;
		// Measured against the last recorded press point, so on ACTION_UP these give the total
		// travel of the gesture.
		float deltaX = Math.abs(this.downX - e.getRawX());
		float deltaY = Math.abs(this.downY - e.getRawY());
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (FloatingButton.state == 0) {
				owner.expand();
				owner.idleTimer = new TouchDockTimer(this, 5000L, 1000L).start();
				// Leaves result false, so the framework delivers no later events of this gesture
				// to the listener.
				break;
			}
			
			result = true;
			if (owner.slideTimer != null) {
				owner.slideTimer.cancel();
				owner.slideTimer = null;
			}
			if (owner.idleTimer != null) {
				owner.idleTimer.cancel();
				owner.idleTimer = null;
			}
			owner.buttonImage.setAlpha(1.0f);
			this.downX = e.getRawX();
			this.downY = e.getRawY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (!owner.dockLocked) {
				// Puts the window's corner 90 pixels up and left of the finger; a finger at raw
				// (300, 500) puts the window at (210, 410).
				FloatingButton.posX = (int) (e.getRawX() - 90.00f);
				FloatingButton.posY = (int) (e.getRawY() - 90.00f);
		        owner.layoutParams.x = FloatingButton.posX;
		        owner.layoutParams.y = FloatingButton.posY;
		        try {
		        	owner.windowManager.updateViewLayout(owner.container, owner.layoutParams);
		        } catch (Exception ignored) {}
			}
			result = true;
			break;
		}
		case MotionEvent.ACTION_UP: {
			// a release close to the press point counts as a tap
			if(deltaX <= 4.0f && deltaY <= 4.0f) {
				owner.openMainActivity();
			}

			owner.resumeTimers();
			result = true;
			break;
		}
		}		
		return result;
	}
}
