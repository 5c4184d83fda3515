package arcommon;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;

/**
 * Calls listeners on the Swing event thread at a fixed interval; used from that thread only.
 */
public class MyTimer
	{
	private static final Map<ActionListener, Timer> timers = new HashMap<ActionListener, Timer>();

	/**
	 * The interval is in tenths of a second, so 10 calls the listener once a second.
	 */
	public static void addActionListener(int interval, ActionListener listener)
		{
		// Swing's Timer takes milliseconds: 10 tenths times 100 gives 1000. The listener is the
		// key for removal.
		Timer timer = new Timer(interval * 100, listener);
		timers.put(listener, timer);
		timer.start();
		}

	public static void removeActionListener(ActionListener listener)
		{
		Timer timer = timers.remove(listener);
		if (timer != null)
			timer.stop();
		}
	}
