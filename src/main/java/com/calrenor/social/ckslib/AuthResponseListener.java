package com.calrenor.social.ckslib;

/**
 * Authentication events forwarded by CksNativeLibrary; with no listener set they are only logged.
 */
public interface AuthResponseListener {

	void saveServerAddress(long arg0, long arg1);

	void usingNewAuthSettings(String s, int i, int j, int k, int l, int m,
			boolean flag, boolean flag1, boolean flag2, boolean flag3,
			boolean flag4, boolean flag5, String s2, String s3, String s4,
			long l1, int i1, byte[] abyte0);

	void onReady();

	void UseCachedAuthSettings(String s);

	void reAuthenticate();

	void authenticationTimeOut();

}
