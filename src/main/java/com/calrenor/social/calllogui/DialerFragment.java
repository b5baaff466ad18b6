/*
 * Drives the dialer screen: a dialpad feeds keys into a number field, the call key dials through
 * CallStateReceiver, and call-state events update a status line, balance, contact name and an
 * error banner. State callbacks arrive in onCallState and are re-posted as delayed messages to
 * DialerHandler, which changes the views on the handler's thread. The contact name and number live
 * in default shared preferences: onPause writes them before clearing the screen, and onResume
 * reads them back. A footer task cycles messages from preferences once the state is registering or
 * registered. A tone generator exists only between onResume and onPause.
 */
package com.calrenor.social.calllogui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.component.CallState;
import com.calrenor.social.CallManager;
import com.calrenor.social.CallStateListener;
import com.calrenor.social.CallStateReceiver;
import com.calrenor.social.Main;
import com.calrenor.social.PreferenceKeys;
import com.calrenor.social.R;
import com.calrenor.social.view.Dialpad;
import com.calrenor.social.view.DialpadKeyListener;

public class DialerFragment extends Fragment implements CallStateListener, DialpadKeyListener
{
	/**
	 * Next position in footerMessages; CycleFooterTask wraps it back to 0 once it reaches the
	 * array length.
	 */
	int footerIndex = 0;
	/**
	 * Filled by restoreSavedContact from a '|'-separated preference string; an empty preference
	 * yields one empty message, so the footer shows blank text.
	 */
	String[] footerMessages;
	private Animation slideInAnimation;
	private Animation fadeOutAnimation;
	EditText numberInput;
	TextView stateText;
	ImageView stateLight;
	private TextView nameText;
	TextView errorText;
	TextView balanceText;
	TextView contactText;
	TextView footerText;
	FrameLayout errorLayout;
	/**
	 * Runs footerTask; it is kept apart from eventHandler so clearDisplay can stop the footer
	 * without dropping queued state messages.
	 */
	final Handler handler = new Handler();
	final Runnable footerTask = new CycleFooterTask(this);
	/**
	 * Null after onPause or when creation in onResume throws; onClick then plays no tone.
	 */
	private ToneGenerator toneGenerator;
	
	/**
	 * Shows the saved dialer name and restarts the footer cycle, doing nothing once the fragment
	 * has no activity. footerIndex is not reset, and the bounds check in CycleFooterTask covers a
	 * new array that is shorter.
	 */
	final void restoreSavedContact()
	{
		if (getActivity() != null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String name = prefs.getString(PreferenceKeys.dialerNameKey, "");
			footerMessages = prefs.getString(PreferenceKeys.dialerFooterKey,"").split("\\|");
			// Removing pending runs first keeps a single footer cycle alive when this is called
			// again.
			handler.removeCallbacks(this.footerTask);
			nameText.setText(name);
			handler.postDelayed(footerTask, 1000);
		}
	}
	
	/**
	 * Blanks name, footer, balance, contact and number and stops the footer cycle; the state line
	 * and error banner are left as they are.
	 */
	final void clearDisplay()
	{
		nameText.setText("");
		handler.removeCallbacks(this.footerTask);
		footerText.setText("");
		balanceText.setText("");
		contactText.setText("");
		numberInput.getText().clear();
	}
	
