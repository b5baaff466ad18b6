package com.calrenor.social;

import com.component.CallState;

/**
 * Receives call and connection states from CallManager, with state text such as a balance or
 * caller.
 */
public interface CallStateListener
{
	void onCallState(CallState callState, String info);
}
