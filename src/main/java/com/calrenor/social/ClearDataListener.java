/*
 * When the user confirms, runs the package manager's clear command for this app's own package in a
 * shell process; if the process cannot start, the error is only printed.
 */
package com.calrenor.social;

import android.content.DialogInterface;

final class ClearDataListener implements DialogInterface.OnClickListener
{
	final Main main;

	ClearDataListener(Main mainActivity)
	{
		main = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		try
		{
			// exec returns as soon as the process starts and does not wait for it to finish, so
			// the dialog closes whatever the outcome.
			Runtime.getRuntime().exec("pm clear " + main.getPackageName().trim());			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
}
