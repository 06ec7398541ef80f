/*
 * Static checks used when scanning storage: visible directories, existing files whose lowercased
 * extension is in a fixed audio list, and files named with ".ops".
 */
package at.ops.wak.helper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileSelector 
{
	public static boolean isDirNotHidden(File dir)
	{
		return(dir.isDirectory() && !dir.isHidden());
	}

	private static List<String> audioSuffixes = Arrays.asList(".3gp",".mp4",".m4a",".aac",".ts",".flac",".mp3",".mid",".xmf",".mxmf",".rtttl",".rtx",".ota",".imy",".ogg",".mkv",".wav");

	public static boolean isAudioFile(File file)
	{
		boolean blnRet = false;
		if(file.isFile())
		{
			if(file.exists())
			{
				String name = file.getName();
				int dotPos = name.lastIndexOf(".");
				if(dotPos >= 0)
				{
					// The suffix runs from the last dot, so "Live.Set.MP3" gives ".mp3", and a
					// name without a dot is rejected; the English locale keeps the lowercasing the
					// same in every device language.
					String suffix = name.substring(dotPos).toLowerCase(Locale.ENGLISH);
					if(audioSuffixes.contains(suffix))
						blnRet = true;
				}
			}
		}
		
		return blnRet;
	}
	
	public static boolean isWisdomsFile(File file)
	{
		return (file.isFile() && file.exists() && file.getName().endsWith(".ops"));
	}
}
