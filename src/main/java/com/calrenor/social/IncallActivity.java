/*
 * Shows the in-call screen: caller name and number, call state text, an elapsed-time chronometer,
 * and buttons for end, accept, speaker, mute and a DTMF pad. Button presses call into the static
 * CallManager, and its state field decides which controls respond. onResume redraws the screen
 * from CallManager.state. Once CallManager.inCall is false, onResume posts a delayed message to
 * IncallHandler, which brings the task forward and closes this screen. onStart and onStop work as
 * a pair, holding a screen wake lock and a disabled keyguard only while the activity is visible.
 */
package com.calrenor.social;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.component.CallState;
import com.calrenor.social.audio.AudioPlayer;
import com.calrenor.social.view.Dtmfpad;

public class IncallActivity extends Activity implements View.OnClickListener
{	
	TextView stateText;
	private TextView callTypeText;
	Chronometer callTimer;
	private Button endCallButton;	
	private ImageButton speakerButton,dtmfButton,micButton;
	private Button acceptCallButton;
		
	private Dtmfpad dtmfPad;
	private TextView nameText,numberText;
	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Static, so the values outlive this instance; onCreate and the call-ended branch of onResume
	 * reset both to false.
	 */
	public static boolean speakerOn, bluetoothOn;
	private boolean muted;
	private AudioManager audiomanager;
	/**
	 * Set once the chronometer has started for this call, so onResume and IncallHandler start it
	 * only once, and onStart knows to restart it.
	 */
	boolean callEstablished;
	
	private int pendingState = -1;
	
	/**
	 * Receives the delayed close posted when the call ends and the established-call update; see
	 * IncallHandler.
	 */
	final Handler handler = new IncallHandler(this);
    
