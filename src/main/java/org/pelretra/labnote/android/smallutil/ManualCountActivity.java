/*
 * Keeps up to three tap counters whose counts live in a PseudoValueCount inside a
 * TypeActivityData, returned to the caller when OK is pressed. A tap adds one and a long press
 * subtracts one; after each change updateCounters shows only as many buttons as the value reports
 * counters and labels them with their counts. Each change vibrates and, when the checkbox is
 * ticked, plays a tick from a SoundPool built in onCreate and released in onDestroy. The container
 * is restored from saved state or the intent extra; otherwise the constructor's fresh count is
 * kept.
 */
package org.pelretra.labnote.android.smallutil;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.type.PseudoValueCount;

public class ManualCountActivity extends Activity {

	private Button bOK;
	/**
	 * Fixed at three buttons; a button's index also selects its sound and its vibration length.
	 */
	private Button[] bCount=new Button[3];
	private Button bAddCounter;
	private CheckBox cbSound;

	private TypeActivityData valueContainer;
	
	private SoundPool soundPool;
	
    public ManualCountActivity()
    {
    	this.valueContainer=new TypeActivityData();
    	this.valueContainer.typedata = new PseudoValueCount();
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.util_manualcounter);

        bOK = (Button)findViewById(R.id.manualcount_ok);
        bCount[0] = (Button)findViewById(R.id.manualcount_count1);
        bCount[1] = (Button)findViewById(R.id.manualcount_count2);
        bCount[2] = (Button)findViewById(R.id.manualcount_count3);
        bAddCounter = (Button)findViewById(R.id.manualcount_addcount);
        
        cbSound = (CheckBox)findViewById(R.id.manualcount_bsound);
        
        // Allows at most one sound stream at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    	final int sound = soundPool.load(this, R.raw.tick1, 1);
    	final int sound2 = soundPool.load(this, R.raw.tick2, 1);
    	// Indexed by counter position: the first and third counters share the first tick, the
    	// middle one uses the second.
    	final int[] sounds={sound,sound2,sound};
    	
        bOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent i=new Intent();
				i.putExtra(TypeActivityData.intentName, valueContainer);
				setResult(RESULT_OK, i);
				finish();
			}
        });
        
        for(int i=0;i<bCount.length;i++)
        {
          // Final copy of the loop index so each listener keeps its own counter position.
          final int cnt=i;
          bCount[i].setOnClickListener(new OnClickListener()
  			{
  				@Override
  				public void onClick(View v) 
  				{
  					// typedata is read at click time rather than captured, because valueContainer
  					// may be replaced further down in onCreate after these listeners are attached.
  					final PseudoValueCount value=(PseudoValueCount)valueContainer.typedata;
  					value.count[cnt]++;
  					updateCounters();
  			    if(cbSound.isChecked())
  			      soundPool.play(sounds[cnt], 1, 1, 0, 0, 1);
  			    
  			    Vibrator vib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
  			    // Even positions (first and third) buzz for 100 ms and the middle one for 200 ms.
  			    if(cnt%2==0)
  			      vib.vibrate(100);
  			    else
  			      vib.vibrate(200);
  				}
  			});
          bCount[i].setOnLongClickListener(new OnLongClickListener(){
    				@Override
    				public boolean onLongClick(View v) 
    				{
    					final PseudoValueCount value=(PseudoValueCount)valueContainer.typedata;
    					value.count[cnt]--;
    					updateCounters();
    			    if(cbSound.isChecked())
    			      soundPool.play(sounds[cnt], 2, 2, 0, 0, 0.5f);
    			    Vibrator vib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
    			    vib.vibrate(500);
    			    return true;
    				}
    			});
        }
        bAddCounter.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
  				final PseudoValueCount value=(PseudoValueCount)valueContainer.typedata;
  				// Three matches the number of buttons; a fourth counter would have no button to
  				// show it.
  				if(value.getNumCounter()<3)
  				{
  				  value.addCounter();
  					updateCounters();
  				}
				}
			});
        
        // Restoring here overrides the constructor's default; when there are no extras, the empty
        // PseudoValueCount created in the constructor stays.
        if (savedInstanceState != null) {
          	this.valueContainer= (TypeActivityData)savedInstanceState.getSerializable(TypeActivityData.intentName);
        } else {
           Bundle extras = this.getIntent().getExtras();
           if (extras != null) {
         	  this.valueContainer= (TypeActivityData)extras.getSerializable(TypeActivityData.intentName);
           }
        }
        
        // Needed once at start so button visibility and labels match the loaded counts before any
        // tap.
        updateCounters();
    }

 	@Override
 	protected void onPause() 
 	{
 		super.onPause();
 	}
    
	private void updateCounters()
	{
	  for(int i=0;i<bCount.length;i++)
	  {
  	  final PseudoValueCount value=(PseudoValueCount)valueContainer.typedata;
  	  if(i<value.getNumCounter())
  	  {
        bCount[i].setVisibility(View.VISIBLE);
        // Visible buttons get weight 1 and hidden ones weight 0, so the visible buttons split the
        // LinearLayout's spare space equally; with two counters each takes half.
        bCount[i].setText(value.count[i]+"");
        bCount[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
  	  }
  	  else
  	  {
  	    bCount[i].setVisibility(View.GONE);
  	    bCount[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,0));
  	  }
	  }
	}
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
      super.onSaveInstanceState(outState);
      // Stores the live container, so counts survive re-creation.
      outState.putSerializable(TypeActivityData.intentName, valueContainer);
	}
    
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Frees the loaded sounds; the pool is not used after this.
		soundPool.release();
	}

}
