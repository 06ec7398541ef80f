/*
 * Tests of DateTimeHelper's next alarm time, remaining time text and day text, of the US date
 * format that WakeApp builds, and of the main screen storing as inactive a clock with no usable
 * song or wisdom. Each test runs in a zone where it is now between 12:00 and 13:00, so 8:00 has
 * already passed today and 15:00 has not.
 */
package at.ops.wak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import at.ops.wak.data.DbClockSource;
import at.ops.wak.helper.DateTimeHelper;
import at.ops.wak.instance.ClockInstance;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockRulesTest {

	private TimeZone saved;

	@Before
	public void noon() {
		saved = Device.noon();
	}

	@After
	public void restore() {
		Device.zone(saved);
	}

	/**
	 * A day string with only the given index set, where 0 is Sunday.
	 */
	private static String only(int dayIndex) {
		StringBuilder days = new StringBuilder("0000000");
		days.setCharAt(dayIndex, '1');
		return days.toString();
	}

	/**
	 * Today at hour:00:00.000, moved by daysAhead days in the current zone.
	 */
	private static long expected(int hour, int daysAhead) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DATE, daysAhead);
		return cal.getTimeInMillis();
	}

	private static void assertNext(int hour, String days, long expected) {
		ClockInstance clock = new ClockInstance();
		clock.intHour = hour;
		clock.strActiveDays = days;
		assertEquals(expected, DateTimeHelper.getNextAlarmTime(clock));
		long left = DateTimeHelper.getTimeDiff(hour, 0, days);
		// The time left must match the next alarm to within a minute, since getTimeDiff is
		// measured from a slightly later moment.
		assertTrue(Math.abs(expected - System.currentTimeMillis() - left) < 60000);
	}

	@Test
	public void nextAlarmAndTimeLeft() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// later today
		assertNext(15, only(today), expected(15, 0));
		// already past today: the same day next week
		assertNext(8, only(today), expected(8, 7));
		// yesterday's weekday: found past the week's end
		assertNext(15, only((today + 6) % 7), expected(15, 6));
		// A bare ClockInstance gives a next alarm time of 0.
		assertEquals(0, DateTimeHelper.getNextAlarmTime(new ClockInstance()));
	}

	@Test
	public void remainingTimeText() {
		Context ctx = Device.app();
		// 90,060,000 ms is 25 hours and 1 minute, shown as 1 day, 1 hour and 1 minute; 7,500,000
		// ms is 125 minutes, or 2 hours and 5 minutes.
		assertEquals("noch 1 Tage 1 Std. 1 Min.", DateTimeHelper.getTimeDiffAsString(ctx, 90060000L));
		assertEquals("noch 2 Std. 5 Min.", DateTimeHelper.getTimeDiffAsString(ctx, 7500000L));
		assertEquals("noch 0 Std. < 1 Min.", DateTimeHelper.getTimeDiffAsString(ctx, 60000L));
	}

	@Test
	public void englishAlarmTimeUsesTwelveHours() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		// The formats are built from the default locale at this call, so sdfEHM keeps the US
		// format after the old locale is restored.
		WakeApp.updateSystemSettings();
		Locale.setDefault(locale);
		// 1970-01-01 13:21 UTC was a Thursday
		assertEquals("Thu 1:21 PM", WakeApp.sdfEHM.format(48060000L));
	}

	@Test
	public void activeDaysText() {
		Context ctx = Device.app();
		ClockInstance clock = new ClockInstance();
		assertEquals("Keine Tage gewählt", DateTimeHelper.getActiveDaysString(ctx, clock));
		clock.strActiveDays = "1000001";
		// Index 0 is Sunday and index 6 is Saturday.
		assertEquals("Sa, So, einmalig", DateTimeHelper.getActiveDaysString(ctx, clock));
		clock.strActiveDays = "0100100";
		clock.blnPeriodic = true;
		assertEquals("Mo, Do, periodisch", DateTimeHelper.getActiveDaysString(ctx, clock));
	}

	@Test
	public void clockWithoutValidSongOrWisdomIsStoredInactiveWhenDrawn() {
		int id = Device.clock(6, 30, "0010000");
		DbClockSource db = new DbClockSource(Device.app());
		db.open();
		// The table stays open while the screen draws, and is then read back from it.
		db.updateClockActive(id, true);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(db.getInstance(id).blnActive);
		db.close();
	}
}
