/*
 * Drives login to the authentication server through the native library and stores what the server
 * sends back. connect reads credentials, the last-used opcode, the cached opcode, auth time and
 * server addresses from default shared preferences and hands them to the library before
 * connecting. The callbacks usingNewAuthSettings and saveServerAddress write results back to those
 * same preferences, so the next connect reuses them. Retry requests from the library go through
 * addReauthenticationTask, which runs a delayed forced reconnect on its own thread; reconnect
 * forces one at once.
 */
package com.calrenor.social.account;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.calrenor.social.CallStateReceiver;
import com.calrenor.social.PreferenceKeys;
import com.calrenor.social.ckslib.AuthResponseListener;
import com.calrenor.social.ckslib.CksLogger;
import com.calrenor.social.ckslib.CksNativeLibrary;
import com.calrenor.social.device.DeviceInfo;

public final class AuthManager implements AuthResponseListener {
	CksNativeLibrary library;
	/**
	 * Requests a forced reconnect: connect reads it, clears it and then sends zero for both the
	 * cached opcode and the auth time.
	 */
	boolean opcodeRequested;
	/**
	 * Opcode read from preferences by the last connect; usingNewAuthSettings copies it into the
	 * cached-opcode key.
	 */
	int opcode;
	/**
	 * At most one pending delayed reconnect; a new request or a direct connect interrupts it and
	 * replaces or drops it.
	 */
	private Thread reAuthenticationThread = null;
	/**
	 * Once started, this thread runs a ConnectRunnable login for this manager.
	 */
	final Thread reLoginThread = new Thread(new ConnectRunnable(this));

	public AuthManager(CksNativeLibrary library) {
		this.opcodeRequested = false;
		this.library = library;
		// Registers this object with the library so its auth responses reach the callback methods
		// below.
		this.library.addAuthResponseListener(this);
	}

	private void addReauthenticationTask() {
		// Interrupting a thread still sleeping in ConnectDelayTask makes the sleep throw, and that
		// task swallows the exception, so only the newest request goes on to connect. For example,
		// two timeouts 1 s apart yield one connect about 2 s after the second.
		if (reAuthenticationThread != null) {
			reAuthenticationThread.interrupt();
			reAuthenticationThread = null;
		}
		reAuthenticationThread = new Thread(new ConnectDelayTask(this));
		reAuthenticationThread.start();
	}

	public final void connect() {
		// Cancels a pending delayed reconnect so a direct connect is not followed by a second one.
		// When the delayed task itself calls connect, this interrupts its own running thread,
		// which only sets that thread's interrupt flag.
		if (reAuthenticationThread != null) {
			reAuthenticationThread.interrupt();
			reAuthenticationThread = null;
		}
		SharedPreferences dialerPreferences = PreferenceManager
				.getDefaultSharedPreferences(CallStateReceiver.appContext);

		// When nothing has been stored yet, the defaults of 0 or an empty string are sent as they
		// are.
		opcode = dialerPreferences.getInt(PreferenceKeys.opcodeKey, 0);

		int cachedOpcode = dialerPreferences.getInt(
				PreferenceKeys.cacheOpcodeKey, 0);
		long authTime = dialerPreferences
				.getLong(PreferenceKeys.authTimeKey, 0);

		// a forced reconnect discards the cached opcode and auth time
		if (opcodeRequested) {
			cachedOpcode = 0;
			authTime = 0;
			opcodeRequested = false;
		}

		String username = dialerPreferences.getString(
				PreferenceKeys.usernameKey, "");
		String password = dialerPreferences.getString(
				PreferenceKeys.passwordKey, "");
		String phoneNumber = dialerPreferences.getString(
				PreferenceKeys.phoneNoKey, "");

		long ip01 = dialerPreferences.getLong(PreferenceKeys.server1Key, 0);
		long ip02 = dialerPreferences.getLong(PreferenceKeys.server2Key, 0);
		int[] version = DeviceInfo.getAppVersion(CallStateReceiver.appContext);
		library.setCredentials(PreferenceKeys.protocolCode,
				"2", Build.VERSION.RELEASE,
				Build.MODEL, DeviceInfo.getDeviceId(),
				DeviceInfo.getMobileCountryCode(),
				DeviceInfo.getMobileNetworkCode(), DeviceInfo.getCellId(),
				opcode, username, password, phoneNumber, cachedOpcode,
				authTime, version[0], version[1],
				DeviceInfo.getSignatureHash(CallStateReceiver.appContext));
		library.setPlatinumOpcode(800006);
		library.setPlatinumAuthserverDomain("a`iy42*eoembkjcntrge+`kk",
				"a`iy71*eoembkjcntrge+`kk");

		// Both stored addresses must be non-zero to be used. If either is 0, both go out as 0, so
		// a stored 0 plus a real second address still gives (0, 0).
		if ((ip01 == 0) || (ip02 == 0)) {
			library.setServerSettings(0, 0);
		} else {
			library.setServerSettings(ip01, ip02);
		}

		CksLogger.printDebug(library.getState(),
				"AuthenticationManager:Connect", "Connect");
		// The connection starts only after the credentials, opcode, domains and server settings
		// have all been handed to the library.
		library.connectAuthServer();
	}

