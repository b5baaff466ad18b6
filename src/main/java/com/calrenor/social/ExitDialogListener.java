/*
 * When the user answers Yes in the exit dialog, stops the call state receiver, clears the log,
 * then finishes Main and marks it inactive.
 */
package com.calrenor.social;

import android.content.DialogInterface;

import com.calrenor.social.ckslib.CksLogger;

final class ExitDialogListener implements DialogInterface.OnClickListener
{
	final Main main;

	ExitDialogListener(Main mainActivity)
	{
		main = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		//stop the call state receiver
		CallStateReceiver.stop();
		
		CksLogger.clearLog();
		
		main.finish();
		// Clearing active stops showUpdateDialog from opening a dialog on the closing activity.
		main.active = false;
	}	
}
