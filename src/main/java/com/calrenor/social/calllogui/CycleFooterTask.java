/*
 * Shows the dialer's footer messages in turn, one every ten seconds, by reposting itself; with
 * three messages the index goes 0, 1, 2, then wraps to 0.
 */
package com.calrenor.social.calllogui;

final class CycleFooterTask implements Runnable
{
	final DialerFragment fragment;
	
	CycleFooterTask(DialerFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void run()
	{
		if (fragment.footerIndex >= fragment.footerMessages.length)
			fragment.footerIndex = 0;
		fragment.footerText.setText(fragment.footerMessages[fragment.footerIndex]);
		fragment.footerText.setSelected(true);
		fragment.footerIndex += 1;
		fragment.handler.postDelayed(this, 10000L);
	}
}
