package arcommon.persistens;

import arcommon.ApplicationUtil;
import arcommon.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/**
 * Keeps the application's one settings instance in a file in the user's home, named after the
 * application.
 */
public class SettingsUtil
	{
	/**
	 * Cached after the first load; frames and the application change this same instance, and
	 * saving writes it.
	 */
	private static AbstractSettingWithFrameDialogAndTableSettings settings;

	private static String settingsFileName()
		{
		// Uses the name given to initGuiApplication, so that must run before the first load.
		return ApplicationUtil.USER_HOME + ApplicationUtil.getName() + ".settings";
		}

	/**
	 * Reads the settings file on the first call, or creates the settings class given to
	 * ApplicationUtil.initGuiApplication when there is none; later calls return the same instance.
	 */
	public static AbstractSettingWithFrameDialogAndTableSettings load()
		{
		if (settings != null)
			return settings;
		
		String fileName = settingsFileName();
		try
			{
			if (FileUtil.exists(fileName))
				{
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(FileUtil.readDataFromFile(fileName)));
				// A class that no longer matches the stream gives InvalidClassException, rethrown
				// as RuntimeException.
				settings = (AbstractSettingWithFrameDialogAndTableSettings)in.readObject();
				}
			else
				settings = (AbstractSettingWithFrameDialogAndTableSettings)ApplicationUtil.getSettingsClass().getConstructor().newInstance();
			}
		catch (ReflectiveOperationException | IOException e)
			{
			throw new RuntimeException(e);
			}
		return settings;
		}

	/**
	 * Writes the settings to a temporary file that then replaces the settings file, and only when
	 * they differ from what the file holds.
	 */
	public static void saveUsingTempFileIfChanged()
		{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
			{
			out.writeObject(load());
			}
		catch (IOException e)
			{
			throw new RuntimeException(e);
			}
		
		byte[] data = bytes.toByteArray();
		String fileName = settingsFileName();
		// Identical bytes are not written again, so the file's modification time stays as it was.
		if (FileUtil.exists(fileName) && Arrays.equals(data, FileUtil.readDataFromFile(fileName)))
			return;
		
		String tempFileName = fileName + " - temp";
		// Writing to the temporary file first means a failed write leaves the old settings file
		// untouched.
		FileUtil.writeDataToFile(tempFileName, data, false);
		FileUtil.renameWithCaseChange(tempFileName, fileName, true);
		}
	}
