/*
 * Version and build numbers that main passes to initGuiApplication.
 */
package jaltevo;

public class JalteVoVersion
	{
	public static final String VERSION = "1.0.4";
	public static final int BUILD = 439;
	}
