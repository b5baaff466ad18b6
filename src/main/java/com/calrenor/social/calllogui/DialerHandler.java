/*
 * Applies call-state codes to the dialer's views on the handler's thread. Each message's code
 * picks a CallState case that sets the status text, colour and light. Any text the message carries
 * is shown in the error banner, unless it belongs to a balance or contact message. Contact
 * messages fill the number field and start a call, and the default case registers the fragment as
 * state listener and reports a lost connection back through onCallState.
 */
package com.calrenor.social.calllogui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.component.CallState;
import com.calrenor.social.CallStateReceiver;
import com.calrenor.social.R;

final class DialerHandler extends Handler
{
	final DialerFragment fragment;
	
	DialerHandler(DialerFragment fragment)
	{
		super();
		this.fragment = fragment;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		int what = msg.what;
		// A message sent with sendEmptyMessage has no object, so info is null there.
		String info = (String) msg.obj;
		
		if (info != null && !info.equals("") && what != CallState.JBalanceReceived.getCode() && what != CallState.JContact.getCode())
		{
			fragment.errorText.setText(info);
			fragment.showError();
			// A registered-state message hides its own text after five seconds through
			// HideErrorTask; other banners wait for an authenticating or registering message to
			// hide them.
			if (what == CallState.ERegistered.getCode() && info != null && !info.isEmpty())
			{
				postDelayed(new HideErrorTask(this), 5000L);
			}
		}
		switch (CallState.fromCode(what))
		{
			case EAccessPoint:
				break;
			case EAuthenticating:
			{
				fragment.stateText.setTextColor(0xFFFFFFFF);
				fragment.stateText.setText("Authenticating...");
				fragment.stateLight.setImageResource(R.drawable.offline);
				// Authenticating starts from an empty display with no error banner.
				fragment.clearDisplay();
				fragment.hideError();
				break;
			}
			case EAuthenticationError:
			{
				fragment.stateText.setTextColor(0xFFFF0000);
				fragment.stateText.setText("Error");
				fragment.stateLight.setImageResource(R.drawable.offline);
				break;
			}
			case ERegistering:
			{
				fragment.stateText.setTextColor(0xFFFFFFFF);
				fragment.stateText.setText("Registering...");
				fragment.stateLight.setImageResource(R.drawable.waiting);
				fragment.hideError();
				// Registering shows the saved name and starts the footer cycle.
				fragment.restoreSavedContact();
				break;
			}
			case ERegistered:
			{
				fragment.stateText.setTextColor(0xFFFFFFFF);
				fragment.stateText.setText("Registered");
				fragment.stateLight.setImageResource(R.drawable.online);
				break;
			}
			case EUnregistered:
			{
				fragment.stateText.setTextColor(0xFFFF0000);
				fragment.stateText.setText("Unregistered");
				fragment.stateLight.setImageResource(R.drawable.offline);
				break;
			}
			case EConnectionError:
			{
				fragment.stateText.setTextColor(0xFFFF0000);
				fragment.stateText.setText("Unregistered");
				fragment.stateLight.setImageResource(R.drawable.offline);
				break;
			}
			case JBalanceReceived:
			{
				// info is the balance text itself, so "5.00" shows "Balance: 5.00".
				fragment.balanceText.setText("Balance: " + info);
				break;
			}
			case JContact:
			{
				if (info != null)
				{
					// info joins name and number with '-': "Name-555" shows Name and dials 555,
					// "-555" dials with no name, and text with no '-' leaves both fields blank.
					String[] contact = info.split("-");
					fragment.contactText.setText("");
					fragment.numberInput.getText().clear();
					if (contact.length >= 2)
					{
						if (!contact[0].equals(""))
						{
							fragment.contactText.setText(contact[0]);
						}
						if (!contact[1].equals(""))
						{
							fragment.numberInput.setText(contact[1]);
							// Saved so onResume shows this contact again after the call.
							fragment.saveContact(fragment.contactText.getText().toString(), fragment.numberInput.getText().toString());
							CallStateReceiver.start(fragment.getActivity()).dial(contact[1]);
						}
					}
				}
				break;
			}
			default:{
				// Registers the fragment as the listener for later state callbacks.
				CallStateReceiver.start(fragment.getActivity()).setListener(fragment);
				ConnectivityManager cm = (ConnectivityManager) fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
				if(!isConnected)
				{
					// Returns through onCallState one second later as an EConnectionError message,
					// which shows this text and the Unregistered status.
					fragment.onCallState(CallState.EConnectionError,"No Internet Connection");
				}
				break;
			}
		}
	}
}
