/*
 * Builds a keypad of buttons three to a row, the first keyCount labels of the list, and reports
 * each press to one listener as a key code and a DTMF tone looked up by the button's index. Only
 * the 0 and Del keys react to a long press.
 */
package com.calrenor.social.view;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Dialer keypad, three keys a row. Digits, * and # pass their key code and DTMF tone; a long
 * press on 0 passes a plus sign and a long press on Del deletes all. The action keys pass tone -1.
 */
public class Dialpad extends LinearLayout implements View.OnClickListener, View.OnLongClickListener
{
	/**
	 * LABELS, KEYS and TONES are parallel: a button's tag is its index into all three, so they
	 * must keep the same order and length.
	 */
	private static final String[] LABELS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0",
			"#", "Add", "Call", "Del" };
	private static final int[] KEYS = { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
			KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
			KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0,
			KeyEvent.KEYCODE_POUND, -1324, -15624, -110324 };
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
			ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
			ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
			ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
			ToneGenerator.TONE_DTMF_P, -1, -1, -1 };

	private DialpadKeyListener listener;

	public Dialpad(Context context, AttributeSet attrs)
	{
		this(context, attrs, LABELS.length);
	}

	/**
	 * keyCount 15 gives five rows; Dtmfpad's 12 stops after "#", so its buttons never carry the
	 * action codes.
	 */
	Dialpad(Context context, AttributeSet attrs, int keyCount)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < keyCount; i++)
		{
			if (i % 3 == 0)
			{
				row = new LinearLayout(context);
				// Height 0 with weight 1 shares the pad's height equally among the rows, as width
				// 0 does below among a row's keys.
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
			Button key = new Button(context);
			key.setText(LABELS[i]);
			key.setTag(i);
			key.setOnClickListener(this);
			key.setOnLongClickListener(this);
			row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setOnDialpadKeyListener(DialpadKeyListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		int i = (Integer) v.getTag();
		if (listener != null)
			listener.onClick(KEYS[i], TONES[i]);
	}

	@Override
	public boolean onLongClick(View v)
	{
		int key = KEYS[(Integer) v.getTag()];
		// Returning false leaves the press unhandled, so Android goes on to deliver the ordinary
		// click.
		if (listener == null || (key != KeyEvent.KEYCODE_0 && key != -110324))
			return false;
		// The 0 key gives a plus sign and the Del key gives -110323, both with no tone; returning
		// true stops a click from following.
		listener.onClick(key == KeyEvent.KEYCODE_0 ? KeyEvent.KEYCODE_PLUS : -110323, -1);
		return true;
	}
}
