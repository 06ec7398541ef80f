/*
 * Mutable record of one wisdom file: id, file path and display name, with toString joining all
 * three.
 */
package at.ops.wak.instance;

public class WisdomInstance
{
	public WisdomInstance()
	{
		id = 0;
		file = "";
		name = "";
	}
	
	public int id = 0;
	public String file = "";
	public String name = "";
	
	@Override
	public String toString()
	{
		return "id: " + id + ", name: " + name + ", file: " + file;
	}

}
