/*
 * Fetches the balance once over HTTP from the URL saved by BalanceManager and hands the library a
 * string with two decimals. The username replaces every <pin> in the URL. If the URL has no
 * placeholder or the username is empty, nothing is requested.
 */
package com.calrenor.social.account;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calrenor.social.CallStateReceiver;
import com.calrenor.social.PreferenceKeys;
import com.calrenor.social.ckslib.CksNativeLibrary;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

final class UrlBalanceFetcher extends Thread {
	final BalanceManager manager;

	UrlBalanceFetcher(BalanceManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void run() {
		SharedPreferences dialerPreferences = PreferenceManager.getDefaultSharedPreferences(CallStateReceiver.appContext);

		String balanceUrl = dialerPreferences.getString(
				PreferenceKeys.dialerBalanceUrlKey,
				PreferenceKeys.pendingUpdateVersion);

		String balanceKey = dialerPreferences.getString(
				PreferenceKeys.usernameKey, "");

		if ((balanceUrl != null) && (balanceUrl.contains("<pin>")) &&
				(!balanceKey.equals(""))) {
			balanceUrl = balanceUrl.replace("<pin>", balanceKey);

			String balanceString;
			double balance;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(balanceUrl);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				balanceString = EntityUtils.toString(httpEntity);
				// Bodies of 20 characters or more are dropped without parsing or logging.
				if ((balanceString != null) && (balanceString.length() < 20)) {
					Pattern pattern = Pattern
							.compile("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?");
					Matcher matcher = pattern.matcher(balanceString);
					// The first number in the body wins, so "Bal: 12.5 USD" gives 12.5. With no
					// number, the whole body goes to parseDouble, which throws for text or an
					// empty body and lands in the catch.
					balance = matcher.find() ? Double.parseDouble(matcher
							.group()) : Double.parseDouble(balanceString);
					// Uses the default locale and half-even rounding, so 12.5 becomes 12.50 and
					// 3.14159 becomes 3.14.
					DecimalFormat decimalFormat = new DecimalFormat("0.00");
					balanceString = decimalFormat.format(balance);
					this.manager.logDebug("Balance Parsed: " + balanceString);
					CksNativeLibrary.getInstance().receivedBalance(balanceString);
				}
			} catch (Exception e) {
				// String.valueOf keeps a null exception message from reaching Log.e as null.
				Log.e("BalanceFetcherFromURL", String.valueOf(e.getMessage()));
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