	/**
	 * Receives the state codes posted by onCallState and onActivityCreated.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler eventHandler = new DialerHandler(this);

	/**
	 * Sends a key code to the number field as a key-down event, so it inserts or deletes at the
	 * cursor like a hardware key.
	 */
	private void pressKey(int key)
	{
		// A second plus sign is dropped, so typing + into "+44" changes nothing.
		if (key == KeyEvent.KEYCODE_PLUS && numberInput.getText().toString().contains("+"))
		{
			return;
		}
		
		// the plus sign is only accepted at the start of the number
		if (key == KeyEvent.KEYCODE_PLUS)
		{
			// Accepted only when the field is empty or the cursor is at position 0, so "123" with
			// the cursor at the start becomes "+123".
			if (numberInput.getText().toString().equals("") || numberInput.getSelectionStart() == 0)
			{
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, key);
				numberInput.onKeyDown(key, keyEvent);
			}
		}
		else
		{
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, key);
			numberInput.onKeyDown(key, keyEvent);
		}
	}
	
	/**
	 * Only a GONE banner is made visible and animated, so repeated calls while it shows don't
	 * restart the slide-in.
	 */
	public final void showError()
	{
		if (errorLayout.getVisibility() == View.GONE)
		{
			errorLayout.setVisibility(View.VISIBLE);
			errorLayout.startAnimation(slideInAnimation);
		}
	}
	
	public final void hideError()
	{
		if (errorLayout.getVisibility() == View.VISIBLE)
		{
			// The banner stays VISIBLE until the listener sets it GONE at the end of the fade, so
			// showError does nothing while the fade runs.
			fadeOutAnimation.setAnimationListener(new ErrorAnimationListener(this));
			errorLayout.startAnimation(fadeOutAnimation);
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialer_fragment, container, false);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setMenuVisibility(true);
		
		this.stateText = (TextView)getView().findViewById(R.id.dialerState);
		this.stateLight = (ImageView)getView().findViewById(R.id.dialerStateLight);
		this.nameText = (TextView)getView().findViewById(R.id.dialerName);
		this.errorText = (TextView)getView().findViewById(R.id.dialerError);
		this.balanceText = (TextView)getView().findViewById(R.id.dialerBalance);
		this.contactText = (TextView)getView().findViewById(R.id.dialerContact);
		this.footerText = (TextView)getView().findViewById(R.id.dialerFooter);
		this.errorLayout = (FrameLayout)getView().findViewById(R.id.errorLayout);
		this.numberInput = (EditText)getView().findViewById(R.id.EditTextPhoneNumber);
		// Taps reach the field for cursor placement, but the soft keyboard is hidden again.
		this.numberInput.setOnTouchListener(new KeyboardHideListener(this));
		
		// Loaded once and kept when the view of the same fragment instance is rebuilt.
		if(this.slideInAnimation == null || this.fadeOutAnimation == null)
		{
			this.slideInAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_up);
			this.fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_out);
		}
		((Dialpad)getView().findViewById(R.id.dialerFragmentKeypad)).setOnDialpadKeyListener(this);

		
		// Lets DialerHandler run its startup work on its own thread once the views above are
		// bound, since it reads these fields.
		this.eventHandler.sendEmptyMessage(-1);
	}
	
	/**
	 * Delays contact and authenticating events by 100 ms and all others by 1000 ms, so a contact
	 * event sent 200 ms after a registered one is handled first (at 300 ms versus 1000 ms).
	 */
	@Override
	public final void onCallState(CallState state, String info)
	{
		Message msg = Message.obtain();
		msg.what = state.getCode();
		msg.obj = info;
		if (state == CallState.JContact || state == CallState.EAuthenticating)
		{
			eventHandler.sendMessageDelayed(msg, 100L);
		}
		else
		{
			eventHandler.sendMessageDelayed(msg, 1000L);
		}
	}
	
	/**
	 * Stores name and number under the keys onResume reads back; commit writes synchronously, and
	 * nothing is stored once the fragment has no activity.
	 */
	public final void saveContact(String name,String number)
	{
		if (getActivity() != null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("dialerContactName", name);
			editor.putString("dialerContactNumber", number);
			editor.commit();
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		if (this.toneGenerator == null)
		{
			try
			{
				this.toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
			}
			catch (Exception e)
			{
				this.toneGenerator = null;
			}
		}
		
		// Hides any open soft keyboard so input stays with the on-screen dialpad.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
		
		// With the access-point state or an active call, the status views are left untouched; an
		// active call brings the in-call screen back.
		if (CallManager.state == CallState.EAccessPoint || CallManager.inCall)
		{
			if (CallManager.inCall)
			{
				CallManager.launchInCallScreen();
			}
		}
		else
		{
			// Leftover state text is shown as an error, except for balance and contact states,
			// whose text is data for their own views.
			if((CallManager.state != CallState.JBalanceReceived && CallManager.state != CallState.JContact) && !CallManager.stateInfo.equals(""))
			{
				this.errorText.setText(CallManager.stateInfo);
				showError();
			}
			
			if (CallManager.state == CallState.EConnectionError || CallManager.state == CallState.EUnregistered)
			{
				this.stateText.setTextColor(0xFFFF0000);
				this.stateText.setText("Unregistered");
				this.stateLight.setImageResource(R.drawable.offline);
			}
			else if (CallManager.state == CallState.EAuthenticating)
			{
				this.stateText.setTextColor(0xFFFFFFFF);
				this.stateText.setText("Authenticating...");
				this.stateLight.setImageResource(R.drawable.offline);
			}
			else if (CallManager.state == CallState.ERegistering)
			{
				this.stateText.setTextColor(0xFFFFFFFF);
				this.stateText.setText("Registering...");
				this.stateLight.setImageResource(R.drawable.waiting);
				// Restarts the footer cycle that onPause stopped.
				this.restoreSavedContact();
			}
			else if (CallManager.state == CallState.ERegistered)
			{
				this.stateText.setTextColor(0xFFFFFFFF);
				this.stateText.setText("Registered");
				this.stateLight.setImageResource(R.drawable.online);
				this.restoreSavedContact();
				// The balance line is filled only when a balance is known.
				if (!CallManager.balance.equals(""))
					this.balanceText.setText("Balance: "+ CallManager.balance);
			}
			// Restores what onPause saved, so the typed number and contact name survive leaving
			// the screen.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String name = prefs.getString("dialerContactName", "");
			String number = prefs.getString("dialerContactNumber", "");
			contactText.setText(name);
			numberInput.setText(number);
		}
	}
	
	/**
	 * Plays the key's tone for 100 ms unless the tone is -1, then acts on the key: the four codes
	 * below are action keys and any other code goes to pressKey.
	 */
	@Override
	public void onClick(int key,int tone)
	{
		if (this.toneGenerator != null && tone != -1)
		{
			this.toneGenerator.startTone(tone, 100);
		}
		
		switch (key)
		{
			// add contact
			case -1324:
			{
				String number = numberInput.getText().toString();
				number = number.trim();
				// Blank input opens nothing; otherwise the contacts app is asked to create a new
				// contact for this number.
				if(!number.equals(""))
				{
					Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,Uri.parse("tel:" + number));
					intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
					startActivity(intent);
				}
				break;
			}
			// delete number
			case -110324:
			{
				pressKey(KeyEvent.KEYCODE_DEL);
				break;
			}
			// delete all numbers
			case -110323://delete all
			{
				// Unlike the single delete, this also clears the shown contact name.
				numberInput.getText().clear();
				contactText.setText("");
				break;
			}
			// start call
			case -15624://call
			{
				// Dialing needs a non-empty number and the registered state; otherwise the call
				// key only clears the shown name.
				String numberText = numberInput.getText().toString();
				String contactText = this.contactText.getText().toString();
				// The local copy keeps the shown name while the view is cleared; the view is
				// refilled only by a successful lookup below.
				this.contactText.setText("");
				// This special code opens the clear-data dialog instead of dialing.
				if(numberText.equals("*#0101#"))
				{
					((Main) getActivity()).showClearDataDialog();
					break;
				}
				else if(!numberText.equals("") && CallManager.state == CallState.ERegistered)
				{
					// With no name shown, the first contact whose phone number matches the typed
					// number supplies the name.
					if(contactText.equals(""))
					{
						Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(numberText));
						Cursor cursor = getActivity().getContentResolver().query(uri,new String[]{ ContactsContract.Data.DISPLAY_NAME }, null, null, null);
						if (cursor != null && cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							contactText = cursor.getString(0);
							this.contactText.setText(contactText);
						}
						if (cursor != null) cursor.close();
					}
					CallStateReceiver.start(getActivity()).dial(numberText);
				}
				break;
			}
			default:
			{
				pressKey(key);
				break;
			}
		}
	}
	
	@Override
	public final void onPause()
	{
		// Saved before clearDisplay, which empties the number field and the contact name.
		saveContact(this.contactText.getText().toString(),this.numberInput.getEditableText().toString());
		clearDisplay();
		
		// The tone generator is released on pause and recreated on resume.
		if (this.toneGenerator != null)
		{
			this.toneGenerator.release();
			this.toneGenerator = null;
		}
		
		super.onPause();
	}
	
	@Override
	public final void onDestroyView()
	{
		// Drops queued state messages and pending hide tasks so none of them touches views of the
		// destroyed layout.
		eventHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
}
