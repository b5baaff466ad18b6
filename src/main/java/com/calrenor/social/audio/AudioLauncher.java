/*
 * Runs call audio on two worker threads of 8 kHz 16-bit mono PCM. start launches either the
 * recording thread, which feeds microphone frames to the engine's SendAudio, or the playback
 * thread, which writes payloads from CksNativeLibrary.rtpQueue to the voice-call stream and
 * applies AudioPlayer.audioMode and IncallActivity.speakerOn as they change. Each thread loops
 * only while its field still names it, so stop ends both by clearing the fields, interrupting and
 * joining.
 */
package com.calrenor.social.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.calrenor.social.CallStateReceiver;
import com.calrenor.social.IncallActivity;
import com.calrenor.social.ckslib.CksNativeLibrary;

import java.util.concurrent.TimeUnit;

/**
 * Call audio on two threads of 8 kHz 16-bit mono PCM: recording hands each 20 ms microphone frame
 * to the engine; playback writes the payloads the engine queues on CksNativeLibrary.rtpQueue to
 * the voice-call stream, applying AudioPlayer.audioMode and IncallActivity.speakerOn as they
 * change.
 */
public final class AudioLauncher implements AudioController
{
	private static final int RATE = 8000;
	/**
	 * 20 ms at 8000 samples a second is 160 samples of 2 bytes each, so 320 bytes.
	 */
	private static final int FRAME_BYTES = 320;

	private final CksNativeLibrary library;
	/**
	 * Volatile because the worker threads read these fields on every pass without taking the lock.
	 */
	private volatile Thread recorder;
	private volatile Thread player;

	public AudioLauncher(CksNativeLibrary library)
	{
		this.library = library;
	}

	@Override
	public synchronized void start(int direction)
	{
		// A second start in the same direction while its thread runs does nothing, and any other
		// direction value is ignored.
		if (direction == 2 && recorder == null)
		{
			recorder = new Thread(this::record, "CallRecorder");
			recorder.start();
		}
		else if (direction == -2 && player == null)
		{
			player = new Thread(this::play, "CallPlayer");
			player.start();
		}
	}

	@Override
	public void stop()
	{
		Thread[] threads;
		synchronized (this)
		{
			// The fields are cleared under the lock but joined outside it, so start is not blocked
			// while the threads wind down.
			threads = new Thread[] { recorder, player };
			recorder = null;
			player = null;
		}
		for (Thread thread : threads)
		{
			if (thread == null)
				continue;
			// The interrupt wakes a player waiting in poll; clearing the field is what ends a
			// recorder's loop.
			thread.interrupt();
			try
			{
				thread.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public boolean isRecording()
	{
		return recorder != null;
	}

	@Override
	public boolean isPlaying()
	{
		return player != null;
	}

	private static int bufferSize(int minimum)
	{
		// At least four frames: a platform minimum of 640 gives 1280, while one of 2048 stays
		// 2048.
		return Math.max(minimum, FRAME_BYTES * 4);
	}

	private void record()
	{
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize(AudioRecord
						.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
		record.startRecording();
		byte[] frame = new byte[FRAME_BYTES];
		// Compares with the current thread, so a thread left over after stop exits even if start
		// has since made a new one.
		while (recorder == Thread.currentThread())
		{
			int read = record.read(frame, 0, FRAME_BYTES);
			// A negative result is an error code and zero means no data; neither is sent.
			if (read > 0)
				library.SendAudio(frame, read);
		}
		record.stop();
		record.release();
	}

	private void play()
	{
		AudioManager audioManager = (AudioManager) CallStateReceiver.appContext.getSystemService(Context.AUDIO_SERVICE);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize(AudioTrack
						.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)),
				AudioTrack.MODE_STREAM);
		track.play();
		// Starting from -1 and the negated speaker flag makes the first pass apply the mode for
		// audioMode 0 or 1 and the current speakerphone setting.
		int mode = -1;
		boolean speaker = !IncallActivity.speakerOn;
		try
		{
			while (player == Thread.currentThread())
			{
				if (mode != AudioPlayer.audioMode)
				{
					mode = AudioPlayer.audioMode;
					audioManager.setMode(mode == 1 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
				}
				if (speaker != IncallActivity.speakerOn)
				{
					speaker = IncallActivity.speakerOn;
					audioManager.setSpeakerphoneOn(speaker);
				}
				// The 20 ms timeout keeps the loop rechecking its field and the settings when no
				// packets arrive.
				PacketBuffer packet = CksNativeLibrary.rtpQueue.poll(20, TimeUnit.MILLISECONDS);
				if (packet != null)
					track.write(packet.data, 0, packet.data.length);
			}
		}
		catch (InterruptedException e)
		{
		}
		track.stop();
		track.release();
	}
}
