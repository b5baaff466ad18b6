/*
 * Closes a dialog by cancelling it and does nothing else; Main uses it as the No button of its
 * exit dialog.
 */
package com.calrenor.social;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
	final Main main;

	CancelDialogListener(Main mainActivity)
	{
		main = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		dialog.cancel();
	}	
}
