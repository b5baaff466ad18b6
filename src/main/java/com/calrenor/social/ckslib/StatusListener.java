/*
 * Receives each new call state with its trimmed message, and balance text under JBalanceReceived.
 */
package com.calrenor.social.ckslib;

import com.component.CallState;

public interface StatusListener
{
  void onState(CallState callState, String stateInfo);
}
