/*
 * Manages the speechcollection table, where each collection has a name and a country/language
 * string. Ids are assigned by the class itself through getNextId rather than by SQLite, and save
 * uses an upsert keyed on id. open() must run before any other method. Lookups fall back to 0 or
 * an empty string when nothing matches.
 */
package at.ops.wak.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import at.ops.wak.instance.SpeechCollectionInstance;

public class DbSpeechCollectionSource {

	private SQLiteDatabase database;
	private String tableName = "speechcollection";
	private String colId = "id";
	private String colName = "name";
	private String colIdCountry = "country";
	
	private DbHelper dbHelper;
	
	public DbSpeechCollectionSource(Context c) {
		dbHelper = new DbHelper(c);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close(){
		dbHelper.close();
	}
	
	/**
	 * selection and selectionArgs capture the id as passed in, before it is replaced. With id 0,
	 * the query searches for id 0, finds no row, and the new id from getNextId is used for an
	 * insert. With a non-zero id, the existing row is updated (id included), or a row with that
	 * exact id is inserted.
	 */
	public void save(int id, String name, String language) {
		String selection = colId + " = ?";
		String[] selectionArgs = {String.valueOf(id)};
		ContentValues cv = new ContentValues();
		if(id == 0)
			id = getNextId();
		cv.put(colId, id);
		cv.put(colName, name);
		cv.put(colIdCountry, language);
		
		Cursor c = database.query(tableName, null, selection, selectionArgs, null, null, null);
		if(c.moveToFirst())
			database.update(tableName, cv, selection, selectionArgs);
		else
			database.insert(tableName, null, cv);
		c.close();
	}

	/**
	 * Removes only the collection row; texts whose id_collection points to it stay in speechtext.
	 */
	public void delete(int id){
		String where = colId + " = ? ";
		String[] whereArgs = {String.valueOf(id)};
		
		database.delete(tableName, where, whereArgs);
	}
	
	public String getName(int id) {
		String name = "";
		String selection = colId + " = ?";
		String[] selectionArgs = {String.valueOf(id)};
		String[] columns = {colName};
		
		Cursor c = database.query(tableName, columns, selection, selectionArgs, null, null, null);
		if(c.moveToFirst())
			name = c.getString(0);
		c.close();
		
		return name;
	}
	
	/**
	 * Exact name match. It returns the first matching id, or 0 if no collection has this name.
	 */
	public int getId(String collectionName) {
		int id = 0;
		String selection = colName + " = ?";
		String[] selectionArgs = {collectionName};
		String[] columns = {colId};
		
		Cursor c = database.query(tableName, columns, selection, selectionArgs, null, null, null);
		if(c.moveToFirst())
			id = c.getInt(0);
		c.close();
		
		return id;
	}

	/**
	 * Returns the country column, or "" when the id is unknown.
	 */
	public String getLanguage(int id) {
		String country = "";
		String selection = colId + " = ?";
		String[] selectionArgs = {String.valueOf(id)};
		String[] columns = {colIdCountry};
		
		Cursor c = database.query(tableName, columns, selection, selectionArgs, null, null, null);
		if(c.moveToFirst())
			country = c.getString(0);
		c.close();
		
		return country;
	}

	
	/**
	 * Exact, case-sensitive comparison; used to tell whether a name is already taken.
	 */
	public boolean checkNameExist(String name) {
		String selection = colName + " = ?";
		String[] selectionArgs = {name};
		boolean exist = false;
		
		Cursor c = database.query(tableName, null, selection, selectionArgs, null, null, null);
		if(c.moveToFirst())
			exist = true;
		c.close();
		return exist;
	}
	
	/**
	 * Returns the highest id plus one, or 1 when the table is empty: ids 1, 2 and 5 give 6. It
	 * reads every id in ascending order and takes the last one.
	 */
	public int getNextId() {
		int retId = 1;
		String[] columns = {colId};
		Cursor c = database.query(tableName, columns, null, null, null, null, "id asc");
		if(c.moveToLast())
			retId = c.getInt(0) + 1;
		c.close();
		
		return retId;
	}

	/**
	 * The SparseArray is keyed by collection id. Rows arrive in ascending id order, so each append
	 * lands at the end of the array.
	 */
	public SparseArray<SpeechCollectionInstance> getCollections() {
		SparseArray<SpeechCollectionInstance> spa = new SparseArray<SpeechCollectionInstance>();
		String sortOrder = colId + " asc";
		
		Cursor c = database.query(tableName, null, null, null, null, null, sortOrder);
		while(c.moveToNext()) {
			SpeechCollectionInstance spc = new SpeechCollectionInstance();
			spc.id = c.getInt(c.getColumnIndex(colId));
			spc.name = c.getString(c.getColumnIndex(colName));
			spc.flag = c.getString(c.getColumnIndex(colIdCountry));
			spa.append(spc.id, spc);
		}
		c.close();

		return spa;
	}

}
