package com.calrenor.social.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The in-call keypad: the Dialpad's digits, * and #, without its action keys.
 */
public class Dtmfpad extends Dialpad
{
	public Dtmfpad(Context context, AttributeSet attrs)
	{
		super(context, attrs, 12);
	}
}
