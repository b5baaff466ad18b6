/*
 * Silences any ringtone, then accepts the incoming call through the library when one is loaded.
 */
package com.calrenor.social;

final class AcceptRunnable implements Runnable {
    @Override
    public final void run() {
        CallManager.stopRingtone();
        if (CallManager.library != null)
            CallManager.library.AcceptCall();
    }
}
