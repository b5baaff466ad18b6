/*
 * Singleton bridge over the Ckslibrary base that receives its callbacks, logs them and forwards
 * each one to the registered listener. Authentication events go to the AuthResponseListener, and
 * state changes and balances go to the StatusListener. Balance-URL events go to the
 * BalanceListener, and received RTP data is put into the static rtpQueue for a consumer to take.
 * The last reported CallState is kept in oldState, which also tags each log call. Each listener is
 * a single slot; a callback that finds its slot empty either logs an error or, for balance-URL and
 * state updates, drops the event.
 */
package com.calrenor.social.ckslib;

import com.component.Ckslibrary;
import com.component.CallState;
import com.calrenor.social.audio.PacketBuffer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class CksNativeLibrary extends Ckslibrary {
	/**
	 * Declared volatile so the unsynchronized first read in getInstance sees a fully built
	 * instance.
	 */
	private static volatile CksNativeLibrary lib = null;
	private AuthResponseListener authlistener;
	private StatusListener statusListener;
	private BalanceListener balanceListener;
	private RtpListener rtpListener;
	/**
	 * Static and bounded at 100 packets, so it outlives onExit, and a full queue makes receivedRtp
	 * block until space frees.
	 */
	public final static BlockingQueue<PacketBuffer> rtpQueue = new ArrayBlockingQueue<PacketBuffer>(
			100);
	/**
	 * Starts as EAccessPoint; UpdateDialerState replaces it only when the code maps to a different
	 * state.
	 */
	private CallState oldState = CallState.EAccessPoint;

	private CksNativeLibrary() {
	}

	/**
	 * Returns null while the base library's loaded flag is false, without caching anything, so
	 * each later call tries again with a new instance.
	 */
	public static CksNativeLibrary getInstance() {
		if (lib == null) {
			synchronized (CksNativeLibrary.class) {
				if (lib == null) {
					CksNativeLibrary created = new CksNativeLibrary();
					// Only return Singleton Instance if loaded
					if (!created.loaded) {
						return null;
					}
					lib = created;
				}
			}
		}
		return lib;
	}

	@Override
	public void AuthenticationTimeout() {
		CksLogger.printDebug(this.oldState,
				"CksNativeLibrary:AuthenticationTimeout", "Authentication Timeout");
		// The timeout also pushes EUnregistered with its full message, but that message reaches
		// the StatusListener only if the state actually changes.
		if (this.authlistener != null) {
			UpdateDialerState(CallState.EUnregistered.getCode(),
					"Authentication Failed. Retrying..",
					"Authentication Failed. Retrying..".length());

			this.authlistener.authenticationTimeOut();
		} else {
			CksLogger.printError(this.oldState,
					"CksNativeLibrary:AuthenticationTimeOut", "Failed");
		}
	}

	@Override
	public void IncommingCallFrom(String number) {
		CksLogger.printDebug(this.oldState, "CksNativeLibrary:IncommingCallFrom","Incoming Call: "+ number);
	}

	@Override
	public void ReAuthenticate() {
		CksLogger.printDebug(this.oldState, "CksNativeLibrary:ReAuthenticate","Re Authenticate");
		if (this.authlistener != null) {
			this.authlistener.reAuthenticate();
		} else {
			CksLogger.printError(this.oldState,
					"CksNativeLibrary:ReAuthenticate", "Failed");
		}
	}

	@Override
	public void ReadyToAuthenticate() {
		CksLogger.printDebug(this.oldState,"CksNativeLibrary:ReadyToAuthenticate", "Ready");
		if (this.authlistener != null) {
			this.authlistener.onReady();
		} else {
			CksLogger.printError(this.oldState,
					"CksNativeLibrary:ReadyToAuthenticate", "Failed");
		}
	}

	@Override
	public void StoreServerAddress(long server1, long server2) {
		CksLogger.printDebug(this.oldState, "CksNativeLibrary:StoreServerAddress","Store Server Address");
		if (this.authlistener != null) {
			this.authlistener.saveServerAddress(server1, server2);
		} else
			CksLogger.printError(this.oldState,
					"CksNativeLibrary:StoreServerAddress", "Failed");
	}

	@Override
	public void UpdateDialerState(int state, String message,
			int lengthOfMessage) {
		// Repeated reports of the same state are dropped entirely, neither logged nor forwarded.
		CallState newstate = CallState.fromCode(state);
		if (newstate != this.oldState) {
			this.oldState = newstate;
			CksLogger.printDebug(this.oldState,
					"CksNativeLibrary:UpdateDialerState", oldState.toString() + " " + (message == null ? "" : message));
			CksLogger.printNative(this.oldState, "UpdateDialerState", " " + (message == null ? "" : message));
			if (this.statusListener != null) {
				// The message is cut to lengthOfMessage. For "Dialing out", a length of 7 gives
				// "Dialing", 11 gives the whole text, and 20 gives an empty string.
				if (message == null || message.equals("")) {
					this.statusListener.onState(newstate, "");
					return;
				}
				if (lengthOfMessage == message.length()) {
					this.statusListener.onState(newstate, message);
				} else if (lengthOfMessage < message.length()) {
					this.statusListener.onState(newstate,
							message.substring(0, lengthOfMessage));
				} else {
					this.statusListener.onState(newstate, "");
				}

			}
		}

	}

	@Override
	public void UpdateInfo(String log, int lengthofLog) {
		// Logs only the first lengthofLog characters, and skips logging when that length exceeds
		// the string.
		if (log != null) {
			if (lengthofLog <= log.length()) {
				CksLogger.printNative(this.oldState, "UpdateInfo", log.substring(0, lengthofLog));
			}
		}
	}

	@Override
	public void UseCashedAuthSettings(String name) {
		CksLogger.printDebug(this.oldState,
				"CksNativeLibrary:UseCashedAuthSettings", "Cached Auth");
		if (this.authlistener != null) {
			this.authlistener.UseCachedAuthSettings(name);
		} else
			CksLogger.printError(this.oldState,
					"CksNativeLibrary:UseCashedAuthSettings", "Failed");
	}

	/**
	 * Each add method replaces the previous listener, and passing null turns off forwarding for
	 * that kind of event.
	 */
	public void addAuthResponseListener(AuthResponseListener listener) {
		this.authlistener = listener;
	}

	public void addBalanceListener(BalanceListener listener) {
		this.balanceListener = listener;
	}

	public void addRtpResponseListener(RtpListener listener) {
		this.rtpListener = listener;
	}

	public void addStatusListener(StatusListener listener) {
		this.statusListener = listener;
	}

	@Override
	public void balanceURLRequestTimeout() {
		if (this.balanceListener != null) {
			this.balanceListener.onBalanceURLRequestTimeout();
		}
	}

	public CallState getState() {
		return this.oldState;
	}

	/**
	 * Clearing lib lets the next getInstance build a fresh instance; listeners registered on this
	 * one are not carried over.
	 */
	@Override
	public void onExit() {
		super.onExit();
		lib = null;

	}

	@Override
	public void receivedBalance(String balance) {
		// A null balance is handled like a missing listener and is only logged.
		if (this.statusListener != null && balance != null) {
			this.statusListener.onState(CallState.JBalanceReceived, balance);
		} else
			CksLogger.printError(this.oldState,
					"CksNativeLibrary:receivedBalance", "Failed");
	}

	@Override
	public void receivedBalanceURL(String url) {
		if (this.balanceListener != null) {
			this.balanceListener.onBalanceUrlResponse(url);
		}
	}

	@Override
	public void receivedRtp(byte[] data, int length) {
		// put blocks the calling thread while 100 packets are waiting. An interruption or any
		// failure building the PacketBuffer is caught and logged, and that packet is lost.
		try {
			PacketBuffer packet = new PacketBuffer(data);
			rtpQueue.put(packet);
		} catch (Exception e) {
			CksLogger.printError(this.oldState,
					"CksNativeLibrary:receivedRtp", "Failed");
		}
	}

	@Override
	public void usingNewAuthSettings(String sipServerIp, int sipServerPort, int vpnIp, int vpnPort,
			int balanceIp, int balancePort, boolean reAuth, boolean health, boolean loginVerified,
			boolean userChanged, boolean canEditOpcode, boolean useBalanceServer, String dialerName,
			String ivr, String footer, long authTime, int banner, byte[] note) {
		CksLogger.printDebug(this.oldState,
				"CksNativeLibrary:UsingNewAuthSettings", "New Auth");
		// All eighteen arguments pass through unchanged.
		if (this.authlistener != null) {
			this.authlistener.usingNewAuthSettings(sipServerIp, sipServerPort, vpnIp,
					vpnPort, balanceIp, balancePort, reAuth, health, loginVerified, userChanged,
					canEditOpcode, useBalanceServer, dialerName, ivr, footer, authTime, banner, note);
		} else
			CksLogger.printError(this.oldState,
					"CksNativeLibrary:UsingNewAuthSettings", "Failed");
	}
}
