package arcommon.ui.window;

import arcommon.ApplicationUtil;
import arcommon.persistens.SettingsUtil;

import java.awt.Point;

import javax.swing.JFrame;

/**
 * A frame titled with the application name that comes back where it was last closed; closing it
 * calls dispose().
 */
public abstract class AbstractSettingsJFrame extends JFrame
	{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only the first showing places the frame, so a later setVisible(true) keeps it where the user
	 * moved it.
	 */
	private boolean shown = false;

	public AbstractSettingsJFrame()
		{
		super(ApplicationUtil.getName());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}

	/**
	 * On first showing, packs the frame and puts it at its saved location, or in the centre of the
	 * screen when there is none.
	 */
	@Override
	public void setVisible(boolean visible)
		{
		if (visible && !shown)
			{
			shown = true;
			// pack comes first because centring needs the final size.
			pack();
			Point location = SettingsUtil.load().getFrameLocation(getClass().getName());
			if (location == null)
				setLocationRelativeTo(null);
			else
				setLocation(location);
			}
		super.setVisible(visible);
		}

	/**
	 * Stores the location in the settings; saving them is left to the application.
	 */
	@Override
	public void dispose()
		{
		// DISPOSE_ON_CLOSE leads here, so closing stores the location too; the class name key
		// keeps each frame class separate.
		SettingsUtil.load().setFrameLocation(getClass().getName(), getLocation());
		super.dispose();
		}
	}
