/*
 * Schedules balance lookups either through a balance server or through a balance URL. Both paths
 * use a Timer that fires at once and then every 2 s; its task bumps fetchCount and stops all
 * timers after its second tick. stopTimers resets the count, so every restart gets two fresh
 * tries. A URL reply that is all ASCII is saved to preferences and fetched by a UrlBalanceFetcher
 * thread; any other reply restarts the URL requests.
 */
package com.calrenor.social.account;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calrenor.social.CallStateReceiver;
import com.calrenor.social.PreferenceKeys;
import com.calrenor.social.ckslib.BalanceListener;

import java.util.Timer;

public final class BalanceManager
    implements BalanceListener
{

    public BalanceManager(){
        super();
        debug = false;
        fetchCount = 0;
    }

    @Override
    public final synchronized void onBalanceUrlResponse(String url)
    {
    	stopTimers();
        // The pattern accepts only ASCII characters from start to end, so an empty string also
        // passes.
        if(url.matches("\\A\\p{ASCII}*\\z"))
        {
            logDebug("Balance URL: " + url);
            SharedPreferences.Editor dialerPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(CallStateReceiver.appContext).edit();
            dialerPreferencesEditor.putString(PreferenceKeys.dialerBalanceUrlKey, url);
            dialerPreferencesEditor.commit();
            new UrlBalanceFetcher(this).start();
        } else
        {
            urlTimer = new Timer();
            urlTimer.scheduleAtFixedRate(new UrlBalanceTask(this), 0L, 2000L);
        }
    }

    @Override
    public final void onBalanceURLRequestTimeout()
    {
    }

    public final synchronized void startBalanceTimers()
    {
    	stopTimers();
        // Falls back to PreferenceKeys.debugEnabled until usingNewAuthSettings has stored the
        // flag.
        boolean useBalanceServer = PreferenceManager.getDefaultSharedPreferences(CallStateReceiver.appContext).getBoolean(PreferenceKeys.useBalanceServerKey, PreferenceKeys.debugEnabled);
        logDebug("Using Balance Server: " + useBalanceServer);
        if(useBalanceServer)
        {
            serverTimer = new Timer();
            serverTimer.scheduleAtFixedRate(new ServerBalanceTask(this), 0L, 2000L);
        } else
        {
            urlTimer = new Timer();
            urlTimer.scheduleAtFixedRate(new UrlBalanceTask(this), 0L, 2000L);
        }
    }

    /**
     * Cancels and drops both timers; cancel does not interrupt a task that is already running.
     */
    public final synchronized void stopTimers()
    {
        fetchCount = 0;
        if(urlTimer != null)
        {
            urlTimer.cancel();
            urlTimer.purge();
            urlTimer = null;
        }
        if(serverTimer != null)
        {
            serverTimer.cancel();
            serverTimer.purge();
            serverTimer = null;
        }
    }

    public final void logDebug(String message) {
		if (debug)
			Log.d("BalanceManagerNew", message);
	}

    Timer serverTimer;
    Timer urlTimer;
    private boolean debug;
    int fetchCount;
}
