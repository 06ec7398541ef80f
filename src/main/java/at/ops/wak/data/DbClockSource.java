package at.ops.wak.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import at.ops.wak.instance.ClockInstance;

import java.util.ArrayList;

/**
 * Datasource class for the alarm clocks
 */
public class DbClockSource {
    /**
     * Set only by open(); every query and update below uses it, so open() must be called before
     * any other method or they fail on a null database.
     */
    private SQLiteDatabase database;
    private DbHelper dbHelper;

    /**
     * Table and column names must match the schema created by DbHelper; getColumnIndex returns -1
     * for a name that does not match.
     */
    private String tableName = "alarmData";
    private String colId = "id";
    private String colActive = "active";
    private String colHour = "hour";
    private String colMinute = "minute";
    private String colActiveDays = "activeDays";
    private String colActiveSong = "activeSong";
    private String colIdSong = "idSong";
    private String colVolumeStart = "volumeStart";
    private String colVolumeEnd = "volumeEnd";
    private String colIncreaseTime = "increaseTime";
    private String colActiveWisdom = "activeWisdom";
    private String colSpeech = "useSpeech";
    private String colIdWisdom = "idWisdom";
    /**
     * The speech collection and text fields map to columns still named after wisdom, so renaming
     * either side alone breaks reads and writes.
     */
    private String colIdSpeechCollection = "idWisdomCollection";
    private String colIdSpeechText = "idWisdomText";
    private String colVolumeWisdom = "volumeWisdom";
    private String colPauseWisdom = "pauseWisdom";
    private String colPeriodic = "periodic";
    private String colOngoingTime = "ongoingTime";
    private String colSnoozeTime = "snoozeTime";

    public DbClockSource(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * opens database for writing values
     *
     * @throws SQLException if the database cannot be opened
     */
    public void open() throws SQLException {
        // Datenbank öffnen -> in der Regel mit getWritableDatabase()
        database = dbHelper.getWritableDatabase();
    }

    /**
     * closes database connection
     */
    public void close() {
        // Closes through the helper, so the database handle kept in this object is no longer
        // usable until open() is called again.
        dbHelper.close();
    }

    /**
     * fetches and returns status of a clock
     *
     * @param intId id of clock to fetch status for
     * @return status as string, empty if the clock was not found
     */
    public String activeStatus(int intId) {
        String whereClause = colId + " = ? ";
        String[] whereArgs = new String[]{String.valueOf(intId)};
        String[] columns = new String[]{colActive};
        // The id is passed as a bound argument, so it is matched as a value and never spliced into
        // the SQL text.
        Cursor c = database.query(tableName, columns, whereClause, whereArgs, null, null, null);

        String retVal = "";
        // An unknown id gives an empty string, which callers cannot tell apart from a stored empty
        // value.
        if (c.moveToFirst()) {
            retVal = c.getString(0);
        }
        c.close();

        return retVal;
    }

    /**
     * returns the number of all set clocks
     *
     * @return number of all set clocks
     */
    public int getAlarmsCount() {
        // All columns of all rows are fetched just to count them; only the row count is read.
        Cursor c = database.query(tableName, null, null, null, null, null, null);
        int intCount = c.getCount();
        c.close();

        return intCount;
    }

    /**
     * generates and returns an ArrayList of all clock ids
     *
     * @return ArrayList of all clock ids
     */
    public ArrayList<Integer> getIds() {
        ArrayList<Integer> arlRet = new ArrayList<Integer>();

        String[] columns = new String[]{colId};
        Cursor c = database.query(tableName, columns, null, null, null, null, null);

        // Rows come back in no particular order because no orderBy is given.
        while (c.moveToNext()) {
            arlRet.add(c.getInt(0));
        }
        c.close();

        return arlRet;
    }

    /**
     * Find out the id that should be used for a new clock
     *
     * @return highest existing id plus one, or 1 if there are no clocks
     */
    public int getNextId() {
        // Stays 1 when the table is empty, so the first clock gets id 1.
        int intRet = 1;

        String[] columns = new String[]{colId};
        // 'order by' for col id
        String orderBy = colId + " asc";
        Cursor c = database.query(tableName, columns, null, null, null, null, orderBy);

        // With ascending order the last row holds the highest id, so ids 3, 7 and 9 give 10; gaps
        // left by deleted clocks are never reused.
        if (c.moveToLast()) {
            intRet = c.getInt(0) + 1;
        }
        c.close();

        return intRet;
    }

    /**
     * fetches and returns the active days of given clock
     *
     * @param intId id of clock to fetch active days for
     * @return active days of given clock
     */
    public String getActiveDays(int intId) {
        // Stays empty when the id is not found.
        String retVal = "";

        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};
        String[] columns = new String[]{colActiveDays};
        Cursor c = database.query(tableName, columns, whereClause, whereArgs, null, null, null);

        if (c.moveToFirst()) {
            retVal = c.getString(0);
        }
        c.close();

        return retVal;
    }

