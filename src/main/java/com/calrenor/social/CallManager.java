/*
 * Drives the app's call lifecycle from state reports of the native library: onState records each
 * state in shared statics, forwards most of them to one CallStateListener, and starts or stops the
 * ringtone, call audio and in-call screen. Dialing, accepting and hanging up each run on a fresh
 * thread. prepareRecord builds the CallLogEntry that onState timestamps when the call is
 * established and writes to the call log database when ERegistered ends the call. The constructor
 * wires the auth and balance handlers to the library, and shutdown undoes this and resets the
 * statics. Most state is static, shared by every instance and by the runnables.
 */
package com.calrenor.social;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

import com.component.CallState;
import com.calrenor.social.account.AuthManager;
import com.calrenor.social.account.BalanceManager;
import com.calrenor.social.audio.AudioController;
import com.calrenor.social.audio.AudioLauncher;
import com.calrenor.social.audio.AudioPlayer;
import com.calrenor.social.calllog.CallLogDatabase;
import com.calrenor.social.calllog.CallLogEntry;
import com.calrenor.social.ckslib.CksNativeLibrary;
import com.calrenor.social.ckslib.StatusListener;

import java.util.Calendar;

public final class CallManager implements StatusListener
{

    /**
     * Record of the call in progress: prepareRecord replaces it, onState fills in start time, type
     * and duration, and shutdown clears it.
     */
    public static CallLogEntry currentCall;

    public static Ringtone ringtone;
    /**
     * Call audio for the current call; it is created on ECalling or ECallReceiving and dropped by
     * stopAudio, so each call gets a fresh one.
     */
    public AudioController audio;

    /**
     * Shared with the runnables, which skip their work while it is null, as after shutdown or when
     * getInstance returned null.
     */
    public static CksNativeLibrary library = null;
    private CallStateListener listener;

    /**
     * Last non-balance state and its info text from onState, read by other classes through these
     * statics.
     */
    public static CallState state = CallState.EAccessPoint;
    public static String stateInfo = "";
    /**
     * inCall is set by ECalling, ERinging or ECallReceiving and cleared when ERegistered ends the
     * call; incoming marks a call that arrived by ECallReceiving.
     */
    public static boolean inCall = false;
    public static boolean incoming = false;
    /**
     * Latest balance text, at most 20 characters long.
     */
    public static String balance = "";

    private AuthManager authHandler = null;
    private BalanceManager balanceHandler = null;

    /**
     * Without a library instance no handlers are created, so resetHandlers, reconnect and shutdown
     * then have no handlers to act on.
     */
    public CallManager(){
        library = CksNativeLibrary.getInstance();
        if (library != null)
        {
            library.addStatusListener(this);
            authHandler = new AuthManager(library);
            library.addAuthResponseListener(authHandler);

            balanceHandler = new BalanceManager();
            library.addBalanceListener(balanceHandler);
        }
    }

    public static void connectionLost() {
        if (library != null) library.ConnectionLost();
    }

    private void startAudio(int direction){
        if (audio != null) audio.start(direction);
    }

    /**
     * Clearing the field means a stopped controller is never reused; createAudio must run again
     * before the next call has audio.
     */
    private void stopAudio(){
        if (audio != null) {
            audio.stop();
            audio = null;
        }
    }

