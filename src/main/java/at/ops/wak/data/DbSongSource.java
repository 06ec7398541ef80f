/*
 * Reads and writes rows of the songdata table, which pairs a file path with a display name and a
 * type. open() must be called before any query method, because database stays null until then.
 * save either inserts a row or updates one by id. The lookups go by path, by id or by type. Most
 * getters fall back to 0 or an empty string when no row matches.
 */
package at.ops.wak.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import at.ops.wak.instance.SongInstance;

import java.util.ArrayList;

public class DbSongSource {

	/**
	 * Set by open() and shared by all query methods; any of them throws NullPointerException if
	 * open() was not called first.
	 */
	private SQLiteDatabase database;
	private String tableName = "songdata";
	private String colId = "id";
	private String colPath = "path";
	private String colName = "name";
	private String colType = "type";
	private DbHelper dbHelper;

	/**
	 * The columns read by getAudioList; type is left out because every returned row already has
	 * the requested type.
	 */
	private String[] colSongDatas = {
			colId,
			colPath,
			colName
			};
	
	public DbSongModel mdlSong = new DbSongModel();

	public DbSongSource(Context c) {
		dbHelper = new DbHelper(c);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the database held by the helper, so database must not be used again until open() is
	 * called once more.
	 */
	public void close(){
		dbHelper.close();
	}

	/**
	 * Exact, case-sensitive comparison on the full path; only the id column is fetched because the
	 * method only needs to know whether a row exists.
	 */
	public boolean checkExist(String path) {
		Cursor c = database.rawQuery("select " + colId + " from " + tableName + " where " + colPath + " = ?", new String[] {path});
		boolean exist = false;
		if(c.moveToFirst())
			exist = true;
		c.close();
		return exist;
	}

	/**
	 * An id of 0 means "new row". For any other id, the row is updated if it exists and otherwise
	 * inserted. The values never carry the id, so an insert gets an id chosen by SQLite: save(7,
	 * ...) with no row 7 inserts and may return 12. The returned id is narrowed to int, and insert
	 * yields -1 if it fails.
	 */
	public int save(long id, String filePath, String songName, String type) {
		ContentValues cv = new ContentValues();
		cv.put(colPath, filePath);
		cv.put(colName, songName);
		cv.put(colType, type);
		
		String selection = colId + " = ?";
		String[] selectionArgs = {String.valueOf(id)};
		
		if(id == 0)
			id = database.insert(tableName, null, cv);
		else {
			Cursor c = database.rawQuery("select " + colId + " from " + tableName + " where id='" + id + "'", null);
			if(c.moveToFirst())
				database.update(tableName, cv, selection, selectionArgs);
			else
				id = database.insert(tableName, null, cv);
			c.close();
		}
		
		return (int) id;
	}
	
	/**
	 * LIKE matches case-insensitively for ASCII letters and treats % and _ as wildcards. Every
	 * matching row is deleted, not just one.
	 */
	public void removeSong(String songName) {
		String selection = colName + " like ?";
		String[] selectcionArgs = {songName};
		
		database.delete(tableName, selection, selectcionArgs);
	}

	/**
	 * Returns the id of the first row with this exact path, or 0 when there is none. SQLite ids
	 * start at 1, so 0 is never a real row.
	 */
	public int getId(String path) {
		int id = 0;
		String selection = colPath + " = ? ";
		String[] selectionArgs = {path};
		String[] columns = {colId};
		
		Cursor c = database.query(tableName, columns, selection, selectionArgs, null, null, null);
		if(c.moveToFirst())
			id = Integer.parseInt(c.getString(0));
		c.close();
		
		return id;
	}
	
	/**
	 * Returns "" when no row has this id.
	 */
	public String getName(long id) {
		String name = "";
		String selection = colId + " = ? ";
		String[] selectionArgs = {String.valueOf(id)};
		String[] columns = {colName};
		
		Cursor c = database.query(tableName, columns, selection, selectionArgs, null, null, null);
		if(c.moveToFirst())
			name = c.getString(0);
		c.close();
		
		return name;
	}
	
	public String getFile(int id) {
		String file = "";
		String selection = colId + " = ? ";
		String[] selectionArgs = {String.valueOf(id)};
		String[] columns = {colPath};
		
		Cursor c = database.query(tableName, columns, selection, selectionArgs, null, null, null);
		if(c.moveToFirst())
			file = c.getString(0);
		c.close();
		
		return file;
	}
	
	/**
	 * The returned object always carries the requested id. When no row matches, name and file keep
	 * their default values, so callers cannot tell "missing" from the id alone.
	 */
	public SongInstance getSongInstance(int id) {
		SongInstance data = new SongInstance();
		data.id = id;
		
		String selection = colId + " = ? ";
		String[] selectionArgs = {String.valueOf(id)};
		
		Cursor c = database.query(tableName, null, selection, selectionArgs, null, null, null);
		if(c.moveToFirst()) {
			data.name = c.getString(c.getColumnIndex(colName));
			data.file = c.getString(c.getColumnIndex(colPath));
		}
		c.close();
		
		return data;
	}
	
	/**
	 * The type must match exactly. Sorting by id descending lists the most recently inserted songs
	 * first, and the list is empty when nothing matches.
	 */
	public ArrayList<SongInstance> getAudioList(String type) {
		ArrayList<SongInstance> songList = new ArrayList<SongInstance>();
		String selection = colType + " = ? ";
		String[] selectionArgs = {type};
		String sortOrder = colId + " desc";
		
		Cursor c = database.query(tableName, colSongDatas, selection, selectionArgs, null, null, sortOrder);
		while(c.moveToNext()) {
			SongInstance soi = new SongInstance();
			soi.id = c.getInt(c.getColumnIndex(colId));
			soi.file = c.getString(c.getColumnIndex(colPath));
			soi.name = c.getString(c.getColumnIndex(colName));

			songList.add(soi);
		}
		c.close();
		
		return songList;
	}

}
