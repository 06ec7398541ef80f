package at.ops.wak.data;

/**
 * Holds one row of wisdom data. getWisdomName returns strName.
 */
public class DbWisdomModel {
	public long lngId;
	public String strFile;
	public String strName;

	public long getId() {
		return lngId;
	}

	public String getFileName() {
		return strFile;
	}

	public String getWisdomName() {
		return strName;
	}
}
