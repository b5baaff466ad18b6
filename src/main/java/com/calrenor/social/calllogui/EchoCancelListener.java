/*
 * Toggles the echo-cancel checkbox of SettingsFragment and stores the new state through the editor
 * that the fragment creates and passes in.
 */
package com.calrenor.social.calllogui;

import android.content.SharedPreferences;
import android.view.View;

import com.calrenor.social.PreferenceKeys;

final class EchoCancelListener
    implements View.OnClickListener
{

    EchoCancelListener(SettingsFragment settingsfragment, SharedPreferences.Editor editor)
    {
        fragment = settingsfragment;
        this.editor = editor;
    }

    @Override
    public final void onClick(View view)
    {
        // The new value is computed before the box flips, so the stored flag and the checkbox end
        // up equal. commit writes synchronously.
        editor.putBoolean(PreferenceKeys.echoOption2Key, !fragment.echoCancelBox.isChecked());
        editor.commit();
        fragment.echoCancelBox.setChecked(!fragment.echoCancelBox.isChecked());
    }
    private final SharedPreferences.Editor editor;
    final SettingsFragment fragment;
}
