/*
 * Shows and edits the byte order mark and newline style of one chosen file in a small Swing
 * window. A file picked with Load or dropped on the window goes through load, which reads all its
 * bytes, matches the start against the BOM table, counts CR LF and lone LF newlines, fills the
 * labels and enables only the buttons that apply. The add, change, remove and newline handlers
 * each reread the file, build a new byte array and write it through updateFile, then call load
 * again so the shared current fields and counts match what is on disk. A timer listener registered
 * by load polls the file, reloading it when its modification time changes and clearing the view
 * when the file is gone.
 */
package jaltevo;

import abtupdatechecker.AbtUpdateChecker;

import arcommon.ApplicationUtil;
import arcommon.FileUtil;
import arcommon.MyTimer;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.progress.ProgressAction;
import arcommon.progress.ProgressActionListener;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractSettingsJFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JalteVo extends AbstractSettingsJFrame
	{
	/**
	 * Appended to a directory to form the starting pattern for the file chooser;
	 * JalteVoSettings.getUserHomePattern uses it as well.
	 */
	public static final String FILTER_PATTERN = "*.*";
	
	/**
	 * Labels offered in the newline dialog; currentNewline holds one of them, or an empty string
	 * when the file has mixed newlines or none.
	 */
	private static final String WINDOWS_NEWLINE = "Windows newline";
	private static final String LINUX_MAC_NEWLINE = "Linux / Mac newline";
	
	//GUI
	private JLabel fileNameJLabel;
	private JLabel pathJLabel;
	private JLabel bomTypeJLabel;
	private JLabel bytesDecimalJLabel;
	private JLabel bytesHexJLabel;
	private JLabel newlineTypesJLabel;
	private JButton openDirectoryJButton;
	private JButton addJButton;
	private JButton changeJButton;
	private JButton removeJButton;
	private JButton changeNewlineJButton;
	
	/**
	 * State of the loaded file, set by load and read by every edit handler: the path, the matched
	 * BOM or null, the newline label used as the dialog default, and the modification time the
	 * timer compares against.
	 */
	private String currentFileName;
	private BOM currentBom;
	private String currentNewline;
	private long currentLastModified;
	/**
	 * Null while no file is watched; load registers at most one listener at a time and reuses it
	 * while it is non-null.
	 */
	private ActionListener timerActionListener;
	
	/**
	 * A named signature of leading bytes, kept as ints from 0 to 255 so hex literals above 127
	 * need no casts.
	 */
	private static class BOM
		{
		public String name;
		public int[] data;
		public BOM(String name, int[] data)
			{
			this.name = name;
			this.data = data;
			// Every table entry is built during static initialization of the class, so an
			// over-long entry fails as soon as the class loads.
			if (this.data.length > MAX_BOM_LENGTH)
				{
				throw new RuntimeException("data.length > MAX_BOM_LENGTH " + Arrays.toString(this.data));
				}
			}
		
		/**
		 * True only if the file has at least data.length bytes and each one equals the signature;
		 * an empty file matches no entry.
		 */
		public boolean matches(byte[] fileData)
			{
			for (int i = 0; i < data.length; i++)
				{
				if (fileData.length <= i)
					return false;				
				if (convertByteToInt(fileData[i]) != data[i])
					return false;
				}
			return true;
			}
		}
	
	/**
	 * Maps a signed byte to 0..255: -17 becomes -17 + 256 = 239, which is 0xEF; non-negative bytes
	 * pass through unchanged.
	 */
	private static int convertByteToInt(byte b)
		{
		int i = b;			
		if (i < 0)
			i += 256;
		return i;
		}
	
	/**
	 * Inverse of convertByteToInt for inputs 0..255: 239 becomes 239 - 256 = -17, while 0..127
	 * stay as they are.
	 */
	private static byte convertIntToByte(int i)
		{
		return (byte)(i > 127 ? i - 256 : i);
		}
		
	/**
	 * No BOM may be longer, and no more bytes than this are shown.
	 */
	private static final int MAX_BOM_LENGTH = 5;
	private static final String UTF_16 = "UTF-16";
	/**
	 * load scans this table in order and keeps the first matching entry; selectBom looks entries
	 * up by name, so the names must stay distinct.
	 */
	private static final BOM[] BOMs = {
	new BOM("UTF-8", new int[]{0xEF, 0xBB, 0xBF}),
	new BOM("UTF-16 (BE) (Windows Notepad Unicode big endian)", new int[]{0xFE, 0xFF}),
	new BOM("UTF-16 (LE) (Windows Notepad Unicode)", new int[]{0xFF, 0xFE}),
	new BOM("UTF-32 (BE)", new int[]{0x00, 0x00, 0xFE, 0xFF}),
	new BOM("UTF-32 (LE)", new int[]{0xFF, 0xFE, 0x00, 0x00}),
	new BOM("UTF-7 (56)", new int[]{0x2B, 0x2F, 0x76, 0x38}),
	new BOM("UTF-7 (57)", new int[]{0x2B, 0x2F, 0x76, 0x39}),
	new BOM("UTF-7 (43)", new int[]{0x2B, 0x2F, 0x76, 0x2B}),
	new BOM("UTF-7 (47)", new int[]{0x2B, 0x2F, 0x76, 0x2F}),
	new BOM("UTF-7 (56, 45)", new int[]{0x2B, 0x2F, 0x76, 0x38, 0x2D}),
	new BOM("UTF-1", new int[]{0xF7, 0x64, 0x4C}),
	new BOM("UTF-EBCDIC", new int[]{0xDD, 0x73, 0x66, 0x73}),
	new BOM("SCSU", new int[]{0x0E, 0xFE, 0xFF}),
	new BOM("BOCU-1", new int[]{0xFB, 0xEE, 0x28}),
	new BOM("GB-18030", new int[]{0x54, 0x1F, 0x5F, 0x21})
	};
		
	/**
	 * The application is initialized with its settings class before the window is built on the
	 * event thread, and the update check starts only after the window is visible.
	 */
	public static void main(String[] args)
		{
		ApplicationUtil.initGuiApplication("BOM Tool", JalteVoVersion.VERSION, JalteVoVersion.BUILD, JalteVoSettings.class);
		SwingUtilities.invokeLater(new Runnable() 
			{
			public void run() 
				{
				new JalteVo().setVisible(true);
				AbtUpdateChecker.checkForUpdatesInGUIApplicationInTheBackground();
				}
  			});		
		}
	
	/**
	 * Lays out a six-row grid of labels whose first texts are instructions that load overwrites.
	 * Every button except Load and Close starts disabled because the edit handlers need
	 * currentFileName and currentBom from a completed load.
	 */
	public JalteVo()
		{
		getContentPane().setLayout(new BorderLayout());
		setResizable(false);
		
		JPanel jPanelBase = new JPanel();
		getContentPane().add(jPanelBase, BorderLayout.CENTER);
		jPanelBase.setLayout(new GridLayout(6, 1));
		
		fileNameJLabel = new JLabel("Press the \"Load\" button to load a file and display its BOM");
		jPanelBase.add(fileNameJLabel);
		
		pathJLabel = new JLabel("or drag a file into this window ");
		jPanelBase.add(pathJLabel);
		
		bomTypeJLabel = new JLabel("(Thanks to Jane Doe and John Roe)");
		jPanelBase.add(bomTypeJLabel);
		
		bytesDecimalJLabel = new JLabel("(https://filedrop.example/)");
		jPanelBase.add(bytesDecimalJLabel);
		
		bytesHexJLabel = new JLabel();
		jPanelBase.add(bytesHexJLabel);
		
		newlineTypesJLabel = new JLabel("BOM Tool (Version: 1.0.4, build: 439 (AR Common version 1.1.8, build: 1533))");
		jPanelBase.add(newlineTypesJLabel);
		
		JPanel jPanelCommand = new JPanel();
		getContentPane().add(jPanelCommand, BorderLayout.SOUTH);
		
		JButton load = new JButton("Load...");
		jPanelCommand.add(load);
		load.addActionListener(new ActionListener() 
			{
			public void actionPerformed(ActionEvent evt) {eventLoadActionPerformed(evt);}
			});
		
		openDirectoryJButton = new JButton("Open directory...");
		jPanelCommand.add(openDirectoryJButton);
		openDirectoryJButton.setEnabled(false);
		openDirectoryJButton.addActionListener(new ActionListener() 
			{
			public void actionPerformed(ActionEvent evt) {eventOpenDirectoryActionPerformed(evt);}
			});
		
		addJButton = new JButton("Add...");
		jPanelCommand.add(addJButton);
		addJButton.setEnabled(false);
		addJButton.addActionListener(new ActionListener() 
			{
			public void actionPerformed(ActionEvent evt) {eventAddActionPerformed(evt);}
			});
		
		changeJButton = new JButton("Change...");
		jPanelCommand.add(changeJButton);
		changeJButton.setEnabled(false);
		changeJButton.addActionListener(new ActionListener() 
			{
			public void actionPerformed(ActionEvent evt) {eventChangeActionPerformed(evt);}
			});
		
		removeJButton = new JButton("Remove...");
		jPanelCommand.add(removeJButton);
		removeJButton.setEnabled(false);
		removeJButton.addActionListener(new ActionListener() 
			{
			public void actionPerformed(ActionEvent evt) {eventRemoveActionPerformed(evt);}
			});
		
		changeNewlineJButton = new JButton("Change newline...");
		jPanelCommand.add(changeNewlineJButton);
		changeNewlineJButton.setEnabled(false);
		changeNewlineJButton.addActionListener(new ActionListener() 
			{
			public void actionPerformed(ActionEvent evt) {eventChangeNewlineActionPerformed(evt);}
			});
		
		if (ApplicationUtil.DEVELOPMENT_MODE)
			{
			JButton testButton = new JButton("Test");
			jPanelCommand.add(testButton);
			testButton.addActionListener(new ActionListener() 
				{
				public void actionPerformed(ActionEvent evt) {test();}
				});
			}
		
		JButton close = new JButton("Close");
		jPanelCommand.add(close);
		close.addActionListener(new ActionListener() 
			{
			public void actionPerformed(ActionEvent evt) {JalteVo.this.dispose();}
			});
		
		GUIUtil.makePanelChangeSizeOnTooManyComponents(jPanelCommand);	
		
		// Only the first dropped file is used, and it is remembered as the last file name just as
		// with the Load button.
		new FileDrop(this, new FileDrop.Listener() 
			{
			public void filesDropped(File[] files)
				{
				String fileName = files[0].toString();
				JalteVoSettings.load().setLastFileName(fileName);
				load(fileName);
				}
			});
		}
	
	private void eventLoadActionPerformed(ActionEvent evt)
		{
		// The chooser starts at the last file, falling back to the home directory plus "*.*", then
		// to the current path plus "*.*".
		String fileName = JalteVoSettings.load().getLastFileName();
		if (fileName == null || fileName.length() == 0)
			fileName = JalteVoSettings.getUserHomePattern();
		if (fileName == null || fileName.length() == 0)
			fileName = FileUtil.currentPath() + FILTER_PATTERN;
		
		fileName = GUIUtil.selectAFile(fileName, true, "Select a file for BOM modification");
		// Null means the chooser was cancelled, so neither settings nor state change.
		if (fileName == null)
			return;
		
		JalteVoSettings.load().setLastFileName(fileName);
		
		load(fileName);			
		}
	
	private void load(String fileName)
		{		
		load(fileName, true, true);	
		}
	
	/**
	 * showLoad only controls the trace print. With setTimerActionListener true a watch listener is
	 * created if none exists; with false any existing one is removed, which lets test scan many
	 * files without watching them.
	 */
	private void load(String fileName, boolean showLoad, boolean setTimerActionListener)
		{
		if (showLoad)
			System.out.println("load(" + fileName + ")");
		
		currentFileName = fileName;	

		// Opening the directory needs only a file name, so it is enabled for any loaded file.
		openDirectoryJButton.setEnabled(true);
		
		byte[] fileData = FileUtil.readDataFromFile(fileName);
		
		String fileNameOnly = FileUtil.calculateFileName(fileName);
		fileNameJLabel.setText("File name: " + fileNameOnly);
		
		String path = FileUtil.calculatePath(fileName);
		pathJLabel.setText("Path: " + path);
		
		// With a BOM, change and remove become available and add is not; without one, the reverse.
		// removeBom relies on this, since it cuts currentBom's length from the file.
		boolean found = false;
		for (int i = 0; i < BOMs.length; i++)
			{
			BOM bom = BOMs[i];
			if (bom.matches(fileData))
				{
				bomTypeJLabel.setText("BOM type: " + bom.name);
				addJButton.setEnabled(false);
				changeJButton.setEnabled(true);
				removeJButton.setEnabled(true);				
				found = true;
				currentBom = bom;
				break;
				}
			}		
		
		if (!found)
			{
			addJButton.setEnabled(true);
			changeJButton.setEnabled(false);
			removeJButton.setEnabled(false);
			bomTypeJLabel.setText("No BOM found");
			currentBom = null;
			}
		
		
		// At most the first MAX_BOM_LENGTH bytes are listed, fewer for a shorter file; an empty
		// file gives an empty list.
		String bytesDecimal = "";
		for (int i = 0; i < MAX_BOM_LENGTH && i < fileData.length; i++)
			{
			int c = convertByteToInt(fileData[i]);
			if (bytesDecimal.length() > 0)
				bytesDecimal += ", ";
			bytesDecimal += StringUtil.longToStringWithFixLengthWithSpace(c, 3);
			}
		bytesDecimalJLabel.setText("Bytes (Decimal): " + bytesDecimal);
		
		
		// The three leading spaces make length greater than 3 the sign that an entry already
		// exists. Each byte becomes two digits: 239 gives 239 / 16 = 14, 'E', and 239 % 16 = 15,
		// 'F', so "EF".
		String bytesHex = "   ";
		final char[] CHAR = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		for (int i = 0; i < MAX_BOM_LENGTH && i < fileData.length; i++)
			{
			int c = convertByteToInt(fileData[i]);
			if (bytesHex.length() > 3)
				bytesHex += ",   ";
			
			int t = c / 16;
			bytesHex += CHAR[t];
			
			t = c % 16;
			bytesHex += CHAR[t];
			}
		
		bytesHexJLabel.setText("Bytes (Hex): " + bytesHex);
		
		
		// Reset first so that mixed or absent newlines leave no default in the newline dialog. BOM
		// names starting with "UTF-16" match both UTF-16 entries but neither UTF-32 entry, and for
		// those files counting and the newline button are switched off.
		currentNewline = "";
		if (currentBom != null && currentBom.name.startsWith(UTF_16))
			{
			newlineTypesJLabel.setText("Newlines in " + UTF_16 + " is not supported");
			changeNewlineJButton.setEnabled(false);
			}
		else
			{
			updateNewlineCount(fileData);
			String text;
			// Mixed files leave currentNewline empty, so the dialog preselects nothing.
			if (windowsNewlineCount > 0 && linuxMacNewlineCount > 0)
				{
				text = windowsNewlineCount + " Windows and " + linuxMacNewlineCount + " Linux / Mac newline" + (windowsNewlineCount + linuxMacNewlineCount > 1 ? "s" : "") + " found";
				}
			else if (windowsNewlineCount > 0)
				{
				currentNewline = WINDOWS_NEWLINE;
				text = windowsNewlineCount + " Windows newline" + (windowsNewlineCount > 1 ? "s" : "") + " found";
				}
			else if (linuxMacNewlineCount > 0)
				{
				currentNewline = LINUX_MAC_NEWLINE;
				text = linuxMacNewlineCount + " Linux / Mac newline" + (linuxMacNewlineCount > 1 ? "s" : "") + " found";
				}
			else
				{
				text = "No newlines found";
				}
			newlineTypesJLabel.setText(text);
			
			// Enabled whenever any newline exists, including mixed files, where either target
			// changes some of them.
			changeNewlineJButton.setEnabled(windowsNewlineCount > 0 || linuxMacNewlineCount > 0);
			}
		
		// Taken after the file was read, so the timer only reloads on later changes; every edit
		// handler calls load after writing, which refreshes this value and keeps its own writes
		// from causing a second reload.
		currentLastModified = loadCurrentLastModified();
		if (setTimerActionListener)
			{
			if (timerActionListener == null)
				{
				timerActionListener = new ActionListener() 
					{
					// Passes the anonymous listener itself so the handler can unregister exactly
					// the instance that fired.
					public void actionPerformed(ActionEvent evt) {eventTimerActionListener(this);}
					};
				MyTimer.addActionListener(10, timerActionListener);
				}
			}
		else
			{
			if (timerActionListener != null)
				{
				MyTimer.removeActionListener(timerActionListener);
				timerActionListener = null;
				}
			}
		
		}
	
	private long loadCurrentLastModified()
		{
		return FileUtil.lastModified(currentFileName);
		}
	
	/**
	 * If the file is gone, the listener unregisters itself, clears the field only when it is still
	 * the current listener, blanks the labels and disables every edit button, leaving Load to pick
	 * a new file. Otherwise a differing modification time triggers a reload.
	 */
	private void eventTimerActionListener(ActionListener listener)
		{
		if (!FileUtil.exists(currentFileName))
			{
			MyTimer.removeActionListener(listener);
			if (listener == timerActionListener)
				timerActionListener = null;
			
			bomTypeJLabel.setText("File doesn't exist");
			bytesDecimalJLabel.setText("");
			bytesHexJLabel.setText("");
			newlineTypesJLabel.setText("");
			openDirectoryJButton.setEnabled(false);
			addJButton.setEnabled(false);
			changeJButton.setEnabled(false);
			removeJButton.setEnabled(false);
			changeNewlineJButton.setEnabled(false);
			
			return;
			}
		
		long lastModified = loadCurrentLastModified();
		if (currentLastModified != lastModified)
			{
			System.out.println("Changed => Reload");
			// false suppresses the trace line; true keeps the running listener, because it is
			// non-null.
			load(currentFileName, false, true);
			}
		}

	private void eventOpenDirectoryActionPerformed(ActionEvent evt)
		{
		Util.openContainedDirectoryAndSelectFile(currentFileName);
		}
	
	private void eventAddActionPerformed(ActionEvent evt)
		{
		BOM bom = selectBom("Select BOM to add");
		if (bom == null)
			return;
		
		addBom(bom);
		
		load(currentFileName);
		
		GUIUtil.showInformation(bom.name + " BOM added to the \"" + currentFileName + "\" file");
		}
	/**
	 * Repeats the dialog until the user cancels, which returns null, or picks a name different
	 * from the current BOM, which is offered as the default.
	 */
	private BOM selectBom(String title)
		{
		BOM newBom;
		while (true)
			{
			String[] list = new String[BOMs.length];
			for (int i = 0; i < BOMs.length; i++)
				{
				list[i] = BOMs[i].name;
				}
			
			String oldBom = currentBom != null ? currentBom.name : null;
			
			String selected = (String)GUIUtil.showSelectDialog(title, "Select BOM", list, oldBom);
			if (selected == null)
				return null;
			
			if (selected.equals(oldBom))
				{
				GUIUtil.showErrorMessage("Select a different BOM that the current");
				continue;
				}
		
			newBom = null;
			for (int i = 0; i < BOMs.length; i++)
				{
				if (list[i].equals(selected))
					{
					newBom = BOMs[i];
					break;
					}
				}
		
			break;
			}
		
		if (newBom == null)
			throw new RuntimeException("newBom == null");
		
		return newBom;
		}

	/**
	 * Prepends the BOM to freshly read file data. A 10-byte file with UTF-8 becomes 13 bytes: the
	 * old bytes copied to offset 3, then EF BB BF stored at 0..2 as -17, -69, -65.
	 */
	private void addBom(BOM bom)
		{
		byte[] oldFileData = FileUtil.readDataFromFile(currentFileName);
		
		int length = bom.data.length;
		
		byte[] newFileData = new byte[oldFileData.length + length];
		
		System.arraycopy(oldFileData, 0, newFileData, length, oldFileData.length);
		
		for (int i = 0; i < bom.data.length; i++)
			{
			newFileData[i] = convertIntToByte(bom.data[i]);
			}
		
		updateFile(oldFileData, newFileData);
		}
	
	/**
	 * The change button is only enabled when load found a BOM, so oldBom is non-null here. The old
	 * BOM is cut first, by its own length, and the new one is then prepended; each step rewrites
	 * the file.
	 */
	private void eventChangeActionPerformed(ActionEvent evt)
		{
		BOM oldBom = currentBom;
		
		BOM newBom = selectBom("Select new BOM");
		if (newBom == null)
			return;
		
		removeBom();
		
		addBom(newBom);
		
		load(currentFileName);
		
		GUIUtil.showInformation("BOM change from \"" + oldBom.name+ "\" to \"" + newBom.name + "\" for the \"" + currentFileName + "\" file");
		}
	
	private void eventRemoveActionPerformed(ActionEvent evt)
		{
		removeBom();

		load(currentFileName);
		
		GUIUtil.showInformation("BOM removed from the \"" + currentFileName + "\" file");
		}
	/**
	 * Drops the first currentBom.data.length bytes, so it depends on currentBom still describing
	 * the file's start as found by the last load. A 10-byte UTF-8 file becomes the 7 bytes from
	 * index 3 on.
	 */
	private void removeBom()
		{
		byte[] oldFileData = FileUtil.readDataFromFile(currentFileName);
		
		int length = currentBom.data.length;
		
		byte[] newFileData = new byte[oldFileData.length - length];
		
		System.arraycopy(oldFileData, length, newFileData, 0, newFileData.length);
		
		updateFile(oldFileData, newFileData);
		}

	private void eventChangeNewlineActionPerformed(ActionEvent evt)
		{
		// The dialog returns one of the passed array entries, so the == identity check against
		// WINDOWS_NEWLINE is enough to tell the choice.
		String newline = (String)GUIUtil.showSelectDialog("Select newline type", "Select newline", new String[]{WINDOWS_NEWLINE, LINUX_MAC_NEWLINE}, currentNewline);
		if (newline == null)
			return;
		
		int count = changeNewline(newline == WINDOWS_NEWLINE);
		
		load(currentFileName);
		
		// Zero when every newline already had the chosen style.
		if (count == 0)
			{
			GUIUtil.showInformation("Nothing was changed");
			}
		else
			{
			GUIUtil.showInformation(count + " newline" + (count > 1 ? "s" : "") + " in the \"" + currentFileName + "\" file " + (count > 1 ? "were" : "was") + " changed to " + newline);
			}
		}
	
	/**
	 * Results of the last updateNewlineCount call, shared by load, changeNewline and test.
	 */
	private int windowsNewlineCount;
	private int linuxMacNewlineCount;
	
	/**
	 * An LF (10) directly after a CR (13) counts as Windows, any other LF as Linux / Mac, and a
	 * lone CR is not counted. Bytes a CR LF b LF give one of each.
	 */
	private void updateNewlineCount(byte[] fileData)
		{
		windowsNewlineCount = 0;
		linuxMacNewlineCount = 0;
		
		boolean lastCharIsNewline = false;
		for (byte b : fileData)
			{
			if (b == 10)
				{
				if (lastCharIsNewline)
					{
					windowsNewlineCount++;
					}
				else
					{
					linuxMacNewlineCount++;
					}
				}
			lastCharIsNewline = b == 13;
			}
		}
	
	/**
	 * The output length is fixed in advance from fresh counts: converting to Windows adds one byte
	 * per lone LF, converting to Linux / Mac removes one per CR LF. Every byte is copied, and the
	 * cases below adjust the position before the LF is written.
	 */
	private int changeNewline(boolean windowsNewline)
		{
		byte[] oldFileData = FileUtil.readDataFromFile(currentFileName);
		
		updateNewlineCount(oldFileData);
		
		int length = oldFileData.length;		
		if (windowsNewline)
			length += linuxMacNewlineCount;
		else 
			length -= windowsNewlineCount;
			
		byte[] newFileData = new byte[length];
		
		int count = 0;
		int index = 0;
		boolean lastCharIsNewline = false;
		for (int i = 0; i < oldFileData.length; i++)
			{
			byte b = oldFileData[i];
			if (b == 10)
				{
				if (lastCharIsNewline)
					{
					if (!windowsNewline)
						{
						count++;
						// Steps back over the CR already copied so the LF overwrites it. Bytes a
						// CR LF give length 3 - 1 = 2: a at 0, CR at 1, then index drops from 2 to
						// 1 and LF lands at 1, leaving a LF.
						index--;
						}
					}
				else
					{
					if (windowsNewline)
						{
						// Inserts a CR ahead of a lone LF; this is where the extra length is used.
						newFileData[index++] = 13;
						count++;
						}
					}
				}
			
			// Taken from the original byte, so an inserted CR never makes the following LF look
			// like a Windows pair.
			lastCharIsNewline = b == 13;
			newFileData[index++] = oldFileData[i];
			}
		
		updateFile(oldFileData, newFileData);
		
		return count;		
		}
	
	/**
	 * The original is renamed to its name plus " - temp", the new bytes are written under the
	 * original name, and the renamed copy is then deleted, so the old content remains on disk
	 * until the write has run.
	 */
	private void updateFile(byte[] oldFileData, byte[] newFileData)
		{
		String tempFile = currentFileName + " - temp";
		FileUtil.renameWithCaseChange(currentFileName, tempFile, true);
		FileUtil.writeDataToFile(currentFileName, newFileData, false);
		FileUtil.delete(tempFile);
		}
	
	boolean added = false;
	private static final long serialVersionUID = -511680375829342304L;

	/**
	 * Reached only through the Test button shown in development mode. It registers a progress
	 * listener once, then loads each file under a fixed directory without watching it, prints the
	 * extensions it meets, sums newline counts per top-level directory and lists the files that
	 * have a BOM or mixed newlines.
	 */
	private void test()
		{
		if (!added)
			{
			added = true;
			ProgressThreadData.updateInterval = 30;
			ProgressThreadData.addProgressActionListenerForCurrentThread(new ProgressActionListener()
				{
				public void progressChanged(ProgressAction progressAction)
					{
					System.out.println(progressAction.getProgressThreadData().getProgressStateString());
					}
				});
			}
		
		System.out.println("test()...");
		List<String> filterList = new ArrayList<String>();
		
		filterList.add("/home/jdoe/Mit/Java/ABT/ABT data/");
		filterList.add("/home/jdoe/Mit/Java/File Tool data/");
		filterList.add("/home/jdoe/Mit/Java/Small projects/File Synchronizer data/");
		filterList.add("/home/jdoe/Mit/Java/Small projects/circuitjs1/");
		filterList.add("/home/jdoe/Mit/Java/GUI Finder/GUI Finder (javassist)/");
		filterList.add("/home/jdoe/Mit/Java/GUI Finder/z-Skrot/");
		
		filterList.add("/home/jdoe/Mit/Java/AR Common/AR Common Android/");
		filterList.add("/home/jdoe/Mit/Java/AR Common/AR Common/Unused/");
		filterList.add("/home/jdoe/Mit/Java/z-Eclipse settings/");
		filterList.add("/home/jdoe/Mit/Java/z-eclipse-workspace/");
		filterList.add("/home/jdoe/Mit/Java/z-lib/");
		filterList.add("/home/jdoe/Mit/Java/z-Tools/");
		filterList.add("/home/jdoe/Mit/Java/cuswork/");
		filterList.add("/home/jdoe/Mit/Java/Small projects/0-diverse/");
		filterList.add("/home/jdoe/Mit/Java/Small projects/Light App/");
		filterList.add("/home/jdoe/Mit/Java/Sudoku Android/");
		filterList.add("/home/jdoe/Mit/Java/TET/z-Skrot/");		
		
		String dir = "/home/jdoe/Mit/z-Temp/Legacy files 2022-04-03/Programmering/Java/*.java";
		List<String> fileList = FileUtil.findAllFilesInDirectory(dir, true, filterList);
		dir = FileUtil.calculateAbsolutePath(dir);
		
		String last = null;
		String lastPath = null;
		int totalLineCount = 0;
		int lineCount = 0;
		HashSet<String> extensionSet = new HashSet<String>();
		for (String fileName : fileList)
			{
			if (fileName.contains("z-Skrot"))
				continue;
			String extension = FileUtil.calculateExtension(fileName, false).toLowerCase();
			
			if (extension.equals("doc"))
				continue;			
			if (extension.equals("cdr"))
				continue;			
			if (extension.equals("txt"))
				continue;			
			if (extension.equals("ico"))
				continue;			
			if (extension.equals("bmp"))
				continue;			
			if (extension.equals("dfm"))
				continue;			
			if (extension.equals("dpr"))
				continue;			
			if (extension.equals("bil"))
				continue;			
			if (extension.equals("dat"))
				continue;			
			if (extension.equals(""))
				continue;			
			// Numeric extensions are skipped, as are the listed ones and files without an
			// extension.
			if (StringUtil.isStringAnInt(extension))
				continue;			
			
			
			if (!extensionSet.contains(extension))
				{
				extensionSet.add(extension);
				System.out.println("New extension: " + extension);
				}
			
			
			// Loading with both flags false prints no trace and removes any watch listener; the
			// labels end up showing the last scanned file.
			load(fileName, false, false);
			
			String path = FileUtil.calculatePath(fileName);
			// Top level directory below dir, used to sum up line counts
			String basePath;
			// Cuts the path after its first slash at or beyond dir's length: with a dir of length
			// 3 such as "/a/", the path "/a/p/q/" gives index 4 and basePath "/a/p/".
			int pos = path.indexOf("/", dir.length());
			if (pos != -1)
				basePath = path.substring(0, pos + 1);
			else
				{
				basePath = path;
				System.out.println("Error: " + path);
				}
			
			// A group's total is printed when basePath changes, which assumes files of one
			// top-level directory come consecutively in fileList.
			if (!basePath.equals(lastPath))
				{
				totalLineCount += lineCount;
				if (lastPath != null)
				System.out.println("pathLineCount: " + lineCount + " for " + lastPath);
				lineCount = 0;
				lastPath = basePath;
				}
			
			// Lines are counted as newlines found, so a last line without a trailing newline adds
			// nothing.
			lineCount += linuxMacNewlineCount + windowsNewlineCount;
			
			
				// Only files with a BOM or with both newline styles are printed, and the directory
				// header is printed once per run of files sharing a path.
				if (currentBom != null || (linuxMacNewlineCount != 0 && windowsNewlineCount != 0))
					{
					if (!path.equals(last))
						{
						last = path;
						System.out.println(path);
						}
					System.out.print("    ");
			if (currentBom != null)
				System.out.print("\"" + currentBom.name + "\"");
			else
				System.out.print("No BOM");
			if (linuxMacNewlineCount > 0)
				System.out.print(", Linux / Mac newline " + linuxMacNewlineCount);
			if (windowsNewlineCount > 0)
				System.out.print(", Windows newline " + windowsNewlineCount);
			System.out.println(" for \"" + FileUtil.calculateFileName(fileName) + "\"");
			}
			}
		// Flushes the last group, which the loop itself never prints.
		if (lastPath != null)
			System.out.println("pathLineCount: " + lineCount + " for " + lastPath);
		totalLineCount += lineCount;
		lineCount = 0;
		System.out.println("totalLineCount: " + totalLineCount);
		System.out.println("...test()");
		}
	
	/**
	 * Settings are saved and the file is no longer watched when the window closes.
	 */
	@Override
	public void dispose()
		{
		super.dispose();		
		MyTimer.removeActionListener(timerActionListener);
		timerActionListener = null;
		
		JalteVoSettings.save();
		}
	}
