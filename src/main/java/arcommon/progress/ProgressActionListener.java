/*
 * ProgressThreadData calls this, throttled, whenever a thread's progress state is set.
 */
package arcommon.progress;

public interface ProgressActionListener
	{
	public void progressChanged(ProgressAction progressAction);
	}
