/*
 * Receives the balance URL, or its request timeout, relayed by CksNativeLibrary.
 */
package com.calrenor.social.ckslib;

public interface BalanceListener {
	void onBalanceUrlResponse(String url);
	
	void onBalanceURLRequestTimeout();
}
