/*
 * Screen listing every audio file on external storage that is not yet in the song database. On
 * each resume, updateList clears the list and walks the storage tree through updateFileList, which
 * fills spaSongs under keys 0, 1, 2 and so on. It then adds one row per entry, and each row's
 * buttons carry that key as their tag. The click handlers read the tag back, either to save or
 * remove the song in the database or to preview it through a shared AudioPlayer.
 */
package at.ops.wak.music;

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
import at.ops.wak.data.DbSongSource;
import at.ops.wak.helper.FileSelector;
import at.ops.wak.instance.SongInstance;
import at.ops.wakdemo.R;

import java.io.File;

public class FileSongChooser extends BaseActivity
{
	/**
	 * Volume used for preview playback in clkPlayTheFile.
	 */
	public static int intVolume = 0;
	
	private DbClockSource dbAlarm;
	private DbSongSource dbSong;
	
	// needed for update file list depending on root, because it's recursive
	private int index = 0;
	/**
	 * Keys are appended in ascending order from 0, so valueAt(pos) and get(pos) return the same
	 * entry.
	 */
	SparseArray<SongInstance> spaSongs = new SparseArray<SongInstance>();
	
	/**
	 * The play button that is currently checked, so starting another file can uncheck it.
	 */
	private ToggleButton tgbCurrentPlay;
	
	// audio-player for playing the files
	private AudioPlayer audioPlayer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before the content is set up in super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		ScrollView svMain = (ScrollView)getLayoutInflater().inflate(R.layout.filesongchooser, null );
		getContentLayout().addView(svMain);
		
		TextView txvInfo = (TextView)findViewById(R.id.txv_acb_infotext);
		txvInfo.setText(getString(R.string.act_title_music_file_adder));
		
		dbAlarm = new DbClockSource(this);
        dbAlarm.open();
        
        dbSong = new DbSongSource(this);
        dbSong.open();
		
        audioPlayer = new AudioPlayer(this);
        // When a preview ends on its own, its play button is unchecked to match.
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				tgbCurrentPlay.setChecked(false);
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		updateList();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		dbAlarm.close();
        dbSong.close();        
        
        // The player is stopped and released only if it is playing; resetSystem runs in every
        // case.
        if(audioPlayer.isPlaying())
		{
        	audioPlayer.stop();
        	audioPlayer.release();
		}
        
        audioPlayer.resetSystem();
	}
	
	public void clkActive(View source)
	{
		// The tag is the row index set in updateList, for example 2 for the third file listed.
		int pos = Integer.parseInt(source.getTag().toString());
		SongInstance data = spaSongs.valueAt(pos);
		
		// Checking saves the file as a song under id 0, and unchecking removes it by file name.
		if(((ToggleButton)source).isChecked())
			dbSong.save(0, data.file, data.name, "song");
		else
			dbSong.removeSong(data.name);
	}
	
	public void clkPlayTheFile(View source)
	{
		int pos = Integer.parseInt(source.getTag().toString());
		
		if(((ToggleButton)source).isChecked())
		{
			// Only one preview plays at a time, so the previously checked button is turned off
			// before the new file starts.
			if(tgbCurrentPlay != null && tgbCurrentPlay != source)
				tgbCurrentPlay.setChecked(false);
			tgbCurrentPlay = (ToggleButton)source;
			
			SongInstance data = spaSongs.valueAt(pos);
			audioPlayer.restartNotFaded(data.file, intVolume);
		}
		else
		{
			audioPlayer.stop();
		}
	}
	
	private void updateList()
	{
		// The song data and the rows in llaSongs are cleared together, so each resume lists every
		// file once.
		spaSongs.clear();
		((LinearLayout)findViewById(R.id.llaSongs)).removeAllViews();
		
		// Loop through all music files and create the view
		index = 0;
		
		String state = Environment.getExternalStorageState();

		// A read-only mount is still scanned, because listing needs read access only.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			File dir = Environment.getExternalStorageDirectory();
	    
			updateFileList(dir);
		}
		else
		{
			Toast.makeText(this, getString(R.string.info_no_sdcard), Toast.LENGTH_SHORT).show();
		}
		
		// Rows are built only after the whole scan, so the index i matches the keys 0 to size-1 in
		// spaSongs.
		if(spaSongs.size() > 0)
		{
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout llaParent = (LinearLayout)findViewById(R.id.llaSongs);
			
			for(int i = 0; i < spaSongs.size(); i++)
			{
				SongInstance soi = spaSongs.get(i);
				
				View base = inflater.inflate(R.layout.filechooseritem, null);
	            
	            TextView txvName = (TextView)base.findViewById(R.id.txvFileName);
	            ToggleButton tgbPlay = (ToggleButton)base.findViewById(R.id.tgbFilePlay);
	            ToggleButton tgbActive = (ToggleButton)base.findViewById(R.id.tgbActive);
	            
	            // All three views share the index, which the click handlers parse back from the
	            // tag.
	            txvName.setTag(i);
	            txvName.setText(soi.name);
	            
	            tgbPlay.setTag(i);	
	            
	            tgbActive.setTag(i);
	            
	            llaParent.addView(base);
			}
		}		
	}
	
	/*
	 * Recursively runs through the external storage directory and fills up spaSongs
	 */
	private void updateFileList(File parentDir)
	{
		// Recursion is depth-first, and index is a field, so the numbering runs on across
		// subdirectories.
		File[] files = parentDir.listFiles();
		
		// unreadable directories yield no listing
		if (files == null)
			return;
		
		for (File file : files)
		{
			// Hidden directories are skipped.
			if (file.isDirectory() && FileSelector.isDirNotHidden(file))
			{
		        // Recursive call for directories
				updateFileList(file);
			}
			else if (FileSelector.isAudioFile(file) && !dbSong.checkExist(file.getAbsolutePath()))
			{
				SongInstance songData = new SongInstance();
				songData.id = index;
				songData.name = file.getName();
				songData.file = file.getAbsolutePath();
				// A file is listed only when its absolute path is not already stored by dbSong.
				spaSongs.append(index, songData);
				index++;
			}
		}
	}
}
