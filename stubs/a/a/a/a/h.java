/*
 * Stand-in for the Android support library's FragmentActivity under the shrunk name the app was
 * built against (the shrunk library is not part of this project). It hands on to the platform's
 * Activity and FragmentManager.
 */
package a.a.a.a;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

public class h extends Activity
{
	/** The activity's fragment manager. */
	public FragmentManager b;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		b = getFragmentManager();
	}

	/** Invalidates the options menu. */
	public void b()
	{
		invalidateOptionsMenu();
	}
}
