/*
 * Drives the main screen's splash, tab rebuild, update prompt and native library start-up through
 * message codes sent to Main's handler. Code 0 shows the splash layout and starts a version check,
 * and code 1 restores the tabs. Code 2 compares a version string from message.obj with the
 * installed version, and code 3 initialises the native library. The handler works directly on
 * Main's package-private fields, so its steps must agree with the flags Main checks in onStart and
 * onPause.
 */
package com.calrenor.social;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calrenor.social.ckslib.CksNativeLibrary;
import com.calrenor.social.device.DeviceInfo;

final class MainHandler extends Handler
{
	final Main main;
	
    MainHandler(Main activity)
    {
        super();
        main = activity;
    }
    
    @Override
    public final void handleMessage(Message message)
    {
       super.handleMessage(message);
       int msgCode = message.what;          
       // obj must be a String when present; a null obj becomes an empty string, which code 2 then
       // fails to parse and skips.
       String msgString = (message.obj == null) ? "" : (String) message.obj;                
       
        switch (msgCode)
        {             	      	  
        	case 0:
        	{             		        	                		
        		main.setContentView(R.layout.splash_layout);  
        		         		        		        		
        		// Animations restart only when Main has both set; each view is cleared first, so
        		// no earlier animation keeps running.
        		if ((main.splashLayoutAnim != null) && (main.splashObjAnim != null))
            	{
            		LinearLayout splashLayout = (LinearLayout) main.findViewById(R.id.splashLayout);		
        			splashLayout.clearAnimation();
        			splashLayout.startAnimation(main.splashLayoutAnim);
        			splashLayout = (LinearLayout) main.findViewById(R.id.splashObj);
		    		splashLayout.clearAnimation();
		    		splashLayout.startAnimation(main.splashObjAnim);		    		          		
            	}   
        		
        		new VersionCheckTask(main).execute();
        		// The splash layout replaced the tabs, so this flag tells Main.onStart to rebuild
        		// them.
        		main.needsTabRebuild = true;
        		break;
        	}

        	case 1:
        	{            		        	            		
        		main.clearSplashAnimation();
        		// Cleared because the tabs are rebuilt right here.
        		main.needsTabRebuild = false;
        		main.setupTabs();
        		break;
        	}

        	case 2:
        	{        		
        		// Expects "major.minor"; "2.5" gives 2 and 5. Fewer than two parts or non-digits
        		// are ignored.
        		String[] whole = msgString.split("\\.");
        		int major, minor;
        		try
        		{
        			major = Integer.parseInt(whole[0]);
        			minor = Integer.parseInt(whole[1]);
        		}
        		catch (RuntimeException e)
        		{
        			break;
        		}
        		
        		int[] currVersion = DeviceInfo.getAppVersion(main);
        		// A version is newer if its major part is higher, or if the majors match and its
        		// minor part is higher. Against an installed 2.3, versions 2.5 and 3.0 are newer;
        		// 2.1 and 1.9 are not.
        		if ((major > currVersion[0]) || (major >= currVersion[0] && minor > currVersion[1]))
        		{    			        			        			        				     					     	
        	   		// A version the user already declined in the update dialog gets only a toast.
        	   		if (PreferenceKeys.isUpdateNeeded(main.getApplicationContext(), msgString))
        	   		{
        	   			main.showUpdateDialog(msgString);
        	   		}
        	   		else
        	   		{
        	   			Toast.makeText(main.getApplicationContext(), "New Version Available!", Toast.LENGTH_SHORT).show();
        	   		}        	   		
        	   	}
        		break;
        	}        	

        	case 3:
        	{       
        		//init the native library
        		CksNativeLibrary.getInstance();
        		break;
        	}        		

        	default: break;
        }
        
        // Drops any queued messages with the same code, so a burst of identical requests is
        // handled once.
        super.removeMessages(msgCode);
    }       
}
