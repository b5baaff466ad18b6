/*
 * Follows the path from starting Main to a registered engine and what comes after it. Saved
 * profile values reach the engine, its authentication answers are stored in preferences and shown
 * on the Dialer tab, timeouts and errors lead to reconnection with the matching cached opcode, and
 * the balance comes from a balance server or a balance URL. Android's part is building the service
 * and sending connectivity broadcasts; the engine's part is calling its callbacks.
 */
package com.calrenor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.component.CallState;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ConnectionTest extends AppTestBase
{
	/**
	 * The resource id that the Dialer's state-light drawable was created from.
	 */
	private int light()
	{
		return shadowOf(((ImageView) main.findViewById(R.id.dialerStateLight)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void dialerStartsTheConnectionAndTheEngineRegisters()
	{
		startMain(true);
		// Main alone only asks for the service; connect creates it and delivers the connectivity
		// broadcast.
		assertEquals(CksTabService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		connect();
		// These are the profile values that startMain(true) saved.
		assertEquals("5551234", engine().username);
		assertEquals("secret", engine().password);
		assertEquals("5551234", engine().phoneNumber);
		assertEquals(42, engine().opcode);
		assertEquals("Registered", text(R.id.dialerState));
		assertEquals(R.drawable.online, light());
	}

	@Test
	public void authAnswersAreStoredAndShownOnTheDialer()
	{
		connect();
		engine().usingNewAuthSettings("10.0.0.5", 5060, 7, 8, 9, 10, false, true, true, false, false, true,
				"Dialer One", "777", "First|Second", 3600L, 0, null);
		engine().StoreServerAddress(11L, 22L);
		// 42 is the profile's opcode; the other values come from the answer.
		assertEquals(42, prefs().getInt(PreferenceKeys.cacheOpcodeKey, 0));
		assertEquals("777", prefs().getString(PreferenceKeys.dialerIvrKey, ""));
		assertTrue(prefs().getBoolean(PreferenceKeys.useBalanceServerKey, false));
		assertEquals(5060, prefs().getInt(PreferenceKeys.sipServerPortKey, 0));
		assertEquals(3600L, prefs().getLong(PreferenceKeys.authTimeKey, 0));
		// Only the second address is checked here; the first shows up when reconnecting below.
		assertEquals(22L, prefs().getLong(PreferenceKeys.server2Key, 0));

		// Leaving and re-entering the Dialer tab rebuilds its view from the stored answer.
		selectTab("More");
		selectTab("Dialer");
		assertEquals("Dialer One", text(R.id.dialerName));
		// "First|Second" is shown one part at a time: the first after a second, the next after ten
		// more.
		idleFor(1000);
		assertEquals("First", text(R.id.dialerFooter));
		idleFor(10000);
		assertEquals("Second", text(R.id.dialerFooter));
		// With the engine marked disconnected, resetting the handlers reconnects it with server
		// address 11.
		engine().connected = false;
		CallStateReceiver.callManager.resetHandlers();
		assertEquals(11L, engine().server1);
	}

	@Test
	public void authTimeoutAndConnectionErrorConnectAgain()
	{
		connect();
		// Seeds a cached opcode of 7 to tell the two reconnect paths apart.
		prefs().edit().putInt(PreferenceKeys.cacheOpcodeKey, 7).commit();
		engine().connected = false;
		engine().AuthenticationTimeout();
		idleFor(1000);
		assertEquals("Authentication Failed. Retrying..", text(R.id.dialerError));
		await(() -> engine().connected);
		// After an authentication timeout the reconnect passes opcode 0 instead of the cached 7.
		assertEquals(0, engine().cachedOpcode);

		engine().UpdateDialerState(CallState.EConnectionError.getCode(), "", 0);
		idleFor(1000);
		assertEquals("Unregistered", text(R.id.dialerState));
		assertEquals(R.drawable.offline, light());
		engine().connected = false;
		await(() -> engine().connected);
		// After a connection error the reconnect passes the cached 7.
		assertEquals(7, engine().cachedOpcode);
	}

	@Test
	public void noNetworkIsReportedAndLosingItReportsConnectionLost()
	{
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		startMain(true);
		idleFor(1000);
		assertEquals("No Internet Connection", text(R.id.dialerError));
		assertEquals("Unregistered", text(R.id.dialerState));
		// The service is created without a start command, then told connectivity is gone; the
		// engine stays disconnected and the state becomes EConnectionError.
		Robolectric.buildService(CksTabService.class).create();
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		idle();
		assertFalse(engine().connected);
		assertEquals(CallState.EConnectionError, CallManager.state);
	}

	@Test
	public void balanceServerIsAskedUntilItAnswersAtMostTwice()
	{
		prefs().edit().putBoolean(PreferenceKeys.useBalanceServerKey, true).commit();
		connect();
		// With no answer, the balance server is asked twice and not again within the next 2.5 s,
		// and the balance URL is never requested.
		await(() -> engine().balanceServerRequests == 2);
		sleep(2500);
		assertEquals(2, engine().balanceServerRequests);
		assertEquals(0, engine().balanceUrlRequests);

		// A fresh registration asks once more; after the answer of 7.25 no further request
		// follows.
		engine().UpdateDialerState(CallState.ERegistering.getCode(), "", 0);
		engine().UpdateDialerState(CallState.ERegistered.getCode(), "", 0);
		await(() -> engine().balanceServerRequests == 3);
		engine().receivedBalance("7.25");
		sleep(2500);
		assertEquals(3, engine().balanceServerRequests);
		idleFor(1000);
		assertEquals("Balance: 7.25", text(R.id.dialerBalance));
	}

	@Test
	public void balanceUrlIsFetchedWithTheUsername() throws Exception
	{
		// Port 0 lets the system pick a free local port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] query = new String[1];
		server.createContext("/balance", exchange -> {
			query[0] = exchange.getRequestURI().getQuery();
			byte[] body = "12.5".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			connect();
			await(() -> engine().balanceUrlRequests >= 1);
			// The username replaces "<pin>" in the URL, and the body "12.5" is shown with two
			// decimals.
			engine().receivedBalanceURL("http://127.0.0.1:" + server.getAddress().getPort() + "/balance?pin=<pin>");
			await(() -> "12.50".equals(CallManager.balance));
			assertEquals("pin=5551234", query[0]);
			idleFor(1000);
			assertEquals("Balance: 12.50", text(R.id.dialerBalance));

			// A 21-digit balance leaves the stored balance at 12.50.
			engine().receivedBalance("123456789012345678901");
			assertEquals("12.50", CallManager.balance);
		}
		finally
		{
			// Stopped with no delay whether or not the test passes.
			server.stop(0);
		}
	}
}
