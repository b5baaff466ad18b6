/*
 * Hosts the app's five-tab main screen and handles Back, contact picking, update prompts and
 * version-change resets. setupTabs builds the tabs, and onTabChanged maps the selected tab id to
 * an index in currentTab. onBackPressed uses that index to choose between showing the exit dialog
 * and returning to the Dialer tab. Until the noprofile preference is true, tab touches are blocked
 * and the Settings tab is forced. MainHandler uses the needsTabRebuild and splash animation fields
 * to swap between a splash layout and the tabs.
 */
package com.calrenor.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.component.CallState;
import com.calrenor.social.calllogui.CallLogFragment;
import com.calrenor.social.calllogui.ContactFragment;
import com.calrenor.social.calllogui.DialerFragment;
import com.calrenor.social.calllogui.MoreFragment;
import com.calrenor.social.calllogui.SettingsFragment;
import com.calrenor.social.view.MyFragmentTabHost;

public class Main extends Activity implements TabHost.OnTabChangeListener
{
	private MyFragmentTabHost tabHost;
	/**
	 * True while every tab indicator has a TabTouchListener; onBackPressed uses it to remove the
	 * listeners only once.
	 */
	private boolean touchLocked = false;
	/**
	 * Index of the selected tab as set by onTabChanged; it stays -1 until a tab is selected, and
	 * while it is -1 Back does nothing.
	 */
	private int currentTab = -1;
		
	private AlertDialog.Builder exitDialog;
	private AlertDialog.Builder updateDialog;
	private AlertDialog.Builder clearDataDialog;
	
	/**
	 * Set in onCreate and onStart and cleared in onPause; update dialogs are shown only while it
	 * is true.
	 */
	boolean active = false;
	/**
	 * Set when MainHandler replaces the tabs with the splash layout, so the next onStart rebuilds
	 * them.
	 */
	boolean needsTabRebuild = false;
	
    Animation splashLayoutAnim = null;
    Animation splashObjAnim = null;   
    
    final Handler handler = new MainHandler(this);
  
    final void setupTabs()
    {
    	// Setting the content view again replaces any earlier tab host, which lets this method
    	// rebuild the tabs after the splash layout.
    	this.setContentView(R.layout.main);
        tabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getFragmentManager());   

        // The order of these calls gives the indices that onTabChanged, onBackPressed and
        // setCurrentTab rely on: History 0, Settings 1, Dialer 2, Contact 3, More 4.
        tabHost.addTab(tabHost.newTabSpec("History").setIndicator(new TabIndicatorView(this,this,R.drawable.tab_history)), CallLogFragment.class);
        tabHost.addTab(tabHost.newTabSpec("Settings").setIndicator(new TabIndicatorView(this,this,R.drawable.tab_setting)), SettingsFragment.class);
        tabHost.addTab(tabHost.newTabSpec("Dialer").setIndicator(new TabIndicatorView(this,this,R.drawable.tab_dialer)), DialerFragment.class);
        tabHost.addTab(tabHost.newTabSpec("Contact").setIndicator(new TabIndicatorView(this,this,R.drawable.tab_contact)), ContactFragment.class);
        tabHost.addTab(tabHost.newTabSpec("More").setIndicator(new TabIndicatorView(this,this,R.drawable.tab_more)), MoreFragment.class);        
        tabHost.setOnTabChangedListener(this);
        
