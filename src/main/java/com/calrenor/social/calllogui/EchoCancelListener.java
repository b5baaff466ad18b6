package com.calrenor.social.calllogui;

import android.view.View;

import com.calrenor.social.PreferenceKeys;

final class EchoCancelListener
    implements android.view.View.OnClickListener
{

    EchoCancelListener(SettingsFragment settingsfragment, android.content.SharedPreferences.Editor editor)
    {
        fragment = settingsfragment;
        editor1 = editor;
    }

    @Override
    public final void onClick(View view)
    {
        // Stores the negation of the current check, which is the state after the toggle below, so
        // the preference and the box stay in step.
        editor1.putBoolean(PreferenceKeys.echoOption2Key, !fragment.echoCancelBox.isChecked());
        editor1.commit();
        fragment.echoCancelBox.setChecked(!fragment.echoCancelBox.isChecked());
    }
    private final android.content.SharedPreferences.Editor editor1;
    final SettingsFragment fragment;
}
