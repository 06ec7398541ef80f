package at.ops.wak.alarm;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import at.ops.wak.WakeApp;
import at.ops.wak.audio.AudioPlayer;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.data.DbConfigSource;
import at.ops.wak.data.DbSongSource;
import at.ops.wak.data.DbSpeechCollectionSource;
import at.ops.wak.data.DbSpeechTextSource;
import at.ops.wak.data.DbWisdomSource;
import at.ops.wak.helper.DateTimeHelper;
import at.ops.wak.instance.ClockInstance;
import at.ops.wak.instance.SpeechTextInstance;
import at.ops.wak.utils.SystemTimeChangedReceiver;
import at.ops.wak.utils.Utils;
import at.ops.wak.wisdom.WisdomSpeaker;
import at.ops.wakdemo.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends FragmentActivity {

	/**
	 * Static fields are shared with code outside this activity and outlive it.
	 */
	public static AlarmManager armWakeUp = null;

	/**
	 * Reset in onResume and read in onDestroy to decide whether the alarm is removed from the
	 * active list.
	 */
	public static boolean _blnSnooze = false;
	public static boolean _blnStop = false;
	
	// the clock id sent to this activity with the starting intent.
	private int clockId;
	
	// the clock instance of the running alarm.
	private ClockInstance clock;
	
	// Two AudioPlayers since music and wisdom are played at the same time.
	private AudioPlayer audioPlayerMusic = null;
	private AudioPlayer audioPlayerWisdom = null;
	
	// Database-Handlers
	private DbClockSource dbAlarm;
	private DbSongSource dbSong;
	private DbConfigSource dbConfig;
	private DbWisdomSource dbWisdom;
	private DbSpeechTextSource dbSpeech;
	private DbSpeechCollectionSource dbSpeechColletion;
	
	// Timerobjects which are coupled to TimerTasks which contains the counter
	// information.
	private Timer tmrFinish;
	private Timer tmrPauseStart;
	private Timer tmrPlayStart;
	private Timer tmrPauseWisdom;
	
	// Timertasks which contains the infos about what to do when the timer triggered.
	private TimerTask tmtFinish;
	private TimerTask tmtPauseStart;
	private TimerTask tmtPlayStart;
	private TimerTask tmtPauseWisdom;
	
	// The current time display and the snooze button on this screen.
	private TextView txvTime;
	private Button btnSnooze;
	
	private Intent wisdomSpeaker; // service intent for the speaker
	private boolean blnDontStart = false; // set when the alarm must not run
	
	// for reset after brightness change.
	private WindowManager.LayoutParams wdmParams; // for brightness.
	private ContentResolver crvBrightness; // for brightness.
	private int intBrightnessMode = 0; // for brightness mode switch (automatically off).
	
	public String strSongFile = "";
	private String strLanguage = "0"; // country id.
	public String strWisdomFile = "";
	private int intMaxRepeat = 5;
	private String strTextToSpeak = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// the calendars used by the DateTimeHelper.
		DateTimeHelper.calDefault = (GregorianCalendar) Calendar.getInstance(WakeApp.timeZone);
		DateTimeHelper.calAlarm = (GregorianCalendar) Calendar.getInstance(WakeApp.timeZone);
		
		Utils.getPrefs(getApplicationContext());
		// The theme has to be set before setContentView or it has no effect on the inflated
		// layout.
		Utils.onActivityCreateSetTheme(this); // set theme before getting the content view!
		
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // stop the title text from displaying on top
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // set full screen flag.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |  // turn on screen
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | // keep screen on
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | // show above the lock screen
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD // dismiss the keyguard
				);
		
		setContentView(R.layout.alarm_activity);
		
        txvTime = (TextView) findViewById(R.id.txvTime);
    	btnSnooze = (Button) findViewById(R.id.btnSnooze);
        
    	dbAlarm = new DbClockSource(this);
    	dbAlarm.open();
    	
        dbSong = new DbSongSource(this);
		dbSong.open();

		dbWisdom = new DbWisdomSource(this);
		dbWisdom.open();

		dbSpeechColletion = new DbSpeechCollectionSource(this);
		dbSpeechColletion.open();

		dbSpeech = new DbSpeechTextSource(this);
		dbSpeech.open();

		dbConfig = new DbConfigSource(this);
		dbConfig.open();

		audioPlayerMusic = new AudioPlayer(this);
		audioPlayerWisdom = new AudioPlayer(this);
    	
    	wisdomSpeaker = new Intent(this, WisdomSpeaker.class);
    	
    	// change brightness mode to manual, it is reset when the activity is destroyed.
       	try {
    		crvBrightness = this.getContentResolver();
    		// Only automatic brightness is switched to manual, and onDestroy switches it back only
    		// in that case. A switch that fails leaves nothing to switch back.
    		intBrightnessMode = Settings.System.getInt(crvBrightness, Settings.System.SCREEN_BRIGHTNESS_MODE);
    		if (intBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(crvBrightness, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    		}
		} catch (Exception e) { intBrightnessMode = 0; }
		
		wdmParams = getWindow().getAttributes();

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// set the screen brightness to half.
		wdmParams.screenBrightness = 0.5f;
		getWindow().setAttributes(wdmParams);
		
		// get the clock id of this alarm
        clockId = getIntent().getIntExtra("clockId", 0);
        // An intent without a clockId gives 0, which marks the alarm as not to run.
        if (clockId == 0) {
            blnDontStart = true;
            this.finish();
            return;
        }
        clock = dbAlarm.getInstance(clockId);
        
        // don't start a missed alarm after the system time has been changed.
        if (((System.currentTimeMillis() - DateTimeHelper.getWakeTimeForToday(clock)) > 59000L) && SystemTimeChangedReceiver.blnTimeChanged) {
        	SystemTimeChangedReceiver.blnTimeChanged = false;
            blnDontStart = true;
            this.finish();
        } else {
    	
        	// Display the current time in the alarm-intent.
        	txvTime.setText(WakeApp.sdfEHMtmz.format(System.currentTimeMillis()));
    
        	// set the text for snooze button
        	btnSnooze.setText(String.format(getString(R.string.alm_snooze), clock.intSnooze));
    
        	// reset today for a non periodic alarm.
        	if (!clock.blnPeriodic) {
        		// A one-time alarm clears today's day so it won't fire again.
        		clock.strActiveDays = DateTimeHelper.setTodayInactive(clock.strActiveDays);
        		dbAlarm.updateActiveDays(clock.intId, clock.strActiveDays);
        	}
    		strSongFile = dbConfig.getValue("countryId");
        	
    		// set it for the next alarm work
    		clock.lngAlarmTime = DateTimeHelper.getNextAlarmTime(clock);
    		// set up next alarm
    		DateTimeHelper.setAlarm(this, clock);
    		
    		// get the play resources
    		strSongFile = dbSong.getFile(clock.intIdSong);
    		strWisdomFile = dbWisdom.getFile(clock.intIdWisdom);
    		
    		// get the text to synthesize per default
    		strTextToSpeak = dbSpeech.getName(clock.intIdSpeechText);
    		// when no text is set for the alarm, a random one from the active collection is used.
    		if (clock.intIdSpeechText < 1 && dbSpeech.getTextlist(clock.intIdSpeechCollection).size() > 0) {
    			SparseArray<SpeechTextInstance> spaTextItems = dbSpeech.getTextlist(clock.intIdSpeechCollection);
    			Random rdm = new Random();
    			int i = rdm.nextInt(spaTextItems.size());
    			strTextToSpeak = spaTextItems.valueAt(i).text;
    		}
    		
    		strLanguage = dbSpeechColletion.getLanguage(clock.intIdSpeechCollection);
    		
    		// start the timers for playback.
    		activate();
    		
    		// update the displayed time every minute.
    		registerReceiver(tktReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    		
        }
        
		_blnSnooze = false;
		_blnStop = false;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Skipped when the alarm never started, since timers and players were never set up.
		if (!blnDontStart) {
		
	    	allToNull();
	    	
    		if (audioPlayerMusic != null) {
    			audioPlayerMusic.resetSystem();
    		}
    		if (audioPlayerWisdom != null) {
    			audioPlayerWisdom.resetSystem();
    		}
    		// if neither snoozed nor stopped, remove this alarm from the active alarms list
    		// stored in the config db.
			if (!_blnSnooze && !_blnStop) {
				String strActiveAlarms = dbConfig.getValue("activeAlarmIDs");
				// Ids are stored as ";id;" segments, so the delimiters keep id 1 from matching
				// inside 12.
				dbConfig.save("activeAlarmIDs", strActiveAlarms.replace(";" + clock.intId + ";", ""));
			}
	
			clock = dbAlarm.getInstance(clockId);
			// set it for the next alarm work
			clock.lngAlarmTime = DateTimeHelper.getNextAlarmTime(clock);
			// set up next alarm
			DateTimeHelper.setAlarm(this, clock);
		}

        
    	// unregister the time tick receiver, it is not registered when the alarm didn't start.
        try {
            unregisterReceiver(tktReceiver);
        } catch (IllegalArgumentException e) { }
    
    	// set auto-brightness again.
    	if (intBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Settings.System.putInt(crvBrightness, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    	}
        
        dbAlarm.close();
        dbSong.close();
        dbWisdom.close();
        dbSpeechColletion.close();
        dbSpeech.close();
        dbConfig.close();

        // The wake lock is released last, after the audio is stopped and the databases are closed.
        AlarmWakeLock.releaseWakeLock();

	}
	
	// updates the displayed time on every time tick.
	private BroadcastReceiver tktReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction().compareTo(Intent.ACTION_TIME_TICK)) == 0) {			
    			txvTime.setText(WakeApp.sdfEHMtmz.format(System.currentTimeMillis())); // set time for display in alarm view
            }
        }
    };
	
	
	
	public void activate() {
		
		// timer to finish the alarm
		if (tmrFinish == null) {
			tmrFinish = new Timer();
			// this timer becomes the task to stop the alarm if it's not stopped by the user.
			tmtFinish = new TimerTask() {
				public void run() {
					onStopClicked(null);
				}
			};
			// Total time for all cycles; 5 cycles of 5 minutes each with 4 snoozes of 10 minutes
			// gives 25 + 40 = 65 minutes.
			long lngStop = (intMaxRepeat * clock.intOngoing * (1000 * 60)) + (intMaxRepeat - 1) * (clock.intSnooze * (1000 * 60));
			tmrFinish.schedule(tmtFinish, lngStop);
		}

		// one cycle of playing and pausing: ongoing time plus snooze time in ms.
		long lngTimerTaskPauseTime = (clock.intOngoing + clock.intSnooze) * 60000;
		if (tmrPlayStart == null) {
			tmrPlayStart = new Timer();
			// this timer becomes the task to start playing at the beginning of each cycle
			tmtPlayStart = new TimerTask() {
				public void run() {
					startPlaying();
				}
			};
			// Playback starts at once and again every cycle.
			tmrPlayStart.scheduleAtFixedRate(tmtPlayStart, 0, lngTimerTaskPauseTime);
		}
		if (tmrPauseStart == null) {
			tmrPauseStart = new Timer();
			// this timer becomes the task to pause playing after the ongoing time
			tmtPauseStart = new TimerTask() {
				public void run() {
					pausePlaying();
				}
			};
			// Pausing starts after the ongoing time and then repeats at the same cycle length, so
			// each play lasts intOngoing minutes.
			tmrPauseStart.scheduleAtFixedRate(tmtPauseStart, 60000 * clock.intOngoing, lngTimerTaskPauseTime);
		}

	}
		
	
	/** Starts the music and the repeated playback of the wisdom. **/
	private void startPlaying() {

		try {

			// start with the song while it's active
			if (clock.blnActiveSong) {
				audioPlayerMusic.restartFaded(strSongFile, clock.intVolumeStart, clock.intVolumeEnd,
						clock.intIncreaseTime);
				// Looping keeps the song going until pausePlaying stops it, not just for one run
				// of the file.
				audioPlayerMusic.setLooping(true); // otherwise, the music will max duration play only, and stop after this.
			}

			
			if (clock.blnActiveWisdom) {

				// loop wisdom
				tmrPauseWisdom = new Timer();
				tmtPauseWisdom = new TimerTask() {
					public void run() {
						// mute music, to let wisdoms be heard
						
						// Play the wisdom
						// Do this only when speaker is not active, to prevent an overlapping of wisdoms!
						final float fltMuteVolume = audioPlayerMusic.fltVolumeCurrentPercent * 0.35f;
						if (clock.blnUseSpeech) {
							// No new speech starts while the speaker is still talking, so wisdoms
							// do not overlap.
							if (!WisdomSpeaker.blnIsSpeaking) {
								audioPlayerMusic.muteOnSpeaking((int) fltMuteVolume);
								
								wisdomSpeaker.putExtra("speak", strTextToSpeak); // text to speak
								wisdomSpeaker.putExtra("language", strLanguage); // language from collection
								wisdomSpeaker.putExtra("volume", clock.intVolumeWisdom); // defined by user
								startService(wisdomSpeaker);
							}
						} else {
							// don't play if there is still an older one running.
							if (!audioPlayerWisdom.isPlaying()) {
								audioPlayerWisdom.restartNotFaded(strWisdomFile, clock.intVolumeWisdom);
								audioPlayerWisdom.blnOnWisdomPlaying = true;
									
								// mute music, to let wisdoms be heard - just like when speech synth is on
								audioPlayerMusic.muteOnSpeaking((int) fltMuteVolume);
								// check every second if the wisdom is over.
								final Timer tmrIsPlaying = new Timer();
								final TimerTask tmtIsPlaying = new TimerTask() {
									public void run() {
										if (!audioPlayerWisdom.isPlaying()) {
											audioPlayerWisdom.blnOnWisdomPlaying = false;
											tmrIsPlaying.cancel();
											tmrIsPlaying.purge();
										}
									}
								};
								// Polls every second to clear blnOnWisdomPlaying once the wisdom
								// ends, then stops its own timer.
								tmrIsPlaying.scheduleAtFixedRate(tmtIsPlaying, 1000, 1000);
							}
						}
					}
				};
				// pause and start wisdom task
				int i = clock.intPauseWisdom;
				// A pause of 0 seconds would be a period of 0, which Timer rejects, so at least 1
				// second is used.
				if (i == 0) {i = 1;} // need at least 1 sec for countdown
				tmrPauseWisdom.scheduleAtFixedRate(tmtPauseWisdom, 1000 * i, 1000 * i);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	
	/** Pauses the current playing audio resource. See {@link #startPlaying()}. **/
	private void pausePlaying() {
		if (audioPlayerMusic.isPlaying())
			audioPlayerMusic.stop();
		if (audioPlayerWisdom.isPlaying())
			audioPlayerWisdom.stop();
		if (tmrPauseWisdom != null) {
			tmrPauseWisdom.cancel();
			tmrPauseWisdom.purge();
		}
	}
	
	
	public void onSnoozeClicked(View v) {
		_blnSnooze = true;
		SystemTimeChangedReceiver.blnTimeChanged = false;

		clock.lngAlarmTime = (System.currentTimeMillis() + (clock.intSnooze * (1000 * 60))); // + snooze minutes
		// All days are set active so the snooze alarm fires whatever the weekday.
		clock.strActiveDays = "1111111"; // all days active so the snooze alarm runs on any day
		// set it for the next alarm work
		DateTimeHelper.setAlarm(getApplicationContext(), clock);

		// dim the screen while snoozing.
		wdmParams.screenBrightness = 0.01f;
		getWindow().setAttributes(wdmParams);
		
		allToNull();
	}
	
	
	public void onStopClicked(View v) {
		_blnStop = true;
		
		// remove this alarm from the active alarms list.
		String strActiveAlarms = dbConfig.getValue("activeAlarmIDs");
		// Same ";id;" removal as in onDestroy; _blnStop keeps onDestroy from doing it twice.
		dbConfig.save("activeAlarmIDs", strActiveAlarms.replace(";" + clock.intId + ";", ""));

		finish();
	}
	
	
	/** Stops all playback, timers and the speaker service started by this activity. **/
	private void allToNull() {
		// Timers are cancelled and set to null so activate() can make new ones on a later resume.
		if (audioPlayerMusic.isPlaying())
			audioPlayerMusic.stop();
		if (audioPlayerWisdom.isPlaying())
			audioPlayerWisdom.stop();
		if (tmrFinish != null) {
			tmrFinish.cancel();
			tmrFinish.purge();
			tmrFinish = null;
		}
		if (tmtFinish != null)
			tmtFinish.cancel();

		if (tmrPlayStart != null) {
			tmrPlayStart.cancel();
			tmrPlayStart.purge();
			tmrPlayStart = null;
		}
		if (tmtPlayStart != null)
			tmtPlayStart.cancel();

		if (tmrPauseStart != null) {
			tmrPauseStart.cancel();
			tmrPauseStart.purge();
			tmrPauseStart = null;
		}
		if (tmtPauseStart != null)
			tmtPauseStart.cancel();
		
		if (tmrPauseWisdom != null) {
			tmrPauseWisdom.cancel();
			tmrPauseWisdom.purge();
			tmrPauseWisdom = null;
		}
		if (tmtPauseWisdom != null)
			tmtPauseWisdom.cancel();
		
		if (wisdomSpeaker != null)
			stopService(wisdomSpeaker);
	}
	
	
}
