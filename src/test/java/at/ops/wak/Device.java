/*
 * Test helper: what the device does around the app in these tests. It makes clocks, songs and
 * files the way the app stores them, tells Robolectric's media player about a file, and runs the
 * services that the app started, as the system would.
 */
package at.ops.wak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import at.ops.wak.data.CurClock;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.data.DbSongSource;
import at.ops.wak.data.DbWisdomSource;
import at.ops.wak.helper.DateTimeHelper;
import at.ops.wak.instance.ClockInstance;
import at.ops.wakdemo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Device {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The clock as stored. */
	public static ClockInstance stored(int id) {
		DbClockSource db = new DbClockSource(app());
		db.open();
		ClockInstance clock = db.getInstance(id);
		db.close();
		return clock;
	}

	/** Every media player made from now on, in the order made. */
	public static List<MediaPlayer> players() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		return players;
	}

	/** Moves a seek bar as the user's finger does. */
	public static void drag(SeekBar bar, int progress) {
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	/** Starts the screen the intent names, as the device does. */
	public static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> cls) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> ctl = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return ctl;
	}

	/** Starts the screen that the given one started last. */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		return open(shadowOf(from).getNextStartedActivity(), cls);
	}

	/**
	 * In an open file chooser that lists two unstored files: previews the named one and adds it; a
	 * resume then lists the other one alone. Closes the chooser.
	 */
	public static void addFile(ActivityController<? extends Activity> files, String name, List<MediaPlayer> players) {
		ViewGroup rows = (ViewGroup) files.get().findViewById(R.id.llaSongs);
		assertEquals(2, rows.getChildCount());
		View row = rows.getChildAt(name.equals(fileName(rows.getChildAt(0))) ? 0 : 1);
		row.findViewById(R.id.tgbFilePlay).performClick();
		assertTrue(players.get(players.size() - 1).isPlaying());
		row.findViewById(R.id.tgbActive).performClick();
		files.pause().resume();
		assertEquals(1, rows.getChildCount());
		assertNotEquals(name, fileName(rows.getChildAt(0)));
		files.pause().stop().destroy();
	}

	private static String fileName(View row) {
		return ((TextView) row.findViewById(R.id.txvFileName)).getText().toString();
	}

	/**
	 * Sets a zone in which it is now between 12:00 and 13:00, so hours before and after it exist
	 * today; returns the zone it replaced, for {@link #zone(TimeZone)}.
	 */
	public static TimeZone noon() {
		TimeZone saved = TimeZone.getDefault();
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		zone(TimeZone.getTimeZone(String.format("GMT%+d", 12 - hour)));
		DateTimeHelper.calDefault = (GregorianCalendar) Calendar.getInstance(WakeApp.timeZone);
		return saved;
	}

	/** Sets the default zone and lets the app read it again. */
	public static void zone(TimeZone zone) {
		TimeZone.setDefault(zone);
		WakeApp.updateSystemSettings();
	}

	/** Runs what waits on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An inactive clock at hour:minute on the given days, stored by the app's own save. */
	public static int clock(int hour, int minute, String days) {
		CurClock.reset();
		DbClockSource db = new DbClockSource(app());
		db.open();
		CurClock.intId = db.getNextId();
		CurClock.intHour = hour;
		CurClock.intMinute = minute;
		CurClock.strActiveDays = days;
		db.save(CurClock.intId);
		db.close();
		return CurClock.intId;
	}

	/** A file on the mounted external storage, known to the media player, with the given content. */
	public static File file(String name, String content) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		return file;
	}

	/** A song stored in the song table, as the music library stores it. */
	public static int song(String name) throws IOException {
		DbSongSource db = new DbSongSource(app());
		db.open();
		int id = db.save(0, file(name, "audio").getAbsolutePath(), name, "song");
		db.close();
		return id;
	}

	/** A wisdom audio file stored in the wisdom table. */
	public static int wisdom(String name) throws IOException {
		DbWisdomSource db = new DbWisdomSource(app());
		db.open();
		int id = db.save(0, file(name, "audio").getAbsolutePath(), name);
		db.close();
		return id;
	}

	/** Runs every service intent the app started since the last call to its end; returns the last one. */
	public static Intent runServices() throws Exception {
		return runServices(Service.class);
	}

	/** As {@link #runServices()}; returns the last intent for the given service class. */
	public static Intent runServices(Class<? extends Service> of) throws Exception {
		Intent last = null;
		Intent itn;
		while ((itn = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(itn.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> service = Robolectric.buildService(cls, itn).create().startCommand(0, 1);
			// an IntentService works on a looper of its own
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
			service.destroy();
			if (of.isAssignableFrom(cls)) {
				last = itn;
			}
		}
		return last;
	}
}