    /**
     * A direction above 1 marks an outgoing call. Anything else starts as missed and becomes
     * incoming only once ECallEstablished arrives, so dial passes 2 and ECallReceiving passes -2.
     * extra1 stays -1 until the call is established, which later keeps the duration at 0 for calls
     * never answered.
     */
    public static void prepareRecord(int direction, String partner)
    {
        currentCall = new CallLogEntry();
        currentCall.extra2 = 0;
        currentCall.name = "";
        currentCall.number = partner == null ? "" : partner;
        currentCall.duration = 0;
        currentCall.date = Calendar.getInstance().getTimeInMillis();
        currentCall.extra1 = -1;
        if (direction>1) currentCall.type = CallLog.Calls.OUTGOING_TYPE;
        else currentCall.type = CallLog.Calls.MISSED_TYPE;

        // Let's try to find a contact for this address
        if (partner != null && !partner.equals(""))
        {
            // The number is URI-encoded and matched against contacts; only the display name is
            // read, and an empty name leaves name as "".
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(partner));
            String[] mPhoneNumberProjection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = CallStateReceiver.appContext.getContentResolver().query(lookupUri,
                    mPhoneNumberProjection, null, null, null);
            if (cur != null && cur.getCount() > 0)
            {
                if (cur.moveToFirst() && (!cur.getString(0).equals(""))) currentCall.name = cur.getString(0);
            }
            if (cur != null) cur.close();
        }
    }

    /**
     * Library calls run on a new thread each time, so callers on the UI thread do not wait on
     * them.
     */
    public static void hangup()
    {
        new Thread(new HangupRunnable()).start();
    }

    public static void accept()
    {
        new Thread(new AcceptRunnable()).start();
    }

    public final void dial(String partner)
    {
        new Thread(new DialRunnable(this,partner)).start();
    }

    public static void stopRingtone()
    {
        if (ringtone != null){
            ringtone.stop();
            ringtone = null;
        }
    }

    /**
     * NEW_TASK is needed because appContext may be a non-activity context; the screen is launched
     * again on each call state change that affects it.
     */
    public static void launchInCallScreen()
    {
        final Intent inCallIntent = new Intent();

        inCallIntent.setClass(CallStateReceiver.appContext, IncallActivity.class);
        inCallIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        CallStateReceiver.appContext.startActivity(inCallIntent);
    }

    /**
     * Shares the instance lock with onState, so notifications from onState and from other callers
     * arrive one at a time.
     */
    public final synchronized void notifyListener(CallState state, String stateinfo){
        if (listener != null)
            listener.onCallState(state, stateinfo);
    }

    private void createAudio()
    {
        if (library != null) audio = new AudioLauncher(library);
    }

    /**
     * Stops balance polling and starts a fresh auth connect; used when connectivity returns and
     * five seconds after a connection error.
     */
    public final void resetHandlers(){
        if (balanceHandler != null)balanceHandler.stopTimers();
        if (authHandler != null) authHandler.connect();
    }

    public final void setListener(CallStateListener newListener){
        listener= newListener;
    }

    /**
     * The ringtone and call audio stop, handlers are detached and the library exits before the
     * statics go back to their initial values, so a later start begins clean.
     */
    public final void shutdown()
    {
        stopRingtone();
        stopAudio();
        if (authHandler != null){
            authHandler.detachListener();
            authHandler = null;
        }
        if (balanceHandler != null){
            balanceHandler.stopTimers();
            balanceHandler = null;
        }
        if (library != null){
            library.onExit();
            library = null;
        }

        state = CallState.EAccessPoint;
        stateInfo = "";
        inCall = false;
        incoming = false;
        balance = "";
        currentCall = null;
        listener = null;
    }

    /**
     * Works like resetHandlers but asks the auth handler to reconnect rather than connect.
     */
    public final void reconnect(){
        if (balanceHandler != null) balanceHandler.stopTimers();
        if (authHandler != null) authHandler.reconnect();
    }

    @Override
    public final synchronized void onState(CallState callState, String stateinfo)
    {
        // Balance reports leave state and stateInfo untouched, so a balance arriving mid-call does
        // not hide the call state.
        if (callState != CallState.JBalanceReceived)
        {
            state = callState;
            stateInfo = stateinfo;
        }

        // Empty cases accept a state with no effect beyond the fields set above.
        switch(callState)
        {
        case EAccessPoint:
        {
        } break;
        case EUnregistered:
            {
                notifyListener(callState, stateinfo);
            } break;
        case ERegistering:
            {
                notifyListener(callState, stateinfo);
            } break;
        case ERegistered:{
            notifyListener(callState, stateinfo);
            // ERegistered during a call ends it: the ringtone and call audio stop and the record is
            // completed and stored.
            if (inCall)
            {
                inCall = false;
                incoming = false;
                stopRingtone();

                stopAudio();

                // Example: a call established at 100000 ms and ended at 160000 ms gives a duration
                // of 60000 ms. If extra1 is still -1, the call was never answered and the duration
                // stays 0.
                if(currentCall.extra1 > 0)
                {
                    currentCall.duration = Calendar.getInstance().getTimeInMillis() - currentCall.extra1;
                }
                // The record is stored after the audio stops, and the in-call screen is launched
                // again afterwards.
                CallLogDatabase calllogdb = new CallLogDatabase(CallStateReceiver.appContext);
                calllogdb.open();
                calllogdb.insert(currentCall);
                calllogdb.close();

                launchInCallScreen();
            }
            // Balance timers restart on every registration, whether or not a call just ended.
            if(balanceHandler != null)balanceHandler.startBalanceTimers();
        } break;
        case EStateInvalid:
            {
            } break;
        case ECalling:
            {
                inCall = true;
                // Audio is only created here; its streams start once the call is ringing or
                // established.
                createAudio();
                launchInCallScreen();
            } break;
        case ERinging:
            {
                inCall = true;

                launchInCallScreen();

                // Starts the audio for both direction values, 2 and -2.
                startAudio(2);
                startAudio(-2);
            } break;
        case ECallReceiving:
            {
                inCall = true;
                incoming = true;

                // This local name shadows the audio field, so it refers only to the system
                // AudioManager.
                AudioManager audio = (AudioManager) CallStateReceiver.appContext.getSystemService(Context.AUDIO_SERVICE);
                audio.setMode(AudioManager.MODE_NORMAL);
                // ring only when the ringer is not silent
                if (audio.getStreamVolume(AudioManager.STREAM_RING) > 0)
                {
                    Uri ringtoneuri = Settings.System.DEFAULT_RINGTONE_URI;
                    if (!TextUtils.isEmpty(ringtoneuri.toString()))
                    {
                        ringtone = RingtoneManager.getRingtone(CallStateReceiver.appContext,ringtoneuri);
                        if(ringtone != null)ringtone.play();
                    }
                }
                // stateinfo is recorded as the caller's number and used for the contact lookup.
                prepareRecord(-2, stateinfo);

                createAudio();
                launchInCallScreen();
            } break;
        case ECallEstablished:
            {
                if (inCall == true)
                {
                    stopRingtone();
                    // extra1 holds the wall-clock start used for the duration. extra2 holds the
                    // elapsed-realtime start, which does not jump when the clock is changed.
                    currentCall.extra1 = Calendar.getInstance().getTimeInMillis();
                    currentCall.extra2 = SystemClock.elapsedRealtime();
                    if (incoming)
                    {
                        currentCall.type = CallLog.Calls.INCOMING_TYPE;
                    }

                    AudioPlayer.audioMode = 1;
                    // Direction 2 is started only when not recording and -2 only when not playing,
                    // so a stream begun on ERinging is not started twice.
                    if (audio != null && !audio.isRecording()){
                        startAudio(2);
                    }
                    if (audio != null && !audio.isPlaying()){
                        startAudio(-2);
                    }

                    launchInCallScreen();
                }
            } break;
        case EPaused:
        {
        } break;
        case EReconnecting:
            {
            } break;
        case EConnectionError:
            {
                notifyListener(callState, stateinfo);

                // Retries through ReconnectRunnable, which waits five seconds on its own thread
                // before resetting the handlers.
                new Thread(new ReconnectRunnable(this)).start();
            } break;
        case EAuthenticating:
            {
                notifyListener(callState, stateinfo);
            } break;
        case EAuthenticationError:{

            notifyListener(callState, stateinfo);
        } break;

        case JBalanceReceived: {
            if(balanceHandler != null)balanceHandler.stopTimers();

            // Longer texts are dropped, but the timers still stop. For example, "12.50" (5
            // characters) is stored and reported.
            if(stateinfo.length()<=20) {
                notifyListener(callState, stateinfo);
                balance = stateinfo;
            }
        }break;
        case JContact: {
        } break;
        }
    }
}
