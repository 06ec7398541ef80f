/*
 * Edits one alarm clock, which is loaded into the static CurClock fields or reset to defaults with
 * the next free id when "CLOCKID" is absent. Seek bars set the hour, the two minute digits and the
 * ongoing and snooze minutes, while checkboxes and radio buttons set the seven-character
 * active-day mask and periodic or single mode, and each change is written to CurClock at once.
 * While resumed, a ACTION_TIME_TICK receiver refreshes the clock text and the time left until the
 * alarm. onPause schedules the alarm if CurClock is active, then saves CurClock under clockId. In
 * the DEMO version only one day can be chosen, and periodic mode and select-all are refused.
 */
package at.ops.wak.object;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import at.ops.wak.BaseActivity;
import at.ops.wak.WakeApp;
import at.ops.wak.data.CurClock;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.helper.DateTimeHelper;
import at.ops.wak.instance.ClockInstance;
import at.ops.wakdemo.R;

public class ObjectAlarmClock extends BaseActivity {
	
	private DbClockSource dbClock;
	
	/**
	 * Copies of CurClock's hour and minute, used to compute the time left until the alarm.
	 */
	private int intHour 	= 0;
	private int intMinute 	= 0;
	/**
	 * Id from the "CLOCKID" extra; 0 means a new clock, and initClock replaces it with the real
	 * id.
	 */
	private int clockId 	= 0;
	
	private TextView txvAlarmTime;
	private TextView txvAlarmTimeDiff; 
	private TextView txvOngoing;
	private TextView txvSnooze;
	
	private CheckBox ckbMonday;
	private CheckBox ckbTuesday;
	private CheckBox ckbWednesday;
	private CheckBox ckbThursday;
	private CheckBox ckbFriday;
	private CheckBox ckbSaterday;
	private CheckBox ckbSunday;
	
	private RadioButton rdbPeriodic;
	private RadioButton rdbSingle;
	
	public SeekBar skbHour;
	public SeekBar skbMinutesTen;
	public SeekBar skbMinutesOne;
	
	private SeekBar skbOngoing;
	private SeekBar skbSnooze;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getContentLayout().addView(getLayoutInflater().inflate(R.layout.object_alarm, null));
		((TextView)findViewById(R.id.txv_acb_infotext)).setText(getString(R.string.act_title_clock));

		dbClock 		= new DbClockSource(this);

		txvAlarmTime 	= (TextView) 	findViewById(R.id.txvAlarmTime);
		txvAlarmTimeDiff= (TextView) 	findViewById(R.id.txvAlarmTimeDiff);
	 
		ckbMonday 		= (CheckBox)  	findViewById(R.id.ckbMonday);
		ckbTuesday 		= (CheckBox)  	findViewById(R.id.ckbTuesday);
		ckbWednesday	= (CheckBox)  	findViewById(R.id.ckbWednesday);
		ckbThursday 	= (CheckBox)  	findViewById(R.id.ckbThursday);
		ckbFriday 		= (CheckBox)  	findViewById(R.id.ckbFriday);
		ckbSaterday		= (CheckBox)  	findViewById(R.id.ckbSaturday);
		ckbSunday 		= (CheckBox)  	findViewById(R.id.ckbSunday);

		rdbPeriodic 	= (RadioButton)	findViewById(R.id.rdbPeriodic);
		rdbSingle 		= (RadioButton)	findViewById(R.id.rdbSingle);
		
		skbHour			= (SeekBar) 	findViewById(R.id.skbHour);
		skbHour.setMax(23);
		skbHour.setOnSeekBarChangeListener(skbHourListener);
		
		skbMinutesTen	= (SeekBar) 	findViewById(R.id.skbMinutesTen);
		// The tens digit runs from 0 to 5 and the ones digit from 0 to 9, so bars at 4 and 7 give
		// minute 47.
		skbMinutesTen.setMax(5);
		skbMinutesTen.setOnSeekBarChangeListener(skbMinutesListenerTen);
		
		skbMinutesOne	= (SeekBar) 	findViewById(R.id.skbMinutesOne);
		skbMinutesOne.setMax(9);
		skbMinutesOne.setOnSeekBarChangeListener(skbMinutesListenerOne);

		txvOngoing		= (TextView)	findViewById(R.id.txvOngoingTime);
		skbOngoing		= (SeekBar) 	findViewById(R.id.skbOngoing);
		// A maximum of 29 plus an offset of 1 gives a range of 1 to 30 minutes.
		skbOngoing.setMax(29);
		skbOngoing.setOnSeekBarChangeListener(skbOngoingListener);
		
