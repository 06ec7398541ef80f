/*
 * Handles a broadcast by re-arming every active clock stored in the database. It first refreshes
 * the app's system settings and recreates the shared calendars in the app's time zone, then
 * schedules the alarms. Last, it prepares the status notification.
 */
package at.ops.wak.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import at.ops.wak.WakeApp;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.helper.DateTimeHelper;
import at.ops.wak.instance.ClockInstance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is used because a receiver's own context is only valid during
		// onReceive.
		final Context ctx = context.getApplicationContext();
		WakeApp.updateSystemSettings();
		// Get instances of calendar's for initializing 
		DateTimeHelper.calDefault = (GregorianCalendar)Calendar.getInstance(WakeApp.timeZone);
		DateTimeHelper.calAlarm = (GregorianCalendar)Calendar.getInstance(WakeApp.timeZone);
		
		DbClockSource dbClock = new DbClockSource(ctx);
	    dbClock.open();
	    ArrayList<ClockInstance> arlClocks = dbClock.getClockList();
	    for(ClockInstance clock:arlClocks) {
	    	if(clock.blnActive) {
	    		// The alarm time is recomputed before scheduling, so setAlarm works from a fresh
	    		// value; inactive clocks keep what is stored.
	    		clock.lngAlarmTime = DateTimeHelper.getNextAlarmTime(clock);
	    		DateTimeHelper.setAlarm(ctx, clock);
	    	}
	    }
	    dbClock.close();
	    
	    // Must run before the notification's set methods, which use the fields this fills.
	    NotificationStatus.init(ctx);
	}
}
