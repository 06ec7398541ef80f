package at.ops.wak.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.ops.wak.data.CurClock;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.data.DbSongSource;
import at.ops.wak.data.DbSpeechCollectionSource;
import at.ops.wak.data.DbSpeechTextSource;
import at.ops.wak.data.DbWisdomSource;
import at.ops.wak.instance.ClockInstance;
import at.ops.wakdemo.R;

import java.io.File;

/**
 * The Db sources are static and are reassigned on every update() call. The check helpers read
 * them, so they only work while update() has the sources open.
 */
public class ClockViewUpdate {

	private static DbClockSource dbClock;
	private static DbSongSource dbSong;
	private static DbSpeechCollectionSource dbSpeechCollection;
	private static DbSpeechTextSource dbSpeechText;
	private static DbWisdomSource dbWisdom;
	
	/**
	 * Updates the graphic object for a given alarm with settings from alarm object
	 * 
	 * @param ctx
	 * @param clock
	 * @param parentView
	 */
	public static void update(Context ctx, ClockInstance clock, View parentView) {

		// Every control gets the clock id as its tag, so a click handler can tell which alarm's
		// row it belongs to.
		int id = clock.intId;
		ImageView imvClock = (ImageView) parentView.findViewById(R.id.imvClock);
		imvClock.setTag(id);
		
		View viwClock = parentView.findViewById(R.id.viwClock);
		viwClock.setTag(id);
		
		ToggleButton tgbActiveInactive = (ToggleButton) parentView.findViewById(R.id.tgbActiveInactive);
		tgbActiveInactive.setTag(id);
		
		Button btnDelete = (Button) parentView.findViewById(R.id.btnDelete);
		btnDelete.setTag(id);
		
		TextView txvAlarmTime = (TextView) parentView.findViewById(R.id.txvAlarmTime);
		txvAlarmTime.setTag(id);
		
		TextView txvAlarmTimeInfo = (TextView) parentView.findViewById(R.id.txvAlarmTimeInfo);
		txvAlarmTimeInfo.setTag(id);
		
		TextView txvAlarmTimeDiff = (TextView) parentView.findViewById(R.id.txvAlarmTimeDiff);
		txvAlarmTimeDiff.setTag(id);
		
		ImageView imvMusic = (ImageView) parentView.findViewById(R.id.imvMusic);
		imvMusic.setTag(id);
		
		View viwMusic = parentView.findViewById(R.id.viwMusic);
		viwMusic.setTag(id);
		
		ToggleButton tgbMusicActive = (ToggleButton) parentView.findViewById(R.id.tgbMusicActiveInactive);
		tgbMusicActive.setTag(id);

		ToggleButton tgbMusicPlay = (ToggleButton) parentView.findViewById(R.id.tgbPlayMusic);
		tgbMusicPlay.setTag(id);

		TextView txvMusic = (TextView) parentView.findViewById(R.id.txvMusic);
		txvMusic.setTag(id);
		
		ImageView imvWisdom = (ImageView) parentView.findViewById(R.id.imvWisdom);
		imvWisdom.setTag(id);
		
		View viwWisdom = parentView.findViewById(R.id.viwWisdom);
		viwWisdom.setTag(id);
		
		ToggleButton tgbWisdomActive = (ToggleButton) parentView.findViewById(R.id.tgbWisdomActiveInactive);
		tgbWisdomActive.setTag(id);
		
		ToggleButton tgbWisdomPlay = (ToggleButton) parentView.findViewById(R.id.tgbPlayWisdom);
		tgbWisdomPlay.setTag(id);

		TextView txvWisdom = (TextView) parentView.findViewById(R.id.txvWisdom);
		txvWisdom.setTag(id);
		
		// All five sources are opened here and closed at the end of update(). checkSongValid and
		// checkWisdomValid read the static fields, so they must be called in between.
		dbClock = new DbClockSource(ctx);
		dbSong = new DbSongSource(ctx);
		dbWisdom = new DbWisdomSource(ctx);
		dbSpeechCollection = new DbSpeechCollectionSource(ctx);
		dbSpeechText = new DbSpeechTextSource(ctx);

		dbClock.open();
		dbSong.open();
		dbWisdom.open();
		dbSpeechCollection.open();
		dbSpeechText.open();
		
		
		// Check if the music and wisdom paths valid, if not set the fields
		String songName = checkSongValid(clock.intIdSong);
		String wisdomName;
		
		// In speech mode the label comes from the speech text. If that has no name, a collection
		// holding more than one text is labelled as a random pick.
		if (!clock.blnUseSpeech) {
			wisdomName = checkWisdomValid(clock.intIdWisdom);
		} else {
			wisdomName = dbSpeechText.getName(clock.intIdSpeechText);
			// The fallback needs more than one text. A collection with a single unnamed text
			// leaves wisdomName empty, which counts as unavailable below.
			if (wisdomName.equals("") && dbSpeechText.getTextlist(clock.intIdSpeechCollection).size() > 1) {
				wisdomName = dbSpeechCollection.getName(clock.intIdSpeechCollection) + " (Zufallsgenerator)";
			}
		}
		
		// Set the sleep time as difference between now and the next wake up time
		long timeDiff = DateTimeHelper.getTimeDiff(clock.intHour, clock.intMinute, clock.strActiveDays); 
		
		// Set the time to wake up
		txvAlarmTime.setText(String.format(ctx.getString(R.string.txtTime), DateTimeHelper.getHourMinuteAsString(clock.intHour, clock.intMinute)));
		
		// Set the time to wake up info
		txvAlarmTimeInfo.setText(DateTimeHelper.getActiveDaysString(ctx, clock));
		
		// Set the sleep time text
		if (clock.strActiveDays.contains("1")) {
			txvAlarmTimeDiff.setText(DateTimeHelper.getTimeDiffAsString(ctx, timeDiff));
		} else {
			txvAlarmTimeDiff.setText("");
		}
		// Both are reset here. Only the active-with-days branch sets a real next alarm time, so
		// every other path leaves 0, which setAlarm treats as a cancel.
		clock.lngAlarmTime = 0;
		CurClock.lngAlarmTime = 0;
		
		// Change the text and controll colors and objects, depending on the clock settings
		if ((clock.blnActiveSong && !songName.equals("")) || (clock.blnActiveWisdom && !wisdomName.equals(""))) {
			// Music or wisdom is activated and available
			tgbActiveInactive.setEnabled(true);
			if (!clock.blnActive) {
				// ...the alarm is inactive - set the buttons and coloring to inactive
				imvClock.setBackgroundResource(R.drawable.clock_gray);
				txvAlarmTimeInfo.setTextColor(Color.GRAY);
				txvAlarmTimeDiff.setTextColor(Color.GRAY);
				tgbActiveInactive.setChecked(false);
			} else if (clock.blnActive && clock.strActiveDays.contains("1")) {
				// ..if the alarm is active and has active days - set the buttons and coloring to active
				imvClock.setBackgroundResource(R.drawable.clock_green);
				txvAlarmTimeInfo.setTextColor(Color.WHITE);
				txvAlarmTimeDiff.setTextColor(Color.WHITE);
				tgbActiveInactive.setChecked(true);
				clock.lngAlarmTime = DateTimeHelper.getNextAlarmTime(clock);
				CurClock.lngAlarmTime = clock.lngAlarmTime;
			} else {
				// ..if the alarm is active but has no active days - set the buttons and coloring to inactive
				imvClock.setBackgroundResource(R.drawable.clock_red);
				txvAlarmTimeInfo.setTextColor(Color.GRAY);
				txvAlarmTimeInfo.setTextColor(Color.GRAY);
				tgbActiveInactive.setEnabled(false);
			}
		} else if (songName.equals("") && wisdomName.equals("")) {
			// ...if no files are available, deactivate the alarm and set the buttons and coloring to inactive
			tgbActiveInactive.setEnabled(false);
			// Rendering has a side effect here: when neither file is valid, the clock is stored as
			// inactive.
			dbClock.updateClockActive(clock.intId, false);
			imvClock.setBackgroundResource(R.drawable.clock_red);
			txvAlarmTimeInfo.setTextColor(Color.GRAY);
			txvAlarmTimeDiff.setTextColor(Color.GRAY);
		} else {
			// ...if available files are not activated, set the buttons and coloring to inactive
			tgbActiveInactive.setEnabled(false);
			imvClock.setBackgroundResource(R.drawable.clock_red);
			txvAlarmTimeInfo.setTextColor(Color.GRAY);
			txvAlarmTimeDiff.setTextColor(Color.GRAY);
		}

		// An empty songName means either that no song is selected or that the stored file is
		// missing or not audio. The stored name tells these apart, and a missing file also turns
		// the song off in the database.
		if(songName.equals("")) {
			//...otherwise (if no song file is selected), set the music buttons and coloring to inactive
			String mscName = dbSong.getName(clock.intIdSong);
			if (mscName.equals("")) {
				txvMusic.setText(ctx.getString(R.string.msc_not_selected));
				txvMusic.setTextColor(Color.WHITE);
			} else {
				txvMusic.setText(mscName + " " + ctx.getString(R.string.msc_file_not_found));
				txvMusic.setTextColor(Color.RED);
				clock.blnActiveSong = false;
				dbClock.updateSongActive(clock.intId, clock.blnActiveSong);
			}
			imvMusic.setBackgroundResource(R.drawable.notes_red);
			tgbMusicActive.setEnabled(false);
			tgbMusicPlay.setEnabled(false);
		} else {
			//...Otherwhise (if a valid song file is selected), change to song name and set the buttons and coloring according to the inactive/active-button
			txvMusic.setText(songName);
			tgbMusicActive.setEnabled(true);
			tgbMusicPlay.setEnabled(true);
			if (clock.blnActiveSong) {
				imvMusic.setBackgroundResource(R.drawable.notes_green);
				tgbMusicActive.setChecked(true);
			} else {
				imvMusic.setBackgroundResource(R.drawable.notes_gray);
				tgbMusicActive.setChecked(false);
			}
		}
		
		if(wisdomName.equals("")) {
			//...otherwise (if no wisdom file is selected), set the  buttons and coloring to inactive
			String wsdName;
			// The name is looked up in the same source chosen earlier for wisdomName, speech text
			// or wisdom file, so both checks agree.
			if (!clock.blnUseSpeech) {
				wsdName = dbWisdom.getName(clock.intIdWisdom);
			} else {
				wsdName = dbSpeechText.getName(clock.intIdSpeechText);
			}
			if (wsdName.equals("")) {
				txvWisdom.setText(ctx.getString(R.string.wsd_not_selected));
				txvWisdom.setTextColor(Color.WHITE);
			} else {
				txvWisdom.setText(wsdName + " " + ctx.getString(R.string.wsd_file_not_found));
				txvWisdom.setTextColor(Color.RED);
				clock.blnActiveWisdom = false;
				dbClock.updateWisdomActive(clock.intId, clock.blnActiveWisdom);
			}
			imvWisdom.setBackgroundResource(R.drawable.speak_red);
			tgbWisdomActive.setEnabled(false);
			tgbWisdomPlay.setEnabled(false);
		} else {
			//...otherwise (if a valid wisdom file is selected), change to wisdom name and set the buttons and coloring according to the inactive/active-button
			txvWisdom.setText(wisdomName);
			tgbWisdomActive.setEnabled(true);
			tgbWisdomPlay.setEnabled(true);
			if (clock.blnActiveWisdom) {
				imvWisdom.setBackgroundResource(R.drawable.speak_green);
				tgbWisdomActive.setChecked(true);
			} else {
				imvWisdom.setBackgroundResource(R.drawable.speak_gray);
				tgbWisdomActive.setChecked(false);
			}
		}
		
		dbClock.close();
		dbSong.close();
		dbWisdom.close();
		dbSpeechCollection.close();
		dbSpeechText.close();
	}

