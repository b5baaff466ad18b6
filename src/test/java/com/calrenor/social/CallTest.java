/*
 * Drives whole calls through the app. The tests play the engine by calling its state callback
 * through report, and play Android by starting or refreshing the in-call screen in showIncall,
 * sending phone-state and connectivity broadcasts and setting ringer and stream volumes. They then
 * check the in-call screen, CallManager's state and current call, the call log database and the
 * audio threads.
 */
package com.calrenor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.ConnectivityManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrenor.social.audio.AudioController;
import com.calrenor.social.calllog.CallLogDatabase;
import com.calrenor.social.calllog.CallLogEntry;
import com.calrenor.social.ckslib.CksNativeLibrary;
import com.component.CallState;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class CallTest extends AppTestBase
{
	/**
	 * Null until the first in-call screen starts; later asks go to the same controller, as Android
	 * brings a running screen forward.
	 */
	private ActivityController<IncallActivity> incall;

	/** Does Android's part when the app asks for the in-call screen: starts it, or brings it forward. */
	private IncallActivity showIncall()
	{
		// A one-slot array lets the lambda hand out the intent it polled.
		Intent[] asked = new Intent[1];
		await(() -> (asked[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(IncallActivity.class.getName(), asked[0].getComponent().getClassName());
		// Drops any further asks, so the next showIncall waits for one made after this point.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		if (incall == null)
			incall = Robolectric.buildActivity(IncallActivity.class, asked[0]).setup();
		else
			incall.newIntent(asked[0]).pause().resume();
		return incall.get();
	}

	private String screen(int id)
	{
		return ((TextView) incall.get().findViewById(id)).getText().toString();
	}

	private int icon(int id)
	{
		return shadowOf(((ImageButton) incall.get().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void report(CallState state, String info)
	{
		// The info text's length is passed with it, as the engine passes both.
		engine().UpdateDialerState(state.getCode(), info, info.length());
	}

	private void clickOnScreen(int id)
	{
		incall.get().findViewById(id).performClick();
	}

	private static List<CallLogEntry> records()
	{
		CallLogDatabase db = new CallLogDatabase(CallStateReceiver.appContext).open();
		List<CallLogEntry> records = db.getAll();
		db.close();
		return records;
	}

	private void dial551()
	{
		connect();
		type("551");
		key("Call").performClick();
		await(() -> "551".equals(engine().dialed));
	}

	@Test
	public void outgoingCallOpensTheInCallScreenAndIsRecorded()
	{
		addContacts();
		dial551();
		assertEquals(CallLog.Calls.OUTGOING_TYPE, CallManager.currentCall.type);
		showIncall();
		assertEquals("551", screen(R.id.incall_number));
		// The name comes from the test Contacts provider added at the start of this test.
		assertEquals("Ann", screen(R.id.incall_name));
		assertEquals("Calling...", screen(R.id.incall_state));
		report(CallState.ERinging, "");
		showIncall();
		assertEquals("Ringing...", screen(R.id.incall_state));
		report(CallState.ECallEstablished, "");
		showIncall();
		assertEquals("Call Established", screen(R.id.incall_state));
		Chronometer timer = incall.get().findViewById(R.id.callElapsed);
		assertTrue(visible(timer));
		// The chronometer counts from the time held in the current call's extra2.
		assertEquals(CallManager.currentCall.extra2, timer.getBase());

		// Keeps the established call up at least 50 ms, the lower bound the duration check below
		// relies on.
		sleep(50);
		clickOnScreen(R.id.button_end_call);
		await(() -> !CallManager.inCall);
		showIncall();
		assertEquals("Call Terminated", screen(R.id.incall_state));
		// Two seconds after the call ends, the screen asks for BringToFrontActivity and finishes
		// itself.
		idleFor(2000);
		assertEquals(BringToFrontActivity.class.getName(),
				shadowOf(incall.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(incall.get().isFinishing());

		List<CallLogEntry> records = records();
		assertEquals(1, records.size());
		assertEquals("551", records.get(0).number);
		assertEquals("Ann", records.get(0).name);
		assertEquals(CallLog.Calls.OUTGOING_TYPE, records.get(0).type);
		assertTrue(records.get(0).duration >= 50);
	}

	@Test
	public void inCallControls()
	{
		dial551();
		showIncall();
		// Before the call is established the mic button leaves the engine unmuted and keeps
		// showing incall_mic2.
		clickOnScreen(R.id.mic);
		assertFalse(engine().muted);
		assertEquals(R.drawable.incall_mic2, icon(R.id.mic));
		report(CallState.ECallEstablished, "");
		showIncall();
		clickOnScreen(R.id.mic);
		assertTrue(engine().muted);
		assertEquals(R.drawable.incall_mic, icon(R.id.mic));
		clickOnScreen(R.id.mic);
		assertFalse(engine().muted);
		assertEquals(R.drawable.incall_mic2, icon(R.id.mic));

		clickOnScreen(R.id.speaker);
		assertTrue(IncallActivity.speakerOn);
		assertEquals(R.drawable.incall_speaker, icon(R.id.speaker));
		clickOnScreen(R.id.speaker);
		assertFalse(IncallActivity.speakerOn);
		assertEquals(R.drawable.incall_speaker2, icon(R.id.speaker));

		clickOnScreen(R.id.dtmf);
		assertTrue(visible(incall.get().findViewById(R.id.dtmfpad)));
		clickOnScreen(R.id.mic);
		assertFalse(engine().muted);
		// The first back press hides the open DTMF pad; the second is still consumed and leaves
		// the screen running.
		assertTrue(incall.get().onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(visible(incall.get().findViewById(R.id.dtmfpad)));
		assertTrue(incall.get().onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(incall.get().isFinishing());

		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 3, volume up gives 4 on the voice-call stream and volume down brings it back
		// to 3.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		incall.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		incall.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}

	@Test
	public void unansweredOutgoingCallIsRecordedWithoutDuration()
	{
		dial551();
		// ERegistered ends the call, and one that was never established is logged with duration 0.
		report(CallState.ERegistered, "");
		assertEquals(0, records().get(0).duration);
	}

	/** Android's part: the phone has a ringtone, and the ringer is at this volume. */
	private void connectWithRinger(int volume)
	{
		connect();
		((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, volume, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Settings.System.DEFAULT_RINGTONE_URI),
				new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void incomingCallRingsAndIsRecordedAsIncomingOnceAccepted()
	{
		connectWithRinger(5);
		report(CallState.ECallReceiving, "5557777");
		assertNotNull(CallManager.ringtone);
		showIncall();
		assertEquals("Incoming Call", screen(R.id.callType));
		assertTrue(visible(incall.get().findViewById(R.id.button_accept_call)));
		// An incoming call is held as missed until it is accepted.
		assertEquals(CallLog.Calls.MISSED_TYPE, CallManager.currentCall.type);
		clickOnScreen(R.id.button_accept_call);
		assertFalse(visible(incall.get().findViewById(R.id.button_accept_call)));
		await(() -> CallManager.state == CallState.ECallEstablished);
		assertNull(CallManager.ringtone);
		assertEquals(CallLog.Calls.INCOMING_TYPE, CallManager.currentCall.type);
		report(CallState.ERegistered, "");
		assertEquals(CallLog.Calls.INCOMING_TYPE, records().get(0).type);
		assertEquals("5557777", records().get(0).number);
	}

	@Test
	public void silentRingerAndUnacceptedCallStayMissed()
	{
		connectWithRinger(0);
		report(CallState.ECallReceiving, "5557777");
		// At ring volume 0 no ringtone is made, and the unanswered call stays missed with no
		// duration.
		assertNull(CallManager.ringtone);
		report(CallState.ERegistered, "");
		assertEquals(CallLog.Calls.MISSED_TYPE, records().get(0).type);
		assertEquals(0, records().get(0).duration);
	}

	@Test
	public void exitDuringACallStopsTheRingtoneAndTheCallAudio()
	{
		connectWithRinger(5);
		report(CallState.ECallReceiving, "5557777");
		Ringtone ringtone = CallManager.ringtone;
		assertTrue(ringtone.isPlaying());
		// Stopping while the call rings must silence the ringtone it made.
		CallStateReceiver.stop();
		assertNull(CallManager.ringtone);
		assertFalse(ringtone.isPlaying());

		// Main is started again after stop so an outgoing call can be placed in the same test.
		startMain(true);
		dial551();
		report(CallState.ERinging, "");
		AudioController audio = CallStateReceiver.callManager.audio;
		// The recording thread already sends microphone data while the call only rings.
		await(() -> engine().audioBytesSent > 0);
		CallStateReceiver.stop();
		// After stop, neither audio thread is recording or playing.
		assertFalse(audio.isRecording() || audio.isPlaying());
	}

	@Test
	public void callAudioFlowsWhileTheCallIsEstablished()
	{
		AtomicInteger written = new AtomicInteger();
		// Adds up the bytes each AudioTrack write passes on.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		try
		{
			dial551();
			report(CallState.ECallEstablished, "");
			await(() -> engine().audioBytesSent > 0);
			// A received 160-byte payload goes through rtpQueue to the player thread and is
			// written whole.
			engine().receivedRtp(new byte[160], 160);
			await(() -> written.get() == 160);
			AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
			assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
			// The player thread sees the static flag change within one poll and turns the
			// speakerphone on.
			IncallActivity.speakerOn = true;
			await(audio::isSpeakerphoneOn);
			// Ending the call stops both threads: no more bytes are sent, and a payload received
			// afterwards stays queued and unplayed.
			report(CallState.ERegistered, "");
			long sent = engine().audioBytesSent;
			engine().receivedRtp(new byte[160], 160);
			sleep(100);
			assertEquals(sent, engine().audioBytesSent);
			assertEquals(160, written.get());
			assertEquals(1, CksNativeLibrary.rtpQueue.size());
		}
		finally
		{
			// Removed in finally so the listener cannot count writes in later tests.
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	private void phoneState(String state)
	{
		main.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		idle();
	}

	@Test
	public void cellularCallHoldsReleasesOrCancelsTheCall()
	{
		connect();
		// A ringing cellular call with no VoIP call in progress puts nothing on hold.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(engine().held);
		dial551();
		// With the dialed call up, a ringing cellular call puts it on hold, and going idle
		// releases it.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(engine().held);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(engine().held);
		// Taking the cellular call off-hook ends the VoIP call.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(CallManager.inCall);

		// With ECalling reported, a connectivity broadcast does not connect the engine.
		report(CallState.ECalling, "");
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(engine().connected);
	}
}
