package com.calrenor.social.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * TabHost whose tabs show fragments. A tab's fragment is created by its tag the first time the tab
 * shows, into the tab content; changing tab detaches the shown fragment and attaches the next. The
 * listener set with setOnTabChangedListener hears every change after that.
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener
{
	private final HashMap<String, Class<?>> fragmentClasses = new HashMap<String, Class<?>>();
	private Context context;
	private FragmentManager manager;
	private Fragment shown;
	private TabHost.OnTabChangeListener listener;

	public MyFragmentTabHost(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Sets the tab host up to show fragments through this manager. */
	public void setup(Context context, FragmentManager manager)
	{
		setup();
		this.context = context;
		this.manager = manager;
		super.setOnTabChangedListener(this);
	}

	/** Adds a tab whose content is a fragment of the given class. */
	public void addTab(TabSpec spec, Class<?> fragmentClass)
	{
		spec.setContent(tag -> new View(context));
		fragmentClasses.put(spec.getTag(), fragmentClass);
		// A fragment left from an earlier set of tabs stays detached until its tab shows again.
		Fragment existing = manager.findFragmentByTag(spec.getTag());
		if (existing != null && !existing.isDetached())
			manager.beginTransaction().detach(existing).commit();
		addTab(spec);
	}

	@Override
	public void setOnTabChangedListener(TabHost.OnTabChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onTabChanged(String tag)
	{
		Fragment next = manager.findFragmentByTag(tag);
		if (next == null || next != shown)
		{
			FragmentTransaction transaction = manager.beginTransaction();
			if (shown != null)
				transaction.detach(shown);
			if (next == null)
			{
				next = Fragment.instantiate(context, fragmentClasses.get(tag).getName());
				transaction.add(android.R.id.tabcontent, next, tag);
			}
			else
				transaction.attach(next);
			shown = next;
			transaction.commit();
			manager.executePendingTransactions();
		}
		if (listener != null)
			listener.onTabChanged(tag);
	}
}
