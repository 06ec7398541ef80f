package at.ops.wak.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Datasource class for configuration values
 */
public class DbConfigSource {
    /**
     * Set only by open(); save and getValue need open() to have been called first.
     */
    private SQLiteDatabase database;
    private DbHelper dbHelper;

    private String tableName = "config";
    private String colKey = "key";
    private String colValue = "value";

    /**
     * create an instance of this datasource for the given context
     * @param context The context to use for the datahandling
     */
    public DbConfigSource(Context context) {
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
        dbHelper.close();
    }

    /**
     * update or insert config value to DB
     *
     * @param key
     *            to insert into table
     * @param value
     *            to insert into table
     */
    public void save(String key, String value) {
        String[] whereArgs;
        String whereClause = colKey + " = ?";
        whereArgs = new String[] { key };

        // fill content values
        ContentValues cv = new ContentValues();
        // The key is written in both branches; on update it equals the where argument, so the row
        // keeps its key.
        cv.put(colKey, key);
        cv.put(colValue, value);

        // check whether key is already in database
        Cursor c = database.query(tableName, null, whereClause, whereArgs,
                null, null, null);
        // Update when the key exists, insert otherwise, so each key is meant to hold one row.
        if (c.moveToFirst()) {
            database.update(tableName, cv, whereClause, whereArgs);
        } else {
            database.insert(tableName, null, cv);
        }
        c.close();
    }

    /**
     * fetch and return value for given key
     *
     * @param key
     *            of DB entry which should be fetched
     * @return value if key was found, otherwise empty string
     */
    public String getValue(String key) {
        // An unknown key returns an empty string, the same as a stored empty value.
        String sReturn = "";

        String whereClause = colKey + " = ?";
        String[] whereArgs = new String[] { key };
        String[] columns = new String[] { colValue };
        // fetch the value stored for the key
        Cursor c = database.query(tableName, columns, whereClause, whereArgs,
                null, null, null);
        if (c.moveToFirst()) {
            sReturn = c.getString(0);
        }
        c.close();

        return sReturn;
    }

}
