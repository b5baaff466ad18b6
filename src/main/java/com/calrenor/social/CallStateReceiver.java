/*
 * Receives system broadcasts and turns them into actions on the single CallManager held in its
 * statics. Connectivity changes either reset the handlers or report the connection lost.
 * Phone-state changes put the app's call on hold, resume it or cancel it, and SCO audio changes
 * are recorded. start and stop, both synchronized on the class, create the manager and background
 * service, tear them down again, and own the shared appContext.
 */
package com.calrenor.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.calrenor.social.ckslib.CksNativeLibrary;

public final class CallStateReceiver extends BroadcastReceiver
{
    /**
     * Stays true until a connectivity broadcast reports otherwise.
     */
    public static boolean noConnectivity = true;
    public static Context appContext = null;
    public static CallManager callManager = null;

    /**
     * Last SCO audio state from a broadcast; -1 until one arrives or when the extra is missing.
     */
    public static int scoAudioState = -1;

    public CallStateReceiver(){
        super();
    }

    public static synchronized CallManager start(Context context){
        // A receiver-restricted context only fills an empty slot; any other context replaces the
        // stored one.
        if (appContext == null || !context.getClass().getName().contains("ReceiverRestrictedContext")){
            appContext = context;
        }
        // The manager is created once, but the service is started on every call to start.
        if (callManager == null) callManager = new CallManager();
        Intent intent = new Intent(context, CksTabService.class);
        context.startService(intent);
        return callManager;
    }

    public static synchronized void stop(){
        if (appContext != null) {
            Intent intent = new Intent(appContext, CksTabService.class);
            appContext.stopService(intent);
            callManager.shutdown();
            callManager = null;
            appContext = null;
            noConnectivity = false;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            // During a call, a connectivity change is reported as a loss even when the network is
            // back.
            if (noConnectivity || callManager == null || CallManager.inCall)
            {
                // no connectivity or a call in progress: report the connection as lost
                if (callManager != null)
                {
                    callManager.connectionLost();
                }
            }
            else
            {
                // we have a connectivity. Lets register
                callManager.resetHandlers();
            }
        }
        else if (action.equals("android.intent.action.ANY_DATA_STATE"))
        {
            // data state changes are ignored
        }
        else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        {
            // Phone-state broadcasts that carry the app-name extra set to true are ignored.
            if (intent.getBooleanExtra(context.getString(R.string.app_name), false) == true)
            {
                return;
            }
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A ringing cellular call holds our call, a return to idle resumes it, and going
            // off-hook cancels it.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
            {
                if (CallManager.inCall)
                {
                    CksNativeLibrary.getInstance().SetHold(true);
                }
            }
            else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
            {
               if (CallManager.inCall)
               {
                   CksNativeLibrary.getInstance().SetHold(false);
               }
            }
            else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
            {
                if (CallManager.inCall)
                {
                    CksNativeLibrary.getInstance().CancelCall();
                }
            }
        }
        else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED))
        {
            scoAudioState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,-1);
        }
    }
}
