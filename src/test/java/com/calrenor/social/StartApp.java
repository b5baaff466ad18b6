/*
 * Launches Main through Robolectric with a launcher intent and lets queued main-looper work run.
 * It then prints the selected tab's tag and walks the tab content to print each visible text, hint
 * and content description.
 */
package com.calrenor.social;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, its host, as the launcher does, and prints what the screen shows:
 * `mvn -B test -Dtest=StartApp`. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		// Runs the work the activity posted to the main looper during setup, so the printed views
		// show its effect.
		ShadowLooper.idleMainLooper();
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		System.out.println("Selected tab: " + shadowOf(tabs).getCurrentTabSpec().getTag());
		print(main.findViewById(android.R.id.tabcontent));
	}

	/**
	 * Walks depth first, and a hidden view stops the walk for its whole subtree. EditText must be
	 * tested before TextView because it is a subclass, and it prints as "[hint: text]". An empty
	 * TextView falls through to its content description, and a view with neither prints nothing.
	 */
	static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		else if (view instanceof EditText)
			System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
		else if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println(((TextView) view).getText());
		else if (view.getContentDescription() != null)
			System.out.println("(" + view.getContentDescription() + ")");
	}
}
