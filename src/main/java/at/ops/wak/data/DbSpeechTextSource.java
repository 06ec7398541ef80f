/*
 * Manages the speechtext table, where each row is one text belonging to a collection through
 * id_collection. Callers supply ids explicitly: save inserts the given id, and getNextId offers
 * the highest existing id plus one. open() must be called before any other method. Reads return
 * SparseArrays keyed by text id, or single values with empty or default fallbacks.
 */
package at.ops.wak.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import at.ops.wak.instance.SpeechTextInstance;

public class DbSpeechTextSource {

	private SQLiteDatabase database;
	private String tableName = "speechtext";
	private String colId = "id";
	private String colIdCollection = "id_collection";
	private String colText = "speechtext";
	
	private DbHelper dbHelper;
	
	public DbSpeechTextSource(Context c) {
		dbHelper = new DbHelper(c);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close(){
		dbHelper.close();
	}
	
	/**
	 * Inserts using the instance's own id, so the caller must pick an unused one (for example from
	 * getNextId). If the id already exists, SQLiteDatabase.insert returns -1 and the row is not
	 * stored, without throwing.
	 */
	public void save(SpeechTextInstance instance) {
		ContentValues cv = new ContentValues();
		
		cv.put(colId, instance.id);
		cv.put(colIdCollection, instance.collectionId);
		cv.put(colText, instance.text);
		
		database.insert(tableName, null, cv);
	}
	
	/**
	 * Updates the row whose id equals instance.id. If there is no such row, nothing changes and no
	 * row is created.
	 */
	public void saveChanged(SpeechTextInstance instance) {
		String whereClause = colId + " = ?";
		String[] whereArgs = {String.valueOf(instance.id)};
		ContentValues cv = new ContentValues();
		
		cv.put(colId, instance.id);
		cv.put(colIdCollection, instance.collectionId);
		cv.put(colText, instance.text);
		
		database.update(tableName, cv, whereClause, whereArgs);
	}
	
	public void delete(int id) {
		String where = colId + " = ? ";
		String[] whereArgs = {String.valueOf(id)};
		
		database.delete(tableName, where, whereArgs);
	}
	
	/**
	 * The query returns rows newest-first, but SparseArray keeps its keys sorted ascending. The
	 * returned array is therefore ordered by ascending id no matter which sort order is used here,
	 * and it is empty for an unknown collection.
	 */
	public SparseArray<SpeechTextInstance> getTextlist(int collectionId) {
		SparseArray<SpeechTextInstance> spa = new SparseArray<SpeechTextInstance>();
		String where = colIdCollection + " = ? ";
		String[] whereArgs = {String.valueOf(collectionId)};
		String sortOrder = colId + " desc";
		
		Cursor c = database.query(tableName, null, where, whereArgs, null, null, sortOrder);
		while(c.moveToNext()) {
			SpeechTextInstance spt = new SpeechTextInstance();
			spt.id = c.getInt(c.getColumnIndex(colId));
			spt.collectionId = c.getInt(c.getColumnIndex(colIdCollection));
			spt.text = c.getString(c.getColumnIndex(colText));
			spa.append(spt.id, spt);
		}
		c.close();

		return spa;
	}
	
	/**
	 * Returns the text itself, or "" when the id is unknown.
	 */
	public String getName(int id) {
		String name = "";
		String selection = colId + " = ?";
		String[] selectionArgs = {String.valueOf(id)};
		String[] columns = {colText};
		
		Cursor c = database.query(tableName, columns, selection, selectionArgs, null, null, null);
		if(c.moveToFirst())
			name = c.getString(0);
		c.close();
		
		return name;
	}

	
	/**
	 * Searches texts across all collections, so a text that exists in another collection also
	 * counts as existing.
	 */
	public boolean checkNameExist(String text) {
		boolean exist = false;
		String selection = colText + " = ?";
		String[] selectionArgs = {text};
		
		Cursor c = database.query(tableName, null, selection, selectionArgs, null, null, null);
		if(c.moveToFirst())
			exist = true;
		c.close();
		return exist;
	}

	/**
	 * Highest id plus one over the whole table, not per collection, or 1 when the table is empty:
	 * after the 25 seed rows it returns 26.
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
	 * Fills only id and text. collectionId keeps its default value even when the row exists.
	 */
	public SpeechTextInstance getSpeechTextInstance(int id) {
		SpeechTextInstance data = new SpeechTextInstance();
		data.id = id;
		
		String selection = colId + " = ? ";
		String[] selectionArgs = {String.valueOf(id)};
		
		Cursor c = database.query(tableName, null, selection, selectionArgs, null, null, null);
		if(c.moveToFirst()) {
			data.text = c.getString(c.getColumnIndex(colText));
		}
		c.close();
		
		return data;
	}
	
}
