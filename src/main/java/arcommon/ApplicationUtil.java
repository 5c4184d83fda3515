package arcommon;

import java.io.File;

/**
 * What the application tells about itself at startup, for the window title and the settings.
 */
public class ApplicationUtil
	{
	/**
	 * The user's home folder with a trailing separator.
	 */
	public static final String USER_HOME = System.getProperty("user.home") + File.separator;
	
	/**
	 * True when the JVM is started with -DdevelopmentMode=true.
	 */
	public static final boolean DEVELOPMENT_MODE = Boolean.getBoolean("developmentMode");
	
	/**
	 * Both stay null until initGuiApplication runs; window titles and the settings file name read
	 * them, so it must be called first.
	 */
	private static String name;
	private static Class<?> settingsClass;

	/**
	 * Remembers the name, used as window title and settings file name, and the settings class
	 * that SettingsUtil creates when no settings are saved yet.
	 */
	public static void initGuiApplication(String name, String version, int build, Class<?> settingsClass)
		{
		ApplicationUtil.name = name;
		ApplicationUtil.settingsClass = settingsClass;
		}

	public static String getName()
		{
		return name;
		}

	public static Class<?> getSettingsClass()
		{
		return settingsClass;
		}
	}
