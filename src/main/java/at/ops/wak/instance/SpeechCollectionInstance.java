/*
 * Mutable record of one speech collection: id, name and flag, with toString joining all three.
 */
package at.ops.wak.instance;

public class SpeechCollectionInstance
{
	public SpeechCollectionInstance()
	{
		id = 0;
		name = "";
		flag = "";
	}
	
	public int id = 0;
	public String name = "";
	public String flag = "";
	
	@Override
	public String toString()
	{
		return "id: " + id + ", name: " + name + ", flag: " + flag;
	}
}
