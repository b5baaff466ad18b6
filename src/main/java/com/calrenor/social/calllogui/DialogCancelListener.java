package com.calrenor.social.calllogui;

import android.content.DialogInterface;

final class DialogCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final SettingsFragment fragment;

    DialogCancelListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // OK only cancels the dialog; entered fields keep their text.
        dialoginterface.cancel();
    }
}
