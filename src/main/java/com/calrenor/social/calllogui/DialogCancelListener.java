/*
 * Dialog button handler that cancels the dialog it is attached to; SettingsFragment uses it for
 * the OK button of its alerts.
 */
package com.calrenor.social.calllogui;

import android.content.DialogInterface;

final class DialogCancelListener
    implements DialogInterface.OnClickListener
{

    final SettingsFragment fragment;

    DialogCancelListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        dialog.cancel();
    }
}
