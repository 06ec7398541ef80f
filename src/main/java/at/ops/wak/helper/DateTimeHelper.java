package at.ops.wak.helper;

import android.content.Context;
import android.content.Intent;

import at.ops.wak.WakeApp;
import at.ops.wak.alarm.AlarmService;
import at.ops.wak.data.CurClock;
import at.ops.wak.instance.ClockInstance;
import at.ops.wak.utils.NotificationStatus;
import at.ops.wakdemo.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Handle date and time related operations
 * 
 */
public class DateTimeHelper {

	/**
	 * These calendars are shared state. getTimeDiff and setTodayInactive create calDefault, and
	 * getNextAlarmTime reuses it, so getNextAlarmTime needs one of those two to have run before
	 * it.
	 */
	public static GregorianCalendar calDefault;
	public static GregorianCalendar calAlarm;

	/**
	 * Set the alarm depending on clock settings through communication with
	 * alarm service object
	 * 
	 * @param context
	 * @param clock
	 */
	public static void setAlarm(Context context, ClockInstance clock) {
		// set our target
		Intent alarm = new Intent(context, AlarmService.class);
		alarm.putExtra("clockId", clock.intId);
		Integer checkId = clock.intId;
		
		// An lngAlarmTime of 0 is the signal to cancel.
		if (clock.lngAlarmTime == 0) {
			// If there is no new alarm time (i.e. because there are no
			// valid wake times (no active weekdays selected), set a cancel
			// message to the AlarmService
			alarm.setAction(AlarmService.CANCEL);
			// checkId is boxed, so remove(Object) runs and removes the value, not the element at
			// that index.
			if (WakeApp.arlActiveWakeIds.contains(checkId)) {
				WakeApp.arlActiveWakeIds.remove(checkId);
			}
		} else {
			// ..otherwise (if there is a new alarm time), set an create message
			// and set the alarm time to the AlarmService
			if (clock.strActiveDays.contains("1")
				&& (clock.blnActiveSong || clock.blnActiveWisdom)) {
				if (!WakeApp.arlActiveWakeIds.contains(checkId)) {
					WakeApp.arlActiveWakeIds.add(checkId);
				}
			}
			alarm.setAction(AlarmService.CREATE);
			alarm.putExtra("alarmTime", clock.lngAlarmTime);
		}

		// start the service
		context.startService(alarm);
	
		// The notification shows whether any alarm id is still registered.
		if (WakeApp.arlActiveWakeIds.size() > 0) {
			NotificationStatus.setNotifyToActive();
		} else {
			NotificationStatus.setNotifyToInactive();
		}
	}

	/**
	 * Calculates the next alarm time as milliseconds since 1970 from the clock
	 * settings.
	 * 
	 * @param clock
	 * @return
	 */
	public static long getNextAlarmTime(ClockInstance clock) {
		long alarmTime = 0;

		// strActiveDays holds seven '0'/'1' flags with Sunday at index 0, matching DAY_OF_WEEK -
		// 1.
		if (clock.strActiveDays.contains("1")) {

			// Get time and adjust to the correct time zone
			String utcTime = WakeApp.sdfyymddHM.format(new Date());
			
			// Adapt existing calendar variable to the current time
			try {
				// A parse failure returns 0, which means no alarm.
				calDefault.setTime(WakeApp.sdfyymddHM.parse(utcTime));
			} catch (ParseException e) {
				e.printStackTrace();
				return(0);
			}

			// Initialize a second calendar variable for the alarm time
			calAlarm = (GregorianCalendar) calDefault.clone();

			// set the alarm dateTime (hour and minute)
			calAlarm.set(GregorianCalendar.HOUR_OF_DAY, clock.intHour);
			calAlarm.set(GregorianCalendar.MINUTE, clock.intMinute);
			calAlarm.set(GregorianCalendar.SECOND, 0);

			// get the current day of week
			int dayIndex = calAlarm.get(Calendar.DAY_OF_WEEK) - 1;

			// check if the alarm on this day would be active still, if not step to the next day in the loop
			if (calAlarm.getTimeInMillis() <= calDefault.getTimeInMillis()) {
				calAlarm.add(Calendar.DATE, 1);
				dayIndex++;
			}

			// Double the active days string so the search can run past Saturday
			String days2weeks = (clock.strActiveDays + clock.strActiveDays);
			for (int i = dayIndex; i < dayIndex + 7; i++) {
				if (days2weeks.charAt(i) == '1') {
					// get the milliseconds
					alarmTime = calAlarm.getTimeInMillis();
					break;
				}
				calAlarm.add(Calendar.DATE, 1);
			}
		}
		// This stays 0 when no day is active, and callers treat 0 as a cancel.
		return (alarmTime);
	}

