/*
 * Finishes hiding the dialer's error banner when its fade-out ends: it sets the banner GONE and
 * clears the text, so a later showError can slide it in again.
 */
package com.calrenor.social.calllogui;

import android.view.View;
import android.view.animation.Animation;

final class ErrorAnimationListener implements Animation.AnimationListener
{
	final DialerFragment fragment;
	
	ErrorAnimationListener(DialerFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation)
	{
		fragment.errorLayout.setVisibility(View.GONE);
		fragment.errorText.setText("");
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{}
}
