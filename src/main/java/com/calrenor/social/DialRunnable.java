/*
 * Records a new outgoing call for the given number, then places it through the library on a
 * background thread.
 */
package com.calrenor.social;

final class DialRunnable implements Runnable {
    final CallManager owner;
    private final String number;

	DialRunnable(CallManager owner, String number) {
        this.owner = owner;
		this.number = number;
	}

	@Override
	public final void run() {
        if (CallManager.library != null) {
            CallManager.prepareRecord(2, number);
            CallManager.library.CallToNumber(this.number);
        }
	}
}
