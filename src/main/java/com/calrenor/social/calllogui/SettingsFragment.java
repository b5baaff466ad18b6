/*
 * Settings screen that edits the opcode, username, password, phone number and echo-cancel flag
 * held in the default SharedPreferences. onActivityCreated binds the views and wires the
 * listeners. onResume fills the views from preferences. onClick either validates and saves, or
 * leaves on cancel. The dialerOpcodeEditKey preference decides both whether the opcode row is
 * shown and which opcode gets stored, and onClick checks the row's visibility set in onResume. A
 * save that changes anything also sets noProfileKey, stops CallStateReceiver and returns to the
 * previous screen.
 */
package com.calrenor.social.calllogui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calrenor.social.CallStateReceiver;
import com.calrenor.social.Main;
import com.calrenor.social.PreferenceKeys;
import com.calrenor.social.R;

import java.math.BigInteger;
import java.util.Random;

public class SettingsFragment extends Fragment implements View.OnClickListener {
	private EditText opcodeInput;
	private EditText usernameInput;
	private EditText passwordInput;
	private EditText phoneInput;
	private Button saveButton;
	private Button cancelButton;
	/**
	 * Package-visible so that EchoCancelListener can read and toggle it.
	 */
	CheckedTextView echoCancelBox;
	private LinearLayout opcodeLayout;

	/**
	 * Source characters for the random 9-digit phone number built in onClick; each of the ten
	 * entries is equally likely per digit.
	 */
	private static char[] DIGITS = "0123456879".toCharArray();

	/**
	 * Requires the hosting activity to be Main, or the cast fails. It is used both after a save
	 * and on cancel.
	 */
	private void goBack() {
		((Main) getActivity()).onBackPressed();
	}

