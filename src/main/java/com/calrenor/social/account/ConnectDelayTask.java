/*
 * Sets the forced-reconnect flag on its manager, waits two seconds, then calls connect; any
 * exception, including interruption, is swallowed.
 */
package com.calrenor.social.account;

final class ConnectDelayTask implements Runnable {
	final AuthManager manager;

	ConnectDelayTask(AuthManager authManager) {
		this.manager = authManager;
	}

	@Override
	public final void run() {
		try {
			this.manager.opcodeRequested = true;
			Thread.sleep(2000L);
			this.manager.connect();
		} catch (Exception e) {

		}
	}
}
