/*
 * Turns a tapped call row into a contact choice for the host activity, which must be Main or the
 * cast fails.
 */
package com.calrenor.social.calllogui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calrenor.social.Main;
import com.calrenor.social.R;

final class CallLogItemClickListener implements AdapterView.OnItemClickListener {
	final CallLogFragment fragment;

    CallLogItemClickListener(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {
        final TextView numberView = (TextView)view.findViewById(R.id.number);
        final TextView nameView = (TextView)view.findViewById(R.id.line1);
        final String name = nameView.getText().toString().trim();
        final String number = numberView.getText().toString().trim();
        // The adapter shows the number in the name view when no name is stored, so matching text
        // means there is no real name and an empty one is passed on.
        final String finalName = name.equals(number) ? "" : name;
        final Main mainActivity = (Main) fragment.getActivity();
        mainActivity.onContactPicked(finalName, number, 1);
    }
}
