/*
 * Runs on the in-call screen's thread and carries the messages that change the screen outside user
 * input. Message 0, posted by IncallActivity two seconds after a call ends, closes the screen.
 * Message 1 marks the call established and starts the timer if that has not yet happened.
 */
package com.calrenor.social;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

final class IncallHandler extends Handler
{
	final IncallActivity activity;
	
    IncallHandler(IncallActivity incallActivity)
    {
        super();
        activity = incallActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        	case 0:
        	{
	        	// Bring the app's task to the front, then close the in-call screen.
	            final Intent intent = new Intent();
	            intent.setClass(activity, BringToFrontActivity.class);
	            
	            activity.startActivity(intent);	                                
	            activity.finish();
        		break;
        	}
        	
        	case 1:            	        		
	        	// callEstablished ensures the timer starts only once, whether this message or
	        	// onResume starts it; this path tints it blue, while onResume uses white.
	        	if (activity.callEstablished == false && CallManager.currentCall != null)
	    		{
	        		activity.callTimer.setTextColor(Color.BLUE);
	        		activity.callTimer.setBase(CallManager.currentCall.extra2);
					activity.callTimer.start();
					activity.callEstablished = true;
					activity.stateText.setText("Call Established");
	    		}
	        	break;
        	default: break;
        }      
    }    
}
