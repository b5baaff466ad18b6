package com.calrenor.social.audio;

/**
 * One received RTP payload.
 */
public final class PacketBuffer
{
	public final byte[] data;

	public PacketBuffer(byte[] data)
	{
		this.data = data;
	}
}
