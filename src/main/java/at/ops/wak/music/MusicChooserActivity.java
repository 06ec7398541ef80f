/*
 * Lets the user choose the audio for the current alarm clock, either a song file returned by
 * FileSongChooser or a system ringtone, and preview stored entries at a chosen volume. Shared
 * state lives in the static CurClock fields: intVolumeStart seeds the volume, intId names the
 * clock being edited and intIdSong holds the active entry. Picked entries are saved through
 * DbSongSource with type "song" or "ringtone", and their id is linked to the clock through
 * DbClockSource.setSongId. The two lists are reloaded from the database on each resume, so entries
 * added by a picker appear once the activity returns.
 */
package at.ops.wak.music;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import at.ops.wak.BaseActivity;
import at.ops.wak.adapter.SongsAdapter;
import at.ops.wak.audio.AudioPlayer;
import at.ops.wak.data.CurClock;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.data.DbSongSource;
import at.ops.wak.instance.SongInstance;
import at.ops.wakdemo.R;

import java.util.ArrayList;

public class MusicChooserActivity extends BaseActivity {
	
	/**
	 * Label text read from resources in onCreate, then prefixed to the selected entry's name.
	 */
	private String 				ACTIVE_PREFIX;
	
	private DbClockSource		dbAlarm;
	private DbSongSource		dbSong;
	
	private TextView			txvVolume;
	private TextView			txvSelectedSong;
	
	private SeekBar  			skbVolume;
	private ListView			lsvSongs;
	private ListView			lsvRingtones;
	/**
	 * Toggle of the row that is currently previewing; it is unchecked when another row starts
	 * playing or when playback completes.
	 */
	private ToggleButton 		tgbCurrentPlay = null;

	/**
	 * Volume from 0 to 100, shared by the seek bar, the preview player and FileSongChooser.
	 */
	private int intVolume = 0;
	
	ArrayList<SongInstance> arlSongs = new ArrayList<SongInstance>();
	ArrayList<SongInstance> arlRingtones  = new ArrayList<SongInstance>();
	
	private AudioPlayer audioPlayer = null;
	
	/**
	 * Request codes that onActivityResult matches to route each picker's result.
	 */
	private final int REQUEST_MUSIC_FILE 	= 0;
	private final int ACTIVITY_RINGTONE		= 101;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getContentLayout().addView(getLayoutInflater().inflate(R.layout.musicchooser, null));

		((TextView)findViewById(R.id.txv_acb_infotext)).setText(getString(R.string.act_title_music_adder));
        ((ImageView) findViewById(R.id.imv_acb_addMusicFile)).setVisibility(View.VISIBLE);      // add a plus
        ((ImageView) findViewById(R.id.imv_acb_addRingtoneFile)).setVisibility(View.VISIBLE);    // add a plus

        intVolume = CurClock.intVolumeStart;

		skbVolume 		= (SeekBar) 	findViewById(R.id.skbVolume);
		txvVolume		= (TextView) 	findViewById(R.id.txvVolume);
		
		// A maximum of 100 lets the progress value be used directly as the volume.
		skbVolume.setMax(100);
		skbVolume.setProgress(intVolume);
		skbVolume.setOnSeekBarChangeListener(skbVolumeListener);
		txvVolume.setText(String.format(getString(R.string.skb_volume_start), String.valueOf(intVolume)));

		ACTIVE_PREFIX	= getString(R.string.str_current_song);
		
		txvSelectedSong = (TextView) 		findViewById(R.id.txvSelectedSong);
		lsvSongs 		= (ListView) 		findViewById(R.id.lsvSongs);
		lsvRingtones 	= (ListView) 		findViewById(R.id.lsvRingtones);

		dbSong = new DbSongSource(this);
		// Both databases stay open for the activity's whole life and are closed in onDestroy.
		dbSong.open();
		
		dbAlarm = new DbClockSource(this);
		dbAlarm.open();

