/*
 * Lets the user pick audio files on external storage to play when the clock rings. On each resume
 * it walks the storage tree for audio files whose paths are not yet in the wisdom table and lists
 * them. Each row has a play toggle and an activate toggle. Row tags hold each file's index in
 * spaWisdoms, which the click handlers use to find it. Activating saves the file's path and name;
 * deactivating removes it by name. Only one file plays at a time.
 */
package at.ops.wak.wisdom;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import at.ops.wak.BaseActivity;
import at.ops.wak.audio.AudioPlayer;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.data.DbWisdomSource;
import at.ops.wak.helper.FileSelector;
import at.ops.wak.instance.WisdomInstance;
import at.ops.wakdemo.R;

import java.io.File;

/**
 * This class is for choosing the wisdom files which must be activated to be played when the
 * clock rings.
 */
public class FileWisdomChooser extends BaseActivity {
	private DbClockSource dbAlarm;
	private DbWisdomSource dbWisdom;
	private int index = 0;
    /**
     * Keys run 0 to n-1 in the order found, so get(i) and valueAt(i) return the same entry.
     */
    SparseArray<WisdomInstance> spaWisdoms = new SparseArray<WisdomInstance>();
	private AudioPlayer audioPlayer = null;
	/**
	 * The toggle of the file now playing; the completion listener unchecks it when playback ends.
	 */
	private ToggleButton tgbCurrentPlay;
	/**
	 * Playback volume used for previews; it stays 0 unless other code sets it.
	 */
	public static int intVolume = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, hence before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ScrollView scvMain = (ScrollView) getLayoutInflater().inflate(R.layout.filesongchooser, null);
		getContentLayout().addView(scvMain);
		((TextView) findViewById(R.id.txv_acb_infotext)).setText(getString(R.string.act_title_wisdom_file_adder));

		dbAlarm = new DbClockSource(this);
	    dbAlarm.open();
	    
	    dbWisdom = new DbWisdomSource(this);
	    dbWisdom.open();
	    
	    audioPlayer = new AudioPlayer(this);
	    audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    @Override
		    public void onCompletion(MediaPlayer mp) {
		    	tgbCurrentPlay.setChecked(false);
		    }
	    });
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbAlarm.close();
		dbWisdom.close();
		// The player is stopped and released only when it is playing; resetSystem runs in every
		// case.
		if(audioPlayer.isPlaying()) {
			audioPlayer.stop();
			audioPlayer.release();
		}
		audioPlayer.resetSystem();
	}
	
	public void clkActive(View v) {
		WisdomInstance data = this.spaWisdoms.get(Integer.parseInt(v.getTag().toString()));
		
		if(((ToggleButton)v).isChecked()) {
			dbWisdom.save(0L, data.file, data.name);
		} else {
			dbWisdom.removeWisdom(data.name);
		}
	}
	
	public void clkPlayTheFile(View v) {
		int pos = Integer.parseInt(v.getTag().toString());
		if(((ToggleButton)v).isChecked()) {
			// Unchecking the previous toggle keeps a single play button shown as active when the
			// user starts another file.
			if(tgbCurrentPlay != null && tgbCurrentPlay != v) {
				tgbCurrentPlay.setChecked(false);
			}
			tgbCurrentPlay = (ToggleButton)v;
			WisdomInstance data = this.spaWisdoms.valueAt(pos);
			audioPlayer.restartNotFaded(data.file, intVolume);
		} else { 
			audioPlayer.stop();
		}
	}

	private void updateList() {
	   	this.spaWisdoms.clear();
	   	((LinearLayout)findViewById(R.id.llaSongs)).removeAllViews();
	   	// The counter restarts so the next scan's keys begin at 0 again.
	   	index = 0;
		
    	String sdcardState = Environment.getExternalStorageState();
		// Check the access to the external memory
		if (Environment.MEDIA_MOUNTED.equals(sdcardState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdcardState)) {
			// We can read files
			File parentDir = Environment.getExternalStorageDirectory();
			updateFileList(parentDir);
		} else {
			Toast.makeText(this, getString(R.string.info_no_sdcard),
					Toast.LENGTH_SHORT).show();
		}
		
		if(spaWisdoms.size() > 0) {
			View base;
			ToggleButton tgbPlay, tgbActive;
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout llaParent = (LinearLayout)findViewById(R.id.llaSongs);
			TextView txvName;
			WisdomInstance wdi;
			for(int i=0;i<spaWisdoms.size();i++) {
				wdi = spaWisdoms.get(i);
				base = inflater.inflate(R.layout.filechooseritem, null);
				txvName = (TextView) base.findViewById(R.id.txvFileName);
				tgbPlay = (ToggleButton) base.findViewById(R.id.tgbFilePlay);
				tgbActive = (ToggleButton) base.findViewById(R.id.tgbActive);
				
				// The index tag links each row's buttons back to its entry in spaWisdoms.
				txvName.setTag(i);
				txvName.setText(wdi.name);
				tgbPlay.setTag(i);
				tgbActive.setTag(i);
				
				llaParent.addView(base);
			}
		}
	}
	
	private void updateFileList(File parentDir) {
		File[] files = parentDir.listFiles();
		// Unreadable directories return no file list
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Hidden directories are skipped; the recursion goes as deep as the folder nesting.
			if (file.isDirectory() && FileSelector.isDirNotHidden(file)) {
				updateFileList(file);
			} else if (FileSelector.isAudioFile(file) && !dbWisdom.checkExist(file.getAbsolutePath())){
				WisdomInstance wisdomData = new WisdomInstance();
				wisdomData.id = index;
				wisdomData.name = file.getName();
				wisdomData.file = file.getAbsolutePath();

				// append suits keys that only increase, as index does here; it grows only when a
				// file is added.
				this.spaWisdoms.append(index, wisdomData);
				index++;
			}
		}
	}
}
