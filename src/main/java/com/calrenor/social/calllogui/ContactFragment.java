/*
 * Shows a blocking progress dialog while the host activity opens a contact picker. The dialog is
 * shown in onStart and removed in onStop, and each resume asks the host, which must be Main, to
 * pick a contact.
 */
package com.calrenor.social.calllogui;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrenor.social.Main;
import com.calrenor.social.R;

public class ContactFragment extends Fragment {
	private ProgressDialog progressDialog;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_fragment, container, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hides this fragment's menu items, unlike CallLogFragment, which shows its own.
		setMenuVisibility(false);
		// The dialog cannot be cancelled by the user. It is cancelled and dropped in onStop(), and
		// the null checks cover calls after that.
		this.progressDialog = new ProgressDialog(getActivity());
		this.progressDialog.setMessage("Opening Contact...");
		this.progressDialog.setCancelable(false);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		if(this.progressDialog != null)
			this.progressDialog.show();
	}

	@Override
	public final void onResume() {
		super.onResume();
		Main mainActivity = (Main) getActivity();
		// Runs on every resume, so coming back to this fragment from another screen asks for a
		// contact again.
		mainActivity.pickContact();
	}

	@Override
	public final void onStop() {
		super.onStop();
		if(this.progressDialog != null) {
			this.progressDialog.cancel();
			this.progressDialog = null;
		}
	}
}
