/*
 * Lets the number field handle each touch itself, for instance moving the cursor, then hides the
 * soft keyboard so input stays with the on-screen dialpad. Returning true marks the touch as
 * consumed.
 */
package com.calrenor.social.calllogui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardHideListener implements View.OnTouchListener
{
	final DialerFragment fragment;
	
	KeyboardHideListener(DialerFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onTouch(View view,MotionEvent motionevent)
	{
		view.onTouchEvent(motionevent);
		InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.numberInput.getWindowToken(),0);
		return true;
	}
}
