/*
 * Timer task that asks the native library to connect to the balance server on each tick and stops
 * the manager's timers after the second tick, counted in fetchCount.
 */
package com.calrenor.social.account;

import com.calrenor.social.ckslib.CksNativeLibrary;

import java.util.TimerTask;

final class ServerBalanceTask extends TimerTask
{
    ServerBalanceTask(BalanceManager balanceManager) {
    	super();
    	this.manager = balanceManager;
    }
    
    final BalanceManager manager;
   

    @Override
    public final void run()
    {
        CksNativeLibrary.getInstance().ConnectBalanceServer();
        manager.fetchCount = manager.fetchCount + 1;
        manager.logDebug("Fetching Balance From BALANCE SERVER..");
        if (manager.fetchCount >= 2 && manager.serverTimer != null)
            manager.stopTimers();
    }

}