	/**
	 * Returns the time delta in milliseconds between now and the alarm time
	 * 
	 * @param hour
	 * @param minute
	 * @param strActiveDays
	 * @return
	 */
	public static long getTimeDiff(int hour, int minute, String strActiveDays) {
		long alarmTime = 0;

		// Initialize Calendar variables
		calDefault = (GregorianCalendar) Calendar.getInstance(WakeApp.timeZone);
		calAlarm = (GregorianCalendar) calDefault.clone();

		// Reset the seconds on the default calendar so that there is no wake up
		// time based on the seconds
		calDefault.set(GregorianCalendar.SECOND, 0);

		// Set the alarm dateTime temporarily to today at the hour and minute of
		// set alarm time
		calAlarm.set(GregorianCalendar.HOUR_OF_DAY, hour);
		calAlarm.set(GregorianCalendar.MINUTE, minute);
		calAlarm.set(GregorianCalendar.SECOND, 0);

		// If today the alarm is in the past already, go to tomorrow
		if (calAlarm.getTimeInMillis() <= calDefault.getTimeInMillis()) {
			calAlarm.add(Calendar.DATE, 1);
		}

		// stretch the array to 2 weeks length in order to avoid dayOfWeek
		// overflows
		String daystb = (strActiveDays + strActiveDays);
		// Calendar.DAY_OF_WEEK is based on Sunday = 1 -- but so is our days
		// array
		int dayOfWeek = calAlarm.get(Calendar.DAY_OF_WEEK) - 1;

		// wait for the next day with an activated alarm (0=>off, 1=>on)
		for (int i = dayOfWeek; i < dayOfWeek + 7; i++) {
			if (daystb.charAt(i) == '1') {
				// save the millis
				alarmTime = calAlarm.getTimeInMillis();
				break;
			}
			// switch to the next day of the week
			calAlarm.add(Calendar.DATE, 1);
		}

		// With no active day, alarmTime stays 0 and the result is a large negative number. That is
		// why update() shows the countdown only when a '1' is present.
		return alarmTime - calDefault.getTimeInMillis();
	}

	/**
	 * Returns a more readable string, not only of milliseconds are given
	 * 
	 * @param context
	 * @param timeDiff
	 * @return
	 */
	public static String getTimeDiffAsString(Context context, long timeDiff) {
		// For example, 90,060,000 ms gives 1 day, 1 hour and 1 minute.
		int days = (int) timeDiff / (1000 * 60 * 60 * 24);
		int hours = (int) timeDiff / (1000 * 60 * 60) % 24;
		int minutes = (int) timeDiff / (1000 * 60) % 60;

		String dayStr = "";
		if (days > 0) {
			dayStr = days + " " + context.getString(R.string.tme_days) + " ";
		}

		Object minuteStr = minutes;
		// The "< 1" form is used only when minutes is 1 and hours is 0. The day count is not
		// considered.
		if (minutes == 1 && hours == 0) {
			minuteStr = "< " + minutes;
		}

		String timeStr = String.format(
				context.getString(R.string.tme_sleep),
				dayStr, 
				hours, 
				minuteStr);
		
		return (timeStr);
	}

