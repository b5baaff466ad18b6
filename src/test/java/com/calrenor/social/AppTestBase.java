package com.calrenor.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrenor.social.audio.AudioPlayer;
import com.calrenor.social.ckslib.CksNativeLibrary;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as Android would and does Android's part where the app asks for it; the engine's
 * part is done by calling CksNativeLibrary's callbacks, as the engine does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected Main main;

	@Before
	public void setUpHost()
	{
		// A balance task of the last test that ran on as it stopped may have made a new engine.
		CksNativeLibrary.getInstance().onExit();
		// Background work of AsyncTasks runs at once; the microphone gives a frame every 20 ms.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInByteArray(byte[] data, int offset, int length, boolean block)
			{
				sleep(20);
				return length;
			}
		});
	}

	@After
	public void stopApp()
	{
		if (CallStateReceiver.callManager != null)
			CallStateReceiver.stop();
		CallStateReceiver.appContext = null;
		CksNativeLibrary.rtpQueue.clear();
		AudioPlayer.audioMode = 0;
		IncallActivity.speakerOn = false;
	}

	/** The phone's contacts: one contact, Ann, whose number is +1 (555) 12-3. */
	public static class Contacts extends ContentProvider
	{
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++)
				row[i] = projection[i].equals(ContactsContract.Data.DISPLAY_NAME) ? "Ann" : "+1 (555) 12-3";
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	protected static void addContacts()
	{
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	protected static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	protected static CksNativeLibrary engine()
	{
		return CksNativeLibrary.getInstance();
	}

	/** Starts Main from the launcher, with a saved profile or as a fresh install. */
	protected Main startMain(boolean profile)
	{
		if (profile)
			prefs().edit().putBoolean(PreferenceKeys.noProfileKey, true).putString(PreferenceKeys.usernameKey, "5551234")
					.putString(PreferenceKeys.passwordKey, "secret").putString(PreferenceKeys.phoneNoKey, "5551234")
					.putInt(PreferenceKeys.opcodeKey, 42).commit();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		main = Robolectric.buildActivity(Main.class, launch).setup().get();
		idle();
		return main;
	}

	/**
	 * Starts Main with a profile unless it runs, and does Android's part of the connection: creates the service the
	 * Dialer asked for and delivers the connectivity broadcast. The engine stand-in registers.
	 */
	protected void connect()
	{
		if (main == null)
			startMain(true);
		Robolectric.buildService(CksTabService.class).create().startCommand(0, 1);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(1000);
	}

	protected Button key(String label)
	{
		return find(main.findViewById(R.id.dialerFragmentKeypad), label);
	}

	private static Button find(View view, String label)
	{
		if (view instanceof Button)
			return ((Button) view).getText().toString().equals(label) ? (Button) view : null;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			Button found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	protected void type(String keys)
	{
		for (char c : keys.toCharArray())
			if (c == '+')
				key("0").performLongClick();
			else
				key(String.valueOf(c)).performClick();
		idle();
	}

	protected TabHost tabHost()
	{
		return main.findViewById(android.R.id.tabhost);
	}

	protected String currentTab()
	{
		return shadowOf(tabHost()).getCurrentTabSpec().getTag();
	}

	protected void selectTab(String tag)
	{
		tabHost().setCurrentTabByTag(tag);
		idle();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T fragment(String tag)
	{
		return (T) main.getFragmentManager().findFragmentByTag(tag);
	}

	protected String text(int id)
	{
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	protected void click(int id)
	{
		main.findViewById(id).performClick();
		idle();
	}

	protected static void press(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		idle();
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** Waits up to ten seconds for work on the app's own threads, running the main looper meanwhile. */
	protected static void await(BooleanSupplier condition)
	{
		for (int i = 0; !condition.getAsBoolean(); i++)
		{
			assertTrue("timed out", i < 1000);
			sleep(10);
			idle();
		}
	}

	protected static boolean visible(View view)
	{
		return view.getVisibility() == View.VISIBLE;
	}
}
