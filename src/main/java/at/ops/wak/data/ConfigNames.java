/*
 * Key names for the last used song's id and file name.
 */
package at.ops.wak.data;

public class ConfigNames {

	// last used settings
	public static String strLastSavedSongId = "songId";
	public static String strLastSavedFileName = "songName";
	
}
