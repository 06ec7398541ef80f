package at.ops.wak.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import at.ops.wak.instance.WisdomInstance;

/**
 * Wraps the wisdomdata table. Every query method uses the database field, which is assigned only
 * in open(), so open() must run before any of them.
 */
public class DbWisdomSource {

	private SQLiteDatabase database;
	private DbHelper dbHelper;
	
	private String tableName = "wisdomdata";
	private String colId = "id";
	private String colPath = "path";
	private String colName = "name";
	
	private String[] colWisdomDatas = {colId, colPath, colName};

	/**
	 * Public class to manage the wisdomdata
	 * 
	 * @param context
	 */
	public DbWisdomSource(Context context) {
		dbHelper = new DbHelper(context);
	}
	
	public DbWisdomModel mdlWisdom = new DbWisdomModel();
	
	/**
	 * Opens the database connection
	 * @throws SQLException 
	 */
	public void open() throws SQLException{
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * close the database connection
	 */
	public void close(){
		dbHelper.close();
	}

	/**
	 * check, if an entry with the same path already exists. If yes - true, otherwhise - false.
	 * @param path
	 * @return
	 */
	public boolean checkExist(String path) {
		// The path is bound as a parameter, so its characters are matched literally. Only presence
		// is checked, so several rows with the same path still give true.
		Cursor c = database.rawQuery("select id from " + tableName + " where " + colPath + " = ?", new String[] { path });
		boolean exist = false;
		if (c.moveToFirst()){
			exist = true;
		} 
		c.close();
		return exist;
	}
	
	/**
	 * Create a new entry, or update the entry with the given id if it exists.
	 */
	public int save(long id, String filePath, String wisdomName) {
		ContentValues cv = new ContentValues();
		cv.put(colPath, filePath);
		cv.put(colName, wisdomName);
		String selection = colId + " = ?";
		String[] selectionArgs = { String.valueOf(id) };
		
		
		// An id of 0 means a new entry, and the row id SQLite assigns is returned. A nonzero id
		// with no matching row is also inserted, but under a fresh id rather than the requested
		// one, so callers must use the returned value.
		if (id == 0) {
			// SQLiteDatabase.insert returns -1 on failure, and that value is passed back to the
			// caller unchanged.
			id = database.insert(tableName, null, cv);
		} else {
			Cursor c = database.rawQuery("select " + colId + " from " + tableName + " where id='" + id + "'", null);
    		if (c.moveToFirst()) {
    			database.update(tableName, cv, selection, selectionArgs);
    		} else {
    			id = database.insert(tableName, null, cv);
    		}
    		c.close();
		}
		
		// Row ids beyond the int range would be truncated by this cast.
		return (int) id;
	}
	
	/**
	 * Remove an existing entry.
	 * @param wisdomName
	 */
	public void removeWisdom(String wisdomName) {
		// LIKE rather than =, so % and _ in wisdomName act as wildcards and every matching row is
		// deleted. SQLite's LIKE also ignores ASCII case.
		String selection = colName + " like ?";
        String[] selectcionArgs = { wisdomName }; 
        
        database.delete(tableName, selection, selectcionArgs);
	}

	/**
	 * Returns the id of the entry with the given path, or 0 if none exists.
	 * 
	 * @param path
	 * @return
	 */
	public int getId(String path) {
		// 0 doubles as "not found", the same value save() treats as a new entry.
		int id = 0;
		
		String selection = colPath + " = ? ";
        String[] selectionArgs = { path };
        String[] columns = { colId };
        
        Cursor c =  database.query(tableName, columns, selection, selectionArgs, null, null, null);
		
        // If several rows share the path, only the first returned row is used.
        if (c.moveToFirst()){
        	id = Integer.parseInt(c.getString(0));
        }
        c.close();
        
		return id;
	}
	
	/**
	 * Returns the name from the wisdomdata table.
	 * @param id
	 * @return
	 */
	public String getName(long id) {
		// An empty string means no row. Callers test for "" rather than null.
		String name = "";
		
		String selection = colId + " = ? ";
        String[] selectionArgs = { String.valueOf(id) };
        String[] columns = { colName };
        
        Cursor c =  database.query(tableName, columns, selection, selectionArgs, null, null, null);
		
        if (c.moveToFirst()){
        	name = c.getString(0);
        }
        
        c.close();
        
		return name;
	}
	
	/**
	 * Returns the path to a file from the wisdomdata table.
	 * @param id
	 * @return
	 */
	public String getFile(int id) {
		// An empty string means no row. ClockViewUpdate relies on this to detect an unset file.
		String file = "";
		
		String selection = colId + " = ? ";
        String[] selectionArgs = { String.valueOf(id) };
        String[] columns = { colPath };
        
        Cursor c =  database.query(tableName, columns, selection, selectionArgs, null, null, null);
		
        if (c.moveToFirst()){
        	file = c.getString(0);
        }
        c.close();
        
		return file;
	}

	/** 
	 * Returns a wisdom object, so that the wisdom data is easily accessible.
	 * @param id
	 * @return
	 */
	public WisdomInstance getWisdomInstance(int id) {
		// The id is set even when no row exists, and then name and file keep their defaults. Check
		// those, not id, to see whether the entry was found.
		WisdomInstance data = new WisdomInstance();
		data.id = id;
		
		String selection = colId + " = ? ";
        String[] selectionArgs = { String.valueOf(id) };
       
        Cursor c =  database.query(tableName, null, selection, selectionArgs, null, null, null);
		
        if (c.moveToFirst()){

        	data.name = c.getString(c.getColumnIndex(colName));
            data.file = c.getString(c.getColumnIndex(colPath));
        }
        
        c.close();
        
		return data;
	}
	
	/**
	 * Returns all wisdom entries, keyed by id, newest first.
	 * 
	 * @return
	 */
	public SparseArray<WisdomInstance> getAudioList() {
		// A SparseArray keeps its keys sorted, so index order in the result is ascending by id
		// whatever sortOrder says. The descending query only makes append fall back to sorted
		// insertion.
		SparseArray<WisdomInstance> wisdomList = new SparseArray<WisdomInstance>();
		WisdomInstance wii;
			
		String sortOrder = colId + " desc";
        
		Cursor c =  database.query(tableName, colWisdomDatas, null, null, null, null, sortOrder);

        // The cursor starts before the first row, so moveToNext visits every row, including the
        // first.
        while (c.moveToNext()){
        	wii = new WisdomInstance();
        	wii.id =  c.getInt(c.getColumnIndex(colId));
        	wii.file = c.getString(c.getColumnIndex(colPath));
        	wii.name = c.getString(c.getColumnIndex(colName));
			
			wisdomList.append(wii.id, wii);
        }
        
        c.close();
        
   		return wisdomList;
	}
}
