/*
 * Activity screen for choosing an alarm clock's sound and its fade-in: start volume, end volume
 * and increase time. Choices go into static CurClock fields, and the chosen song id is also
 * written through DbClockSource; finish saves the music data. onCreate opens both database
 * sources, binds the views and builds the AudioPlayer. onResume then copies CurClock into the seek
 * bars and rebuilds the song spinner. Previews play through AudioPlayer.restartFaded, and the
 * Observer update posts to a Handler that resets the play toggle and progress bar.
 */
package at.ops.wak.object;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.ops.wak.BaseActivity;
import at.ops.wak.adapter.SongsAdapter;
import at.ops.wak.audio.AudioPlayer;
import at.ops.wak.data.CurClock;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.data.DbSongSource;
import at.ops.wak.helper.DateTimeHelper;
import at.ops.wak.instance.SongInstance;
import at.ops.wak.music.MusicChooserActivity;
import at.ops.wakdemo.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ObjectMusicSelect extends BaseActivity implements
		Observer {

	private DbClockSource dbAlarm;
	private DbSongSource dbSongs;

	private Spinner spnSongSelect;
	private ToggleButton tgbPlayStop;

	private SeekBar skbVolumeStart;
	private TextView txvVolumeStart;

	private SeekBar skbVolumeEnd;
	private TextView txvVolumeEnd;

	private SeekBar skbVolumeIncreaseTime;
	private TextView txvVolumeIncreaseTime;

	// - private STATE
	private int intVolumeStart = 10;
	private int intVolumeEnd = 75;
	/**
	 * onResume overwrites these three from CurClock, so these starting values only hold until
	 * then; the increase time ranges 0 to 10, the max its seek bar gets in onCreate.
	 */
	private int intVolumeIncreaseTime = 3;

	/**
	 * arlAll holds songs followed by ringtones in spinner order, so a spinner position indexes it
	 * directly; spaAll maps a song id to its instance so CurClock.intIdSong can be looked up.
	 */
	private ArrayList<SongInstance> arlSongs = new ArrayList<SongInstance>();
	private ArrayList<SongInstance> arlRingtones = new ArrayList<SongInstance>();
	private ArrayList<SongInstance> arlAll = new ArrayList<SongInstance>();
	private SparseArray<SongInstance> spaAll = new SparseArray<SongInstance>();

	/* Vars for AudioPlayer */
	private AudioPlayer audioPlayer;

	boolean loaded = false;

	/**
	 * Set only by the spinner callback; clkPlayTheSong reads its file, so a song must have been
	 * selected there before play.
	 */
	private SongInstance soiActive = null;

	// - Implement Spinner's ItemSelectedListener Callback
	private AdapterView.OnItemSelectedListener songSelectListener = new AdapterView.OnItemSelectedListener() {
		// The row view's tag carries the song id as text; the id goes into CurClock and the
		// database before anything else, and any exception, such as a non-numeric tag, is caught
		// and printed, skipping the remaining steps.
		public void onItemSelected(AdapterView<?> parent,
				View view, int position, long id) {

			try {
				/*
				 * Assign New data to current clock data fields
				 */
				CurClock.intIdSong = Integer.parseInt(view.getTag().toString());
				dbAlarm.setSongId(CurClock.intId, CurClock.intIdSong);

				/*
				 * Set Spinners Background back to transparent
				 */
				view.setBackgroundColor(Color.TRANSPARENT);

				/*
				 * Remember the selected sound file
				 */
				soiActive = arlAll.get(position);

				// Switching songs while a preview plays stops it and restarts on the new file with
				// the current fade settings, so playback carries on.
				if (audioPlayer.isPlaying()) {
					audioPlayer.stop();
					audioPlayer.restartFaded(soiActive.file, intVolumeStart,
							intVolumeEnd, intVolumeIncreaseTime);
				}

				/*
				 * Activate/Deactivate Playbutton
				 */
				if (CurClock.intIdSong == 0) {
					// Id 0 disables play; ids from 1 up enable it, matching the intIdSong >= 1
					// check in clkPlayTheSong.
					tgbPlayStop.setEnabled(false);
				} else {
					spnSongSelect.setEnabled(true);
					tgbPlayStop.setEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		};

		public void onNothingSelected(AdapterView<?> parent) {
			/*
			 * Method dummy is implemented due to Interface Specifications only
			 */
		}
	};

	/**
	 * SeekBar Listeners
	 */
	private SeekBar.OnSeekBarChangeListener skbVolStartListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			/*
			 * Assign New data to current clock data fields
			 */
			CurClock.intVolumeStart = progress;
			// The local copy feeds the player call below; moving the start bar to 20 with end 75
			// and time 3 calls onSeekbarChanged(20, 75, 3).
			intVolumeStart = progress;
			txvVolumeStart.setText(String.format(
					getString(R.string.skb_volume_start),
					String.valueOf(progress)));

			audioPlayer.onSeekbarChanged(intVolumeStart, intVolumeEnd,
					intVolumeIncreaseTime);
		}
	};
	private SeekBar.OnSeekBarChangeListener skbVolEndListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			intVolumeEnd = progress;

			/*
			 * Assign New data to current clock data fields
			 */
			txvVolumeEnd.setText(String.format(
					getString(R.string.skb_volume_end),
					String.valueOf(progress)));

			CurClock.intVolumeEnd = intVolumeEnd;

			audioPlayer.onSeekbarChanged(intVolumeStart, intVolumeEnd,
					intVolumeIncreaseTime);
		}
	};
	private SeekBar.OnSeekBarChangeListener skbVolIncListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Unlike the two volume listeners, this one does not notify audioPlayer, so a running
			// preview keeps the increase time it started with.
			intVolumeIncreaseTime = progress;

			/*
			 * Assign New data to current clock data fields
			 */
			txvVolumeIncreaseTime.setText(String.format(
					getString(R.string.skb_volume_increase_time),
					String.valueOf(progress)));
			CurClock.intIncreaseTime = intVolumeIncreaseTime;
			/*
			 * If Increase Time is 0 then it is no good to set the start volume
			 */
			if (progress == 0) {
				skbVolumeStart.setEnabled(false);
			} else {
				skbVolumeStart.setEnabled(true);
			}
		}
	};

	/**
	 * Built during construction, so messages are handled on the thread that created the activity;
	 * update may be called from another thread.
	 */
	private final Handler hdlCallback = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			tgbPlayStop.setChecked(false);
			audioPlayer.skbTimeProgress.setProgress(0);
			// Returning false lets the Handler fall through to its own handleMessage.
			return false;
		}
	});

	/**
	 * Define Activities Base Data
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Inflate layout to Activity */
		LinearLayout lilConfig = (LinearLayout) getLayoutInflater().inflate(
				R.layout.object_musicselect, null);
		/* Add Layout to Content field from base */
		getContentLayout().addView(lilConfig);

		/* set Title in action bar */
		((TextView) findViewById(R.id.txv_acb_infotext))
				.setText(getString(R.string.act_title_music));
		ImageView imvMusicInfo = (ImageView) findViewById(R.id.imv_acb_addMusicFile);
		imvMusicInfo.setVisibility(View.VISIBLE);

		dbAlarm = new DbClockSource(getApplicationContext());
		dbSongs = new DbSongSource(getApplicationContext());

		/*
		 * Declare intents and get data from prev act
		 */
		Intent itnData = getIntent();

		// With no CLOCKID extra the id is 0.
		int id = itnData.getIntExtra("CLOCKID", 0);
		CurClock.intId = id;

		// The clock source opened here stays open until onDestroy, and the listeners write through
		// it.
		dbAlarm.open();
		dbAlarm.setToCurrentClock(id);
		/* Add Clock Time to view */
		TextView txvClock = (TextView) findViewById(R.id.txvAlarmClock);
		txvClock.setText(getString(R.string.clockConfigOnMusic) + " "
				+ DateTimeHelper.getHourMinuteAsString(-1, -1));
		/*
		 * Initialize other defaults
		 */
		tgbPlayStop = (ToggleButton) findViewById(R.id.tgbPlayStop);

		/*
		 * Initialize SeekBars
		 */
		skbVolumeStart = (SeekBar) findViewById(R.id.skbVolumeStart);
		txvVolumeStart = (TextView) findViewById(R.id.txvVolumeStart);
		skbVolumeStart.setMax(100);
		skbVolumeStart.setOnSeekBarChangeListener(skbVolStartListener);
		// SeekBar only calls its listener when progress changes, so a stored 0 on a bar already at
		// 0 would never fill the label; it is set here instead.
		if (CurClock.intVolumeStart == 0) {
			txvVolumeStart.setText(String.format(
					getString(R.string.skb_volume_start), "0"));
		}

		skbVolumeEnd = (SeekBar) findViewById(R.id.skbVolumeEnd);
		txvVolumeEnd = (TextView) findViewById(R.id.txvVolumeEnd);
		skbVolumeEnd.setMax(100);
		skbVolumeEnd.setOnSeekBarChangeListener(skbVolEndListener);
		if (CurClock.intVolumeEnd == 0) {
			txvVolumeEnd.setText(String.format(
					getString(R.string.skb_volume_end), "0"));
		}

		skbVolumeIncreaseTime = (SeekBar) findViewById(R.id.skbVolumeIncreaseTime);
		txvVolumeIncreaseTime = (TextView) findViewById(R.id.txvVolumeIncreaseTime);
		skbVolumeIncreaseTime.setMax(10);
		skbVolumeIncreaseTime.setOnSeekBarChangeListener(skbVolIncListener);
		// The listener never fires for a stored time of 0, so the start bar is disabled here, as
		// its listener would do.
		if (CurClock.intIncreaseTime == 0) {
			txvVolumeIncreaseTime.setText(String.format(
					getString(R.string.skb_volume_increase_time), "0"));
			skbVolumeStart.setEnabled(false);
		}

		dbSongs.open();
		spnSongSelect = (Spinner) findViewById(R.id.spnSongSelect);
		spnSongSelect.setOnItemSelectedListener(songSelectListener);

		// - Initialize media player
		audioPlayer = new AudioPlayer(this);
		// The progress bar is handed to the player and disabled so the user cannot seek; the
		// player, the handler and the stop path reset it to 0.
		audioPlayer.skbTimeProgress = (SeekBar) findViewById(R.id.skbTimeProgress);
		audioPlayer.skbTimeProgress.setEnabled(false);
		// On the end of a preview the fade timer is stopped only when one exists, then the toggle
		// and increase-time bar return to their idle state.
		audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// With no increase time no fade timer was made.
				if (audioPlayer.tmrFadeIn != null) {
					audioPlayer.stopFadeinTimer();
				}
				audioPlayer.skbTimeProgress.setProgress(0);
				tgbPlayStop.setChecked(false);
				setSeekbarsEnabled(true);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		/*
		 * Set Start button to default state
		 */
		tgbPlayStop.setChecked(false);

		/*
		 * Initialize the Seekbar
		 */
		/* Start Volume */
		intVolumeStart = CurClock.intVolumeStart;
		// setProgress fires the listeners when the value differs, which writes CurClock again and
		// refreshes the labels.
		skbVolumeStart.setProgress(intVolumeStart);

		/* End Volume */
		intVolumeEnd = CurClock.intVolumeEnd;
		skbVolumeEnd.setProgress(intVolumeEnd);

		/* Increase Time */
		intVolumeIncreaseTime = CurClock.intIncreaseTime;
		skbVolumeIncreaseTime.setProgress(intVolumeIncreaseTime);

		updateSongSpinner();

		CurClock.blnActiveSong = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player made in onCreate is used again after onResume, so it is only stopped here and
		// released in onDestroy; resetSystem runs on every pause so nothing keeps playing in the
		// background.
		if (audioPlayer.isPlaying()) {
			audioPlayer.stop();
		}
		audioPlayer.resetSystem();
		tgbPlayStop.setChecked(false);
		setSeekbarsEnabled(true);
	}

	@Override
	public void finish() {
		// Music data is saved only when the activity ends through finish(), before the superclass
		// finishes.
		dbAlarm.saveMusicData();

		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		dbAlarm.close();
		dbSongs.close();
		// The player is released after both database sources close; onPause has already stopped
		// it.
		audioPlayer.release();
	}

	public void clkAddSong(View v) {
		// On return, onResume rebuilds the spinner, so songs added in the chooser appear.
		Intent itnMusicChooser = new Intent(this, MusicChooserActivity.class);
		startActivity(itnMusicChooser);
	}

	public void clkActivateSong(View v) {

		// The clicked view's tag carries the song id; soiActive and the spinner are not changed.
		CurClock.intIdSong = Integer.parseInt(v.getTag().toString());
		dbAlarm.setSongId(CurClock.intId, CurClock.intIdSong);
	}

	public void clkPlayTheSong(View v) {

		// With no playable song, ids below 1, a click does nothing to the player.
		if (CurClock.intIdSong >= 1) {

			// A checked toggle after the click means start: the increase-time bar is locked while
			// the preview fades in.
			if (((ToggleButton) v).isChecked() == true) {
				setSeekbarsEnabled(false);
				audioPlayer.restartFaded(soiActive.file, intVolumeStart,
						intVolumeEnd, intVolumeIncreaseTime);
			} else {
				audioPlayer.skbTimeProgress.setProgress(0);
				setSeekbarsEnabled(true);
				/*
				 * Stop Player
				 */
				audioPlayer.stop();
			}

		}

	}

	/**
	 * Rebuilds the spinner and reselects the current song. Example: songs with ids 4 and 7 and a
	 * ringtone with id 2 give arlAll [4, 7, 2]; intIdSong 7 maps through spaAll to position 1. An
	 * unknown id yields null, indexOf returns -1, and play is disabled.
	 */
	private void updateSongSpinner() {

		int pos = 0;
		arlSongs = dbSongs.getAudioList("song");
		arlRingtones = dbSongs.getAudioList("ringtone");
		arlAll = new ArrayList<SongInstance>();
		arlAll.addAll(arlSongs);
		arlAll.addAll(arlRingtones);
		SongsAdapter adp = new SongsAdapter(this, arlAll, true);
		spnSongSelect.setAdapter(adp);

		// - Add Songs to SparseArray
		spaAll.clear();
		for (SongInstance song : arlAll) {
			spaAll.append(song.id, song);
		}

		SongInstance curData = spaAll.get(CurClock.intIdSong);
		pos = arlAll.indexOf(curData);

		// A list with exactly one entry falls to the else branch: play is disabled but the spinner
		// stays enabled; only an empty list disables it.
		if (arlAll.size() > 1 && pos > -1) {
			spnSongSelect.setSelection(pos, false);
			spnSongSelect.setEnabled(true);
			// An entry with an empty file path cannot be previewed.
			if (curData.file.equals("")) {
				tgbPlayStop.setEnabled(false);
			} else {
				tgbPlayStop.setEnabled(true);
			}
		} else {
			if (arlAll.size() == 0) {
				spnSongSelect.setEnabled(false);
			}
			tgbPlayStop.setEnabled(false);
		}
	}

	private void setSeekbarsEnabled(boolean enable) {
		// Only the increase-time bar is toggled; the volume bars keep their state.
		skbVolumeIncreaseTime.setEnabled(enable);
	}

	/**
	 * Observer Callback
	 */
	@Override
	public void update(Observable observable, Object data) {

		// Posting through the handler moves the view changes onto the handler's thread.
		hdlCallback.sendMessage(hdlCallback.obtainMessage());

	}
}