	/**
	 * Returns the given hour and minute formatted as time string.
	 * A value of -1 falls back to the current clock's hour or minute.
	 * 
	 * @param hour
	 * @param minute
	 * @return
	 */
	public static String getHourMinuteAsString(int hour, int minute) {
		int hourValue = hour;
		int minuteValue = minute;

		if (hour == -1) {
			hourValue = CurClock.intHour;
		}

		if (minute == -1) {
			minuteValue = CurClock.intMinute;
		}

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hourValue);
		cal.set(Calendar.MINUTE, minuteValue);
		// A pattern that writes hours as 1 to 24 would show midnight as "24:". The replace turns
		// that into "0:".
		return WakeApp.sdfHMtmz.format(cal.getTimeInMillis()).replace("24:", "0:");
	}

	/**
	 * Sets today's entry in the day string to 'not active'
	 * 
	 * @param activeDays
	 * @return
	 */
	public static String setTodayInactive(String activeDays) {
		calDefault = (GregorianCalendar) Calendar.getInstance(WakeApp.timeZone);
		
		// get the current day of week
		int dayIndex = calDefault.get(Calendar.DAY_OF_WEEK) - 1;

        // activeDays needs a character for every weekday index (0 to 6), or setCharAt throws.
        StringBuilder stb = new StringBuilder(activeDays);

        stb.setCharAt(dayIndex, '0');
		return stb.toString();
	}

	/**
	 * Get the currently set alarm times on a week by week basis depending on the
	 * actual activeDay Settings and returns the info as a string.
	 * 
	 * @param context
	 * @param clock
	 * @return
	 */
	public static String getActiveDaysString(Context context, ClockInstance clock) {
		String dayString = "";

		char[] activeDays = clock.strActiveDays.toCharArray();
		
		// Days are listed Monday first and Sunday last, even though Sunday is index 0.
		if (activeDays[1] == '1') {
			dayString += context.getResources().getString(R.string.shortMonday)
					+ ", ";
		}
		if (activeDays[2] == '1') {
			dayString += context.getResources().getString(
					R.string.shortTuesday)
					+ ", ";
		}
		if (activeDays[3] == '1') {
			dayString += context.getResources().getString(
					R.string.shortWednesday)
					+ ", ";
		}
		if (activeDays[4] == '1') {
			dayString += context.getResources().getString(
					R.string.shortThursday)
					+ ", ";
		}
		if (activeDays[5] == '1') {
			dayString += context.getResources().getString(
					R.string.shortFriday)
					+ ", ";
		}
		if (activeDays[6] == '1') {
			dayString += context.getResources().getString(
					R.string.shortSaturday)
					+ ", ";
		}
		if (activeDays[0] == '1') {
			dayString += context.getResources().getString(
					R.string.shortSunday)
					+ ", ";
		}
		
		if (dayString.equals("")) {
			dayString = context.getResources().getString(
					R.string.txv_nextwaketime_no_days);
		} else if (clock.blnPeriodic) {
			dayString += context.getResources().getString(R.string.periodic);
		} else {
			dayString += context.getResources().getString(R.string.single);
		}
		
		return (dayString);
	}

	/**
	 * Returns today's wake time from the given clock in milliseconds
	 * 
	 * @param clock
	 * @return
	 */
	public static long getWakeTimeForToday(ClockInstance clock) {
		calAlarm = (GregorianCalendar) Calendar.getInstance(WakeApp.timeZone);
		
		// set the alarm dateTime (hour and minute)
		calAlarm.set(GregorianCalendar.HOUR_OF_DAY, clock.intHour);
		calAlarm.set(GregorianCalendar.MINUTE, clock.intMinute);
		calAlarm.set(GregorianCalendar.SECOND, 0);

		// The result can be earlier than now. It is never moved to the next day.
		return  calAlarm.getTimeInMillis();
	}
}
