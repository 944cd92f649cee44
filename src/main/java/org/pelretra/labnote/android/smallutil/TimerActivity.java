/*
 * Runs a stopwatch and countdown timer whose time lives only in the text of three two-digit
 * buttons for hours, minutes and seconds; getTime parses those to milliseconds and setTime writes
 * milliseconds back. Tapping a field selects it, and the digit keys then type into that field.
 * Start/Stop runs a java.util.Timer that each interval adds or subtracts time on the UI thread,
 * counting up in set mode and otherwise counting down, then stopping at zero and opening
 * TimerIsUpActivity. OK returns the shown time as a LimsAttributeValueDuration; outside set mode
 * OK and Cancel are hidden.
 */
package org.pelretra.labnote.android.smallutil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;

public class TimerActivity extends Activity {

	private Button bTimeHour;
	private Button bTimeMin;
	private Button bTimeSec;
	private Button bStartStop;
	private Button bOK;
	private Button bCancel;

	/**
	 * Serves both as the tick period and as the step added or subtracted, so the display moves one
	 * second per tick.
	 */
	private int interval=1000; //time between callbacks in ms
  /**
   * Chosen by the optional "SETMODE" extra and kept across re-creation under the same key.
   */
  private boolean setMode = false;

  
  /**
   * Null means stopped; setButtonText and actionStartStop use it as the running flag.
   */
  private Timer timer;
  
  /**
   * 0 means no field is selected, 1 hours, 2 minutes, 3 seconds; curDigit is 0 when the next digit
   * starts a field afresh and 1 when it completes the pair.
   */
  private int curButton=0;
  private int curDigit=0;

	private TypeActivityData setting; 

