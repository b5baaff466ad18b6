/*
 * Checks the More tab's reconnect and IVR items, its version label and the three social links,
 * each of which must start a VIEW intent for its page.
 */
package com.calrenor.social.calllogui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calrenor.social.AppTestBase;
import com.calrenor.social.PreferenceKeys;
import com.calrenor.social.R;

import org.junit.Test;

public class MoreFragmentTest extends AppTestBase
{
	@Test
	public void reconnectDropsTheCachedOpcodeAndReturnsToDialer()
	{
		connect();
		// Before reconnecting, a cached opcode of 7 and an auth time of 99 are stored and the
		// engine is marked disconnected. Afterwards the engine is connected but received 0 for
		// both, so reconnect drops the cached values instead of passing them on.
		prefs().edit().putInt(PreferenceKeys.cacheOpcodeKey, 7).putLong(PreferenceKeys.authTimeKey, 99L).commit();
		engine().connected = false;
		selectTab("More");
		click(R.id.more_reconnect);
		assertTrue(engine().connected);
		assertEquals(0, engine().cachedOpcode);
		assertEquals(0L, engine().authTime);
		assertEquals("Dialer", currentTab());
	}

	@Test
	public void ivrDialsTheStoredNumberOnly()
	{
		connect();
		selectTab("More");
		click(R.id.more_ivr);
		// With no dialerIvrKey stored, IVR dials nothing. Once a number is stored, IVR dials
		// exactly that number.
		sleep(200);
		assertNull(engine().dialed);
		prefs().edit().putString(PreferenceKeys.dialerIvrKey, "777").commit();
		click(R.id.more_ivr);
		await(() -> "777".equals(engine().dialed));
	}

	@Test
	public void versionLabelAndLinks()
	{
		startMain(true);
		selectTab("More");
		// The label is built from the app version 2.4.0.
		assertEquals("Version 2.4.0", text(R.id.more_version));
		int[] links = { R.id.gplus, R.id.fb, R.id.twitter };
		String[] pages = { "https://plus.google.com/100000000000000000000/", "https://www.facebook.com/exampleapp",
				"https://twitter.com/exampleapp" };
		for (int i = 0; i < links.length; i++)
		{
			click(links[i]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(pages[i], intent.getDataString());
		}
	}
}
