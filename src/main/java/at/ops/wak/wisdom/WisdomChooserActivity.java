/*
 * Lets the user pick, add, delete and preview audio wisdom files for the current clock and set
 * their playback volume. The chosen id lives in CurClock.intIdWisdom and is written to the clock
 * row with dbAlarm.setWisdomId for CurClock.intId. dbWisdom supplies the list, which
 * WisdomsAdapter shows again on resume and after each delete. FileWisdomChooser returns new files
 * to onActivityResult. One AudioPlayer plays the previews; tgbCurrentPlay remembers the toggle of
 * the last preview started, and the seek bar changes its volume while it plays.
 */
package at.ops.wak.wisdom;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import at.ops.wak.BaseActivity;
import at.ops.wak.adapter.WisdomsAdapter;
import at.ops.wak.audio.AudioPlayer;
import at.ops.wak.data.CurClock;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.data.DbWisdomSource;
import at.ops.wak.instance.WisdomInstance;
import at.ops.wakdemo.R;

public class WisdomChooserActivity extends BaseActivity {
	private final int REQUEST_WISDOM_FILE = 0;

	private ListView lsvWisdoms;
	private TextView txvSelectedWisdom;
	private SeekBar skbVolume;
	private TextView txvVolume;
	/**
	 * Volume from 0 to 100, starting at CurClock.intVolumeWisdom; it is used for previews and
	 * handed to FileWisdomChooser.
	 */
	private int intVolume = 0;
	private DbWisdomSource dbWisdom;
	private DbClockSource dbAlarm;
	SparseArray<WisdomInstance> spaWisdoms = new SparseArray<WisdomInstance>();
	private String ACTIVE_PREFIX;
	private AudioPlayer audioPlayer = null;
	/**
	 * Toggle of the preview started last; null until the first play, and the completion listener
	 * unchecks it.
	 */
	private ToggleButton tgbCurrentPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContentLayout().addView(
				getLayoutInflater().inflate(
						R.layout.wisdomchooser, null));
		((TextView) findViewById(R.id.txv_acb_infotext))
				.setText(getString(R.string.act_title_wisdom_file));
		((ImageView) findViewById(R.id.imv_acb_addMusicFile))
				.setVisibility(View.VISIBLE);

		intVolume = CurClock.intVolumeWisdom;
		skbVolume = (SeekBar) findViewById(R.id.skbVolume);
		txvVolume = (TextView) findViewById(R.id.txvVolume);
		// With a maximum of 100 the progress value is used directly as the volume.
		skbVolume.setMax(100);
		skbVolume.setProgress(intVolume);
		skbVolume.setOnSeekBarChangeListener(skbVolumeListener);
		txvVolume.setText(String.format(getString(R.string.skb_volume_start),
				String.valueOf(intVolume)));

		ACTIVE_PREFIX = getString(R.string.str_current_song);

		txvSelectedWisdom = (TextView) findViewById(R.id.txvSelectedWisdom);
		lsvWisdoms = (ListView) findViewById(R.id.lsvWisdoms);

		// the DB stuff
		dbWisdom = new DbWisdomSource(this);
		dbWisdom.open();
		dbAlarm = new DbClockSource(this);
		dbAlarm.open();

