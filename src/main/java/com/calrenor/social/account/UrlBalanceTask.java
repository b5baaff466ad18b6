/*
 * Timer task that asks the native library for the balance URL on each tick and stops the manager's
 * timers once fetchCount reaches 2, that is, after two requests 2 s apart.
 */
package com.calrenor.social.account;

import com.calrenor.social.ckslib.CksNativeLibrary;

import java.util.TimerTask;

final class UrlBalanceTask extends TimerTask
{
    UrlBalanceTask(BalanceManager balanceManager) {
    	super();
    	this.manager = balanceManager;
    }
    
    final BalanceManager manager;
   

    @Override
    public final void run()
    {
        CksNativeLibrary.getInstance().RequestBalanceUrl();
        manager.fetchCount = manager.fetchCount + 1;
        manager.logDebug("Fetching Balance From URL..");
        if (manager.fetchCount >= 2 && manager.urlTimer != null)
            manager.stopTimers();
    }

}
