package arcommon.progress;

import java.util.ArrayList;
import java.util.List;

/**
 * The progress state of one thread and the listeners that thread has registered for it.
 */
public class ProgressThreadData
	{
	/**
	 * Least milliseconds between two notifications of a thread's listeners.
	 */
	public static int updateInterval = 1000;
	
	/**
	 * One instance per thread, made on first use; a listener added on one thread hears nothing set
	 * on another.
	 */
	private static final ThreadLocal<ProgressThreadData> currentThreadData = ThreadLocal.withInitial(ProgressThreadData::new);
	
	private List<ProgressActionListener> listenerList = new ArrayList<ProgressActionListener>();
	private String progressStateString = "";
	/**
	 * Starts at 0, so the first state a thread sets notifies its listeners.
	 */
	private long lastNotificationTime;

	public static void addProgressActionListenerForCurrentThread(ProgressActionListener listener)
		{
		currentThreadData.get().listenerList.add(listener);
		}

	/**
	 * Sets the current thread's state; its listeners are told unless they were told less than
	 * updateInterval milliseconds ago.
	 */
	public static void setProgressStateStringForCurrentThread(String progressStateString)
		{
		ProgressThreadData data = currentThreadData.get();
		// Stored even when the notification is skipped, so the getter and the next notification
		// see the latest state.
		data.progressStateString = progressStateString;
		
		long now = System.currentTimeMillis();
		if (now - data.lastNotificationTime < updateInterval)
			return;
		data.lastNotificationTime = now;
		
		ProgressAction progressAction = new ProgressAction(data);
		for (ProgressActionListener listener : data.listenerList)
			listener.progressChanged(progressAction);
		}

	public String getProgressStateString()
		{
		return progressStateString;
		}
	}
