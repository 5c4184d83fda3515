package arcommon;

import java.io.File;
import java.io.IOException;

public class Util
	{
	/**
	 * Opens the folder that holds the file in the desktop's file manager.
	 */
	public static void openContainedDirectoryAndSelectFile(String fileName)
		{
		try
			{
			// Needs an xdg-open program on the PATH; the process is started and not waited for.
			new ProcessBuilder("xdg-open", new File(fileName).getAbsoluteFile().getParent()).inheritIO().start();
			}
		catch (IOException e)
			{
			throw new RuntimeException(e);
			}
		}
	}
