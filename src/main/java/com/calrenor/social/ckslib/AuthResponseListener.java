/*
 * Receiver for the authentication events that CksNativeLibrary relays from its base callbacks.
 * usingNewAuthSettings delivers the full server, flag and display configuration, and
 * authenticationTimeOut follows a failed-authentication state update.
 */
package com.calrenor.social.ckslib;

public interface AuthResponseListener {

	void saveServerAddress(long server1, long server2);

	void usingNewAuthSettings(String sipServerIp, int sipServerPort, int vpnIp, int vpnPort,
			int balanceIp, int balancePort, boolean reAuth, boolean health, boolean loginVerified,
			boolean userChanged, boolean canEditOpcode, boolean useBalanceServer, String dialerName,
			String ivr, String footer, long authTime, int banner, byte[] note);

	void onReady();

	void UseCachedAuthSettings(String name);

	void reAuthenticate();

	void authenticationTimeOut();

}
