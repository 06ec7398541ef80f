/*
 * Mutable record of one speech text: its id, the text, its collection id and country id, with
 * toString joining all four.
 */
package at.ops.wak.instance;

public class SpeechTextInstance
{
	public SpeechTextInstance()
	{
		id = 0;
		collectionId = 0;
		text = "";
		countryId = 0;
	}
	
	public int id = 0;
	public int collectionId = 0;
	public String text = "";
	public int countryId = 0;
	
	@Override
	public String toString()
	{
		return "id: " + id + ", text: " + text + ", collectionId: " + collectionId + ", countryId: " + countryId;
	}
}