    @Override
	public void onClick(View v)
	{	
    	// While the DTMF pad is showing, every button here is ignored, and Back hides the pad
    	// first.
    	if (dtmfPad.getVisibility() != View.VISIBLE)
    	{ 
    		switch (v.getId()) 
    		{
    			case R.id.mic:
    				// Mute toggles only during an established call; muted mirrors what was last
    				// sent to SetMute, and the icon shows the state after the toggle.
    				if (CallManager.state == CallState.ECallEstablished)
    				{
    					if (muted)
    					{
    						CallManager.library.SetMute(false);
    						micButton.setImageResource(R.drawable.incall_mic2);				
    					}
    					else
    					{
    						CallManager.library.SetMute(true);
    						micButton.setImageResource(R.drawable.incall_mic);					
    					}				
    					muted = !muted;	
    				}
				break;
			case R.id.speaker:
				// While Bluetooth audio is on, the speaker button does nothing.
				if (bluetoothOn)
					break;
				// This branch changes only the icon and the static speakerOn flag, and only while
				// the call is established or ringing.
				if (CallManager.state == CallState.ECallEstablished || CallManager.state == CallState.ERinging)
				{				    
					if (speakerOn)
					{
						speakerButton.setImageResource(R.drawable.incall_speaker2);
					}
					else
					{
						speakerButton.setImageResource(R.drawable.incall_speaker);
					}
					speakerOn = !speakerOn;
				}
				break;
			case R.id.dtmf:
				if (CallManager.state == CallState.ECallEstablished)
				{
					if (dtmfPad.getVisibility() == View.GONE)
					{
						dtmfPad.setVisibility(View.VISIBLE);
					}
					else
					{
						dtmfPad.setVisibility(View.GONE);
					}
				}
				break;	
			case R.id.button_end_call:
				CallManager.hangup();				
				break;	
			case R.id.button_accept_call:
				// The accept button is hidden before the accept call, so it cannot be tapped a
				// second time.
				acceptCallButton.setVisibility(View.GONE);
				CallManager.accept();				
				break;	
			default:
				break;
			}   		   	    	    	
    	}
	}
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);  
    	// These flags dismiss the keyguard so the call screen can appear, and make the window
    	// ignore touches from the user's cheek.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
    	    
    	// requestWindowFeature must run before setContentView, or the platform throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);    	
        setContentView(R.layout.incall_layout);
                
        audiomanager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE); 
               
    	dtmfPad = (Dtmfpad) findViewById(R.id.dtmfpad);       
    	callTimer = (Chronometer) findViewById(R.id.callElapsed);
    	    	    	
    	nameText = (TextView) findViewById(R.id.incall_name);
    	numberText = (TextView) findViewById(R.id.incall_number);
    	stateText = (TextView) findViewById(R.id.incall_state);
    	callTypeText = (TextView) findViewById(R.id.callType);
    	endCallButton = (Button) findViewById(R.id.button_end_call);  
    	acceptCallButton = (Button) findViewById(R.id.button_accept_call);
    	speakerButton = (ImageButton) findViewById(R.id.speaker);
    	dtmfButton = (ImageButton) findViewById(R.id.dtmf);
    	micButton = (ImageButton) findViewById(R.id.mic);
    	    	
    	endCallButton.setOnClickListener(this);    	
    	acceptCallButton.setOnClickListener(this);
    	speakerButton.setOnClickListener(this);    	
    	dtmfButton.setOnClickListener(this);    	
    	micButton.setOnClickListener(this);
    	
    	// The per-call flags start cleared each time the screen is created.
    	callEstablished = false;
    	muted = false;
    	speakerOn = false;
    	bluetoothOn = false;
    	
    	// currentCall may still be null at creation; the name and number labels then keep what the
    	// layout defines.
    	if (CallManager.currentCall != null)
    	{
    		nameText.setText(CallManager.currentCall.name);
    		numberText.setText(CallManager.currentCall.number);
    	}
    }
        
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{				
		// Returning true consumes the key, so Back only hides the DTMF pad and never reaches the
		// default Back handling; all other keys except the volume keys return false.
		boolean result = true;
		
		switch (keyCode)
		{		
			case KeyEvent.KEYCODE_BACK:
			{
				if (dtmfPad.getVisibility() == View.VISIBLE)
				{
					dtmfPad.setVisibility(View.GONE);
				}
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: 
			case KeyEvent.KEYCODE_VOLUME_UP: 
			{	
				AudioPlayer.adjustVolume(keyCode);
				break;
			}				
			default:
			{
				result = false;
				break;
			}		
		}		
		
		return result;		
	}
       	      
    @Override
	public void onResume()
	{
        super.onResume(); 
        
        // The label follows CallManager.state on every resume; states not listed leave the text as
        // it was.
        switch (CallManager.state)
        {
        	case ECalling:        		        		      
        		stateText.setText("Calling...");    
        		break;
        	case ERinging:        		        		        		
        		stateText.setText("Ringing...");    
        		break;
        		
        	case ECallReceiving:
        		stateText.setText("Ringing...");
        		callTypeText.setText("Incoming Call");
        		acceptCallButton.setVisibility(View.VISIBLE);
        		break;  
        		
        	case ECallEstablished:
        		// The chronometer base comes from currentCall.extra2, so elapsed time counts from
        		// that stored value and not from this resume; callEstablished stops a later resume
        		// from restarting the timer.
        		if (CallManager.currentCall != null)
        		{
	        		if (callEstablished == false)
	        		{
	        			callTypeText.setVisibility(View.GONE);	        				        			
	        			callTimer.setVisibility(View.VISIBLE);
	        			callTimer.setTextColor(Color.WHITE);
	        			callTimer.setBase(CallManager.currentCall.extra2);
						callTimer.start();
						callEstablished = true;
	        		}    
	        		stateText.setText("Call Established");            		
        		}
        		break;       	    
        }	
        
        // Checked after the switch, so an ended call overrides any state text set above.
        if (CallManager.inCall == false)
        {
        	stateText.setTextColor(Color.RED);
        	stateText.setText("Call Terminated");
        	callTimer.stop();
        	if (bluetoothOn)
			{
				audiomanager.stopBluetoothSco();
			}		
        	
        	// After 2000 ms, IncallHandler gets message 0, brings the task forward and finishes
        	// this activity.
        	handler.sendEmptyMessageDelayed(0, 2000);     	
        	speakerOn = false;
        	bluetoothOn = false;
        }
	}  
	    
	@Override
	public void onStart()
	{
		super.onStart();	
		
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; onStop releases the
		// lock.
		wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PlDialer.PWLock");
		wakeLock.acquire();		
		keyguardLock = ((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("PlDialer.KYLock");
		keyguardLock.disableKeyguard();						
		
		// Restarting from the same base means the shown time includes the time the screen was
		// stopped.
		if ((callTimer != null) && (CallManager.currentCall != null) && callEstablished)
        {
			callTimer.setBase(CallManager.currentCall.extra2);
			callTimer.start();
        }
	}
		
	@Override
	public void onStop()
	{	
        super.onStop();
        // Each lock is nulled after release, so onStart creates fresh ones and a second onStop
        // does nothing.
        if (wakeLock != null && wakeLock.isHeld())
        {
        	wakeLock.release();
            wakeLock = null;
        }
        if (keyguardLock != null)
        {
        	keyguardLock.reenableKeyguard();
        	keyguardLock = null;
        }
        
        if (callTimer != null)
        {
    		callTimer.stop();
        }
    }
}
