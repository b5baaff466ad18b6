/*
 * Covers the Contact tab. Selecting it shows an "Opening Contact..." progress dialog and starts a
 * phone-contact pick for a result with request code 88. pickRequest checks all this and returns
 * the intent, so each test can feed its own result back through receiveResult.
 */
package com.calrenor.social.calllogui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.calrenor.social.AppTestBase;
import com.calrenor.social.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ContactFragmentTest extends AppTestBase
{
	/** Selects the Contact tab and checks that it asks Android to pick a phone contact. */
	private Intent pickRequest()
	{
		connect();
		selectTab("Contact");
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Opening Contact...", shadowOf(progress).getMessage().toString());
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(88, request.requestCode);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, request.intent.getType());
		return request.intent;
	}

	@Test
	public void pickedContactGoesToTheDialerWhichDialsIt()
	{
		// The seeded contacts must exist before the pick. The test expects data row 1 to resolve
		// to Ann with number 1555123.
		addContacts();
		Intent request = pickRequest();
		Uri picked = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1");
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
		idleFor(100);
		assertEquals("Dialer", currentTab());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		await(() -> "1555123".equals(engine().dialed));
		assertEquals("Ann", text(R.id.dialerContact));
	}

	@Test
	public void cancelledPickReturnsToTheDialer()
	{
		Intent request = pickRequest();
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		idleFor(100);
		assertEquals("Dialer", currentTab());
		// The wait gives any dial a chance to happen, so asserting that nothing was dialed means
		// something.
		sleep(200);
		assertNull(engine().dialed);
	}
}
