/*
 * Declares table and column names as string constants, with one nested abstract class per table:
 * alarms, songs, wisdom files, speech collections, speech texts and config key/value pairs. Each
 * nested class implements BaseColumns, which adds the _ID and _COUNT constants, and also declares
 * its own COL_ID of "id".
 */
package at.ops.wak.data;

import android.provider.BaseColumns;

/**
 * This class defines all database tables
 */
public class DatabaseContract {

	/**
	 * Contains all alarm data
	 */
	public static abstract class AlarmData implements BaseColumns
	{
		public static final String TABLE_NAME = "alarmData";
		public static final String COL_ID = "id";
		/**
		 * The string value names the column, not the constant, so the column is "active" even
		 * though the constant is COL_ACTVE.
		 */
		public static final String COL_ACTVE = "active";
		public static final String COL_HOUR = "hour";
		public static final String COL_MINUTE = "minute";
		public static final String COL_ACTIVE_DAYS = "activeDays";
		
		public static final String COL_ACTIVE_SONG = "activeSong";
		public static final String COL_ID_SONG = "idSong";
		public static final String COL_VOLUME_START = "volumeStart";
		public static final String COL_VOLUME_END = "volumeEnd";
		public static final String COL_INCREASE_TIME = "increaseTime";
		
		public static final String COL_ACTIVE_WISDOM = "activeWisdom";
		/**
		 * Two speech constants hold column names that say wisdom: COL_ID_SPEECH_COLLECTION is
		 * "idWisdomCollection" and COL_ID_SPEECH_TEXT is "idWisdomText". Changing the string
		 * changes the column name, while renaming the constant does not.
		 */
		public static final String COL_ID_SPEECH_COLLECTION = "idWisdomCollection";
		public static final String COL_ID_SPEECH_TEXT = "idWisdomText";
		public static final String COL_VOLUME_WISDOM = "volumeWisdom";
		public static final String COL_WISDOM_PAUSE = "pauseWisdom";
		public static final String COL_SPEECH = "useSpeech";
		public static final String COL_ID_WISDOM = "idWisdom";
		
		public static final String COL_PERIODIC = "periodic";
		
		public static final String COL_ONGOING_TIME = "ongoingTime";
		public static final String COL_SNOOZE_TIME = "snoozeTime";
	}
	
	/**
	 * Contains info of all songs
	 */
	public static abstract class SongData implements BaseColumns
	{
		public static final String TABLE_NAME = "songdata";
		public static final String COL_ID = "id";
		public static final String COL_NAME = "name";
		public static final String COL_TYPE = "type";
		public static final String COL_PATH = "path";
	}
	
	/**
	 * Contains info of all wisdom files
	 */
	public static abstract class WisdomData implements BaseColumns
	{
		public static final String TABLE_NAME = "wisdomdata";
		public static final String COL_ID = "id";
		public static final String COL_NAME = "name";
		public static final String COL_PATH = "path";
	}
	
	/**
	 * Contains info of all Text-To-Speech collections
	 */
	public static abstract class SpeechCollection implements BaseColumns
	{
		public static final String TABLE_NAME = "speechcollection";
		public static final String COL_ID = "id";
		public static final String COL_NAME = "name";
		public static final String COL_COUNTRY_ID = "country";
	}
	
	/**
	 * Contains info of all Text-To-Speech texts
	 */
	public static abstract class SpeechTexts implements BaseColumns
	{
		public static final String TABLE_NAME = "speechtext";
		public static final String COL_ID = "id";
		/**
		 * This column has the same name, "speechtext", as the table.
		 */
		public static final String COL_TEXT = "speechtext";
		public static final String COL_COLLECTION_ID = "id_collection";
	}
	
	/**
	 * Contains all selected config values as key/value pairs
	 */
	public static abstract class Config implements BaseColumns
	{
		public static final String TABLE_NAME = "config";
		public static final String COL_ID = "id";
		public static final String COL_KEY = "key";
		public static final String COL_VALUE = "value";
	}
	
	
}
