/*
 * On TIME_SET it refreshes system settings, reads every clock from the database and reschedules
 * the active ones. On TIMEZONE_CHANGED it refreshes settings and brings the main activity to the
 * front. Whatever the action, it then raises the static blnTimeChanged flag for other code to
 * read.
 */
package at.ops.wak.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import at.ops.wak.MainActivity;
import at.ops.wak.WakeApp;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.helper.DateTimeHelper;
import at.ops.wak.instance.ClockInstance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/*
 * This class checks the system time changes and
 * resets correctly all the alarms.
 * 
 *  Every time the system time is changed, all alarms will be reset.
 */


public class SystemTimeChangedReceiver extends BroadcastReceiver {
	// Set whenever a time or timezone broadcast has been received
	public static boolean blnTimeChanged = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		/**
		 * This part will handle a system time change or a system timezone change.
		 * On a time change all active alarms are set again,
		 * on a timezone change the main activity is opened.
		 * <p/>
		 * Settings: android.intent.action.TIME_SET
		 * 			 android.intent.action.TIMEZONE_CHANGED
		 */
	    if (intent.getAction().equals("android.intent.action.TIME_SET")) {
	    	WakeApp.updateSystemSettings();
	    	// getNextAlarmTime needs the calendars, which a fresh process has not made yet
	    	DateTimeHelper.calDefault = (GregorianCalendar)Calendar.getInstance(WakeApp.timeZone);
	    	DateTimeHelper.calAlarm = (GregorianCalendar)Calendar.getInstance(WakeApp.timeZone);
	    	DbClockSource dbClock = new DbClockSource(context);
			dbClock.open();
			ArrayList<ClockInstance> arlClocks = dbClock.getClockList();
			// The database can be closed before scheduling because the loop only uses the list
			// already loaded into memory.
			dbClock.close();
			for(ClockInstance clock:arlClocks) {
				if(clock.blnActive) {
					clock.lngAlarmTime = DateTimeHelper.getNextAlarmTime(clock);
					DateTimeHelper.setAlarm(context, clock);
				}
			}


	    } else if (intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED")) {
            WakeApp.updateSystemSettings();
	        Intent intentMA = new Intent(context.getApplicationContext(), MainActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver; CLEAR_TOP
			// reuses a running main activity.
			intentMA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        context.startActivity(intentMA);
	    }
	    // Set for any action, matched or not, and never cleared here.
	    blnTimeChanged = true;
	}

}
