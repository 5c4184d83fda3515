package arcommon.persistens;

import java.awt.Point;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The base of an application's settings; it keeps the windows' locations, by window class name.
 */
public abstract class AbstractSettingWithFrameDialogAndTableSettings implements Serializable
	{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Written with the settings, so its contents must stay serializable. A name never set gives
	 * null.
	 */
	private HashMap<String, Point> frameLocationMap = new HashMap<String, Point>();

	public Point getFrameLocation(String frameName)
		{
		return frameLocationMap.get(frameName);
		}

	public void setFrameLocation(String frameName, Point location)
		{
		frameLocationMap.put(frameName, location);
		}
	}
