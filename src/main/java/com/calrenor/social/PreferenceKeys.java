/*
 * Holds the preference key names and process-wide settings flags, plus two helpers that read the
 * default SharedPreferences. The fields are public, static and not final, so all code shares one
 * value for each during the process. isNoProfile controls the main screen's tab lock.
 * isUpdateNeeded compares a version with the one the user last declined, which
 * UpdateCancelListener stores.
 */
package com.calrenor.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceKeys 
{
	public static String server1Key = "server1";	
	public static String server2Key = "server2";	
	public static String localIpKey = "localip";			
	public static String localPortKey = "localport";		
	public static String localRtpPortKey = "localrtpport";	
		
	public static String sipServerIpKey = "sipserverip";			
	public static String sipServerPortKey = "sipserverport";	
	
	public static String vpnIpKey = "vpnip";			
	public static String vpnHandshakePortKey = "vpnhandshakeport";		
	public static String vpnRtpPortKey = "vpnrtpport";		
		
	public static String rtpBundleSizeKey = "rtpbundlesize";		
	
	public static String balanceIpKey = "balanceip";			
	public static String balancePortKey = "balanceport";	
	
	public static String ptimeKey = "ptime";	
	public static String encryptKeyKey = "encryptkey";
	public static String opcodeKey = "opcode";
	/**
	 * Main resets the value stored under this key to 0, together with the one under authTimeKey,
	 * whenever the installed version changes.
	 */
	public static String cacheOpcodeKey = "cacheopcode";
	
	public static String usernameKey = "username";
	public static String passwordKey = "password";
	public static String phoneNoKey = "phoneno";
	
	public static String echoOption2Key = "echooption2";
	public static String audioOptionKey = "audiooption";
	
	public static int protocolCode = 46;
	
	public static String dialerNameKey = "dialername";
	public static String dialerFooterKey = "dialerfooter";
	public static String dialerIvrKey = "dialerivr";
	public static String dialerOpcodeEditKey = "dialeropcodeedit";
	
	public static String useBalanceServerKey = "bUseBalanceServer";	
	public static String dialerBalanceUrlKey = "dialerbalanceurl";
	
	public static String authTimeKey = "authtime";		
	
	public static String onValue = "on";
	
	/**
	 * While this boolean is false or missing, the main screen keeps its tabs locked on Settings.
	 */
	public static String noProfileKey = "noprofile";
	
	/**
	 * These flags start with these values in each new process; nothing here saves them.
	 */
	public static boolean audioEnabled = true;
	public static boolean echoEnabled = true;
	public static boolean ivrEnabled = true;	
	public static boolean debugEnabled = false;	
	public static String pendingUpdateVersion = null;
	
	public static boolean isNoProfile(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as false, so a fresh install starts with the tabs locked on
		// Settings.
		return prefs.getBoolean(PreferenceKeys.noProfileKey, false);		
	}
	
	public static boolean isUpdateNeeded(Context context, String version)
	{
		boolean isNeeded = false;		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String lastVersion = prefs.getString("lastdialerversionupdate", null);
		
		// version must not be null. The update is offered when no declined version is stored, when
		// the stored one is empty, or when it differs ignoring case: stored 2.5 against 2.5 gives
		// false, against 2.6 gives true.
		if (lastVersion == null || lastVersion.isEmpty() || !lastVersion.equalsIgnoreCase(version.toLowerCase()))
			isNeeded = true;
		
		return isNeeded;
	}	
}
