/*
 * Runs the More screen, whose buttons reconnect the call service, dial an IVR number from
 * preferences, or open one of three social web pages. onActivityCreated binds the views, fills in
 * the version label and makes this fragment the click listener for all five buttons. onClick then
 * dispatches on the clicked view's id.
 */
package com.calrenor.social.calllogui;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrenor.social.CallStateReceiver;
import com.calrenor.social.Main;
import com.calrenor.social.PreferenceKeys;
import com.calrenor.social.R;

public class MoreFragment extends Fragment implements View.OnClickListener{
	private ImageButton moreReconnectButton;
	private ImageButton moreIvrButton;
	private ImageButton gplusButton;
	private ImageButton facebookButton;
	private ImageButton twitterButton;
	private TextView versionText;
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.more_fragment, container, false);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMenuVisibility(true);
		
		moreReconnectButton = (ImageButton)getView().findViewById(R.id.more_reconnect);
		moreIvrButton = (ImageButton)getView().findViewById(R.id.more_ivr);
		gplusButton = (ImageButton)getView().findViewById(R.id.gplus);
		facebookButton = (ImageButton)getView().findViewById(R.id.fb);
		twitterButton = (ImageButton)getView().findViewById(R.id.twitter);
		versionText = (TextView)getView().findViewById(R.id.more_version);
		try {
			// If the package lookup throws, the exception is ignored and the label keeps its
			// layout text.
			String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			versionText.setText("Version "+ versionName);
		} catch (Exception e) {
		}
		
		moreReconnectButton.setOnClickListener(this);
		moreIvrButton.setOnClickListener(this);
		gplusButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch (v.getId()) {
		case R.id.more_reconnect:
			// Asks the call service to reconnect, then leaves this screen through the activity's
			// back handling.
			CallStateReceiver.start(getActivity()).reconnect();
			((Main) getActivity()).onBackPressed();
			break;
		case R.id.more_ivr:
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// When no IVR number is saved, the button does nothing.
			String ivrNumber = prefs.getString(PreferenceKeys.dialerIvrKey, "");
			if(!ivrNumber.equals(""))
			{
				CallStateReceiver.start(getActivity()).dial(ivrNumber);
			}
			break;

		case R.id.gplus:
			// Each social button opens its fixed web address with ACTION_VIEW, and the system
			// picks an app to show it.
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://plus.google.com/100000000000000000000/"));
			startActivity(intent);
			break;
		case R.id.fb:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://www.facebook.com/exampleapp"));
			startActivity(intent);
			break;
		case R.id.twitter:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://twitter.com/exampleapp"));
			startActivity(intent);
		default:
			return;
		}
	}
}
