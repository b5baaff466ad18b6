/*
 * Finishes as soon as it is created, so starting it shows no screen of its own.
 */
package com.calrenor.social;

import android.app.Activity;
import android.os.Bundle;

public class BringToFrontActivity extends Activity
{
	@Override
    public void onCreate(Bundle icicle)
    {
		super.onCreate(icicle);
		finish();
    }
}
