package com.calrenor.social.audio;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.calrenor.social.CallStateReceiver;

/**
 * Call audio settings: audioMode 1 (set when a call is established) puts playback in
 * communication mode; the volume keys change the voice-call stream.
 */
public final class AudioPlayer
{
	public static int audioMode = 0;

	public static void adjustVolume(int keyCode)
	{
		AudioManager audioManager = (AudioManager) CallStateReceiver.appContext.getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI);
	}
}
