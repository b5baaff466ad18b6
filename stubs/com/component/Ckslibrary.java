/*
 * Stand-in for the native VoIP engine and the provider's servers behind it; neither is part of this
 * project. It keeps what the app hands it where a test can read it, and answers the app's own
 * commands the way the engine reports them, through UpdateDialerState. What the far end and the
 * servers do (ringing, answering, incoming calls, auth answers, balance, RTP) is not made up here:
 * a test or run calls CksNativeLibrary's callbacks as the engine would.
 */
package com.component;

public abstract class Ckslibrary
{
	public boolean loaded = true;

	public volatile String username, password, phoneNumber, deviceId, domain1, domain2, dialed;
	public volatile int opcode, cachedOpcode, platinumOpcode, balanceServerRequests, balanceUrlRequests;
	public volatile long authTime, server1, server2, audioBytesSent;
	public volatile boolean connected, muted, held;

	public abstract void AuthenticationTimeout();
	public abstract void IncommingCallFrom(String number);
	public abstract void ReAuthenticate();
	public abstract void ReadyToAuthenticate();
	public abstract void StoreServerAddress(long server1, long server2);
	public abstract void UpdateDialerState(int state, String message, int lengthOfMessage);
	public abstract void UpdateInfo(String log, int lengthOfLog);
	public abstract void UseCashedAuthSettings(String name);
	public abstract void balanceURLRequestTimeout();
	public abstract void receivedBalance(String balance);
	public abstract void receivedBalanceURL(String url);
	public abstract void receivedRtp(byte[] packet, int length);
	public abstract void usingNewAuthSettings(String sipServerIp, int sipServerPort, int vpnIp,
			int vpnPort, int balanceIp, int balancePort, boolean reAuth, boolean health,
			boolean loginVerified, boolean userChanged, boolean canEditOpcode, boolean useBalanceServer,
			String dialerName, String ivr, String footer, long authTime, int banner, byte[] note);

	public void setCredentials(int protocol, String client, String osVersion, String model,
			String deviceId, int mcc, int mnc, int cellId, int opcode, String username,
			String password, String phoneNumber, int cachedOpcode, long authTime, int versionMajor,
			int versionMinor, int signatureHash)
	{
		this.deviceId = deviceId;
		this.opcode = opcode;
		this.username = username;
		this.password = password;
		this.phoneNumber = phoneNumber;
		this.cachedOpcode = cachedOpcode;
		this.authTime = authTime;
	}

	public void setPlatinumOpcode(int opcode)
	{
		platinumOpcode = opcode;
	}

	/** The domains are kept as handed over. */
	public void setPlatinumAuthserverDomain(String domain1, String domain2)
	{
		this.domain1 = domain1;
		this.domain2 = domain2;
	}

	public void setServerSettings(long server1, long server2)
	{
		this.server1 = server1;
		this.server2 = server2;
	}

	public void setCachedAttributes(String sipServerIp, int sipServerPort, int vpnIp, int vpnPort,
			int balanceIp, int balancePort, boolean reAuth, boolean health, boolean loginVerified,
			boolean userChanged)
	{
	}

	/** Signs in and registers the line. */
	public void connectAuthServer()
	{
		report(CallState.EAuthenticating);
		report(CallState.ERegistering);
		report(CallState.ERegistered);
		connected = true;
	}

	public void ConnectionLost()
	{
		connected = false;
		report(CallState.EConnectionError);
	}

	public void CallToNumber(String number)
	{
		report(CallState.ECalling);
		dialed = number;
	}

	public void AcceptCall()
	{
		report(CallState.ECallEstablished);
	}

	public void CancelCall()
	{
		report(CallState.ERegistered);
	}

	public void SetMute(boolean mute)
	{
		muted = mute;
	}

	public void SetHold(boolean hold)
	{
		held = hold;
	}

	/** Microphone audio (16-bit PCM) to send to the far end. */
	public void SendAudio(byte[] pcm, int length)
	{
		audioBytesSent += length;
	}

	public void ConnectBalanceServer()
	{
		balanceServerRequests++;
	}

	/** There is no balance server here, so the request times out. */
	public void RequestBalanceUrl()
	{
		balanceUrlRequests++;
		balanceURLRequestTimeout();
	}

	public void onExit()
	{
		connected = false;
	}

	private void report(CallState state)
	{
		UpdateDialerState(state.getCode(), "", 0);
	}
}