		audioPlayer = new AudioPlayer(this);
		audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				tgbCurrentPlay.setChecked(false);
			}
		});

		// An id of zero or less means no wisdom is selected.
		if (CurClock.intIdWisdom <= 0) {
			txvSelectedWisdom.setText(ACTIVE_PREFIX + " "
					+ getString(R.string.str_current_not_selected));
		} else {
			txvSelectedWisdom.setText(ACTIVE_PREFIX + ": "
					+ dbWisdom.getName(CurClock.intIdWisdom));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateWisdomList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		dbWisdom.close();
		dbAlarm.close();
		// stop and release run only while a preview is playing, while resetSystem runs on every
		// destroy.
		if (audioPlayer.isPlaying()) {
			audioPlayer.stop();
			audioPlayer.release();
		}
		audioPlayer.resetSystem();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the file request is handled; a cancelled chooser changes nothing.
		if (resultCode == RESULT_OK && requestCode == REQUEST_WISDOM_FILE) {
			// if we get the result back we have it directly and must take it to
			// the activity's variables
			updateWisdomData(data);
		}
	}

	private void updateWisdomData(Intent data) {
		// Both extras are needed; without them the current selection stays.
		if (data.hasExtra("filename") && data.hasExtra("filepath")) {
			String name = data.getExtras().getString("filename");
			String path = data.getExtras().getString("filepath");
			txvSelectedWisdom.setText(getString(R.string.str_current_song)
					+ ": " + name);
			// A path already stored reuses its id and only CurClock changes; a new path is saved
			// with id 0L, and the id that save returns becomes the clock's wisdom.
			if (dbWisdom.checkExist(path)) {
				Toast.makeText(
						this,
						"Der Spruch ist in der Liste schon enthalten, setze aktiv",
						Toast.LENGTH_LONG).show();
				CurClock.intIdWisdom = dbWisdom.getId(path);
			} else {
				CurClock.intIdWisdom = dbWisdom.save(0L, path, name);
				dbAlarm.setWisdomId(CurClock.intId, CurClock.intIdWisdom);
			}
		}
	}

	public void clkClose(View v) {
		finish();
	}

	public void clkAddSong(View v) {
		// The static field is set before the chooser starts so that it uses the same volume.
		FileWisdomChooser.intVolume = intVolume;
		startActivityForResult(
				new Intent(this, FileWisdomChooser.class), REQUEST_WISDOM_FILE);
	}

	public void clkActivateWisdom(View v) {
		// The tag holds the wisdom id, and the tapped text view shows the name that becomes the
		// selection label.
		CurClock.intIdWisdom = Integer.parseInt(v.getTag().toString());
		dbAlarm.setWisdomId(CurClock.intId, CurClock.intIdWisdom);
		txvSelectedWisdom.setText(ACTIVE_PREFIX + ": "
				+ ((TextView) v).getText().toString());
	}

	public void clkDelete(View v) {
		TextView txvName = (TextView) ((LinearLayout) v.getParent())
				.findViewById(R.id.txvWisdomName);
		// The wisdom is removed by the name shown in the row, while the tag id is compared with
		// the active one.
		dbWisdom.removeWisdom(txvName.getText().toString());
		// Deleting the active wisdom resets the selection to 0 both in CurClock and on the clock
		// row.
		if (Integer.parseInt(v.getTag().toString()) == CurClock.intIdWisdom) {
			CurClock.intIdWisdom = 0;
			dbAlarm.setWisdomId(CurClock.intId, CurClock.intIdWisdom);
			txvSelectedWisdom.setText(ACTIVE_PREFIX + " "
					+ getString(R.string.str_current_not_selected));
		}
		// now update the list-view
		updateWisdomList();
		// A running preview is stopped after any delete, whichever file it plays.
		if (audioPlayer.isPlaying())
			audioPlayer.stop();
	}

	/**
	 * The toggle's state after the tap decides the action: checked starts a preview of the wisdom
	 * whose id is in the tag, unchecked stops the player.
	 */
	public void clkPlayTheWisdom(View v) {
		// getting the id
		int id = Integer.parseInt(v.getTag().toString());

		// check for an active play
		//User clicked on the button to play
		if (((ToggleButton) v).isChecked()) {
			// now need to check for an active, but not clicked play-and switch
			// it off!
			if (tgbCurrentPlay != null && tgbCurrentPlay != v) {
				// Unchecking the earlier toggle leaves just one button shown as playing.
				tgbCurrentPlay.setChecked(false);
			}
			// now its set to actual
			tgbCurrentPlay = (ToggleButton) v;

			WisdomInstance data = dbWisdom.getWisdomInstance(id);
			// The file path comes from the stored instance and plays at the current volume.
			audioPlayer.restartNotFaded(data.file, intVolume);
		} else {
			//User canceled play-process
			audioPlayer.stop();
		}
	}

	private void updateWisdomList() {
		spaWisdoms = dbWisdom.getAudioList();
		WisdomsAdapter adpWisdoms = new WisdomsAdapter(this, spaWisdoms, false);
		lsvWisdoms.setAdapter(adpWisdoms);
	}

	private SeekBar.OnSeekBarChangeListener skbVolumeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			intVolume = progress;
			txvVolume.setText(String.format(
					getString(R.string.skb_volume_start),
					String.valueOf(progress)));
			// Each change, whether by touch or by code, goes to the player at once.
			audioPlayer.updateVolume(intVolume);
		}
	};
}
