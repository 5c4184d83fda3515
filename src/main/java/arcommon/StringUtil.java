/*
 * Static helpers that left-pad a number with spaces and test text for an int.
 */
package arcommon;

public class StringUtil
	{
	/**
	 * Right-aligns the value, padded with spaces: 5 with length 3 gives "  5".
	 */
	public static String longToStringWithFixLengthWithSpace(long value, int length)
		{
		String text = Long.toString(value);
		while (text.length() < length)
			text = " " + text;
		return text;
		}

	/**
	 * Any NumberFormatException counts as not an int, including one thrown for null text.
	 */
	public static boolean isStringAnInt(String text)
		{
		try
			{
			Integer.parseInt(text);
			return true;
			}
		catch (NumberFormatException e)
			{
			return false;
			}
		}
	}
