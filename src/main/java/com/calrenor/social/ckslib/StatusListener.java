package com.calrenor.social.ckslib;

import com.component.CallState;

public abstract interface StatusListener
{
  /**
   * From CksNativeLibrary the message is never null; missing text arrives as an empty string.
   */
  public abstract void onState(CallState paramCallState, String paramString);
}
