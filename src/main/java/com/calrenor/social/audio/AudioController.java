package com.calrenor.social.audio;

/**
 * Call audio: direction 2 records the microphone, -2 plays what is received.
 */
public interface AudioController
{
	void start(int direction);

	void stop();

	boolean isRecording();

	boolean isPlaying();
}
