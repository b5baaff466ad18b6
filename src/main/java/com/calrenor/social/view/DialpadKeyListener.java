package com.calrenor.social.view;

/**
 * Receives Dialpad keys: an Android key code or a negative action code, with the DTMF tone to
 * play, or -1 for none.
 */
public interface DialpadKeyListener
{
	void onClick(int key, int tone);
}
