/*
 * Hides the dialer's error banner; DialerHandler posts it five seconds after a registered-state
 * message.
 */
package com.calrenor.social.calllogui;

final class HideErrorTask implements Runnable
{
	final DialerHandler handler;
	
	HideErrorTask(DialerHandler handler)
	{
		this.handler = handler;
	}
	
	@Override
	public final void run()
	{
		handler.fragment.hideError();
	}
}
