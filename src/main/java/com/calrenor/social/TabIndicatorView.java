/*
 * Builds a tab's indicator by inflating the indicator layout into itself and setting its icon to
 * the given drawable.
 */
package com.calrenor.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class TabIndicatorView extends LinearLayout
{
	final Main main;

	public TabIndicatorView(Main mainActivity,Context context, int imageId)
	{
		super(context);
		main = mainActivity;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated layout as a child, so v is this view and
		// the icon lookup searches inside it.
		View v = inflater.inflate(R.layout.tab_indicator_layout, this);
		ImageView icon = (ImageView) v.findViewById(R.id.tab_icon);
		icon.setImageResource(imageId);
	}

}