	/**
	 * show() does not block, so the caller keeps running and relies on its valid flag to stop the
	 * save.
	 */
	private void showAlert(String msg, String title) {
		new AlertDialog.Builder(getActivity())
				.setMessage(msg)
				.setTitle(title)
				.setPositiveButton("OK", new DialogCancelListener(this))
				.setCancelable(true)
				.show();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.settings_fragment, container, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMenuVisibility(true);
		
		final LinearLayout opcodeLayout = (LinearLayout) getView()
				.findViewById(R.id.opcodeLayout);
		final EditText opcodeInput = (EditText) getView()
				.findViewById(R.id.opcode);
		usernameInput = (EditText) getView().findViewById(R.id.username);
		passwordInput = (EditText) getView().findViewById(R.id.password);
		phoneInput = (EditText) getView().findViewById(R.id.phone);
		echoCancelBox = (CheckedTextView) getView().findViewById(R.id.echoCancel);
		saveButton = (Button) getView().findViewById(R.id.save);
		cancelButton = (Button) getView().findViewById(R.id.cancel);

		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		this.opcodeLayout = opcodeLayout;
		this.opcodeInput = opcodeInput;

		// A single editor is created here and shared with EchoCancelListener for every later
		// toggle of the box.
		final SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(getActivity()).edit();

		echoCancelBox.setOnClickListener(new EchoCancelListener(this, editor));
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Runs on each resume, so any unsaved edits in the fields are overwritten by the stored
		// values.
		SharedPreferences prefrences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		boolean noProfile = prefrences.getBoolean(
				PreferenceKeys.noProfileKey, false);
		int opcode = prefrences.getInt(PreferenceKeys.opcodeKey, 0);
		String username = prefrences.getString(
				PreferenceKeys.usernameKey, "");
		String password = prefrences.getString(
				PreferenceKeys.passwordKey, "");
		String phoneNo = prefrences.getString(
				PreferenceKeys.phoneNoKey, "");
		boolean echoCancel = prefrences.getBoolean(
				PreferenceKeys.echoOption2Key,
				PreferenceKeys.echoEnabled);
		boolean opcodeEditable = prefrences.getBoolean(
				PreferenceKeys.dialerOpcodeEditKey,
				PreferenceKeys.audioEnabled);
		// A stored opcode of 800006 and the default 0 both appear as an empty field; any other
		// value appears as its decimal text.
		if (opcodeEditable) {
			opcodeLayout.setVisibility(View.VISIBLE);
			if (opcode == 800006) {
				opcodeInput.setText("");
			} else {
				opcodeInput
						.setText((opcode == 0) ? "" : Integer.toString(opcode));
			}
		} else {
			opcodeLayout.setVisibility(View.GONE);
		}
		usernameInput.setText(username);
		passwordInput.setText(password);
		phoneInput.setText(phoneNo);
		echoCancelBox.setChecked(echoCancel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.save: {
			boolean valid = true;
			// The opcode is checked only while its row is visible. It must be non-empty, all
			// digits and within int range, which lets parseInt below run without throwing.
			if (this.opcodeLayout.getVisibility() == View.VISIBLE) {
				if (this.opcodeInput.getText().toString().length() > 0) {
					if (!isNumeric(this.opcodeInput.getText().toString())
							|| new BigInteger(this.opcodeInput.getText().toString()).bitLength() > 31) {
						showAlert("Opcode must be numeric", "Error");
						valid = false;
					}
				} else {
					showAlert("Please enter Opcode", "Error");
					valid = false;

				}
			}
			// Username and password must be non-empty, and the phone may be empty but is otherwise
			// all digits. Only the first failing field gets an alert.
			if (valid) {
				if (this.usernameInput.getText().toString().length() <= 0) {
					showAlert("Please enter Username", "Error");
					valid = false;
				} else if (this.passwordInput.getText().toString().length() <= 0) {
					showAlert("Please enter Password", "Error");
					valid = false;
				} else if (this.phoneInput.getText().toString().length() > 0
						&& !isNumeric(this.phoneInput.getText().toString())) {
					showAlert("Phone number must be numeric", "Error");
					valid = false;
				}
			}
			if (valid) {
				SharedPreferences prefrences = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				// The defaults match those in onResume, so an untouched form compares equal and
				// the screen closes without writing.
				int opcodeInt = prefrences.getInt(PreferenceKeys.opcodeKey,
						0);
				String username = prefrences.getString(PreferenceKeys.usernameKey,
						"");
				String password = prefrences.getString(PreferenceKeys.passwordKey,
						"");
				String phone = prefrences.getString(PreferenceKeys.phoneNoKey,
						"");
				boolean update;
				// update is false only when every shown field matches the stored value. Username
				// and password are compared with case, so a change in letter case alone is saved.
				if (this.opcodeLayout.getVisibility() == View.VISIBLE) {
					update = (Integer.parseInt(this.opcodeInput.getText()
							.toString()) == opcodeInt)
							&& (this.usernameInput.getText().toString()
									.equals(username))
							&& (this.passwordInput.getText().toString()
									.equals(password))
							&& (this.phoneInput.getText().toString()
									.equalsIgnoreCase(phone)) ? false : true;
				} else {
					update = (this.usernameInput.getText().toString()
							.equals(username))
							&& (this.passwordInput.getText().toString()
									.equals(password))
							&& (this.phoneInput.getText().toString()
									.equalsIgnoreCase(phone)) ? false : true;
				}

				if (update) {
					SharedPreferences prefencesStored = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					final SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(getActivity()).edit();

					// The opcode follows the preference rather than the row's visibility. When
					// editing is allowed, the typed value is parsed, and the earlier check keeps
					// it within int range; otherwise 800006 is stored.
					boolean visibility = prefencesStored.getBoolean(
							PreferenceKeys.dialerOpcodeEditKey,
							PreferenceKeys.audioEnabled);
					if (visibility) {
						editor.putInt(PreferenceKeys.opcodeKey, Integer
								.parseInt(this.opcodeInput.getText().toString()));
					} else if (visibility == false) {
						editor.putInt(PreferenceKeys.opcodeKey, 800006);
					} else {
						editor.putInt(PreferenceKeys.opcodeKey, Integer
								.parseInt(this.opcodeInput.getText().toString()));
					}
					editor.putString(PreferenceKeys.usernameKey,
							this.usernameInput.getText().toString());
					editor.putString(PreferenceKeys.passwordKey,
							this.passwordInput.getText().toString());
					String usernameOrPhone = this.usernameInput.getText()
							.toString();
					String phoneNumber = this.phoneInput.getText().toString();
					// Without a phone number, use a numeric username or else a random 9-digit number
					if (phoneNumber.length() <= 0) {
						// For example, username "5551234" with an empty phone field becomes phone
						// "5551234". Username "user1" gets nine random digits instead, which may
						// begin with 0.
						if (!isNumeric(usernameOrPhone)) {

							Random random = new Random();
							char[] result = new char[9];
							for (int i = 0; i < result.length; i++) {
								result[i] = DIGITS[random.nextInt(DIGITS.length)];
							}
							phoneNumber = new String(result);
						} else {
							phoneNumber = usernameOrPhone;
						}
					}
					editor.putString(PreferenceKeys.phoneNoKey, phoneNumber);
					// Writing the chosen number back puts a generated value into the field as
					// well.
					this.phoneInput.setText(phoneNumber);
					editor.putBoolean(PreferenceKeys.noProfileKey, true);
					// Because commit is synchronous, the values are on disk before
					// CallStateReceiver.stop runs and the screen closes.
					editor.commit();
					Toast.makeText(getActivity(), "Settings Updated",
							Toast.LENGTH_SHORT).show();
					CallStateReceiver.stop();
					goBack();

				} else {
					goBack();
				}
			}
		}
			break;
		case R.id.cancel: {
			goBack();
		}

			break;
		}
	}

	/**
	 * String.matches must match the whole string, so "" and "12a" give false and "0042" gives
	 * true; signs and spaces are rejected.
	 */
	private static boolean isNumeric(String str) {
		return str.matches("[0-9]+");
	}
}
