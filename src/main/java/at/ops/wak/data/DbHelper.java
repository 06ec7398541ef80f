/*
 * Creates and upgrades the app's single SQLite file, which holds six tables: alarm settings,
 * key/value config, songs, wisdom files, speech collections and the speech texts inside them. On
 * first creation it also seeds one speech collection with a fixed set of texts. The data source
 * classes each build their own instance of this helper and call getWritableDatabase through it.
 */
package at.ops.wak.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	
	/**
	 * The file name under the app's database directory; every data source opens this same file
	 * through its own helper instance.
	 */
	public static final String DATABASE_NAME = "data.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops and rebuilds every table.
	 */
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * The id here is a plain integer primary key without autoincrement, so an insert without an id
	 * gets one more than the current largest id, and the id of a deleted last row can be handed
	 * out again.
	 */
	private static final String SQL_CREATE_ALARM = "create table alarmData(id integer primary key," +
			" active integer," +
			" hour integer," +
			" minute integer," +
			" activeDays text," +
			" activeSong integer," +
			" idSong integer," +
			" volumeStart integer," +
			" volumeEnd integer," +
			" increaseTime integer," +
			" activeWisdom integer," +
			" useSpeech integer," +
			" idWisdom integer," +
			" idWisdomCollection integer," +
			" idWisdomText integer," +
			" volumeWisdom integer," +
			" pauseWisdom integer," +
			" periodic integer," +
			" ongoingTime integer," +
			" snoozeTime integer)";
	
	/**
	 * A free-form key/value store; nothing in the schema stops the same key from appearing twice.
	 */
	private static final String SQL_CREATE_CONFIG = "create table config(id integer primary key autoincrement," +
			" key text," +
			" value text" +
			" )";
	
	/**
	 * The type column is what DbSongSource.getAudioList filters on, so rows saved with different
	 * type strings fall into separate lists.
	 */
	private static final String SQL_CREATE_SONGDATA = "create table songdata(id integer primary key autoincrement," +
			" path text," +
			" name text," +
			" type text" +
			" )";
	
	private static final String SQL_CREATE_WISDOMDATA = "create table wisdomdata(id integer primary key autoincrement," +
			" path text," +
			" name text" +
			")";
	
	/**
	 * The country column is read back both as a "language" (getLanguage) and as the instance's
	 * flag (getCollections).
	 */
	private static final String SQL_CREATE_SPEECHCOLLECTION = "create table speechcollection(id integer primary key autoincrement," +
			" name text," +
			" country text)";
	
	/**
	 * id_collection refers to speechcollection.id only by convention; the schema has no foreign
	 * key, so deleting a collection leaves its texts in place.
	 */
	private static final String SQL_CREATE_SPEECHTEXT = "create table speechtext(id integer primary key autoincrement," +
			" id_collection integer," +
			" speechtext text)";
			
	/**
	 * Passing a null cursor factory uses the default cursors. The file is only opened or created
	 * when getWritableDatabase is first called.
	 */
	public DbHelper(Context c){
		super(c, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet. The tables are created before any seed
	 * row is inserted, because the inserts need them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ALARM);
		db.execSQL(SQL_CREATE_CONFIG);
		db.execSQL(SQL_CREATE_SONGDATA);
		db.execSQL(SQL_CREATE_WISDOMDATA);
		db.execSQL(SQL_CREATE_SPEECHCOLLECTION);
		db.execSQL(SQL_CREATE_SPEECHTEXT);
		
		// The seed collection is the first row in a freshly created autoincrement table, so it
		// gets id 1, which is the value the texts below use for id_collection.
		ContentValues cvCollection = new ContentValues();
		cvCollection.put("name", "Mahatma Gandhi");
		db.insert("speechcollection", null, cvCollection);
		
		// One ContentValues is reused: each put on "speechtext" replaces the previous text while
		// id_collection stays 1. Each insert therefore adds a separate row, 25 in total, with ids
		// 1 through 25.
		ContentValues cvWisdoms = new ContentValues();
		cvWisdoms.put("id_collection", 1);
		cvWisdoms.put("speechtext", "Wehr den Weg der Warheit geht, stolpert nicht.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Wie kann jemand an die Wahrheit glauben, wenn er nicht an die Gewaltlosigkeit glaubt? Wenn die Gewaltlosigkeit nicht verwirklicht werden kann, kann auch die Wahrheit nicht verwirklicht werden.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Hüten wir uns vor trügerischem Wissen. Was uns von der Wahrheit fernhält oder von ihr abwendet, ist das trügerische Wissen.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Selbst die geringste Unwahrheit verdirbt den Menschen, wie ein Tropfen Gift einen ganzen See verdirbt.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Eine gerechte Sache schlägt niemals fehl. Ein wahres Wort schadet letzlich nie.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Ein nutzloses Wort ist eine Verletzung der Wahrheit. Deswegen fällt das Tun der Wahrheit bei Beobachtung des Schweigens leichter.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Unwahrheit zerstört die Seele. Wahrheit stärkt sie.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Höre nicht auf Gerüchte, und wenn due sie hörst, glaub sie nichct.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Je mehr wir uns unserem Ideal annähern, um so wahrhaftiger werden wir.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Es ist seltsam, daß wir uns so sehr mit den äußeren Dingen abmühen und uns um die inneren Dinge nicht kümmern.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Wir haben uns selbst zu dem gemacht, was wir sind.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Blind ist nicht, wer sein Augenlicht verloren hat, sondern wer seine Fehler verbirgt.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Wer die Fehler bei anderen sucht, kann seine eigenen nicht sehen.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Der rechte Weg ist so schwierig wie einfach. Wäre es nicht so, würden alle dem rechten Weg folgen.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Ein Mensch ohne Ideal ist wie ein Schiff ohne Steuer.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Was kümmert dich der Welt Lob oder Tadel. Tu, was du für deine Pflicht hältst.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Jeder Mensch soll nach der Quelle seines Seins suchen.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Der Mensch ist das Abbild seiner Gedanken.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Was macht es schon, wenn man uns für Träumer hält.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Gewalt ist die Waffe der Schwachen. Gewaltlosigkeit die des Starken.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Gewaltlosigkeit wird auf die Probe gestellt, wenn sie der Gewalt gegenübersteht.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Was immer man tut, man sollte es gut machen oder überhaupt lassen.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Der Mensch kann mit dem Glauben Berge versetzen.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Im Glauben gibt es keinen Raum für Verzweiflung.");
		db.insert("speechtext", null, cvWisdoms);
		cvWisdoms.put("speechtext", "Für den wahrhaft Frommen ist nichts unmöglich.");
		db.insert("speechtext", null, cvWisdoms);
	}

	/**
	 * Ignores oldVersion and newVersion, drops all six tables and recreates them through onCreate.
	 * Any alarms, songs and user-edited collections are lost, and only the seed data comes back.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists alarmData");
		db.execSQL("drop table if exists config");
		db.execSQL("drop table if exists songdata");
		db.execSQL("drop table if exists wisdomdata");
		db.execSQL("drop table if exists speechcollection");
		db.execSQL("drop table if exists speechtext");
		onCreate(db);
	}
}
