/*
 * Drives the alarm-music screens and the audio classes behind them through Robolectric. The screen
 * tests pick a song, ringtone or file for a clock, set the start volume, end volume and fade time,
 * preview through the media player shadow, and check what the clock stores. Each test sets up its
 * data through the Device helpers, opens screens by clicking, follows them with Device.open and
 * reads the saved clock back with Device.stored. Shorter tests check the audio-file filter, the
 * order of the song list and AudioPlayer's fade arithmetic on a logarithmic volume curve.
 */
package at.ops.wak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.ops.wak.audio.AudioPlayer;
import at.ops.wak.data.DbSongSource;
import at.ops.wak.helper.FileSelector;
import at.ops.wak.instance.ClockInstance;
import at.ops.wak.instance.SongInstance;
import at.ops.wak.music.FileSongChooser;
import at.ops.wak.music.MusicChooserActivity;
import at.ops.wak.object.ObjectMusicSelect;
import at.ops.wak.wisdom.WisdomSpeaker;
import at.ops.wakdemo.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	private List<MediaPlayer> players;

	@Before
	public void listenToPlayers() {
		players = Device.players();
	}

	/**
	 * Stores an audio file as an entry of type "ringtone" and returns the id that save gives back.
	 * The source is opened and closed within the call.
	 */
	private static int ringtone(String name) throws Exception {
		DbSongSource db = new DbSongSource(Device.app());
		db.open();
		int id = db.save(0, Device.file(name, "audio").getAbsolutePath(), name, "ringtone");
		db.close();
		return id;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void clockMusicScreenPicksASongSetsTheVolumesPreviewsAndSaves() throws Exception {
		// One clock with two stored songs and one ringtone. The ringtone's id is kept so it can be
		// compared with the clock's song after the pick.
		int id = Device.clock(6, 30, "0010000");
		Device.song("a.mp3");
		Device.song("b.mp3");
		int bell = ringtone("bell.ogg");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(id).findViewById(R.id.viwMusic).performClick();
		ActivityController<ObjectMusicSelect> ctl = Device.open(main, ObjectMusicSelect.class);
		ObjectMusicSelect music = ctl.get();
		MediaPlayer player = players.get(players.size() - 1);
		// the player's use in a wrong state throws, as on a device
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

		Spinner songs = (Spinner) music.findViewById(R.id.spnSongSelect);
		// Three entries: the songs newest first, so b.mp3 comes before a.mp3, then the ringtone at
		// position 2.
		assertEquals(3, songs.getCount());
		assertEquals("b.mp3", ((SongInstance) songs.getItemAtPosition(0)).name);
		assertEquals("bell.ogg", ((SongInstance) songs.getItemAtPosition(2)).name);
		songs.setSelection(2);
		// Runs pending main-looper work so that the selection reaches the stored clock before it
		// is read.
		Device.idle();
		assertEquals(bell, Device.stored(id).intIdSong);
		assertTrue(music.findViewById(R.id.tgbPlayStop).isEnabled());

		((SeekBar) music.findViewById(R.id.skbVolumeStart)).setProgress(20);
		((SeekBar) music.findViewById(R.id.skbVolumeEnd)).setProgress(80);
		// The end label shows the bar's value as a percent: progress 80 gives "Endlautstärke: 80
		// %".
		assertEquals("Endlautstärke: 80 %", text(music.findViewById(android.R.id.content), R.id.txvVolumeEnd));
		SeekBar increase = (SeekBar) music.findViewById(R.id.skbVolumeIncreaseTime);
		increase.setProgress(0);
		// A fade time of zero disables the start-volume bar. With no fade the song starts straight
		// at the end volume, as the fade test below shows.
		assertFalse(music.findViewById(R.id.skbVolumeStart).isEnabled());
		// with no fade the song plays to its end
		ToggleButton play = (ToggleButton) music.findViewById(R.id.tgbPlayStop);
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// Sixty-one seconds of looper time let the preview finish. The toggle then unchecks and
		// the fade bar can be used again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(play.isChecked());
		assertTrue(increase.isEnabled());
		increase.setProgress(2);
		// Any fade time above zero makes the start volume count again.
		assertTrue(music.findViewById(R.id.skbVolumeStart).isEnabled());

		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		SeekBar progress = (SeekBar) music.findViewById(R.id.skbTimeProgress);
		// With a two-minute fade the progress bar counts its seconds: 2 × 60 = 120. The song ran
		// out within 61 seconds before, so this maximum is not the song's length. At least one
		// second shows at once.
		assertEquals(120, progress.getMax());
		assertTrue(progress.getProgress() >= 1);
		// The fade bar stays locked while a preview runs.
		assertFalse(increase.isEnabled());
		// the screen goes off while previewing and comes back
		ctl.pause().resume();
		// Pausing the screen ends the preview, so after resume the toggle is off and the fade bar
		// is free again.
		assertFalse(play.isChecked());
		assertTrue(increase.isEnabled());
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		play.performClick();
		// A second click stops the player; it does not pause it.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());

		// finishExtra(null) closes the screen as its back button would. After the teardown, the
		// stored clock has its song switched on and holds the start, end and fade values set
		// above.
		music.finishExtra(null);
		ctl.pause().stop().destroy();
		ClockInstance clock = Device.stored(id);
		assertTrue(clock.blnActiveSong);
		assertEquals(20, clock.intVolumeStart);
		assertEquals(80, clock.intVolumeEnd);
		assertEquals(2, clock.intIncreaseTime);
	}

	/** The media store as the ringtone picker's answer would be looked up in it. */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers any query with exactly one row, whatever the Uri or selection. Without a
		 * projection it returns the _data and title columns. _data is chime.ogg in the app's
		 * external files folder, title is "Chime", _id is 7 to match the last segment of the
		 * picked Uri, and any other column is null.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] columns = projection != null ? projection : new String[] { "_data", "title" };
			MatrixCursor cursor = new MatrixCursor(columns);
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = columns[i].equals("_data") ? new File(Device.app().getExternalFilesDir(null), "chime.ogg").getAbsolutePath()
						: columns[i].equals("title") ? "Chime" : columns[i].equals("_id") ? (Object) 7 : null;
			}
			cursor.addRow(row);
			return cursor;
		}
		/**
		 * Every Uri is reported as audio/ogg. The write methods change nothing and return null or
		 * 0.
		 */
		public String getType(Uri uri) { return "audio/ogg"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void musicLibraryActivatesPreviewsDeletesAndAddsFilesAndRingtones() throws Exception {
		// Besides the two stored songs there are three loose files: c.mp3, added later, one in a
		// hidden folder and a text file. The library lists only the stored songs, hence two rows.
		int id = Device.clock(6, 30, "0010000");
		Device.song("a.mp3");
		Device.song("b.mp3");
		Device.file("c.mp3", "audio");
		Device.file(".hidden/d.mp3", "audio");
		Device.file("notes.txt", "text");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(id).findViewById(R.id.viwMusic).performClick();
		ObjectMusicSelect music = Device.open(main, ObjectMusicSelect.class).get();
		music.findViewById(R.id.imv_acb_addMusicFile).performClick();
		ActivityController<MusicChooserActivity> ctl = Device.open(music, MusicChooserActivity.class);
		MusicChooserActivity library = ctl.get();
		MediaPlayer player = players.get(players.size() - 1);
		ListView songs = (ListView) library.findViewById(R.id.lsvSongs);
		assertEquals(2, songs.getAdapter().getCount());

		// Row 0 is b.mp3, the newer song. Tapping its name makes it the clock's song and updates
		// the "Aktuell" line. Its remove button deletes it and sets the clock's song to 0.
		View b = songs.getChildAt(0);
		b.findViewById(R.id.txvSongName).performClick();
		assertEquals((int) songs.getAdapter().getItemId(0), Device.stored(id).intIdSong);
		assertEquals("Aktuell: b.mp3", ((TextView) library.findViewById(R.id.txvSelectedSong)).getText().toString());
		b.findViewById(R.id.tgbPlayMusic).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		b.findViewById(R.id.btnRemove).performClick();
		assertEquals(0, Device.stored(id).intIdSong);
		assertEquals(1, songs.getAdapter().getCount());

		library.findViewById(R.id.imv_acb_addMusicFile).performClick();
		// Device.addFile picks c.mp3 in the file chooser. The library shows it only after a stop
		// and restart.
		Device.addFile(Device.open(library, FileSongChooser.class), "c.mp3", players);
		ctl.pause().stop().restart().start().resume();
		Device.idle();
		assertEquals(2, songs.getAdapter().getCount());

		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		Device.file("Android/data/at.ops.wakdemo/files/chime.ogg", "audio");
		library.findViewById(R.id.imv_acb_addRingtoneFile).performClick();
		Intent picker = shadowOf(library).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri chime = Uri.parse("content://media/external/audio/media/7");
		// The player shadow is given media info for the content Uri, 60000 ms long, so that the
		// Uri can be played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Device.app(), chime), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime);
		// The picker covers the library, so the library is stopped before the result arrives and
		// restarted after it. The ringtone list then holds one entry, titled from the provider's
		// title column.
		ctl.pause().stop();
		shadowOf(library).receiveResult(picker, Activity.RESULT_OK, picked);
		ctl.restart().start().resume();
		Device.idle();
		ListView ringtones = (ListView) library.findViewById(R.id.lsvRingtones);
		assertEquals(1, ringtones.getAdapter().getCount());
		assertEquals("Chime", ((SongInstance) ringtones.getAdapter().getItem(0)).name);
	}

	@Test
	public void audioFilesAreExistingFilesWithAnAudioSuffixInAnyCase() throws Exception {
		// Only an existing file that is not a folder, with a dot before an audio suffix, counts.
		// "two.b.OGG" passes in upper case. A file named just "mp3", a .txt file, a missing
		// "gone.mp3" and a folder called "dir.wav" do not pass.
		assertTrue(FileSelector.isAudioFile(Device.file("one.mp3", "a")));
		assertTrue(FileSelector.isAudioFile(Device.file("two.b.OGG", "a")));
		assertFalse(FileSelector.isAudioFile(Device.file("mp3", "a")));
		assertFalse(FileSelector.isAudioFile(Device.file("list.txt", "a")));
		assertFalse(FileSelector.isAudioFile(new File(Device.file("one.mp3", "a").getParentFile(), "gone.mp3")));
		assertFalse(FileSelector.isAudioFile(Device.file("dir.wav/x.txt", "a").getParentFile()));
	}

	@Test
	public void storedSongsAreListedByTypeNewestFirst() throws Exception {
		// The ringtone stored between the two songs must not appear in the "song" list, and the
		// later song comes first.
		int first = Device.song("a.mp3");
		ringtone("bell.ogg");
		int second = Device.song("b.mp3");
		DbSongSource db = new DbSongSource(Device.app());
		db.open();
		ArrayList<SongInstance> songs = db.getAudioList("song");
		db.close();
		assertEquals(2, songs.size());
		assertEquals(second, songs.get(0).id);
		assertEquals(first, songs.get(1).id);
	}

	/**
	 * The expected player volume for a percent on the curve 1 − ln(100 − p) / ln(100). A percent
	 * of 0 gives 0, 10 gives about 0.023 and 50 gives about 0.151.
	 */
	private static float volume(int percent) {
		return (float) (1 - Math.log(100 - percent) / Math.log(100));
	}

	@Test
	public void fadeStepsThroughTheVolumeOncePerSecond() throws Exception {
		// Built straight on the application, outside any screen, so the fade can be read from its
		// fields and from the player shadow.
		AudioPlayer player = new AudioPlayer(Device.app());
		String file = Device.file("fade.mp3", "audio").getAbsolutePath();
		// 10 to 70 percent in 5 minutes: 0.2 percent a second, the first step at once
		player.restartFaded(file, 10, 70, 5);
		// Traced: (70 − 10) / (5 × 60) = 0.2 percent a second. The player gets the start volume,
		// volume(10), while the current percent has already moved on to 10.2.
		assertEquals(10.2f, player.fltVolumeCurrentPercent, 0.001f);
		assertEquals(volume(10), shadowOf(player).getLeftVolume(), 0.001f);
		// downwards from 80 to 20 in one minute: one percent a second
		player.restartFaded(file, 80, 20, 1);
		// (20 − 80) / 60 gives −1 a second, so the first step lands on 79.
		assertEquals(79f, player.fltVolumeCurrentPercent, 0.001f);
		// a volume bar moved during it goes on from the start downwards
		player.onSeekbarChanged(80, 20, 1);
		assertTrue(player.fltVolumeCurrentPercent > 60f);
		player.stop();
		// Stopping leaves the player at zero volume.
		assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
		// no fade: the song starts at the end volume
		player.restartFaded(file, 10, 70, 0);
		assertEquals(70f, player.fltVolumeCurrentPercent, 0.001f);

		// updateVolume(100) gives full volume, 1.0. While the static WisdomSpeaker.blnIsSpeaking
		// is set, updateVolume leaves the volume alone, and muteOnSpeaking applies volume(50),
		// about 0.151.
		player.updateVolume(100);
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);
		WisdomSpeaker.blnIsSpeaking = true;
		player.updateVolume(50);
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);
		player.muteOnSpeaking(50);
		assertEquals(volume(50), shadowOf(player).getLeftVolume(), 0.001f);
		// The flag is static, so it is reset here to keep it from reaching later tests.
		WisdomSpeaker.blnIsSpeaking = false;

		// a song that can't be read ends its fade: the cancelled timer takes no more steps
		ShadowMediaPlayer.addException(DataSource.toDataSource(file), new IOException("unreadable"));
		// With an IOException registered for this path, the restart cannot open the song. A
		// java.util.Timer refuses new tasks once it has been cancelled, so scheduling on the fade
		// timer afterwards throws.
		player.restartFaded(file, 10, 70, 5);
		assertThrows(IllegalStateException.class, () -> player.tmrFadeIn.schedule(new TimerTask() { public void run() { } }, 0));
	}
}
