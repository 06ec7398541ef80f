package at.ops.wak.music;

/**
 * One row of FileMusicArrayAdapter: a file's name and its data (the path).
 */
public class FileMusicOption {
	private String name;
	private String data;

	public FileMusicOption(String name, String data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}
}
