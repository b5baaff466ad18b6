/*
 * Callback contract for an RTP packet and its length, registered via addRtpResponseListener.
 */
package com.calrenor.social.ckslib;

public interface RtpListener {
	void onRtpResponse(byte[] packet, int length);
}