	private void setDigitClickAction(final Button b,final int digit)
	{
		b.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// With no field selected, txt stays "0" and the typed digit is computed but
				// written nowhere.
				int num=0;
				String txt="0";
				if(curButton==1)
					txt=bTimeHour.getText().toString();
				else if(curButton==2)
					txt=bTimeMin.getText().toString();
				else if(curButton==3)
					txt=bTimeSec.getText().toString();
				
				num=Integer.parseInt(txt);
				
				// Example: with minutes showing "45", typing 3 gives "03"; typing 7 then gives
				// "37", and typing 5 after that starts over with "05".
				if(curDigit==0)
				{
					txt="0"+digit;
					curDigit=1;
				}
				else
				{
					// The units digit of the current text moves to the tens place and the new
					// digit becomes the units.
					txt=""+(num%10)+digit;
					curDigit=0;
				}
				if(curButton==1)
					bTimeHour.setText(txt);
				else if(curButton==2)
					bTimeMin.setText(txt);
				else if(curButton==3)
					bTimeSec.setText(txt);
			}
		});
	}
	
	private void setButtonText()
	{
		if (timer == null) 
			bStartStop.setText(R.string.start);
		else
			bStartStop.setText(R.string.stop);
		
		// This only hides the buttons; nothing here shows them, so in set mode they keep the
		// visibility given in the layout.
		if(!setMode)
		{
		  bOK.setVisibility(View.INVISIBLE);
		  bCancel.setVisibility(View.INVISIBLE);
		}
	}

	public TimerActivity() 
	{
		// A zero-duration default, replaced in onCreate by saved state or the intent extra.
		this.setting = new TypeActivityData();
		this.setting.typedata = new LimsAttributeValueDuration(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.util_timer);

		bTimeHour = (Button) findViewById(R.id.bTimerHour);
		bTimeMin = (Button) findViewById(R.id.bTimerMin);
		bTimeSec = (Button) findViewById(R.id.bTimerSec);
		bOK = (Button) findViewById(R.id.bTimerOK);
		bCancel = (Button) findViewById(R.id.bTimerCancel);
		

		final Button bDigit1 = (Button) findViewById(R.id.bTimer1);
		final Button bDigit2 = (Button) findViewById(R.id.bTimer2);
		final Button bDigit3 = (Button) findViewById(R.id.bTimer3);
		final Button bDigit4 = (Button) findViewById(R.id.bTimer4);
		final Button bDigit5 = (Button) findViewById(R.id.bTimer5);
		final Button bDigit6 = (Button) findViewById(R.id.bTimer6);
		final Button bDigit7 = (Button) findViewById(R.id.bTimer7);
		final Button bDigit8 = (Button) findViewById(R.id.bTimer8);
		final Button bDigit9 = (Button) findViewById(R.id.bTimer9);
		final Button bDigit0 = (Button) findViewById(R.id.bTimer0);

		bStartStop = (Button) findViewById(R.id.bTimerStartStop);

		setDigitClickAction(bDigit1, 1);
		setDigitClickAction(bDigit2, 2);
		setDigitClickAction(bDigit3, 3);
		setDigitClickAction(bDigit4, 4);
		setDigitClickAction(bDigit5, 5);
		setDigitClickAction(bDigit6, 6);
		setDigitClickAction(bDigit7, 7);
		setDigitClickAction(bDigit8, 8);
		setDigitClickAction(bDigit9, 9);
		setDigitClickAction(bDigit0, 0);

		bTimeHour.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				setCurButton(1);
			}
		});
		bTimeMin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				setCurButton(2);
			}
		});
		bTimeSec.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				setCurButton(3);
			}
		});
		bStartStop.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				actionStartStop();
			}
		});
        bOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent i=new Intent();
				// Reads the displayed time, so pressing OK while the timer runs returns the
				// current value; the container is reused with new typedata.
				TimerActivity.this.setting.typedata=new LimsAttributeValueDuration(getTime());
				i.putExtra(TypeActivityData.intentName, TimerActivity.this.setting);
				setResult(RESULT_OK, i);
				finish();
			}
        });
        bCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent i=new Intent();
				setResult(RESULT_CANCELED, i);
				finish();
			}
		});
        
        // Saved state comes first; in the intent, "SETMODE" is an optional Boolean that leaves
        // count-down mode when absent, and missing extras make the activity throw.
        if (savedInstanceState != null)
        {
        	this.setting = (TypeActivityData)savedInstanceState.getSerializable(TypeActivityData.intentName);
        	setMode = savedInstanceState.getBoolean("SETMODE");
        } 
        else 
		{
       	Bundle extras = this.getIntent().getExtras();
       	if (extras != null) 
       	{
       		this.setting = (TypeActivityData) extras.getSerializable(TypeActivityData.intentName);
       		Boolean b=(Boolean) extras.getSerializable("SETMODE");
       		if(b!=null)
       			setMode = b;
       	} 
       	else 
       	{
       		throw new RuntimeException("Expects a setting in the intent");
       	}
		}
        // setMode must already be loaded so the OK and Cancel buttons are hidden correctly.
        setButtonText();
        // typedata must be a LimsAttributeValueDuration; its milliseconds fill the three fields.
        setTime(((LimsAttributeValueDuration)this.setting.typedata).getValue());
	}

	@Override
	protected void onDestroy() 
	{
		// Cancelling here stops the task from posting updates after the activity is gone.
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	protected void actionStartStop() 
	{
		if (timer == null) 
		{
			// Created before setButtonText so the label already reads Stop.
			timer = new Timer();

			setButtonText();

			// tick every interval, counting up in set mode and down otherwise
			timer.schedule(
					new TimerTask() 
					{
						@Override
						public void run() 
						{
							// The TimerTask runs on the timer's own thread, so the work moves to
							// the UI thread, where the buttons' text can be read and written.
							runOnUiThread
							(
								new Runnable() 
								{
									public void run()
									{
			            // Time is read back from the buttons on every tick, so a digit typed while
			            // running takes effect on the next tick.
			            long time=getTime();
			            if(setMode)
			            	time+=interval;
			            else
			            	time-=interval;
			            
		              // Counting down from 00:00:01: the first tick runs at once (delay 0) and
		              // shows 00:00:00; the next gives -1000, which clamps to 0, stops the timer
		              // and shows the time-up screen.
		              if(time<0)
	                {
	                	time=0;
	                	timer.cancel();
	        					timer = null;        				
	        					setButtonText();

	        					showTimeIsUp();
	                }
		              setTime(time);
									}
								}
							);
						}
					},
					0, interval);
		} 
		else 
		{
			timer.cancel();
			timer = null;
			setButtonText();
		}
	}
	
	private void showTimeIsUp()
	{
		Intent intent;
		intent=new Intent();
		intent.setClass(this, TimerIsUpActivity.class);
		startActivity(intent);
	}

	
	private void setTime(long duration)
	{
		// Example: 3723000 ms gives h=1, m=(3723000-3600000)/60000=2 and s=(123000-120000)/1000=3,
		// shown as "01", "02", "03".
		final long	timeH=duration/(3600*1000),
		          timeM=(duration-timeH*1000*60*60)/(1000*60),
		          timeS=(duration-timeH*1000*60*60-timeM*1000*60)/(1000),
		          timeMS=(duration-timeH*1000*60*60-timeM*1000*60-timeS*1000);

		bTimeHour.setText(format2digit(timeH));
		bTimeMin.setText(format2digit(timeM));
		bTimeSec.setText(format2digit(timeS));

	}
	private String format2digit(long d)
	{
		// Pads to two digits, so 7 becomes "07"; values of 100 or more keep every digit, for
		// instance 123 gives d2=12, d1=3 and the text "123".
		long d1=d%10;
		long d2=(d-d1)/10;
		return ""+d2+d1;
	}
	
	private long getTime()
	{
		final int h=Integer.parseInt(bTimeHour.getText().toString());
		final int m=Integer.parseInt(bTimeMin.getText().toString());
		final int s=Integer.parseInt(bTimeSec.getText().toString());
		// int arithmetic: h=1, m=2, s=3 gives ((60+2)*60+3)*1000 = 3723000.
		return (((h*60+m)*60+s)*1000);
	}
	
	private void setCurButton(int b)
	{
		// The selected field turns green and the others white; curDigit is reset so the next digit
		// starts the field afresh.
		int colSel=Color.rgb(0, 255, 0);
		int colNeg=Color.rgb(255, 255, 255);
		curButton=b;
		curDigit=0;
		
		bTimeHour.setTextColor(b==1?colSel:colNeg);
		bTimeMin.setTextColor(b==2?colSel:colNeg);
		bTimeSec.setTextColor(b==3?colSel:colNeg);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the container and the mode are saved. The displayed time is written into the
		// container only on OK, so after re-creation the fields show its last stored duration and
		// the timer is stopped.
		outState.putSerializable(TypeActivityData.intentName, this.setting);
		outState.putBoolean("SETMODE", setMode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
