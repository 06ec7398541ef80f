/*
 * Mutable snapshot of one clock's settings, grouped into common, song, wisdom and periodic fields.
 * The field initialisers give the defaults for a new clock, and setDataFromCurrent overwrites them
 * with the static values held in CurClock.
 */
package at.ops.wak.instance;

import at.ops.wak.data.CurClock;

/*
 * Clock-Data.
 */
public class ClockInstance
{
	// common
	public int intId = 0;
	public boolean blnActive = false;
	public int intHour = 0;
	public int intMinute = 0;
	/**
	 * Seven characters, all '0' by default.
	 */
	public String strActiveDays = "0000000";
	// Song-specific
	public boolean blnActiveSong = false;
	/**
	 * Song, wisdom and speech ids start at -1, while the volumes, times and pauses start at fixed
	 * numbers.
	 */
	public int intIdSong = -1;
	public int intVolumeStart = 10;
	public int intVolumeEnd = 75;
	public int intIncreaseTime = 5;
	// Wisdom-specific
	public boolean blnActiveWisdom = false;
	public boolean blnUseSpeech = true;
	public int intIdWisdom = -1;
	public int intIdSpeechCollection = -1;
	public int intIdSpeechText = -1;	
	public int intVolumeWisdom = 25;
	public int intPauseWisdom = 25;
	// Periodic-specific
	public boolean blnPeriodic = false;
	public int intOngoing = 10;
	public int intSnooze = 5;
	public long lngAlarmTime = 0;
	
	// Copies the data of the current clock into this instance
	public void setDataFromCurrent()
	{
		// Copied field by field from CurClock's static values; lngAlarmTime is not copied, so it
		// keeps its earlier value.
		intId = CurClock.intId;
		blnActive = CurClock.blnActive;
		intHour = CurClock.intHour;
		intMinute = CurClock.intMinute;
		strActiveDays = CurClock.strActiveDays;
		blnActiveSong = CurClock.blnActiveSong;
		intIdSong = CurClock.intIdSong;
		intVolumeStart = CurClock.intVolumeStart;
		intVolumeEnd = CurClock.intVolumeEnd;
		intIncreaseTime = CurClock.intIncreaseTime;
		blnActiveWisdom = CurClock.blnActiveWisdom;
		blnUseSpeech = CurClock.blnUseSpeech;
		intIdWisdom = CurClock.intIdWisdom;
		intIdSpeechCollection = CurClock.intIdSpeechCollection;
		intIdSpeechText = CurClock.intIdSpeechText;
		intVolumeWisdom = CurClock.intVolumeWisdom;
		intPauseWisdom = CurClock.intPauseWisdom;
		blnPeriodic = CurClock.blnPeriodic;
		intOngoing = CurClock.intOngoing;
		intSnooze = CurClock.intSnooze;
	}
}
