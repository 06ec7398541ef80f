/*
 * Holds one alarm as static fields shared by every caller. reset fills them with ConfigData
 * defaults for a new alarm, and setToCurrent copies them from an existing ClockInstance. Most
 * fields match a column of DatabaseContract.AlarmData, but lngAlarmTime has no column there.
 * Neither method assigns intId, so it keeps whatever value was last set.
 */
package at.ops.wak.data;

import at.ops.wak.config.ConfigData;
import at.ops.wak.instance.ClockInstance;

/**
 * This class holds all information that is needed during the activation of an alarm.
 */
public class CurClock {

	/**
	 * Both reset and setToCurrent leave this field unchanged.
	 */
	public static int intId = 0;
	/**
	 * Starts as true here, but reset sets it to false.
	 */
	public static boolean blnActive = true;
    public static int intHour = 0;
    public static int intMinute = 0;	
    public static String strActiveDays = "0000000";
    
    public static boolean blnActiveSong = false;
    public static int intIdSong = -1;
    public static int intVolumeStart = 10;
    public static int intVolumeEnd = 75;
    public static int intIncreaseTime = 5;
    
    public static boolean blnActiveWisdom = false;
    public static boolean blnUseSpeech = true;
    public static int intIdWisdom = -1;
    public static int intIdSpeechCollection = -1;
    public static int intIdSpeechText = -1;
    public static int intVolumeWisdom = 25;
    public static int intPauseWisdom = 25;
    
    public static boolean blnPeriodic = false;
    
    public static int intOngoing = 10;
    public static int intSnooze = 5;
    
    /**
     * reset clears this to 0, and setToCurrent copies it from the given clock.
     */
    public static long lngAlarmTime = 0;
    
    
	/**
	 * Sets all default values of a new alarm.
	 */
	public static void reset()
	{
		blnActive = false;
	    // These values come from ConfigData as it is at call time. If ConfigData.init has run, the
	    // stored settings become the new alarm's defaults; otherwise the compiled-in values apply.
	    intHour = ConfigData.intHour;
	    intMinute = ConfigData.intMinute;	
	    strActiveDays = "0000000";
	    
	    blnActiveSong = false;
	    // The ids go back to -1, the same value the fields start with.
	    intIdSong = -1;
	    intVolumeStart = ConfigData.intVolumeStart;
	    intVolumeEnd = ConfigData.intVolumeEnd;
	    intIncreaseTime = ConfigData.intIncreaseTime;
	    
	    blnActiveWisdom = false;
	    blnUseSpeech = true;
	    intIdWisdom = -1;
	    intIdSpeechCollection = -1;
	    intIdSpeechText = -1;
	    intVolumeWisdom = ConfigData.intVolumeWisdom;
	    intPauseWisdom = ConfigData.intPauseWisdom;
	    
	    blnPeriodic = false;
	    
	    intOngoing = ConfigData.intOngoing;
	    intSnooze = ConfigData.intSnooze;
	    
	    lngAlarmTime = 0;
	}
	
	/**
	 * Sets all values of the current clock to the values of the given clock.
	 */
	public static void setToCurrent(ClockInstance clock)
	{
		// A null clock throws NullPointerException on this first read, before any field has
		// changed.
		blnActive = clock.blnActive;
	    intHour = clock.intHour;
	    intMinute = clock.intMinute;	
	    strActiveDays = clock.strActiveDays;
	    
	    blnActiveSong = clock.blnActiveSong;
	    intIdSong = clock.intIdSong;
	    intVolumeStart = clock.intVolumeStart;
	    intVolumeEnd = clock.intVolumeEnd;
	    intIncreaseTime = clock.intIncreaseTime;
	    
	    blnActiveWisdom = clock.blnActiveWisdom;
	    blnUseSpeech = clock.blnUseSpeech;
	    intIdWisdom = clock.intIdWisdom;
	    intIdSpeechCollection = clock.intIdSpeechCollection;
	    intIdSpeechText = clock.intIdSpeechText;
	    intVolumeWisdom = clock.intVolumeWisdom;
	    intPauseWisdom = clock.intPauseWisdom;
	    
	    blnPeriodic = clock.blnPeriodic;
	    
	    intOngoing = clock.intOngoing;
	    intSnooze = clock.intSnooze;
	    
	    lngAlarmTime = clock.lngAlarmTime;
	}
	
	
}
