package com.calrenor.social;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The update dialog's Download button: opens the app's store page and closes the dialog.
 */
final class UpdateDownloadListener implements DialogInterface.OnClickListener
{
	final Main main;

	UpdateDownloadListener(Main mainActivity)
	{
		main = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName())));
		dialog.dismiss();
	}
}