    /**
     * save or update all entries for this clock
     *
     * if the id is already in the database, all values will get overwritten
     * otherwise a new entry will be inserted
     *
     * @param intIdTemp temporarily used id for data exchange
     */
    public void save(int intIdTemp) {
        // Values are taken from CurClock, not from the parameter; the parameter only decides
        // between insert and update.
        ContentValues cv;
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intIdTemp)};

        // fill content values
        cv = updateContentValues();

        // check whether id is already in database
        Cursor c = database.query(tableName, null, whereClause, whereArgs, null, null, null);
        // On insert the row id returned by SQLite replaces CurClock.intId, so the temporary id
        // passed in is dropped; insert returns -1 on failure, which then becomes the current id.
        if (c.getCount() == 0) {
            // second parameter is null so we won't insert empty rows.
            CurClock.intId = (int) database.insert(tableName, null, cv);
        } else {
            // Update keeps the given id, so CurClock.intId is left as it was.
            database.update(tableName, cv, whereClause, whereArgs);
        }
        c.close();
    }

    /**
     * saves all data that belongs to the music part of a clock
     */
    public void saveMusicData() {
        // Only updates an existing row for CurClock.intId; nothing is inserted when the clock is
        // not in the database yet.
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(CurClock.intId)};

        ContentValues cv = new ContentValues();
        cv.put(colActiveSong, CurClock.blnActiveSong);
        cv.put(colIdSong, CurClock.intIdSong);
        cv.put(colVolumeStart, CurClock.intVolumeStart);
        cv.put(colVolumeEnd, CurClock.intVolumeEnd);
        cv.put(colIncreaseTime, CurClock.intIncreaseTime);

        // Check whether id is already in database
        Cursor c = database.query(tableName, null, whereClause, whereArgs, null, null, null);
        // Other columns of the row stay untouched, only the five music fields are written.
        if (c.moveToFirst()) {
            database.update(tableName, cv, whereClause, whereArgs);
        }
        c.close();
    }

    /**
     * saves all data that belongs to the wisdom part of a clock
     */
    public void saveWisdomData() {
        // Like saveMusicData, writes only when the row for CurClock.intId already exists.
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(CurClock.intId)};

        // The speech collection and speech text ids are not part of this partial save; they are
        // written by save() or the dedicated setters.
        ContentValues cv = new ContentValues();
        cv.put(colActiveWisdom, CurClock.blnActiveWisdom);
        cv.put(colSpeech, CurClock.blnUseSpeech);
        cv.put(colIdWisdom, CurClock.intIdWisdom);
        cv.put(colVolumeWisdom, CurClock.intVolumeWisdom);
        cv.put(colPauseWisdom, CurClock.intPauseWisdom);

        // Check whether id is already in database
        Cursor c = database.query(tableName, null, whereClause, whereArgs, null, null, null);
        if (c.moveToFirst()) {
            database.update(tableName, cv, whereClause, whereArgs);
        }
        c.close();
    }

    /**
     * delete all data from clock with given id from database
     *
     * @param intId id of clock to delete from database
     * @return true if deletion was successful, otherwise false
     */
    public boolean delete(int intId) {
        // With no wildcards in the argument, like matches the id text exactly, so only one clock
        // is removed.
        String whereClause = colId + " like ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};
        // Returns false when no row had this id.
        return database.delete(tableName, whereClause, whereArgs) > 0;
    }

    // *********
    // * set values for clock with given id
    // **********

    /**
     * update 'active' value in database for clock with given id
     *
     * @param intId id of clock to update data for
     * @param active new 'active' value for clock
     */
    public void updateClockActive(int intId, boolean active) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        // Booleans are stored as integers, which is why the readers below compare with > 0.
        cv.put(colActive, active);

        String[] columns = new String[]{colActive};
        // Check whether id is already in database
        Cursor c = database.query(tableName, columns, whereClause, whereArgs, null, null, null);
        // The row is looked up first so a missing id is a silent no-op, as update alone would also
        // change nothing.
        if (c.moveToFirst()) {
            database.update(tableName, cv, whereClause, whereArgs);
        }
        c.close();
    }

    /**
     * fetches all data of a clock and sets them to
     * respective fields in a ClockInstance
     *
     * @param id id of clock to fetch values from
     * @return unfilled ClockInstance if Id was not found, otherwise filled ClockInstance
     */
    public ClockInstance getInstance(int id) {
        // When the id is not found the instance keeps its default field values.
        ClockInstance itc = new ClockInstance();
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};

        Cursor c = database.query(tableName, null, whereClause, whereArgs, null, null, null);
        if (c.moveToFirst()) {
            itc.intId = c.getInt(c.getColumnIndex(colId));
            // Any stored value above zero counts as true, matching how booleans are written.
            itc.blnActive = c.getInt(c.getColumnIndex(colActive)) > 0;
            itc.intHour = c.getInt(c.getColumnIndex(colHour));
            itc.intMinute = c.getInt(c.getColumnIndex(colMinute));
            itc.strActiveDays = c.getString(c.getColumnIndex(colActiveDays));
            itc.blnActiveSong = c.getInt(c.getColumnIndex(colActiveSong)) > 0;
            itc.intIdSong = c.getInt(c.getColumnIndex(colIdSong));
            itc.intVolumeStart = c.getInt(c.getColumnIndex(colVolumeStart));
            itc.intVolumeEnd = c.getInt(c.getColumnIndex(colVolumeEnd));
            itc.intIncreaseTime = c.getInt(c.getColumnIndex(colIncreaseTime));
            itc.blnActiveWisdom = c.getInt(c.getColumnIndex(colActiveWisdom)) > 0;
            itc.blnUseSpeech = c.getInt(c.getColumnIndex(colSpeech)) > 0;
            itc.intIdWisdom = c.getInt(c.getColumnIndex(colIdWisdom));
            itc.intIdSpeechCollection = c.getInt(c.getColumnIndex(colIdSpeechCollection));
            itc.intIdSpeechText = c.getInt(c.getColumnIndex(colIdSpeechText));
            itc.intVolumeWisdom = c.getInt(c.getColumnIndex(colVolumeWisdom));
            itc.intPauseWisdom = c.getInt(c.getColumnIndex(colPauseWisdom));
            itc.blnPeriodic = c.getInt(c.getColumnIndex(colPeriodic)) > 0;
            itc.intOngoing = c.getInt(c.getColumnIndex(colOngoingTime));
            itc.intSnooze = c.getInt(c.getColumnIndex(colSnoozeTime));
        }
        c.close();

        return itc;
    }

    /**
     * update 'activeSong' value in database for clock with given id
     *
     * @param intId      id of clock to update data for
     * @param blnNewVal  new 'activeSong' value for clock
     */
    public void updateSongActive(int intId, boolean blnNewVal) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colActiveSong, blnNewVal);

        String[] columns = new String[]{colActiveSong};
        // Check whether id is already in database
        Cursor c = database.query(tableName, columns, whereClause, whereArgs, null, null, null);
        if (c.moveToFirst()) {
            database.update(tableName, cv, whereClause, whereArgs);
        }
        c.close();
    }

    /**
     * update 'activeDays' value in database for clock with given id
     *
     * @param intId      id of clock to update data for
     * @param newValue   new value for 'activeDays' for clock
     */
    public void updateActiveDays(int intId, String newValue) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colActiveDays, newValue);

        String[] columns = new String[]{colActiveDays};
        // Check whether id is already in database
        Cursor c = database.query(tableName, columns, whereClause, whereArgs, null, null, null);
        if (c.moveToFirst()) {
            database.update(tableName, cv, whereClause, whereArgs);
        }
        c.close();
    }

    /**
     * update 'periodic' value in database for clock with given id
     *
     * @param intId      id of clock to update data for
     * @param newValue   new value for 'periodic' for clock
     */
    public void updatePeriodic(int intId, int newValue) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colPeriodic, newValue);

        // Unlike the boolean updaters, no lookup happens first; a missing id just updates no rows.
        // The value is stored as given and read back as true when above zero.
        database.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * set 'idSong' value in database for clock with given id
     *
     * @param intId      id of clock to update data for
     * @param songId     new value for 'idSong' for clock
     */
    public void setSongId(int intId, int songId) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colIdSong, songId);

        database.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * set value in database for clock with given id
     *
     * @param intId   id of clock to update data for
     * @param blnUseSpeech value to set for the clock
     */
    public void setUseSpeech(int intId, boolean blnUseSpeech) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};
        ContentValues cv = new ContentValues();
        cv.put(colSpeech, blnUseSpeech);

        database.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * set value in database for clock with given id
     *
     * @param intId     id of clock to update data for
     * @param idWisdom  value to set for the clock
     */
    public void setWisdomId(int intId, int idWisdom) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colIdWisdom, idWisdom);

        database.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * set value in database for clock with given id
     *
     * @param intId              id of clock to update data for
     * @param idWisdomCollection value to set for the clock
     */
    public void setSpeechCollectionId(int intId, int idWisdomCollection) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colIdSpeechCollection, idWisdomCollection);

        database.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * set value in database for clock with given id
     *
     * @param intId         id of clock to update data for
     * @param idWisdomText value to set for the clock
     */
    public void setSpeechTextId(int intId, int idWisdomText) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colIdSpeechText, idWisdomText);

        database.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * update 'activeWisdom' value in database for clock with given id
     *
     * @param intId         id of clock to update data for
     * @param blnActive new 'activeWisdom' value for clock
     */
    public void updateWisdomActive(int intId, boolean blnActive) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colActiveWisdom, blnActive);

        String[] columns = new String[]{colActiveWisdom};
        // Check whether id is already in database
        Cursor c = database.query(tableName, columns, whereClause, whereArgs, null, null, null);
        if (c.moveToFirst()) {
            database.update(tableName, cv, whereClause, whereArgs);
        }
        c.close();
    }

    /**
     * update 'pauseWisdom' value in database for clock with given id
     *
     * @param intId      id of clock to update data for
     * @param intValue new value for 'pauseWisdom' for clock
     */
    public void updatePauseWisdom(int intId, int intValue) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colPauseWisdom, intValue);

        database.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * update 'ongoingTime' value in database for clock with given id
     *
     * @param intId      id of clock to update data for
     * @param intValue new value for 'ongoingTime' for clock
     */
    public void updateOngoingTime(int intId, int intValue) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colOngoingTime, intValue);

        database.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * update 'volumeStart' value in database for clock with given id
     *
     * @param intId      id of clock to update data for
     * @param intValue new value for 'volumeStart' for clock
     */
    public void updateVolumeStart(int intId, int intValue) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colVolumeStart, intValue);

        database.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * update 'volumeEnd' value in database for clock with given id
     *
     * @param intId      id of clock to update data for
     * @param intValue new value for 'volumeEnd' for clock
     */
    public void updateVolumeEnd(int intId, int intValue) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colVolumeEnd, intValue);

        database.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * update 'increaseTime' value in database for clock with given id
     *
     * @param intId      id of clock to update data for
     * @param intValue new value for 'increaseTime' for clock
     */
    public void updateVolumeIncreaseTime(int intId, int intValue) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colIncreaseTime, intValue);

        database.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * update 'snoozeTime' value in database for clock with given id
     *
     * @param intId      id of clock to update data for
     * @param intValue new value for 'snoozeTime' for clock
     */
    public void updateSnoozeTime(int intId, int intValue) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        ContentValues cv = new ContentValues();
        cv.put(colSnoozeTime, intValue);

        database.update(tableName, cv, whereClause, whereArgs);
    }

    // *********
    // * prepare data for clock with given id
    // **********
    /**
     * fetches data for a clock and sets CurClock fields appropriately
     *
     * @param intId id of clock to fetch data for
     */
    public void setToCurrentClock(int intId) {
        String whereClause = colId + " = ?";
        String[] whereArgs = new String[]{String.valueOf(intId)};

        Cursor c = database.query(tableName, null, whereClause, whereArgs, null, null, null);
        // CurClock is left unchanged when the id is not found.
        if (c.moveToFirst()) {
            setToModel(c);
        }
        c.close();
    }

    /**
     * builds and returns ArrayList with every alarm clock inside
     *
     * @return ArrayList of ClockInstances, each representing one clock
     */
    public ArrayList<ClockInstance> getClockList() {
        ArrayList<ClockInstance> arlClocks = new ArrayList<ClockInstance>();

        // Sorted by id so the list order is stable and matches creation order of ids.
        String orderBy = colId + " ASC";
        Cursor c = database.query(tableName, null, null, null, null, null, orderBy);

        while (c.moveToNext()) {
            ClockInstance clock = new ClockInstance();

            clock.intId = c.getInt(c.getColumnIndex(colId));
            clock.blnActive = c.getInt(c.getColumnIndex(colActive)) > 0;
            clock.intHour = c.getInt(c.getColumnIndex(colHour));
            clock.intMinute = c.getInt(c.getColumnIndex(colMinute));
            clock.strActiveDays = c.getString(c.getColumnIndex(colActiveDays));
            clock.blnActiveSong = c.getInt(c.getColumnIndex(colActiveSong)) > 0;
            clock.intIdSong = c.getInt(c.getColumnIndex(colIdSong));
            clock.intVolumeStart = c.getInt(c.getColumnIndex(colVolumeStart));
            clock.intVolumeEnd = c.getInt(c.getColumnIndex(colVolumeEnd));
            clock.intIncreaseTime = c.getInt(c.getColumnIndex(colIncreaseTime));
            clock.blnActiveWisdom = c.getInt(c.getColumnIndex(colActiveWisdom)) > 0;
            clock.blnUseSpeech = c.getInt(c.getColumnIndex(colSpeech)) > 0;
            clock.intIdWisdom = c.getInt(c.getColumnIndex(colIdWisdom));
            clock.intIdSpeechCollection = c.getInt(c.getColumnIndex(colIdSpeechCollection));
            clock.intIdSpeechText = c.getInt(c.getColumnIndex(colIdSpeechText));
            clock.intVolumeWisdom = c.getInt(c.getColumnIndex(colVolumeWisdom));
            clock.intPauseWisdom = c.getInt(c.getColumnIndex(colPauseWisdom));
            clock.blnPeriodic = c.getInt(c.getColumnIndex(colPeriodic)) > 0;
            clock.intOngoing = c.getInt(c.getColumnIndex(colOngoingTime));
            clock.intSnooze = c.getInt(c.getColumnIndex(colSnoozeTime));

            arlClocks.add(clock);
        }
        c.close();

        return arlClocks;
    }

    /**
     * updates and returns the ContentValues with current CurClock data
     *
     * @return updated ContentValues (for insert or update)
     */
    private ContentValues updateContentValues() {
        // The id column is not put, so on insert SQLite assigns the id and on update the existing
        // id stays.
        ContentValues cv = new ContentValues();
        cv.put(colActive, CurClock.blnActive);
        cv.put(colHour, CurClock.intHour);
        cv.put(colMinute, CurClock.intMinute);
        cv.put(colActiveDays, CurClock.strActiveDays);
        cv.put(colActiveSong, CurClock.blnActiveSong);
        cv.put(colIdSong, CurClock.intIdSong);
        cv.put(colVolumeStart, CurClock.intVolumeStart);
        cv.put(colVolumeEnd, CurClock.intVolumeEnd);
        cv.put(colIncreaseTime, CurClock.intIncreaseTime);
        cv.put(colActiveWisdom, CurClock.blnActiveWisdom);
        cv.put(colSpeech, CurClock.blnUseSpeech);
        cv.put(colIdWisdom, CurClock.intIdWisdom);
        cv.put(colIdSpeechCollection, CurClock.intIdSpeechCollection);
        cv.put(colIdSpeechText, CurClock.intIdSpeechText);
        cv.put(colVolumeWisdom, CurClock.intVolumeWisdom);
        cv.put(colPauseWisdom, CurClock.intPauseWisdom);
        cv.put(colPeriodic, CurClock.blnPeriodic);
        cv.put(colOngoingTime, CurClock.intOngoing);
        cv.put(colSnoozeTime, CurClock.intSnooze);

        return cv;
    }

    /**
     * sets values of CurClock to values in cursor
     *
     * @param c Cursor with fetched data
     */
    private void setToModel(Cursor c) {
        // The order of assignment does not matter, but every column read here must exist in the
        // table or getColumnIndex gives -1.
        CurClock.intId = c.getInt(c.getColumnIndex(colId));
        CurClock.blnActive = c.getInt(c.getColumnIndex(colActive)) > 0;
        CurClock.intHour = c.getInt(c.getColumnIndex(colHour));
        CurClock.intMinute = c.getInt(c.getColumnIndex(colMinute));
        CurClock.strActiveDays = c.getString(c.getColumnIndex(colActiveDays));
        CurClock.blnActiveSong = c.getInt(c.getColumnIndex(colActiveSong)) > 0;
        CurClock.intIdSong = c.getInt(c.getColumnIndex(colIdSong));
        CurClock.intVolumeStart = c.getInt(c.getColumnIndex(colVolumeStart));
        CurClock.intVolumeEnd = c.getInt(c.getColumnIndex(colVolumeEnd));
        CurClock.intIncreaseTime = c.getInt(c.getColumnIndex(colIncreaseTime));
        CurClock.blnActiveWisdom = c.getInt(c.getColumnIndex(colActiveWisdom)) > 0;
        CurClock.blnUseSpeech = c.getInt(c.getColumnIndex(colSpeech)) > 0;
        CurClock.intIdWisdom = c.getInt(c.getColumnIndex(colIdWisdom));
        CurClock.intIdSpeechCollection = c.getInt(c.getColumnIndex(colIdSpeechCollection));
        CurClock.intIdSpeechText = c.getInt(c.getColumnIndex(colIdSpeechText));
        CurClock.intVolumeWisdom = c.getInt(c.getColumnIndex(colVolumeWisdom));
        CurClock.intPauseWisdom = c.getInt(c.getColumnIndex(colPauseWisdom));
        CurClock.blnPeriodic = c.getInt(c.getColumnIndex(colPeriodic)) > 0;
        CurClock.intOngoing = c.getInt(c.getColumnIndex(colOngoingTime));
        CurClock.intSnooze = c.getInt(c.getColumnIndex(colSnoozeTime));
    }
}
