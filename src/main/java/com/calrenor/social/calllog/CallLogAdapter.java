/*
 * Binds a list of call records to rows of the call_list layout. Each row gets a name or number, an
 * hh:mm:ss duration, a relative time and a call-type icon. The entries Vector comes in through
 * setEntries and is held by reference, so a caller replaces it and then calls notifyDataSetChanged
 * to refresh the list; until then the count is zero. Row views are recycled through a view holder
 * stored as each view's tag.
 */
package com.calrenor.social.calllog;

import android.content.Context;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.social.R;

import java.util.Vector;

public final class CallLogAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Vector<CallLogEntry> entries;
	
	public CallLogAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		entries = null;
	}
	
	/**
	 * Keeps the caller's Vector itself, not a copy; passing null makes getCount report zero rows.
	 */
	public final void setEntries(Vector<CallLogEntry> entries) {
		this.entries = entries;
	}

	@Override
	public final int getCount() {
		return entries != null ? entries.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		CallLogViewHolder holder = new CallLogViewHolder();
		if(this.entries == null)
			return null;
		// A fresh row looks up its child views once and stores them in the holder tag; a recycled
		// row reuses that tag instead of the holder built above.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.call_list, null);
			holder.name = (TextView)convertView.findViewById(R.id.line1);
			holder.duration = (TextView)convertView.findViewById(R.id.duration);
			holder.number = (TextView)convertView.findViewById(R.id.number);
			holder.date = (TextView)convertView.findViewById(R.id.date);
			holder.callTypeIcon = (ImageView)convertView.findViewById(R.id.call_type_icon);
			
			convertView.setTag(holder);
		} else {
			holder = (CallLogViewHolder)convertView.getTag();
		}
		
		// Blanked first because recycled rows still carry the previous entry's text, and the
		// number view is refilled below only in some cases.
		holder.name.setText("");
		holder.duration.setText("");
		holder.number.setText("");
		holder.date.setText("");
		
		long date = this.entries.elementAt(position).date;
		long duration = this.entries.elementAt(position).duration;
		int type = this.entries.elementAt(position).type;
		String name = this.entries.elementAt(position).name;
		String number = this.entries.elementAt(position).number;
		
		if(!name.equals("")) {
			holder.name.setText(name);
		} else {
			holder.name.setText(number);
		}
		
		// Duration is taken as milliseconds: 3725000 gives 3725 s, so 1 h, 2 min, 5 s, shown as
		// 01:02:05; hours are not wrapped, so 90000 s shows as 25:00:00.
		long durationInSec = duration / 1000;
		long hours = durationInSec/3600;
		long minutes = (durationInSec%3600) / 60;
		long seconds = (durationInSec%3600) % 60;
		String durationLabel = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		holder.duration.setText(durationLabel);
		
		// Formats the call time relative to now at minute resolution in abbreviated form, so the
		// text depends on when the row is bound.
		CharSequence normalTimestamp = DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
		holder.date.setText(normalTimestamp);
		
		switch(type) {
			case CallLog.Calls.INCOMING_TYPE:
				holder.callTypeIcon.setImageResource(android.R.drawable.sym_call_incoming);
				break;
	
			case CallLog.Calls.OUTGOING_TYPE:
				holder.callTypeIcon.setImageResource(android.R.drawable.sym_call_outgoing);
				break;
	
			case CallLog.Calls.MISSED_TYPE:
				holder.callTypeIcon.setImageResource(android.R.drawable.sym_call_missed);
				break;
				
			default: break;
		}
		
		// Compared against the stored name, not the displayed text, so an entry whose stored name
		// equals its number shows that number only once.
		if(!number.equals(name)) {
			holder.number.setText(number);
		}
		
		return convertView;
	}
}