		audioPlayer = new AudioPlayer(this);
		audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// Unchecks the playing row's toggle when the track ends, so its state matches the
			// player.
			public void onCompletion(MediaPlayer mp) {
				tgbCurrentPlay.setChecked(false);
			}
		});
		
		// An id of 0 or less means no entry is chosen; that label uses a space instead of a colon.
		if (CurClock.intIdSong<=0)
			txvSelectedSong.setText(ACTIVE_PREFIX + " " + getString(R.string.str_current_not_selected));
		else
			txvSelectedSong.setText(ACTIVE_PREFIX + ": " + dbSong.getName(CurClock.intIdSong));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// onActivityResult runs before onResume, so entries saved there are already in these
		// lists.
		updateSongList();
		updateRingtoneList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		dbSong.close();
		dbAlarm.close();
		
		// The player is stopped and released only while playing, but resetSystem runs in every
		// case.
		if (audioPlayer.isPlaying()) {
			audioPlayer.stop();
			audioPlayer.release();
		}
		
		audioPlayer.resetSystem();
	}

	public void clkClose(View v) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers are ignored, and the current selection stays as it was.
		if (resultCode==RESULT_OK) {
			if (requestCode==REQUEST_MUSIC_FILE) {
				updateSongData(data);
			} else if (requestCode==ACTIVITY_RINGTONE) {
				updateRingtoneData(data);
			}
		}
	}
	
	private void updateSongData(Intent data) {
		// Both extras must be present; otherwise nothing changes.
		if (data.hasExtra("filename") && data.hasExtra("filepath")) {
			String name	= data.getExtras().getString("filename");
			String path	= data.getExtras().getString("filepath");
			
			txvSelectedSong.setText(getString(R.string.str_current_song) + ": " + name);
			
			// A path already stored is not saved again; its existing id becomes the active entry.
			if (dbSong.checkExist(path)) {
	    		Toast.makeText(this, "Das Lied ist in der Liste schon enthalten, setze aktiv", Toast.LENGTH_LONG).show();
	    		CurClock.intIdSong = dbSong.getId(path);
	    	} else {
	    		// Type "song" places the entry in lsvSongs, and the new id is written to the clock
	    		// row.
	    		CurClock.intIdSong = dbSong.save(0L, path, name, "song");
	    		dbAlarm.setSongId(CurClock.intId, CurClock.intIdSong);
	    	}
		}
	}
	
	private void updateRingtoneData(Intent data) {
		Uri uri     = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		String name = "";
		String path = "";
		Cursor cursor = null;

		try {
			// Looks up the file path in the DATA column; on any failure the path stays "" and the
			// stack trace is printed.
			String[] filePathColumn = { MediaStore.Audio.Media.DATA };
			cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			path = cursor.getString(columnIndex);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed even when the query or a read throws.
			if (cursor != null) cursor.close();
		}
		
		// The title comes from RingtoneManager and does not depend on the path lookup.
		Ringtone rtn = RingtoneManager.getRingtone(this, uri);
		name = rtn.getTitle(this);

		txvSelectedSong.setText(getString(R.string.str_current_song) + ": " + name);
    	
    	if (dbSong.checkExist(path)) {
    		Toast.makeText(this, "Das Lied ist in der Liste schon enthalten, setze aktiv", Toast.LENGTH_LONG).show();
    		CurClock.intIdSong = dbSong.getId(path);
    	} else {
    		// Type "ringtone" places the entry in lsvRingtones.
    		CurClock.intIdSong = dbSong.save(0L, path, name, "ringtone");
    		dbAlarm.setSongId(CurClock.intId, CurClock.intIdSong);
    	}
	}
	
	public void clkAddSong(View v) {
    	// The current volume reaches FileSongChooser through its static field before it starts.
    	FileSongChooser.intVolume = intVolume;
    	startActivityForResult(new Intent(this, FileSongChooser.class), REQUEST_MUSIC_FILE);
	}
	
	public void clkAddRingtone(View v) {
		Intent ringToneSelect = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		startActivityForResult(ringToneSelect, ACTIVITY_RINGTONE);
	}
	
	public void clkActivateSong(View v) {
		// Each row's tag holds the entry id as text, and the view's text holds its name.
		CurClock.intIdSong = Integer.parseInt(v.getTag().toString());
		dbAlarm.setSongId(CurClock.intId, CurClock.intIdSong);

		txvSelectedSong.setText(ACTIVE_PREFIX + ": " + ((TextView)v).getText().toString());
	}

	public void clkDelete(View v) {
		// Removal is keyed by the name in the row's txvSongName, while the id check below uses the
		// tag.
		TextView txvName = (TextView)((LinearLayout)v.getParent()).findViewById(R.id.txvSongName);
	    dbSong.removeSong(txvName.getText().toString());
	    
	    // Deleting the active entry clears the selection: the id becomes 0 in memory and in the
	    // clock row.
	    if (Integer.parseInt(v.getTag().toString())==CurClock.intIdSong) {
	    	CurClock.intIdSong = 0;
	    	dbAlarm.setSongId(CurClock.intId, 0);
			txvSelectedSong.setText(ACTIVE_PREFIX + " " + getString(R.string.str_current_not_selected));
	    }
	    
	    // Both lists are rebuilt because the removed entry may be in either one.
	    updateSongList();
	    updateRingtoneList();

	    if (audioPlayer.isPlaying()) {
	    	audioPlayer.stop();
	    }
	}
	
	public void clkPlayTheSong(View v) {
		int id = Integer.parseInt(v.getTag().toString());
		// Checking a toggle starts a preview, and unchecking it stops playback.
		if (((ToggleButton)v).isChecked()) {
			// Unchecks the previous row so that only one toggle appears active.
			if (tgbCurrentPlay!=null && tgbCurrentPlay!=v) {
				tgbCurrentPlay.setChecked(false);
			}
			tgbCurrentPlay = (ToggleButton)v;
			
			SongInstance data = dbSong.getSongInstance(id);

			/* Play without fading */
			audioPlayer.restartNotFaded(data.file, intVolume);
		} else {
			audioPlayer.stop();
		}
	}
	
	private SeekBar.OnSeekBarChangeListener skbVolumeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) { }
		public void onStartTrackingTouch(SeekBar seekBar) {}
		// Runs on every progress change, from the user or not, and adjusts any playing preview at
		// once.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			intVolume = progress;
			txvVolume.setText(String.format(getString(R.string.skb_volume_start), String.valueOf(progress)));
	    	audioPlayer.updateVolume(intVolume);
		}
	};

	private void updateSongList() {
		// A new adapter is built on each reload, which replaces the list contents.
		arlSongs = dbSong.getAudioList("song");
		
		SongsAdapter adpSongs = new SongsAdapter(this, arlSongs, false);
		lsvSongs.setAdapter(adpSongs);
	}
	
	private void updateRingtoneList() {
		arlRingtones = dbSong.getAudioList("ringtone");
		
		SongsAdapter adpRingtones = new SongsAdapter(this, arlRingtones, false);
		lsvRingtones.setAdapter(adpRingtones);
	}
}
