/*
 * Plain holder for one wisdom: id, path, name, start and end volume and an increase value, all set
 * by the constructor.
 */
package at.ops.wak.helper;

public class Wisdom
{
	public long 	id;
	public String 	path;
	public String 	name;
	public int 		vStart;
	public int 		vEnd;
	public long 	vIncrease;
	
	public Wisdom(long id, String path, String name, int vStart, int vEnd, long vIncrease)
	{
		this.id = id;
		this.path = path;
		this.name = name;
		this.vStart = vStart;
		this.vEnd = vEnd;
		this.vIncrease = vIncrease;
	}
}
