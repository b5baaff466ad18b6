/*
 * Performs the same login as AuthManager.connect on whatever thread runs it, naming that thread
 * ConnectionThread. It reads the same preference keys and writes the stored opcode back into the
 * manager. It never checks opcodeRequested, so the cached opcode and auth time are always sent as
 * stored, and it does not cancel a pending delayed reconnect. Server settings reach the library
 * before the opcode and credentials, and the protocol code is the literal 2.
 */
package com.calrenor.social.account;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.calrenor.social.CallStateReceiver;
import com.calrenor.social.PreferenceKeys;
import com.calrenor.social.ckslib.CksLogger;
import com.calrenor.social.device.DeviceInfo;

final class ConnectRunnable
  implements Runnable
{
  final AuthManager manager;

  ConnectRunnable(AuthManager authManager) {
    this.manager = authManager; }

  @Override
  public final void run()
  {
    Thread.currentThread().setName("ConnectionThread");
    SharedPreferences dialerPreferences = PreferenceManager.getDefaultSharedPreferences(CallStateReceiver.appContext);
    // usingNewAuthSettings later copies this value into the cached-opcode key.
    this.manager.opcode = dialerPreferences.getInt(PreferenceKeys.opcodeKey, 0);
    int cachedOpcode = dialerPreferences.getInt(PreferenceKeys.cacheOpcodeKey, 0);
    String username = dialerPreferences.getString(PreferenceKeys.usernameKey, "");
    String password = dialerPreferences.getString(PreferenceKeys.passwordKey, "");
    String phoneNumber = dialerPreferences.getString(PreferenceKeys.phoneNoKey, "");
    long authTime = dialerPreferences.getLong(PreferenceKeys.authTimeKey, 0);

    long ip01 = dialerPreferences.getLong(PreferenceKeys.server1Key, 0);
    long ip02 = dialerPreferences.getLong(PreferenceKeys.server2Key, 0);
    // Same rule as connect: if either address is zero, both are sent as 0.
    if (ip01 == 0 || ip02 == 0)
    {
      this.manager.library.setServerSettings(0, 0);
    } else {
      this.manager.library.setServerSettings(ip01, ip02);
    }

    this.manager.library.setPlatinumOpcode(800006);

    int[] version = DeviceInfo.getAppVersion(CallStateReceiver.appContext);
    this.manager.library.setCredentials(2, "2", Build.VERSION.RELEASE, Build.MODEL, DeviceInfo.getDeviceId(), DeviceInfo.getMobileCountryCode(), DeviceInfo.getMobileNetworkCode(), DeviceInfo.getCellId(), this.manager.opcode, username, password, phoneNumber, cachedOpcode, authTime, version[0], version[1], DeviceInfo.getSignatureHash(CallStateReceiver.appContext));
    this.manager.library.setPlatinumAuthserverDomain("a`iy42*eoembkjcntrge+`kk", "a`iy71*eoembkjcntrge+`kk");
    CksLogger.printDebug(this.manager.library.getState(), "AuthenticationManager:Connect", "Connect");
    this.manager.library.connectAuthServer();
  }
}