	@Override
	@Deprecated
	public final void onReady() {
	}

	/**
	 * Both retry paths wait two seconds and then force a reconnect with the cached opcode and auth
	 * time discarded.
	 */
	@Override
	public final void reAuthenticate() {
		addReauthenticationTask();
	}

	@Override
	public final void authenticationTimeOut() {
		addReauthenticationTask();
	}

	/**
	 * Hands the library the server and balance addresses last stored by usingNewAuthSettings.
	 * Before any such save, these values come out as an empty string and zeros.
	 */
	@Override
	public final void UseCachedAuthSettings(final String name) {
		SharedPreferences dialerPreferences = PreferenceManager
				.getDefaultSharedPreferences(CallStateReceiver.appContext);
		String sipServerIp = dialerPreferences.getString(
				PreferenceKeys.sipServerIpKey, "");
		int sipServerPort = dialerPreferences.getInt(
				PreferenceKeys.sipServerPortKey, 0);
		int vpnIp = dialerPreferences.getInt(PreferenceKeys.vpnIpKey, 0);
		int vpnPort = dialerPreferences.getInt(
				PreferenceKeys.vpnHandshakePortKey, 0);
		int balIp = dialerPreferences.getInt(PreferenceKeys.balanceIpKey, 0);
		int balPort = dialerPreferences.getInt(PreferenceKeys.balancePortKey, 0);

		this.library.setCachedAttributes(sipServerIp, sipServerPort, vpnIp,
				vpnPort, balIp, balPort, false, true, false, false);
	}

	/**
	 * Saves the server-supplied settings, plus the opcode used for this login as the cached
	 * opcode, so the next normal connect sends them back. UseCachedAuthSettings reads the stored
	 * addresses, and BalanceManager reads the balance-server flag.
	 */
	@Override
	public final void usingNewAuthSettings(
			final String sipServerIp, final int sipServerPort, final int vpnIp,
			final int vpnPort, final int balIp, final int balPort,
			final boolean reAuth, final boolean health,
			final boolean loginVerified, final boolean userChanged,
			boolean canEditOpcode, final boolean useBalanceServer,
			final String dialerName, final String ivr,
			final String footer, final long authTime,
			final int banner, final byte[] note) {
		SharedPreferences dialerPreferences = PreferenceManager
				.getDefaultSharedPreferences(CallStateReceiver.appContext);
		SharedPreferences.Editor editor = dialerPreferences.edit();

		editor.putInt(PreferenceKeys.cacheOpcodeKey, opcode);

		editor.putString(PreferenceKeys.sipServerIpKey, sipServerIp);
		editor.putInt(PreferenceKeys.sipServerPortKey, sipServerPort);

		editor.putInt(PreferenceKeys.vpnIpKey, vpnIp);
		editor.putInt(PreferenceKeys.vpnHandshakePortKey, vpnPort);
		editor.putBoolean(PreferenceKeys.useBalanceServerKey, useBalanceServer);
		editor.putInt(PreferenceKeys.balanceIpKey, balIp);
		editor.putInt(PreferenceKeys.balancePortKey, balPort);

		editor.putBoolean(PreferenceKeys.dialerOpcodeEditKey, canEditOpcode);
		editor.putString(PreferenceKeys.dialerNameKey, dialerName);
		editor.putString(PreferenceKeys.dialerIvrKey, ivr);
		editor.putString(PreferenceKeys.dialerFooterKey, footer);
		editor.putLong(PreferenceKeys.authTimeKey, authTime);
		// commit writes synchronously, so a connect right after this call sees the new values.
		editor.commit();
	}

	/**
	 * The stored pair is what connect and ConnectRunnable pass to setServerSettings next time,
	 * subject to the rule that both must be non-zero.
	 */
	@Override
	public final void saveServerAddress(final long server1, final long server2) {
		SharedPreferences dialerPreferences = PreferenceManager
				.getDefaultSharedPreferences(CallStateReceiver.appContext);
		SharedPreferences.Editor editor = dialerPreferences.edit();
		editor.putLong(PreferenceKeys.server1Key, server1);
		editor.putLong(PreferenceKeys.server2Key, server2);
		editor.commit();
	}

	/**
	 * Passes null to the same registration call the constructor used for this object.
	 */
	public final void detachListener() {
		this.library.addAuthResponseListener(null);
	}

	/**
	 * Forces the cached opcode and auth time to zero for this one connect; connect then clears the
	 * flag again.
	 */
	public final void reconnect() {
		this.opcodeRequested = true;
		connect();
	}

}
