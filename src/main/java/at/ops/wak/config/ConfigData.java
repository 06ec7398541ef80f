/*
 * Holds alarm defaults in static fields, and init replaces them with values read through
 * DbConfigSource. The key for each value has the same name as its field. A key whose value is
 * empty leaves the compiled-in default in place. CurClock.reset copies these fields, so init has
 * to run before it for stored values to become the defaults of a new alarm.
 */
package at.ops.wak.config;

import android.content.Context;

import at.ops.wak.data.DbConfigSource;

/**
 * This class saves all current values (coming from settings) and 
 * accesses the db config in order to retrieve previously saved settings.
 */
public class ConfigData {
	
	/**
	 * init neither reads nor writes this field.
	 */
	public static int intSkbMinuteSteps = 1;
	
	public static int intHour = 7;
    public static int intMinute = 0;
    public static int intVolumeStart = 10;
    public static int intVolumeEnd = 75;
    public static int intIncreaseTime = 5;
    
    public static int intVolumeWisdom = 25;
    public static int intPauseWisdom = 25;
    
    public static int intOngoing = 10;
    public static int intSnooze = 5;
    
    
    /**
     * Retrieves all config values from the config table in the database.
     * - hour - 7
     * - minute - 0
     */
	public static void init(Context context)
	{
		DbConfigSource config = new DbConfigSource(context);
		config.open();
		
		// Each key is read twice, once for the check and once for parsing; a non-numeric value
		// makes parseInt throw NumberFormatException out of init.
		if(!config.getValue("intHour").equals(""))
		{
			intHour = Integer.parseInt(config.getValue("intHour"));
		}
		if(!config.getValue("intMinute").equals(""))
		{
			intMinute = Integer.parseInt(config.getValue("intMinute"));
		}
		if(!config.getValue("intVolumeStart").equals(""))
		{
			intVolumeStart = Integer.parseInt(config.getValue("intVolumeStart"));
		}
		if(!config.getValue("intVolumeEnd").equals(""))
		{
			intVolumeEnd = Integer.parseInt(config.getValue("intVolumeEnd"));
		}
		if(!config.getValue("intIncreaseTime").equals(""))
		{
			intIncreaseTime = Integer.parseInt(config.getValue("intIncreaseTime"));
		}
		if(!config.getValue("intVolumeWisdom").equals(""))
		{
			intVolumeWisdom = Integer.parseInt(config.getValue("intVolumeWisdom"));
		}
		if(!config.getValue("intPauseWisdom").equals(""))
		{
			intPauseWisdom = Integer.parseInt(config.getValue("intPauseWisdom"));
		}
		if(!config.getValue("intOngoing").equals(""))
		{
			intOngoing = Integer.parseInt(config.getValue("intOngoing"));
		}
		if(!config.getValue("intSnooze").equals(""))
		{
			intSnooze = Integer.parseInt(config.getValue("intSnooze"));
		}
		
		config.close();
	}
	
}
