/*
 * Shows the call history as a list with three tabs, all, dialed and missed, plus menu items that
 * clear parts of the history. Selecting a tab recolours the tab titles and indicators and starts a
 * LoadCallLogTask, which fills the shared adapter when it finishes. Clearing runs a
 * ClearCallLogTask, which reselects the all tab afterwards. Tapping a row hands its name and
 * number to the host activity through CallLogItemClickListener.
 */
package com.calrenor.social.calllogui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.social.R;
import com.calrenor.social.calllog.CallLogAdapter;

public class CallLogFragment extends Fragment implements View.OnClickListener {
	/**
	 * Package-visible so LoadCallLogTask can swap in loaded entries; it stays null until
	 * onActivityCreated, and the task skips the update while it is null.
	 */
	CallLogAdapter adapter = null;
	private ListView logList;
	private LinearLayout allLogButton;
	private LinearLayout dialedLogButton;
	private LinearLayout missedLogButton;
	private TextView allLogTitle;
	private TextView dialedLogTitle;
	private TextView missedLogTitle;
	private View allLogIndicator;
	private View dialedLogIndicator;
	private View missedLogIndicator;
	/**
	 * Index of the highlighted tab, 0 all, 1 dialed, 2 missed; onClick uses it to skip reloading a
	 * tab that is already shown.
	 */
	private int selectedTab = 0;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.calllog_fragment, container, false);
	}

	/**
	 * Loops over all three indexes so the chosen tab is highlighted and the other two are reset in
	 * one pass. Every call starts a new load, even for the current tab, which is how
	 * ClearCallLogTask refreshes the list. The views set in onActivityCreated must exist before
	 * this runs.
	 */
	public final void selectTab(int tab) {
		selectedTab = tab;
		for(int index=0; index<3; index++) {
			if(tab==index) {
				int highlightColor = getResources().getColor(R.color.callog_selected);
				if(index==0) {
					allLogTitle.setTextColor(highlightColor);
					allLogIndicator.setBackgroundColor(highlightColor);
					new LoadCallLogTask(this, getActivity()).execute(new Integer[]{0});
				} else if(index==1) {
					dialedLogTitle.setTextColor(highlightColor);
					dialedLogIndicator.setBackgroundColor(highlightColor);
					new LoadCallLogTask(this, getActivity()).execute(new Integer[]{1});
				} else if(index==2) {
					missedLogTitle.setTextColor(highlightColor);
					missedLogIndicator.setBackgroundColor(highlightColor);
					new LoadCallLogTask(this, getActivity()).execute(new Integer[]{2});
				}
			} else {
				int unhighlightColor = getResources().getColor(R.color.callog_unselected);
				int unhighlightTextColor = getResources().getColor(R.color.callog_unselected_text);
				if(index==0) {
					allLogTitle.setTextColor(unhighlightTextColor);
					allLogIndicator.setBackgroundColor(unhighlightColor);
				} else if(index==1) {
					dialedLogTitle.setTextColor(unhighlightTextColor);
					dialedLogIndicator.setBackgroundColor(unhighlightColor);
				} else if(index==2) {
					missedLogTitle.setTextColor(unhighlightTextColor);
					missedLogIndicator.setBackgroundColor(unhighlightColor);
				}
			}
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMenuVisibility(true);
		setHasOptionsMenu(true);
		// All views are looked up and listeners attached before selectTab(0) runs, because
		// selectTab writes to these fields and the first load needs the adapter in place.
		logList = (ListView)getView().findViewById(R.id.log_list);
		logList.setOnItemClickListener(new CallLogItemClickListener(this));
		adapter = new CallLogAdapter(getActivity());
		logList.setAdapter(adapter);
		
		allLogButton = (LinearLayout)getView().findViewById(R.id.allLog);
		dialedLogButton = (LinearLayout)getView().findViewById(R.id.dialedLog);
		missedLogButton = (LinearLayout)getView().findViewById(R.id.missedLog);
		allLogTitle = (TextView)getView().findViewById(R.id.callLogTitleAll);
		dialedLogTitle = (TextView)getView().findViewById(R.id.callLogTitleDialed);
		missedLogTitle = (TextView)getView().findViewById(R.id.callLogTitleMissed);
		allLogIndicator = getView().findViewById(R.id.callLogStateAll);
		dialedLogIndicator = getView().findViewById(R.id.callLogStateDialed);
		missedLogIndicator = getView().findViewById(R.id.callLogStateMissed);
		
		allLogButton.setOnClickListener(this);
		dialedLogButton.setOnClickListener(this);
		missedLogButton.setOnClickListener(this);
		
		selectTab(0);
	}
	
	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The item ids 2 to 5 are the same codes ClearCallLogTask switches on, so changing one
		// side needs the other changed to match.
		menu.add(0, 2, 0, "Clear All");
		menu.add(0, 3, 0, "Clear Dialed");
		menu.add(0, 4, 0, "Clear Received");
		menu.add(0, 5, 0, "Clear Missed");
	}
	
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		case 2:
			new ClearCallLogTask(this, getActivity()).execute(new Integer[]{2});
			return true;
		case 3:
			new ClearCallLogTask(this, getActivity()).execute(new Integer[]{3});
			return true;
		case 4:
			new ClearCallLogTask(this, getActivity()).execute(new Integer[]{4});
			return true;
		case 5:
			new ClearCallLogTask(this, getActivity()).execute(new Integer[]{5});
			return true;
			
		}
		// Unhandled ids return false so normal menu handling can continue elsewhere.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.allLog:
				if(selectedTab != 0)
					selectTab(0);
				break;
				
			case R.id.dialedLog:
				if(selectedTab != 1)
					selectTab(1);
				break;
				
			case R.id.missedLog:
				if(selectedTab != 2)
					selectTab(2);
				break;
				
			default:
				break;
		}
	}
}