	/**
	 * Checks a one audio file. If it is valid it returns the correct filename for the layout.
	 * @param songId
	 * @return
	 */
	private static String checkSongValid(int songId) {

		String song = dbSong.getFile(songId);
		
		// If song is "", the empty check in the condition below fails first, so the file is never
		// tested.
		File file = new File(song);
		if (!song.equals("") && FileSelector.isAudioFile(file)) { 
			return(getSongName(file.getName()));
		} else {
			return("");
		}
	}

	/**
	 * Checks a one wisdom file. If it is valid it returns the correct filename for the layout.
	 * @param wisdomId
	 * @return
	 */
	private static String checkWisdomValid(int wisdomId) {
		
		String wisdom = dbWisdom.getFile(wisdomId);
		
		File file = new File(wisdom);
		if (!wisdom.equals("") && FileSelector.isAudioFile(file)) { 
			return(getSongName(file.getName()));
		} else {
			return("");
		}
	}
	
	/**
	 * Cuts the suffix from the file name
	 * @param name
	 * @return
	 */
	private static String getSongName(String name) {
		
		// For example, "alarm.mp3" gives "alarm".
		int cutSuffixFrom = name.lastIndexOf(".");
		if (cutSuffixFrom == -1) {
			cutSuffixFrom = name.length() - 1;
		}
		return(name.substring(0, cutSuffixFrom));
	}

}
