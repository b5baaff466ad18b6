/*
 * Deletes part or all of the call history off the UI thread and then reloads the all tab.
 * onPreExecute opens the database on the UI thread before doInBackground uses it, and
 * onPostExecute closes it. The first parameter picks the rows: 2 all, 3 dialed, 4 received, 5
 * missed, and anything else deletes nothing.
 */
package com.calrenor.social.calllogui;

import android.content.Context;
import android.os.AsyncTask;

import com.calrenor.social.calllog.CallLogDatabase;

public final class ClearCallLogTask extends AsyncTask {
	final CallLogFragment fragment;
	private Context context;
	private CallLogDatabase db;

    public ClearCallLogTask(final CallLogFragment parent, Context context) {
        super();
        this.fragment = parent;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object... tab) {
    	int code = ((Integer[]) tab)[0];
    	switch(code) {
	    	case 2:
	    		db.clearAll();
	    		break;
	    		
	    	case 3:
	    		db.deleteDialed();
	    		break;
	    		
	    	case 4:
	    		db.deleteReceived();
	    		break;
	    		
	    	case 5:
	    		db.deleteMissed();
	    		break;
	    		
	    	default:
	    		break;
    	}
    	return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        db.close();
        fragment.selectTab(0);
    }
    
    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        db = new CallLogDatabase(context);
        db.open();
    }
}
