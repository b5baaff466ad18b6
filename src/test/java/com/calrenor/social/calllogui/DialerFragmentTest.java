/*
 * Exercises the dialer keypad through the helpers type and key, reading the number field back
 * after each step. It also checks the Add key's contact intent, the *#0101# code and when the Call
 * key dials. Other tests check that the number and contact label survive leaving the tab, and that
 * the error box on resume follows the engine's last reported state.
 */
package com.calrenor.social.calllogui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.social.AppTestBase;
import com.calrenor.social.R;
import com.component.CallState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialerFragmentTest extends AppTestBase
{
	private String number()
	{
		return ((EditText) main.findViewById(R.id.EditTextPhoneNumber)).getText().toString();
	}

	@Test
	public void keypadTypesWithOnePlusAtTheStartAndDeletes()
	{
		startMain(true);
		// A plus is kept only as the first character. "+5+" gives "+5", a plus after "+50*" is
		// dropped, and on an empty field "5+" gives "5".
		type("+5+");
		assertEquals("+5", number());
		type("0*#");
		assertEquals("+50*#", number());
		// A click on Del removes the last character, and a long click clears the whole field.
		key("Del").performClick();
		assertEquals("+50*", number());
		type("+");
		assertEquals("+50*", number());
		key("Del").performLongClick();
		assertEquals("", number());
		type("5+");
		assertEquals("5", number());
	}

	@Test
	public void addContactAsksToShowOrCreateIt()
	{
		startMain(true);
		type("551");
		key("Add").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, intent.getAction());
		assertEquals("tel:551", intent.getDataString());
	}

	@Test
	public void clearDataCodeOpensTheClearDataDialog()
	{
		startMain(true);
		type("*#0101#");
		// Pressing Call with this code opens a clear-data confirmation instead of dialing.
		key("Call").performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Want to clear data?", shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void callKeyDialsOnlyWhenRegisteredWithANumber()
	{
		startMain(true);
		type("551");
		// Before connect(), Call dials nothing. The 200 ms sleep gives a dial the chance to happen
		// before that is checked.
		key("Call").performClick();
		sleep(200);
		assertNull(engine().dialed);
		connect();
		// The number typed before connect() is gone afterwards, so Call on an empty field must
		// also dial nothing.
		assertEquals("", number());
		key("Call").performClick();
		sleep(200);
		assertNull(engine().dialed);
		type("551");
		key("Call").performClick();
		await(() -> "551".equals(engine().dialed));
	}

	@Test
	public void numberAndContactAreSavedOnPauseAndRestoredOnResume()
	{
		connect();
		// The contact label is set directly. Going to More and back pauses and resumes the dialer,
		// which must restore both values.
		type("551");
		((TextView) main.findViewById(R.id.dialerContact)).setText("Ann");
		selectTab("More");
		selectTab("Dialer");
		assertEquals("551", number());
		assertEquals("Ann", ((TextView) main.findViewById(R.id.dialerContact)).getText().toString());
	}

	@Test
	public void errorBoxIsShownOnResumeOnlyForAnErrorState()
	{
		connect();
		// The arguments are a state code, a message and its length: "Ann-551" has 7 characters and
		// "Wrong password" has 14. A JContact state leaves the error box hidden, while an
		// authentication error shows it with the message.
		engine().UpdateDialerState(CallState.JContact.getCode(), "Ann-551", 7);
		selectTab("More");
		selectTab("Dialer");
		assertFalse(visible(main.findViewById(R.id.errorLayout)));
		engine().UpdateDialerState(CallState.EAuthenticationError.getCode(), "Wrong password", 14);
		selectTab("More");
		selectTab("Dialer");
		assertTrue(visible(main.findViewById(R.id.errorLayout)));
		assertEquals("Wrong password", text(R.id.dialerError));
	}
}
