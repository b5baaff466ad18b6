/*
 * Blocks tab selection by consuming touch releases on the tab indicators while the noprofile
 * preference is false.
 */
package com.calrenor.social;

import android.view.MotionEvent;
import android.view.View;

final class TabTouchListener implements View.OnTouchListener
{
	final Main main;

	TabTouchListener(Main mainActivity)
	{
		main = mainActivity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{			
		// Only ACTION_UP is consumed, so a press never completes as a click; the preference is
		// read on every touch, so setting it unblocks the tabs at once.
		return (event.getAction() == MotionEvent.ACTION_UP) && (PreferenceKeys.isNoProfile(main) == false);
	}	
}
