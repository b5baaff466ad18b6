/*
 * Stand-in for the Android support library's Fragment under the shrunk name the app was built
 * against (the shrunk library is not part of this project). Each platform lifecycle method calls
 * the shrunk one, which calls the platform's own.
 */
package a.a.a.a;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class e extends Fragment
{
	/** The host activity while attached. */
	public h t;
	/** The root view that a(LayoutInflater, ViewGroup) made. */
	public View I;
	/** Has an options menu; handed to setHasOptionsMenu once a(Bundle) has run. */
	public boolean D;
	/** Added to its activity. */
	public boolean l_2;
	/** Hidden. */
	public boolean z;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		t = (h) getActivity();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		t = null;
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		z = hidden;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		I = a(inflater, container);
		return I;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		l_2 = isAdded();
		a(savedInstanceState);
		setHasOptionsMenu(D);
	}

	@Override
	public final void onStart()
	{
		m();
	}

	@Override
	public final void onResume()
	{
		n();
	}

	@Override
	public final void onPause()
	{
		p();
	}

	@Override
	public final void onStop()
	{
		o();
	}

	@Override
	public final void onDestroyView()
	{
		q();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		a(menu, inflater);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		return a(item);
	}

	/** Creates the view. */
	public View a(LayoutInflater inflater, ViewGroup container)
	{
		return null;
	}

	/** The activity has been created. */
	public void a(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/** Shows or hides this fragment's menu items. */
	public void a(boolean visible)
	{
		setMenuVisibility(visible);
	}

	public void a(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean a(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	public void a(Intent intent)
	{
		startActivity(intent);
	}

	public final h c()
	{
		return (h) getActivity();
	}

	public final Resources d()
	{
		return getResources();
	}

	public void m()
	{
		super.onStart();
	}

	public void n()
	{
		super.onResume();
	}

	public void o()
	{
		super.onStop();
	}

	public void p()
	{
		super.onPause();
	}

	public void q()
	{
		super.onDestroyView();
	}
}
