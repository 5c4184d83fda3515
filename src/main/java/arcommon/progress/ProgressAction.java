package arcommon.progress;

/**
 * What a ProgressActionListener is handed when the progress of a thread changes.
 */
public class ProgressAction
	{
	/**
	 * Listeners get the whole thread data and read the state string from it.
	 */
	private ProgressThreadData progressThreadData;

	public ProgressAction(ProgressThreadData progressThreadData)
		{
		this.progressThreadData = progressThreadData;
		}

	public ProgressThreadData getProgressThreadData()
		{
		return progressThreadData;
		}
	}
