/*
 * Cancels the current call through the library, if one is loaded.
 */
package com.calrenor.social;

final class HangupRunnable implements Runnable {
    @Override
    public final void run() {
        if (CallManager.library != null)
            CallManager.library.CancelCall();
    }
}
