/*
 * Persists the last chosen file name through SettingsUtil; JalteVo reads it before showing the
 * file chooser, sets it on load or drop, and saves it when the window closes.
 */
package jaltevo;

import arcommon.ApplicationUtil;
import arcommon.persistens.AbstractSettingWithFrameDialogAndTableSettings;
import arcommon.persistens.SettingsUtil;

public class JalteVoSettings extends AbstractSettingWithFrameDialogAndTableSettings
	{
	private static final long serialVersionUID = 8653764271294974801L;
	
	private String lastFileName;

	public JalteVoSettings()
		{
		}

	public static JalteVoSettings load()
		{
		return (JalteVoSettings)SettingsUtil.load();
		}

	public static void save()
		{
		SettingsUtil.saveUsingTempFileIfChanged();
		}
	
	/**
	 * Null or empty home values are returned unchanged so the caller falls back to the current
	 * path.
	 */
	public static String getUserHomePattern()
		{
		String userHome = ApplicationUtil.USER_HOME;
		if (userHome == null || userHome.equals(""))
			return userHome;
		
		return userHome + JalteVo.FILTER_PATTERN;
		}

	public String getLastFileName()
		{
		return lastFileName;
		}

	public void setLastFileName(String lastFileName)
		{
		this.lastFileName = lastFileName;
		}
	
	}