		txvSnooze		= (TextView) 	findViewById(R.id.txvSnoozeTime);
		skbSnooze		= (SeekBar) 	findViewById(R.id.skbSnooze);
		skbSnooze.setMax(29);
		skbSnooze.setOnSeekBarChangeListener(skbSnoozeListener);
		
		clockId  = getIntent().getIntExtra("CLOCKID", 0);	
		
		// initClock must fill CurClock before initHourMinute and the widget setup read from it.
		initClock();
		initHourMinute();
		
		updateDaysSelect();
		// A null view selects the mode that shows the stored value instead of handling a click.
		updatePeriodic(null);
		
		skbHour.setProgress(intHour);
		skbMinutesTen.setProgress(intMinute / 10);
		skbMinutesOne.setProgress(intMinute % 10);

		// For nonzero values the listener writes the label; at 0 the progress does not change, no
		// callback fires, so the label is set here.
		skbOngoing.setProgress(CurClock.intOngoing-1);
		if (CurClock.intOngoing-1 == 0)
			txvOngoing.setText(String.format(getString(R.string.tme_minutes), String.valueOf(CurClock.intOngoing)));

		skbSnooze.setProgress(CurClock.intSnooze-1);
		if (CurClock.intSnooze-1 == 0)
			txvSnooze.setText(String.format(getString(R.string.tme_minutes), String.valueOf(CurClock.intSnooze)));
	}
	
	private void initClock() {
		// The database is opened only to load the clock and is closed again right away.
		dbClock.open();
		
		if (clockId>0) {
			try {
				dbClock.setToCurrentClock(clockId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CurClock.reset();
			CurClock.intId = dbClock.getNextId();
		}
		
		dbClock.close();
		
		// onPause saves under this id, which for a new clock is the id from getNextId.
		clockId	= CurClock.intId;
	}
	
	private void initHourMinute() {
		try {
			intHour   = CurClock.intHour;
			intMinute = CurClock.intMinute;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateTextViews();
		// Registered only while resumed, paired with the unregister in onPause.
		registerReceiver(tktReceiver, new IntentFilter(Intent.ACTION_TIME_TICK) );
	}
	
	@Override
	protected void onPause() {
		
		// Scheduling uses CurClock as it stands before the save below, by building a ClockInstance
		// and computing its next alarm time.
		if (CurClock.blnActive) {
			ClockInstance clock = new ClockInstance();
			clock.setDataFromCurrent();
			clock.lngAlarmTime = DateTimeHelper.getNextAlarmTime(clock);
			DateTimeHelper.setAlarm(this, clock);
		}
		
		super.onPause();

		unregisterReceiver(tktReceiver);
		
		dbClock.open();
		dbClock.save(clockId);
		dbClock.close();
	}
	
	public void onDayClicked(View v) {
		if (WakeApp.Version.equals("DEMO")) {
			// DEMO keeps a single day: clear all, then check only the clicked one, so tag 3 gives
			// "0001000".
			deactivateAllDays(null);
			CheckBox ckb = (CheckBox)	v;
			int dayId 	 = Integer.parseInt(v.getTag().toString());
			
			StringBuilder days = new StringBuilder("0000000");
			ckb.setChecked(true);
			days.setCharAt(dayId, '1');
			CurClock.strActiveDays = days.toString();
			
			updateTextViews();
			Toast.makeText(this, getString(R.string.txt_demo_days), Toast.LENGTH_LONG).show();
		} else {
			try {
				CheckBox vcb = (CheckBox)	v;
				int dayId 	 = Integer.parseInt(v.getTag().toString());
	
				// Flips one character of the mask to match the checkbox, so tag 2 checked on
				// "0000000" gives "0010000"; a bad tag or short mask only prints a trace.
				StringBuilder days = new StringBuilder(CurClock.strActiveDays);
				days.setCharAt(dayId, vcb.isChecked()?'1':'0');
				
				CurClock.strActiveDays = days.toString();
				updateTextViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void activateAllDays(View v) {
		if (WakeApp.Version.equals("DEMO")) {
			Toast.makeText(this, getString(R.string.txt_demo), Toast.LENGTH_LONG).show();
		} else {
			ckbMonday.setChecked(true);
			ckbTuesday.setChecked(true);
			ckbWednesday.setChecked(true);
			ckbThursday.setChecked(true);
			ckbFriday.setChecked(true);
			ckbSaterday.setChecked(true);
			ckbSunday.setChecked(true);
			// All seven characters set to '1' mark every day as active.
			CurClock.strActiveDays = "1111111";
			updateTextViews();
		}
	}
	
	public void deactivateAllDays(View v) {
		ckbMonday.setChecked(false);
		ckbTuesday.setChecked(false);
		ckbWednesday.setChecked(false);
		ckbThursday.setChecked(false);
		ckbFriday.setChecked(false);
		ckbSaterday.setChecked(false);
		ckbSunday.setChecked(false);
		CurClock.strActiveDays = "0000000";
		updateTextViews();
	}
	
	public void updatePeriodic(View v) {
		if (v==null) {
			// Copies the stored flag into the radio group without changing CurClock.
			if (CurClock.blnPeriodic)
				rdbPeriodic.setChecked(true);
			else 
				rdbSingle.setChecked(true);
		} else {
			if (WakeApp.Version.equals("DEMO")) {
				Toast.makeText(this, getString(R.string.txt_demo), Toast.LENGTH_LONG).show();
				// DEMO forces single mode back on the radio group.
				rdbSingle.setChecked(true);
			} else {
				switch (v.getId()) {
					case R.id.rdbPeriodic: 	
						CurClock.blnPeriodic = true;
						break;
					// Any view other than rdbPeriodic, such as rdbSingle, selects single mode.
					default:				
						CurClock.blnPeriodic = false;
						break;
				}
			}
		}
	}
	
	private void updateDaysSelect() {
       // Index 0 is Sunday and 6 is Saturday; a mask shorter than 7 throws, and boxes before the
       // failing index stay set.
       char[] chDays = CurClock.strActiveDays.toCharArray();

       try {
    	   ckbSunday.setChecked(chDays[0]=='1');
    	   ckbMonday.setChecked(chDays[1]=='1');
    	   ckbTuesday.setChecked(chDays[2]=='1');
    	   ckbWednesday.setChecked(chDays[3]=='1');
    	   ckbThursday.setChecked(chDays[4]=='1');
    	   ckbFriday.setChecked(chDays[5]=='1');
    	   ckbSaterday.setChecked(chDays[6]=='1');
       } catch (Exception e) {
    	   e.printStackTrace();
       }
	}
	
	private SeekBar.OnSeekBarChangeListener skbHourListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) { }
		public void onStartTrackingTouch(SeekBar seekBar) { }
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Ignoring changes made in code keeps the setProgress calls in onCreate from writing
			// back to CurClock.
			if (fromUser) {
				intHour = progress;
				CurClock.intHour = intHour;
				updateTextViews();
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener skbMinutesListenerTen = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) { }
		public void onStartTrackingTouch(SeekBar seekBar) { }
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// The minute combines this tens value with the ones bar's current value.
				intMinute = (progress * 10) + skbMinutesOne.getProgress();
				CurClock.intMinute = intMinute;
				updateTextViews();
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener skbMinutesListenerOne = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) { }
		public void onStartTrackingTouch(SeekBar seekBar) { }
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				intMinute = (skbMinutesTen.getProgress() * 10) + progress;
				CurClock.intMinute = intMinute;
				updateTextViews();
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener skbOngoingListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) { }
		public void onStartTrackingTouch(SeekBar seekBar) { }
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// No fromUser check is made, so setProgress in onCreate also refreshes the label,
			// writing back the same value.
			CurClock.intOngoing = progress + 1;
			txvOngoing.setText(String.format(getString(R.string.tme_minutes), String.valueOf(CurClock.intOngoing)));
		}
	};
	
	private SeekBar.OnSeekBarChangeListener skbSnoozeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) { }
		public void onStartTrackingTouch(SeekBar seekBar) { }
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			CurClock.intSnooze = progress + 1;
			txvSnooze.setText(String.format(getString(R.string.tme_minutes), String.valueOf(CurClock.intSnooze)));
		}
	};
	
	private BroadcastReceiver tktReceiver	= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the minute tick refreshes the views.
			if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
				updateTextViews();
			}
		} 
	};
	
	private void updateTextViews() {
		txvAlarmTime.setText(DateTimeHelper.getHourMinuteAsString(-1, -1));
		// A positive difference is shown as text, and zero or less shows the no-days string
		// instead.
		long timeDiff = DateTimeHelper.getTimeDiff(intHour, intMinute, CurClock.strActiveDays);
		if (timeDiff > 0)
			txvAlarmTimeDiff.setText(DateTimeHelper.getTimeDiffAsString(this, timeDiff));
		else
			txvAlarmTimeDiff.setText(R.string.txv_nextwaketime_no_days);
	}
}
