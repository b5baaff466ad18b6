package com.calrenor.social.calllogui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrenor.social.Main;
import com.calrenor.social.R;

/**
 * Screen that calls Main.pickContact and shows a progress dialog meanwhile.
 */
public class ContactFragment extends a.a.a.a.e {
	private ProgressDialog progressDialog;
	
	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.contact_fragment, container, false);
	}

	@Override
	public final void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		a(false);
		// The dialog cannot be cancelled by the user. It is cancelled and dropped in o(), and the
		// null checks cover calls after that.
		this.progressDialog = new ProgressDialog(t);
		this.progressDialog.setMessage("Opening Contact...");
		this.progressDialog.setCancelable(false);
	}
	
	@Override
	public final void m() {
		super.m();
		if(this.progressDialog != null)
			this.progressDialog.show();
	}

	@Override
	public final void n() {
		super.n();
		Main mainActivity = (Main)t;
		mainActivity.pickContact();
	}

	@Override
	public final void o() {
		super.o();
		if(this.progressDialog != null) {
			this.progressDialog.cancel();
			this.progressDialog = null;
		}
	}
}
