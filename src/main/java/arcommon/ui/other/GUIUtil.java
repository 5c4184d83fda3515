package arcommon.ui.other;

import arcommon.ApplicationUtil;
import arcommon.FileUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class GUIUtil
	{
	/**
	 * Opens a file chooser in the folder of startFileName, with that file selected when it exists
	 * and a filter when its name is a wildcard other than "*.*". Returns the chosen absolute file
	 * name, or null when cancelled.
	 */
	public static String selectAFile(String startFileName, boolean open, String title)
		{
		// The chooser starts in the absolute folder part, so a bare or relative name starts in the
		// working folder.
		JFileChooser fileChooser = new JFileChooser(FileUtil.calculateAbsolutePath(startFileName));
		fileChooser.setDialogTitle(title);
		
		String name = FileUtil.calculateFileName(startFileName);
		// An existing file wins over a wildcard; "*.*" gets no filter, since the default all-files
		// filter already shows everything.
		if (FileUtil.exists(startFileName))
			fileChooser.setSelectedFile(new File(startFileName));
		else if ((name.contains("*") || name.contains("?")) && !name.equals("*.*"))
			{
			PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + name);
			fileChooser.setFileFilter(new FileFilter()
				{
				// Folders are always accepted so the user can still move into them.
				public boolean accept(File file) {return file.isDirectory() || matcher.matches(Paths.get(file.getName()));}
				public String getDescription() {return name;}
				});
			}
		
		int result = open ? fileChooser.showOpenDialog(null) : fileChooser.showSaveDialog(null);
		if (result != JFileChooser.APPROVE_OPTION)
			return null;
		return fileChooser.getSelectedFile().getAbsolutePath();
		}

	/**
	 * Returns the very element of values that was chosen, or null when cancelled.
	 */
	public static Object showSelectDialog(String title, String message, Object[] values, Object initialValue)
		{
		// Swing shows a combo box for fewer than 20 values and a list from 20 on.
		return JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, null, values, initialValue);
		}

	public static void showInformation(String text)
		{
		JOptionPane.showMessageDialog(null, text, ApplicationUtil.getName(), JOptionPane.INFORMATION_MESSAGE);
		}

	public static void showErrorMessage(String text)
		{
		JOptionPane.showMessageDialog(null, text, ApplicationUtil.getName(), JOptionPane.ERROR_MESSAGE);
		}

	/**
	 * The panel's components wrap onto more rows when they don't fit its width, and its preferred
	 * height grows with the rows so that none is cut off.
	 */
	public static void makePanelChangeSizeOnTooManyComponents(JPanel panel)
		{
		panel.setLayout(new FlowLayout()
			{
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension preferredLayoutSize(Container target)
				{
				Dimension size = super.preferredLayoutSize(target);
				// Before the first layout the width is 0, so no wrap can be worked out and the
				// one-row size is kept.
				if (target.getWidth() == 0)
					return size;
				
				Insets insets = target.getInsets();
				// FlowLayout leaves an hgap at each side, hence two gaps off the usable width.
				int maxRowWidth = target.getWidth() - insets.left - insets.right - getHgap() * 2;
				int height = 0;
				int rowWidth = 0;
				int rowHeight = 0;
				for (Component component : target.getComponents())
					{
					Dimension componentSize = component.getPreferredSize();
					// The rowWidth > 0 test puts a component wider than the row on a row of its
					// own, with no empty row before it.
					if (rowWidth > 0 && rowWidth + getHgap() + componentSize.width > maxRowWidth)
						{
						height += rowHeight + getVgap();
						rowWidth = 0;
						rowHeight = 0;
						}
					rowWidth += (rowWidth > 0 ? getHgap() : 0) + componentSize.width;
					rowHeight = Math.max(rowHeight, componentSize.height);
					}
				// FlowLayout also puts a vgap above and below: two rows 20 high with vgap 5 give
				// 5+20+5+20+5 = 55 plus insets.
				size.height = insets.top + insets.bottom + getVgap() * 2 + height + rowHeight;
				return size;
				}
			});
		}
	}
