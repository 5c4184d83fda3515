// Stand-in for the maker's update checker, whose update service can't be reached from here: it
// checks nothing and tells nothing.
package abtupdatechecker;

public class AbtUpdateChecker
	{
	public static void checkForUpdatesInGUIApplicationInTheBackground()
		{
		}
	}
