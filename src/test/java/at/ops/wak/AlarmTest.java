/*
 * Robolectric tests of the alarm path. A clock is stored through Device, scheduled with
 * DateTimeHelper and fired by the shadow AlarmManager, and the test then checks the AlarmActivity,
 * AlarmService and WisdomSpeaker intents that follow, along with the wake lock, the music player,
 * snoozing and rescheduling. Each test starts from an empty active-wake list, a cleared
 * time-changed flag, a fresh list of media players and a default zone where it is now around noon,
 * and the old zone is put back afterwards. Services the app starts run only when a test calls
 * Device.runServices, so assertions on their intents come after that call.
 */
package at.ops.wak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import at.ops.wak.alarm.AlarmActivity;
import at.ops.wak.alarm.AlarmService;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.helper.DateTimeHelper;
import at.ops.wak.instance.ClockInstance;
import at.ops.wak.utils.SystemTimeChangedReceiver;
import at.ops.wak.wisdom.WisdomSpeaker;
import at.ops.wakdemo.R;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * Filled by the create listener that Device.players installs, so tests pick players by their
	 * position counted from the end.
	 */
	private List<MediaPlayer> players;
	/**
	 * The zone that Device.noon replaced, kept so restore can put it back for the tests that
	 * follow.
	 */
	private TimeZone saved;

	@Before
	public void clean() {
		// These are static fields, so without this they would carry over from the previous test in
		// the same JVM.
		WakeApp.arlActiveWakeIds.clear();
		SystemTimeChangedReceiver.blnTimeChanged = false;
		// Must run before any player is made, so that the list holds only players made in this
		// test.
		players = Device.players();
		// In a noon zone, clocks two hours before or one minute after now still fall on today.
		saved = Device.noon();
	}

	@After
	public void restore() {
		Device.zone(saved);
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives a 0-based index
	 * into the seven-character day string. For example, Tuesday (3) maps to index 2.
	 */
	private static int today() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * An active clock at hour:minute today and two days later. Only a clock that the test lets play
	 * gets music and wisdom: an alarm screen closed at once may start playing after it closed, and
	 * its wisdom timer would then speak on into the later tests.
	 */
	private static int clock(int hour, int minute, boolean periodic) throws Exception {
		// One character per weekday, starting with Sunday.
		StringBuilder days = new StringBuilder("0000000");
		days.setCharAt(today(), '1');
		// The modulo wraps past Saturday: a Friday (5) also sets index 0, Sunday. This second day
		// is what remains once a single alarm clears today's bit, which is why the next alarm
		// lands more than 24 hours ahead.
		days.setCharAt((today() + 2) % 7, '1');
		// Device.clock stores the clock inactive, so the periodic flag and the active flag are set
		// directly in the table below.
		int id = Device.clock(hour, minute, days.toString());
		DbClockSource db = new DbClockSource(Device.app());
		db.open();
		db.updatePeriodic(id, periodic ? 1 : 0);
		db.updateClockActive(id, true);
		db.close();
		return id;
	}

	/**
	 * The shadow of this manager is where tests read the alarms the app scheduled.
	 */
	private static AlarmManager alarms() {
		return (AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE);
	}

	/** Schedules the clock as the app does and fires its alarm as the system would. */
	private static Intent fire(int id) throws Exception {
		ClockInstance clock = Device.stored(id);
		// Gives the helper's static calendar the current time in the zone that noon set, before
		// the next alarm time is computed.
		DateTimeHelper.calDefault = (java.util.GregorianCalendar) Calendar.getInstance();
		clock.lngAlarmTime = DateTimeHelper.getNextAlarmTime(clock);
		DateTimeHelper.setAlarm(Device.app(), clock);
		// setAlarm only starts a service, so the alarm reaches the AlarmManager once that service
		// runs.
		Device.runServices();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		// The shadow fires the alarm whether or not its trigger time has come, which is how a
		// missed alarm is simulated.
		shadowOf(alarms()).fireAlarm(alarm);
		// Delivers what the fired alarm posted to the main thread, so the activity it starts is
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null if the alarm started no screen.
		return shadowOf(Device.app()).getNextStartedActivity();
	}

	@Test
	public void alarmRingsPlaysSpeaksSnoozesAndStops() throws Exception {
		Calendar now = Calendar.getInstance();
		// Set for the current minute, so the alarm is due now and rings.
		int id = clock(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
		DbClockSource db = new DbClockSource(Device.app());
		db.open();
		db.setSongId(id, Device.song("wake.mp3"));
		db.updateSongActive(id, true);
		db.updateWisdomActive(id, true);
		db.setSpeechCollectionId(id, 1);
		db.updatePauseWisdom(id, 1);
		db.close();
		// The pause of 1 stored below is what makes the wisdom timer speak every second.
		Intent ring = fire(id);
		assertEquals(AlarmActivity.class.getName(), ring.getComponent().getClassName());
		assertEquals(id, ring.getIntExtra("clockId", 0));
		// The wake lock is held from the moment the alarm fires, before the screen is built.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		ActivityController<AlarmActivity> ctl = Robolectric.buildActivity(AlarmActivity.class, ring).setup();
		AlarmActivity alarm = ctl.get();
		assertFalse(((TextView) alarm.findViewById(R.id.txvTime)).getText().toString().isEmpty());
		// No snooze length was set when the clock was saved, so the label shows the value the
		// clock started with.
		assertEquals("Schlummern (5 Min.)", ((TextView) alarm.findViewById(R.id.btnSnooze)).getText().toString());
		// This clock is not periodic, so ringing clears today's day.
		assertEquals('0', Device.stored(id).strActiveDays.charAt(today()));
		Intent next = Device.runServices(AlarmService.class);
		assertEquals("CREATE", next.getAction());
		// With today cleared, only today plus two days remains, so the new alarm is about 48 hours
		// ahead.
		assertTrue(next.getLongExtra("alarmTime", 0) > System.currentTimeMillis() + 24 * 3600000L);

		// a timer starts the music and then the wisdom timer, which speaks every second
		Intent speak = null;
		// Up to 300 passes of 100 ms, 30 seconds of real time, because the music and wisdom timers
		// run on real time. Each pass runs any pending services and stops at the first
		// WisdomSpeaker intent.
		for (int i = 0; speak == null && i < 300; i++) {
			Thread.sleep(100);
			speak = Device.runServices(WisdomSpeaker.class);
		}
		// The music player is the second-to-last player made in this test.
		MediaPlayer music = players.get(players.size() - 2);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
		assertTrue(music.isLooping());
		assertFalse(speak.getStringExtra("speak").isEmpty());
		// The clock was given no wisdom volume, so 25 is the value it was stored with.
		assertEquals(25, speak.getIntExtra("volume", 0));

		alarm.findViewById(R.id.btnSnooze).performClick();
		Intent snooze = Device.runServices(AlarmService.class);
		assertEquals("CREATE", snooze.getAction());
		// Snoozing schedules an alarm five minutes from now; one minute of slack allows for the
		// time the test takes.
		assertTrue(Math.abs(snooze.getLongExtra("alarmTime", 0) - System.currentTimeMillis() - 5 * 60000L) < 60000);

		ctl.pause().stop().destroy();
		// Destroying the alarm screen releases the wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void periodicClockKeepsTodayWhenItRings() throws Exception {
		Calendar now = Calendar.getInstance();
		int id = clock(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
		String days = Device.stored(id).strActiveDays;
		// A periodic clock keeps today's day, so the stored day string is unchanged after the full
		// ring and close.
		Robolectric.buildActivity(AlarmActivity.class, fire(id)).setup().pause().stop().destroy();
		assertEquals(days, Device.stored(id).strActiveDays);
	}

	@Test
	public void anAlarmWithoutAClockOrMissedByMoreThanAMinuteAfterATimeChangeDoesNotRing() throws Exception {
		// Built without a clockId extra, the screen finishes at once and starts no service.
		ActivityController<AlarmActivity> none = Robolectric.buildActivity(AlarmActivity.class).setup();
		assertTrue(none.get().isFinishing());
		assertNull(Device.runServices());
		none.pause().stop().destroy();

		Calendar due = Calendar.getInstance();
		due.add(Calendar.HOUR_OF_DAY, -2);
		// A clock two hours in the past: its alarm was missed.
		int missed = clock(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), false);
		Intent ring = fire(missed);
		// The flag is set after scheduling and before the screen is built, so only the alarm
		// screen sees it.
		SystemTimeChangedReceiver.blnTimeChanged = true;
		ActivityController<AlarmActivity> ctl = Robolectric.buildActivity(AlarmActivity.class, ring).setup();
		assertTrue(ctl.get().isFinishing());
		// The screen consumes the flag, clearing it even though it refuses to ring.
		assertFalse(SystemTimeChangedReceiver.blnTimeChanged);
		assertNull(Device.runServices());
		ctl.pause().stop().destroy();

		due.add(Calendar.HOUR_OF_DAY, 2);
		// Minus two hours plus two hours plus one minute gives a clock due in one minute, which is
		// within the allowed minute, so it rings despite the time change.
		due.add(Calendar.MINUTE, 1);
		SystemTimeChangedReceiver.blnTimeChanged = true;
		int onTime = clock(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), false);
		ctl = Robolectric.buildActivity(AlarmActivity.class, fire(onTime)).setup();
		assertFalse(ctl.get().isFinishing());
		ctl.pause().stop().destroy();
	}

	/**
	 * Sends AlarmService a raw intent with the given action, clockId and alarmTime, bypassing
	 * DateTimeHelper, and runs it.
	 */
	private static void service(String action, int id, long time) throws Exception {
		Intent itn = new Intent(Device.app(), at.ops.wak.alarm.AlarmService.class);
		itn.setAction(action);
		itn.putExtra("clockId", id);
		itn.putExtra("alarmTime", time);
		Device.app().startService(itn);
		Device.runServices();
	}

	@Test
	public void alarmServiceCreatesOnlyWithIdAndTimeElseCancels() throws Exception {
		long time = System.currentTimeMillis() + 3600000L;
		service("CREATE", 3, time);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(time, alarm.getTriggerAtMs());
		// The pending intent carries the clock id that the alarm screen later reads.
		assertEquals(3, shadowOf(alarm.operation).getSavedIntent().getIntExtra("clockId", 0));
		// An action other than CREATE or CANCEL leaves the scheduled alarm in place.
		service("OTHER", 3, 0);
		assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
		// A CREATE with a time of 0 cancels the alarm instead of scheduling one.
		service("CREATE", 3, 0);
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
		service("CREATE", 3, time);
		service("CANCEL", 3, time);
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
	}

	@Test
	public void bootSchedulesEveryActiveClockAgain() throws Exception {
		Calendar now = Calendar.getInstance();
		int active = clock(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
		// Stored inactive by Device.clock, so boot must skip it.
		Device.clock(6, 0, "1111111");
		Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Device.runServices();
		// Exactly one alarm is scheduled, for the one active clock.
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
		assertEquals(active, shadowOf(shadowOf(alarms()).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("clockId", 0));
	}

	@Test
	public void timeSetReschedulesInAFreshProcessAndZoneChangeOpensTheMainScreen() throws Exception {
		Calendar now = Calendar.getInstance();
		int id = clock(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
		// Empties the static calendars, as a newly started process would have them; the receiver
		// must still compute and schedule the alarm.
		DateTimeHelper.calDefault = null;
		DateTimeHelper.calAlarm = null;
		Device.app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		Device.runServices();
		assertEquals(id, shadowOf(shadowOf(alarms()).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("clockId", 0));
		// The receiver flags the time change, which the alarm screen checks later.
		assertTrue(SystemTimeChangedReceiver.blnTimeChanged);

		SystemTimeChangedReceiver.blnTimeChanged = false;
		Device.app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// A zone change opens the main screen instead of only rescheduling.
		assertEquals(MainActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(SystemTimeChangedReceiver.blnTimeChanged);
	}
}
