/*
 * Waits five seconds, then resets the manager's handlers; an interrupt or any error skips the
 * reset silently.
 */
package com.calrenor.social;

final class ReconnectRunnable implements Runnable {
    final CallManager manager;

    ReconnectRunnable(CallManager manager){
        this.manager = manager;
    }

    @Override
    public final void run() {
        try{
            Thread.sleep(5000L);
            manager.resetHandlers();
        }
        catch(Exception ex){}
    }

}
