/*
 * Stand-in for the native engine's call and connection states (the engine is not part of this
 * project). The engine reports a state by its int code through UpdateDialerState.
 */
package com.component;

public enum CallState
{
	EAccessPoint, EAuthenticating, EAuthenticationError, ERegistering, ERegistered, EUnregistered,
	ECalling, ERinging, ECallReceiving, ECallEstablished, EPaused, EReconnecting, EConnectionError,
	EStateInvalid, JBalanceReceived, JContact;

	public int getCode()
	{
		return ordinal();
	}

	/** The state with this code; a code that no state has gives EStateInvalid. */
	public static CallState fromCode(int code)
	{
		return code >= 0 && code < values().length ? values()[code] : EStateInvalid;
	}
}
