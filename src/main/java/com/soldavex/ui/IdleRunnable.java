/*
 * Starts a 5-second DockTimer and stores it as the owner's idleTimer, so a press can cancel it.
 */
package com.soldavex.ui;

class IdleRunnable implements Runnable {
	final FloatingButton owner;
	
	IdleRunnable(FloatingButton owner) {
		this.owner = owner;
	}
	
	public void run() {
		owner.idleTimer = new DockTimer(this, 5000L, 1000L)
				.start();    		
	}
}
