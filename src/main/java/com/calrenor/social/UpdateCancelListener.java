/*
 * Handles the update dialog's Cancel button by storing the offered version under the key that
 * isUpdateNeeded reads, then dismissing the dialog.
 */
package com.calrenor.social;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class UpdateCancelListener implements DialogInterface.OnClickListener
{
	final Main main;
	private final String updateVersion;

	UpdateCancelListener(Main mainActivity,String version)
	{
		main = mainActivity;
		updateVersion = version;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.getApplicationContext());
    	SharedPreferences.Editor e = prefs.edit();
    	//remember the declined version so the dialog is not shown again for it
    	e.putString("lastdialerversionupdate", updateVersion);
    	// commit writes synchronously, so the next update check already sees the declined version.
    	e.commit();
    	    	
		dialog.cancel();
	}	
}
