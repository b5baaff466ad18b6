/*
 * Tests the Settings form. fill types the four fields and taps Save, and alert reads the latest
 * alert message and then resets it. Checks run in this order: opcode missing, non-numeric or 11
 * digits, then username, then password, then a non-numeric phone. A failed check stores nothing. A
 * valid save stores the profile, sets noProfileKey, shows a toast, stops the service, switches to
 * the Dialer and replaces CallStateReceiver.callManager.
 */
package com.calrenor.social.calllogui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckedTextView;
import android.widget.EditText;

import com.calrenor.social.AppTestBase;
import com.calrenor.social.CallManager;
import com.calrenor.social.CallStateReceiver;
import com.calrenor.social.PreferenceKeys;
import com.calrenor.social.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsFragmentTest extends AppTestBase
{
	private void fill(String opcode, String username, String password, String phone)
	{
		((EditText) main.findViewById(R.id.opcode)).setText(opcode);
		((EditText) main.findViewById(R.id.username)).setText(username);
		((EditText) main.findViewById(R.id.password)).setText(password);
		((EditText) main.findViewById(R.id.phone)).setText(phone);
		click(R.id.save);
	}

	private String alert()
	{
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Resetting clears the dialog just read, so the next check cannot pass on an old dialog.
		ShadowAlertDialog.reset();
		return message;
	}

	@Test
	public void saveValidatesThenStoresTheProfileAndRestartsTheConnection()
	{
		startMain(false);
		fill("", "5551234", "pw", "");
		assertEquals("Please enter Opcode", alert());
		fill("12a", "5551234", "pw", "");
		assertEquals("Opcode must be numeric", alert());
		// An 11-digit opcode fails with the same message as one that contains letters.
		fill("12345678901", "5551234", "pw", "");
		assertEquals("Opcode must be numeric", alert());
		fill("12", "", "pw", "");
		assertEquals("Please enter Username", alert());
		fill("12", "5551234", "", "");
		assertEquals("Please enter Password", alert());
		fill("12", "5551234", "pw", "12ab");
		assertEquals("Phone number must be numeric", alert());
		assertFalse(prefs().contains(PreferenceKeys.usernameKey));
		assertFalse(prefs().getBoolean(PreferenceKeys.noProfileKey, false));

		CallManager running = CallStateReceiver.start(main);
		fill("12", "5551234", "pw", "");
		assertEquals(12, prefs().getInt(PreferenceKeys.opcodeKey, 0));
		assertEquals("5551234", prefs().getString(PreferenceKeys.usernameKey, ""));
		assertEquals("pw", prefs().getString(PreferenceKeys.passwordKey, ""));
		// With the phone left blank, the numeric username is stored as the phone number.
		assertEquals("5551234", prefs().getString(PreferenceKeys.phoneNoKey, ""));
		assertTrue(prefs().getBoolean(PreferenceKeys.noProfileKey, false));
		assertEquals("Settings Updated", ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(main).getNextStoppedService());
		assertEquals("Dialer", currentTab());
		// The save restarted the connection, so the manager started just before must have been
		// replaced.
		assertNotSame(running, CallStateReceiver.callManager);

		selectTab("Settings");
		// Saving again from Settings overwrites the stored password.
		fill("12", "5551234", "PW", "5551234");
		assertEquals("PW", prefs().getString(PreferenceKeys.passwordKey, ""));
	}

	@Test
	public void nonNumericUsernameGetsARandomPhoneNumber()
	{
		startMain(false);
		// With dialerOpcodeEditKey false, the opcode field is hidden. Leaving Settings and coming
		// back makes the form read the new value.
		prefs().edit().putBoolean(PreferenceKeys.dialerOpcodeEditKey, false).commit();
		selectTab("History");
		selectTab("Settings");
		assertFalse(visible(main.findViewById(R.id.opcodeLayout)));
		fill("", "alice", "pw", "");
		// A non-numeric username gets a random 9-digit phone number. With the opcode field hidden,
		// the stored opcode is 800006.
		assertTrue(prefs().getString(PreferenceKeys.phoneNoKey, "").matches("[0-9]{9}"));
		assertEquals(800006, prefs().getInt(PreferenceKeys.opcodeKey, 0));
	}

	@Test
	public void cancelStoresNothingAndEchoBoxStoresEachTap()
	{
		startMain(true);
		selectTab("Settings");
		CheckedTextView echo = main.findViewById(R.id.echoCancel);
		// The echo box starts checked. Each tap flips it and stores echoOption2Key at once, with
		// no Save needed.
		assertTrue(echo.isChecked());
		click(R.id.echoCancel);
		assertFalse(echo.isChecked());
		assertFalse(prefs().getBoolean(PreferenceKeys.echoOption2Key, true));
		click(R.id.echoCancel);
		assertTrue(prefs().getBoolean(PreferenceKeys.echoOption2Key, false));

		((EditText) main.findViewById(R.id.username)).setText("bob");
		// Cancel returns to the Dialer and leaves the stored username "5551234" unchanged, even
		// though the field was edited.
		click(R.id.cancel);
		assertEquals("Dialer", currentTab());
		assertEquals("5551234", prefs().getString(PreferenceKeys.usernameKey, ""));
	}
}