        if (PreferenceKeys.isNoProfile(this) == false)
        {
	        //until the "noprofile" flag is set, lock the tabs and open the settings tab
	        if (tabHost != null)
			{			
	        	TabWidget tabWidget = tabHost.getTabWidget();
	        	touchLocked = true;
	            for(int i = 0; i < tabWidget.getChildCount(); i++)
	            {
	                // Each indicator gets a listener that swallows touch releases while noprofile
	                // is false, so the user stays on Settings.
	                tabWidget.getChildAt(i).setOnTouchListener(new TabTouchListener(this));	    
	            }
			}        
	        tabHost.setCurrentTab(1);      	
        }
        else
        	tabHost.setCurrentTab(2);
    }
    
    final void clearSplashAnimation()
    {
    	// Acts only when both animations are set, then nulls them, so a later call does nothing.
    	if ((splashLayoutAnim != null) && (splashObjAnim != null))
    	{
    		LinearLayout splashLayout = (LinearLayout) findViewById(R.id.splashLayout);
    		if (splashLayout != null)
        		splashLayout.clearAnimation();
    		splashLayout = (LinearLayout) findViewById(R.id.splashObj);
    		if (splashLayout != null)
    			splashLayout.clearAnimation();
    		splashLayoutAnim = null;
    		splashObjAnim = null;    	
    	}
    }
    
    private void showExitDialog()
    {
    	exitDialog = new AlertDialog.Builder(this)
    	.setMessage("Want to exit?")
		.setCancelable(false)
		.setPositiveButton("Yes", new ExitDialogListener(this))
		.setNegativeButton("No", new CancelDialogListener(this));

    	exitDialog.create().show();
    }
    
    public final void onContactPicked(String name, String number, int action)
    {     
        // The contact reaches the call state receiver as one string joined by a hyphen: name Home
        // and number 5550100 give Home-5550100. A positive action also leaves the current tab
        // through onBackPressed.
        CallStateReceiver.start(this).notifyListener(CallState.JContact, name + "-" + number);
        if (action > 0)
        {
        	this.onBackPressed();        	
        }
    }
    
    public final void showUpdateDialog(String version)
    {    	
    	// Skipped while the activity is paused, so no dialog is built for a screen the user cannot
    	// see.
    	if (active)
    	{    		
    		updateDialog = new AlertDialog.Builder(this).setTitle("New Update Available")
	        	.setMessage("A new version of " + this.getString(R.string.app_name) + " is available. Version Code " + version)    		
	    	    	.setCancelable(false)    	    		
	    	    	.setPositiveButton("Download", new UpdateDownloadListener(this))    	    	    
	    	    	.setNegativeButton("Cancel", new UpdateCancelListener(this,version)); 	    	   	   
	    	    	
	    	 updateDialog.create().show();    		
    	}    	    	
    }
    
    public final void pickContact()
    {
    	try
    	{
	    	Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
	        intent.setType(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
	        // onActivityResult matches request code 88; if no picker can be started, the exception
	        // is swallowed and nothing happens.
	        this.startActivityForResult(intent, 88);
    	}
    	catch (Exception e)
    	{
    	}	    
    }
    
    public final void showClearDataDialog()
    {
    	clearDataDialog = new AlertDialog.Builder(this)
    	.setMessage("Want to clear data?")
		.setCancelable(true)		
		.setPositiveButton("Ok", new ClearDataListener(this));		

    	clearDataDialog.create().show();
    }
    
    public void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);

        if(reqCode == 88)
        {
            if(resultCode == Activity.RESULT_OK)
            {
              Uri contactData = data.getData();

              String[] selections = new String[]{ Phone.NUMBER,Phone.DISPLAY_NAME };
              Cursor c =  this.getContentResolver().query(contactData, selections, null, null, null);
              
              // Only the first row of the picked contact is read; a null or empty cursor sends
              // nothing.
              if ((c != null) && (c.getCount() > 0)) 
              {
                  c.moveToFirst();
                                                      
                  int numberIndex = c.getColumnIndex(Phone.NUMBER);
                  String number = c.getString(numberIndex);
                  
                  int nameIndex = c.getColumnIndex(Phone.DISPLAY_NAME);
                  String name = c.getString(nameIndex);
                  
                  // Every non-digit is dropped, so +1 (555) 010-2000 becomes 15550102000.
                  number = number.replaceAll("[^\\d]", "");
                  
                  this.onContactPicked(name, number, 0);
              }  
              if (c != null)
              {
            	  c.close();
              }              
            }
            
            // Runs whether or not a contact was picked, so the user moves to whichever tab
            // onBackPressed chooses.
            this.onBackPressed();
        }
    }
    
    public void onBackPressed()
	{	
		// Back is ignored until the tabs exist and a tab has been selected.
		if ((tabHost == null) || (currentTab == -1))
		{
			return;
		}
		// On Dialer, and on Settings while noprofile is false, Back asks whether to exit. On
		// Settings once noprofile is true, it unlocks the tabs and goes to Dialer. On any other
		// tab, it goes to Dialer.
		if (currentTab == 2)
		{			
			showExitDialog();
		}
		else if (currentTab == 1)
		{
			if (PreferenceKeys.isNoProfile(this) == false)
			{
				showExitDialog();	
			}
			else
			{
				if (tabHost != null && touchLocked)
				{
		        	TabWidget tabWidget = tabHost.getTabWidget();
		        	touchLocked = false;
		            for(int i = 0; i < tabWidget.getChildCount(); i++)
		            {
		                tabWidget.getChildAt(i).setOnTouchListener(null);	    
		            }
				}
				tabHost.setCurrentTab(2);				
			}
		}
		else
		{			
			tabHost.setCurrentTab(2);			
		}
	}
    
    @Override
    protected void onCreate(Bundle icicle)
    {   		    	    	    
        // The no-title feature must be requested before setupTabs sets the content view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);               
        
        active = true;
        
        // When the launcher starts the app while its task already holds other activities, this
        // extra instance closes, leaving the user on the activities already in the task.
        if (!this.isTaskRoot())
        {
            //If Main Activity is not the Root Activity
	        final Intent intent = getIntent();
	        final String intentAction = intent.getAction();
	        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
	            finish();
	            return;
	        }
        }                      
        
        setupTabs();
                
        new VersionCheckTask(this).execute();        
        
        Context context = this.getApplicationContext();
    	String currentVersion = "2.0.0";
    	String lastVersion = "";
    	// If reading the package info throws, the fallback version string stays and lastVersion
    	// stays empty, so the reset below still runs.
    	try
    	{
    		currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    	lastVersion = prefs.getString("dialerversion", "");    		    		
    	}
    	catch (Exception e) {}

    	// Any stored version that differs, including none on first run, resets the cached opcode
    	// and auth time to 0 and stores the current version, so the reset happens once per
    	// installed version.
    	if (currentVersion.equals(lastVersion) == false)
    	{    		    		
    		Log.e("New Version", "New Version Installed!! Changing Cache Settings...");
    		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
    		e.putInt(PreferenceKeys.cacheOpcodeKey, 0);
    		e.putLong(PreferenceKeys.authTimeKey, 0);
    		e.putString("dialerversion", currentVersion);
    		e.commit();    		    		
    	}
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    

	@Override
    public void onPause()
    {
    	super.onPause(); 
    	active = false;
    	
    	// A null token removes every pending message and callback, so no splash or update step
    	// runs while the activity is paused.
    	handler.removeCallbacksAndMessages(null);
    	clearSplashAnimation();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    @Override
	public void onStart()
	{
    	super.onStart();
    	
    	active = true;
    	    	
    	// Restores the tabs after MainHandler swapped in the splash layout; the flag is then
    	// cleared, so the rebuild happens only once.
    	if (needsTabRebuild)
    	{
        	setupTabs();
        	needsTabRebuild = false;
    	}
	}
	
	@Override
	public void onTabChanged(String tabId)
	{				
		// Unknown ids map to -1, which onBackPressed treats as no selection.
		currentTab = tabId.equals("History") ? 0 :
					tabId.equals("Settings") ? 1 :
					tabId.equals("Dialer") ? 2 :
					tabId.equals("Contact") ? 3 :
					tabId.equals("More") ? 4 : -1;
	}
}
