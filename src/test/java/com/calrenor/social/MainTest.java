/*
 * Drives the main activity through its launch paths, the back button and the store-version check,
 * then asserts on tabs, stored preferences, dialogs and started or stopped services. A fresh
 * startMain(false) opens on Settings and stores a cached opcode of 0 and the version "2.4.0". Once
 * noProfileKey is set, the same start opens on the Dialer. The version test calls
 * VersionCheckTask.onPostExecute directly with each store string. It idles 2.5 seconds before
 * looking for a dialog, so any prompt is expected only after that delay.
 */
package com.calrenor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calrenor.social.device.DeviceInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase
{
	@Test
	public void freshInstallOpensSettingsWithTabsLockedAndAProfileOpensDialer()
	{
		startMain(false);
		for (String tag : new String[] { "History", "Settings", "Dialer", "Contact", "More" })
			assertNotNull(shadowOf(tabHost()).getSpecByTag(tag));
		assertEquals("Settings", currentTab());
		assertTrue(visible(main.findViewById(R.id.username)));
		assertEquals(0, prefs().getInt(PreferenceKeys.cacheOpcodeKey, -1));
		assertEquals("2.4.0", prefs().getString("dialerversion", ""));
		// While no profile is saved, the tab touch listener consumes an up event (returns true),
		// which keeps the tabs locked. With noProfileKey true, the same event passes through.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
		assertTrue(new TabTouchListener(main).onTouch(null, up));

		// Setting noProfileKey alone is enough to make the next startMain(false) open on the
		// Dialer instead of Settings.
		prefs().edit().putBoolean(PreferenceKeys.noProfileKey, true).commit();
		assertFalse(new TabTouchListener(main).onTouch(null, up));
		startMain(false);
		assertEquals("Dialer", currentTab());
		assertTrue(visible(main.findViewById(R.id.dialerFragmentKeypad)));
	}

	@Test
	public void backOnDialerAsksToExitAndYesStopsTheConnection()
	{
		startMain(true);
		assertNotNull(CallStateReceiver.callManager);
		selectTab("History");
		// From any other tab, back first returns to the Dialer. Only a back press while on the
		// Dialer asks whether to exit.
		main.onBackPressed();
		assertEquals("Dialer", currentTab());

		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Want to exit?", shadowOf(dialog).getMessage().toString());
		// Yes clears the static CallStateReceiver.callManager, stops CksTabService and finishes
		// the activity.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertNull(CallStateReceiver.callManager);
		assertEquals(CksTabService.class.getName(),
				shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerStoreVersionOffersTheUpdateUntilDeclined()
	{
		startMain(true);
		assertEquals(2, DeviceInfo.getAppVersion(main)[0]);
		assertEquals(4, DeviceInfo.getAppVersion(main)[1]);
		// The installed version is 2.4. Equal, older and non-numeric strings, and a bare "3" with
		// no minor part, must all leave no dialog.
		for (String notNewer : new String[] { "2.4", "2.3", "1.9", "Varies with device", "3" })
		{
			new VersionCheckTask(main).onPostExecute(notNewer);
			// The update prompt is checked only after 2500 ms of idling.
			idleFor(2500);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}

		new VersionCheckTask(main).onPostExecute("2.5");
		idleFor(2500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Update Available", shadowOf(dialog).getTitle().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.calrenor.social", store.getDataString());

		ShadowAlertDialog.reset();
		new VersionCheckTask(main).onPostExecute("3.0");
		idleFor(2500);
		// Declining stores the offered version under lastdialerversionupdate. Offering that same
		// version again then gives only a toast and no dialog.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("3.0", prefs().getString("lastdialerversionupdate", ""));
		ShadowAlertDialog.reset();
		new VersionCheckTask(main).onPostExecute("3.0");
		idleFor(2500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("New Version Available!", ShadowToast.getTextOfLatestToast());
	}
}
