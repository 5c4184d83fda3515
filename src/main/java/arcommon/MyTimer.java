package arcommon;

import java.awt.Window;
import java.awt.event.ActionEvent;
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
	 * The interval is in tenths of a second, so 10 calls the listener once a second. Once no
	 * window is open the listener is removed, so that the timer doesn't keep the program alive.
	 */
	public static void addActionListener(int interval, final ActionListener listener)
		{
		Timer timer = new Timer(interval * 100, new ActionListener()
			{
			public void actionPerformed(ActionEvent evt)
				{
				for (Window window : Window.getWindows())
					{
					if (window.isDisplayable())
						{
						listener.actionPerformed(evt);
						return;
						}
					}
				removeActionListener(listener);
				}
			});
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
