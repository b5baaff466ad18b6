/*
 * Loads one tab of call history in the background and puts it into the fragment's adapter.
 * onPreExecute shows the dialog and opens the database on the UI thread. doInBackground first
 * trims the table to 500 rows and then runs the reader picked by the index: 0 all, 1 dialed, 2
 * missed. onPostExecute hides the dialog, swaps the adapter data and closes the database.
 */
package com.calrenor.social.calllogui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calrenor.social.calllog.CallLogDatabase;
import com.calrenor.social.calllog.CallLogEntry;

import java.util.Vector;

public final class LoadCallLogTask extends AsyncTask {
	final CallLogFragment fragment;
	private Context context;
	private ProgressDialog progressDialog;
	private CallLogDatabase db;

    public LoadCallLogTask(final CallLogFragment parent, Context context) {
        super();
        this.fragment = parent;
        this.context = context;
        // Built in the constructor, so the task must be given a context that can show dialogs,
        // such as the activity.
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.setCancelable(false);
    }

    @Override
    protected final Object doInBackground(Object... tab) {
    	int index = ((Integer[]) tab)[0];
    	Vector<CallLogEntry> calllog = null;
    	db.trimToLimit();
    	switch(index) {
	    	case 0:
	    		calllog = db.getAll();
	    		break;
	    		
	    	case 1:
	    		calllog = db.getDialed();
	    		break;
	    		
	    	case 2:
	    		calllog = db.getMissed();
	    		break;
	    		
	    	// An unknown index returns null, and onPostExecute then leaves the adapter unchanged.
	    	default:
	    		break;
    	}
    	return calllog;
    }

    @Override
    protected final void onPostExecute(Object calllog) {
    	Vector<CallLogEntry> logs = (Vector<CallLogEntry>)calllog;
    	this.progressDialog.cancel();
    	if(logs != null && this.fragment.adapter != null) {
    		this.fragment.adapter.setEntries(logs);
    		this.fragment.adapter.notifyDataSetChanged();
    	}
        db.close();
    }
    
    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.show();
        db = new CallLogDatabase(context);
        db.open();
    }
}
