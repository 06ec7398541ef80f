/*
 * A holder for a song's id, file and name, kept in static fields.
 */
package at.ops.wak.data;

public class DbSongModel {
	public static int id;
	public static String strFile;
	public static String strName;
}
