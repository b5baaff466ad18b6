/*
 * Keeps a background service running that listens for connectivity, data-state and phone-state
 * broadcasts through a CallStateReceiver. While it runs, it holds a partial wake lock and a
 * high-performance Wi-Fi lock. onCreate registers the receiver and acquires both locks, and
 * onDestroy unregisters the receiver and releases the locks. The static running flag shows whether
 * a start command has arrived since the service was created.
 */
package com.calrenor.social;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

public class CksTabService extends Service
{
	CallStateReceiver receiver;	
	PowerManager.WakeLock wakeLock;
	WifiManager.WifiLock wifiLock;
	public static boolean running = false;
	
   @Override
    public IBinder onBind(Intent intent)
   {
       return null;
   }
   
   @Override
   public void onCreate()
   {
   	super.onCreate();
	   running = false;
	   // CallStateReceiver.appContext is static and shared; the service fills it only when nothing
	   // else has, and the lock managers below are taken from it.
	   if (CallStateReceiver.appContext == null)
		   CallStateReceiver.appContext = this;
	   
   	// Setup runs only while receiver is null, so the same instance never registers the receiver
   	// twice.
   	if (receiver == null)
   	{
   		IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        intentFilter.addAction("android.intent.action.ANY_DATA_STATE");	        
	        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);	   	           	    
	        receiver = new CallStateReceiver();
	     	registerReceiver(receiver, intentFilter);
	     	        
			// Both locks are created and acquired only when both are absent, and onDestroy
			// releases them only when both are present, so the pair is handled together.
			if (wakeLock == null && wifiLock == null)
			{
				PowerManager pm = (PowerManager) CallStateReceiver.appContext.getSystemService(Context.POWER_SERVICE);
				WifiManager wm = (WifiManager) CallStateReceiver.appContext.getSystemService(Context.WIFI_SERVICE);
				
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Sipdroid.Receiver");
				wakeLock.acquire();
				wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Sipdroid.Receiver");
				wifiLock.acquire();	     	
			}     	        
   	}
   }
   
   @Override
   public void onDestroy()
   {
   	super.onDestroy();   
   	if (receiver != null)
		{
   		unregisterReceiver(receiver);
   		// Nulling the field lets a later onCreate register a fresh receiver.
   		receiver = null;
   		running = false;
		}
   		
   	if ((wakeLock != null) && (wifiLock != null))
		{
			wakeLock.release();
			wifiLock.release();
		}
   }
     
   @Override
   public int onStartCommand(Intent intent,int flags, int startid)
   {
   	// START_STICKY asks the system to recreate the service if it is killed; running is reset to
   	// false in onCreate until a start command arrives.
   	running = true;
       return START_STICKY;
   }
}
