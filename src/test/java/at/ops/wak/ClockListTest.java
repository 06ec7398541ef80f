/*
 * Robolectric tests of the main screen's clock list and the editor it opens. They cover adding a
 * clock from the title bar, editing one from its row, deleting behind a confirmation dialog, the
 * row toggles that schedule or cancel the alarm and its notification, and previews of songs,
 * wisdom files and spoken text. Clocks and files are made through Device. A row is found with
 * findViewById using the clock's id. Services the screens start run only when a test calls
 * Device.runServices, which returns the last intent so its AlarmService action can be checked.
 */
package at.ops.wak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.ops.wak.data.CurClock;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.data.DbSpeechCollectionSource;
import at.ops.wak.data.DbSpeechTextSource;
import at.ops.wak.instance.ClockInstance;
import at.ops.wak.instance.SpeechTextInstance;
import at.ops.wak.object.ObjectAlarmClock;
import at.ops.wak.wisdom.WisdomSpeaker;
import at.ops.wakdemo.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ClockListTest {

	@Before
	public void clean() {
		// The list is static, so it is emptied before each test.
		WakeApp.arlActiveWakeIds.clear();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A clock on Tuesdays at 6:30 with a song that plays. */
	private static int songClock(boolean active) throws Exception {
		// Index 2 of the day string is Tuesday, since index 0 is Sunday.
		int id = Device.clock(6, 30, "0010000");
		DbClockSource db = new DbClockSource(Device.app());
		db.open();
		db.setSongId(id, Device.song("wake.mp3"));
		db.updateSongActive(id, true);
		db.updateClockActive(id, active);
		db.close();
		return id;
	}

	@Test
	public void addClockFromTheTitleBarAndSeeItsRow() {
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = ctl.get();
		main.findViewById(R.id.imv_acb_addClock).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		// An id of 0 tells the editor it is making a new clock.
		assertEquals(0, add.getIntExtra("CLOCKID", -1));

		ActivityController<ObjectAlarmClock> edit = Robolectric.buildActivity(ObjectAlarmClock.class, add).setup();
		ObjectAlarmClock editor = edit.get();
		Device.drag((SeekBar) editor.findViewById(R.id.skbHour), 7);
		Device.drag((SeekBar) editor.findViewById(R.id.skbMinutesTen), 4);
		// Hour 7, tens 4 and ones 5 give 7:45, as the stored clock shows below.
		Device.drag((SeekBar) editor.findViewById(R.id.skbMinutesOne), 5);
		editor.findViewById(R.id.ckbMonday).performClick();
		editor.findViewById(R.id.ckbFriday).performClick();
		// Monday is refused, stays unchecked and shows the demo toast; Friday is accepted and
		// becomes the only day, "0000010".
		assertFalse(((CheckBox) editor.findViewById(R.id.ckbMonday)).isChecked());
		assertEquals(editor.getString(R.string.txt_demo_days), ShadowToast.getTextOfLatestToast());
		editor.findViewById(R.id.rdbPeriodic).performClick();
		// Periodic is refused the same way, so single stays selected.
		assertTrue(((RadioButton) editor.findViewById(R.id.rdbSingle)).isChecked());
		assertEquals(editor.getString(R.string.txt_demo), ShadowToast.getTextOfLatestToast());
		((SeekBar) editor.findViewById(R.id.skbOngoing)).setProgress(29);
		((SeekBar) editor.findViewById(R.id.skbSnooze)).setProgress(0);
		// The main screen is stopped behind the editor. Closing the editor saves the clock, and
		// restarting the main screen draws the new row.
		ctl.pause().stop();
		edit.pause().stop().destroy();
		ctl.restart().start().resume();

		// The first clock in an empty table gets id 1.
		ClockInstance clock = Device.stored(1);
		assertEquals(7, clock.intHour);
		assertEquals(45, clock.intMinute);
		assertEquals("0000010", clock.strActiveDays);
		assertFalse(clock.blnPeriodic);
		assertEquals(30, clock.intOngoing);
		// Stored values are the seek bar progress plus one: ongoing 29 is stored as 30, and snooze
		// 0 is stored as 1.
		assertEquals(1, clock.intSnooze);
		View row = main.findViewById(1);
		assertTrue(text(row, R.id.txvAlarmTime).startsWith("7:45"));
		// "einmalig" marks a single clock, against "periodisch".
		assertEquals("Fr, einmalig", text(row, R.id.txvAlarmTimeInfo));
		assertTrue(text(row, R.id.txvAlarmTimeDiff).startsWith("noch "));

		main.findViewById(R.id.imv_acb_addClock).performClick();
		// With one clock stored, the add button starts no editor and shows the demo toast again.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.txt_demo), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editClockFromItsRowAndRescheduleIt() throws Exception {
		int id = songClock(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the services started while the list was drawn, so the next call sees only those
		// caused by the edit.
		Device.runServices();

		main.findViewById(id).findViewById(R.id.viwClock).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		ActivityController<ObjectAlarmClock> edit = Robolectric.buildActivity(ObjectAlarmClock.class, open).setup();
		assertEquals(6, ((SeekBar) edit.get().findViewById(R.id.skbHour)).getProgress());
		// For 6:30 the tens bar is at 3.
		assertEquals(3, ((SeekBar) edit.get().findViewById(R.id.skbMinutesTen)).getProgress());
		assertTrue(((CheckBox) edit.get().findViewById(R.id.ckbTuesday)).isChecked());
		Device.drag((SeekBar) edit.get().findViewById(R.id.skbHour), 8);
		// Closing the editor saves the new hour and asks AlarmService to schedule the clock again.
		edit.pause().stop().destroy();

		assertEquals(8, Device.stored(id).intHour);
		Intent create = Device.runServices();
		assertEquals("CREATE", create.getAction());
		// The hour is read in the local zone, as the clock is set.
		assertEquals(8, hourOf(create.getLongExtra("alarmTime", 0)));
	}

	/**
	 * The hour of day of a time in milliseconds, in the default zone.
	 */
	private static int hourOf(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	@Test
	public void deleteAsksFirstAndRemovesOnlyOnConfirm() throws Exception {
		int id = songClock(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.runServices();

		main.findViewById(id).findViewById(R.id.btnDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In this dialog the positive button keeps the clock, as the stored id shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(id, Device.stored(id).intId);

		main.findViewById(id).findViewById(R.id.btnDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the clock is deleted, the lookup gives an instance with id 0.
		assertEquals(0, Device.stored(id).intId);
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.llaParent)).getChildCount());
		// its alarm and the notification go with it
		assertEquals("CANCEL", Device.runServices().getAction());
		assertNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		// Deleting also drops the clock from the active-wake list.
		assertTrue(WakeApp.arlActiveWakeIds.isEmpty());
		assertEquals(0, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void clockToggleSchedulesAndCancelsTheAlarmWithTheNotification() throws Exception {
		int id = songClock(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.runServices();

		View row = main.findViewById(id);
		// Turning the clock on stores it active and starts AlarmService with CREATE.
		row.findViewById(R.id.tgbActiveInactive).performClick();
		assertTrue(Device.stored(id).blnActive);
		Intent create = Device.runServices();
		assertEquals("CREATE", create.getAction());
		long time = create.getLongExtra("alarmTime", 0);
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm fires at the time the service was given.
		assertEquals(time, alarm.getTriggerAtMs());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 222 is shown while the clock is active.
		assertNotNull(shadowOf(nm).getNotification(222));

		// The icon follows the toggle: green when active, gray when not.
		assertEquals(R.drawable.clock_green, shadowOf(row.findViewById(R.id.imvClock).getBackground()).getCreatedFromResId());

		row.findViewById(R.id.tgbMusicActiveInactive).performClick();
		assertFalse(Device.stored(id).blnActiveSong);
		assertEquals(R.drawable.notes_gray, shadowOf(row.findViewById(R.id.imvMusic).getBackground()).getCreatedFromResId());
		// Music is turned back on and wisdom toggled, and the services this starts are drained
		// before the clock is turned off.
		row.findViewById(R.id.tgbMusicActiveInactive).performClick();
		row.findViewById(R.id.tgbWisdomActiveInactive).performClick();
		Device.runServices();

		row.findViewById(R.id.tgbActiveInactive).performClick();
		assertEquals(R.drawable.clock_gray, shadowOf(row.findViewById(R.id.imvClock).getBackground()).getCreatedFromResId());
		assertEquals("CANCEL", Device.runServices().getAction());
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		// Turning the clock off cancels the alarm and removes every notification.
		assertEquals(0, shadowOf(nm).size());
	}

	/**
	 * The media player's data source for a file under external storage, as Device.file makes it,
	 * for comparing what a preview plays.
	 */
	private static DataSource source(String name) {
		return DataSource.toDataSource(new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath());
	}

	@Test
	public void previewsPlayTheSongAndTheWisdomFileOrSpeakTheText() throws Exception {
		// Called before any player is made, so the list holds only this test's players.
		List<MediaPlayer> players = Device.players();
		int spoken = Device.clock(6, 30, "0010000");
		// CurClock still holds the spoken clock made just above; saveWisdomData stores its wisdom
		// settings, and 70 reappears as that clock's speech volume.
		CurClock.intVolumeWisdom = 70;
		DbClockSource db = new DbClockSource(Device.app());
		db.open();
		db.saveWisdomData();
		int recorded = Device.clock(7, 0, "0010000");
		DbSpeechCollectionSource collections = new DbSpeechCollectionSource(Device.app());
		collections.open();
		collections.save(0, "English", "en_US");
		DbSpeechTextSource texts = new DbSpeechTextSource(Device.app());
		texts.open();
		SpeechTextInstance text = new SpeechTextInstance();
		text.id = texts.getNextId();
		// The collection's id is looked up by its name.
		text.collectionId = collections.getId("English");
		text.text = "Good morning";
		texts.save(text);
		db.setSpeechCollectionId(spoken, text.collectionId);
		db.setSpeechTextId(spoken, text.id);
		// This clock uses a recorded wisdom file instead of speech.
		db.setUseSpeech(recorded, false);
		db.setWisdomId(recorded, Device.wisdom("truth.mp3"));
		db.setSongId(recorded, Device.song("wake.mp3"));
		int empty = Device.clock(8, 0, "0010000");
		collections.save(0, "Empty", "en_US");
		db.setSpeechCollectionId(empty, collections.getId("Empty"));
		// Speech is left on here, so the wisdom file is not played; the empty collection is used
		// instead.
		db.setWisdomId(empty, Device.wisdom("quiet.mp3"));
		db.close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The last player made while the main screen was set up plays both previews.
		ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));

		main.findViewById(recorded).findViewById(R.id.tgbPlayMusic).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(source("wake.mp3"), player.getDataSource());
		// Previews play at a low volume.
		assertTrue(player.getLeftVolume() < 0.1f);

		main.findViewById(recorded).findViewById(R.id.tgbPlayWisdom).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// The same player switches to the wisdom file.
		assertEquals(source("truth.mp3"), player.getDataSource());

		main.findViewById(spoken).findViewById(R.id.tgbPlayWisdom).performClick();
		ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		// Speech first checks for TTS data through an activity for result; the test answers with a
		// pass.
		shadowOf(main).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		Intent speak = shadowOf(Device.app()).getNextStartedService();
		assertEquals(WisdomSpeaker.class.getName(), speak.getComponent().getClassName());
		assertEquals("Good morning", speak.getStringExtra("speak"));
		assertEquals("en_US", speak.getStringExtra("language"));
		// The speaker receives the text, the collection's language and the clock's wisdom volume.
		assertEquals(70, speak.getIntExtra("volume", 0));

		// speech from an empty collection with no text: nothing to say
		ToggleButton quiet = (ToggleButton) main.findViewById(empty).findViewById(R.id.tgbPlayWisdom);
		quiet.performClick();
		check = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		// With no text to say, the toggle springs back and no service is started.
		assertFalse(quiet.isChecked());
		assertNull(shadowOf(Device.app()).getNextStartedService());
	}
}
