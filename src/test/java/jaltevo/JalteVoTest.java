/*
 * Drives the BOM tool's window end to end with AssertJ Swing. Each test loads a file, either
 * through the chooser or through a simulated drop, presses buttons, answers the option-pane
 * dialogs that follow, and then checks the labels, which buttons are enabled, the file's bytes and
 * the saved settings. The helpers share the window fixture and a fresh temporary folder made for
 * each test. labels(), the drop and the dialog clicks touch Swing components on the event thread.
 * waitForLabel polls because the window updates its labels some time after a change.
 */
package jaltevo;

import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.assertj.swing.finder.JFileChooserFinder.findFileChooser;
import static org.assertj.swing.finder.JOptionPaneFinder.findOptionPane;
import static org.assertj.swing.finder.WindowFinder.findFrame;
import static org.assertj.swing.launcher.ApplicationLauncher.application;
import static org.assertj.swing.timing.Timeout.timeout;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JButtonFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.junit.testcase.AssertJSwingJUnitTestCase;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.Assume;
import org.junit.Test;

/**
 * Each job of the window, started through JalteVo.main as the jar starts it; the surefire
 * configuration gives the tests their own home folder and development mode.
 */
public class JalteVoTest extends AssertJSwingJUnitTestCase
	{
	/**
	 * These five buttons depend on the loaded file; requireEnabled checks each one, while Load and
	 * Close are checked on their own.
	 */
	private static final String[] ACTIONS = {"Open directory...", "Add...", "Change...", "Remove...", "Change newline..."};
	
	private FrameFixture window;
	private File folder;

	@Override
	protected void onSetUp() throws Exception
		{
		// The configured home folder may not exist yet, and the settings file is written there.
		new File(System.getProperty("user.home")).mkdirs();
		folder = Files.createTempDirectory("jaltevo").toFile();
		// Runs the application's main method; findFrame then waits until the frame is showing.
		application(JalteVo.class).start();
		window = findFrame(JalteVo.class).using(robot());
		}

	/**
	 * Each character of the text is one byte of the file (ISO-8859-1).
	 */
	private File write(String name, String bytes) throws Exception
		{
		File file = new File(folder, name);
		Files.write(file.toPath(), bytes.getBytes(StandardCharsets.ISO_8859_1));
		return file;
		}

	private static String read(File file) throws Exception
		{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		}

	private List<String> labels()
		{
		return GuiActionRunner.execute(() ->
			{
			List<String> texts = new ArrayList<String>();
			// Expects the content pane's first component to be a panel holding only JLabels; any
			// other layout fails the casts.
			for (java.awt.Component label : ((JPanel)((JalteVo)window.target()).getContentPane().getComponent(0)).getComponents())
				texts.add(((JLabel)label).getText());
			return texts;
			});
		}

	private void waitForLabel(int index, String text)
		{
		// Polls until the label matches and fails after 5 seconds; reloads and updates happen
		// later, not within the triggering call.
		Pause.pause(new Condition("label " + index + " is " + text)
			{
			public boolean test() {return labels().get(index).equals(text);}
			}, timeout(5000));
		}

	private void requireEnabled(String... enabled)
		{
		for (String action : ACTIONS)
			{
			JButtonFixture button = window.button(withText(action));
			// With no arguments all five actions must be disabled.
			if (Arrays.asList(enabled).contains(action))
				button.requireEnabled();
			else
				button.requireDisabled();
			}
		}

	/**
	 * Drops the file on the window, as a Linux file manager sends it: a text/uri-list.
	 */
	private File load(String name, String bytes) throws Exception
		{
		File file = write(name, bytes);
		// Only the uri-list flavor is supported, so FileDrop skips the Java file list and parses
		// the text, passing over the "#" comment line.
		Transferable uriList = new Transferable()
			{
			public DataFlavor[] getTransferDataFlavors() {return null;}
			public boolean isDataFlavorSupported(DataFlavor flavor) {return flavor.isMimeTypeEqual("text/uri-list");}
			public Object getTransferData(DataFlavor flavor) {return "# dropped\r\n" + file.toURI() + "\r\n";}
			};
		GuiActionRunner.execute(() ->
			{
			DropTarget dropTarget = window.target().getDropTarget();
			// Calls drop directly on the frame's own DropTarget, which assumes the file drop was
			// attached to the frame itself.
			dropTarget.drop(new DropTargetDropEvent(dropTarget.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
				{
				public Transferable getTransferable() {return uriList;}
				});
			});
		return file;
		}

	private void select(String value)
		{
		JOptionPaneFixture optionPane = findOptionPane().using(robot());
		JComboBox<?> comboBox = optionPane.comboBox().target();
		// The item is set directly on the combo box, so the string must equal one of the dialog's
		// values.
		GuiActionRunner.execute(() -> comboBox.setSelectedItem(value));
		clickOk(optionPane);
		}

	private void requireMessage(String message)
		{
		// Matches on the exact message, so the test fails if that particular dialog does not
		// appear.
		clickOk(findOptionPane(new GenericTypeMatcher<JOptionPane>(JOptionPane.class)
			{
			protected boolean isMatching(JOptionPane optionPane) {return message.equals(optionPane.getMessage());}
			}).using(robot()));
		}

	/**
	 * The buttons and the dialogs' choices are worked directly: under Xvfb with no window manager
	 * a mouse click is at times lost. A dialog that a button opens is found afterwards.
	 */
	private void click(String text)
		{
		JButton button = window.button(withText(text)).target();
		// invokeLater is used because a modal dialog opened by the button would block a
		// synchronous call until the dialog closes.
		SwingUtilities.invokeLater(() -> button.doClick());
		robot().waitForIdle();
		}

	private void clickOk(JOptionPaneFixture optionPane)
		{
		JButton okButton = optionPane.okButton().target();
		GuiActionRunner.execute(() -> okButton.doClick());
		}

	@Test
	public void startShowsTheIntroWithOnlyLoadAndCloseEnabled()
		{
		// This title is the application name, which also names the settings file checked at the
		// end.
		window.requireTitle("BOM Tool");
		assertEquals("Press the \"Load\" button to load a file and display its BOM", labels().get(0));
		requireEnabled();
		window.button(withText("Load...")).requireEnabled();
		window.button(withText("Close")).requireEnabled();
		}

	@Test
	public void loadShowsTheBomBytesAndNewlinesAndTheNextLoadStartsThere() throws Exception
		{
		// The bytes are EF BB BF 'a' CR LF 'b' LF: one CR LF and one bare LF, so the window should
		// report 1 Windows and 1 Linux / Mac newline.
		File file = write("bom.txt", "\u00EF\u00BB\u00BFa\r\nb\n");
		click("Load...");
		JFileChooser fileChooser = findFileChooser().using(robot()).target();
		GuiActionRunner.execute(() ->
			{
			fileChooser.setSelectedFile(file);
			fileChooser.approveSelection();
			});
		waitForLabel(0, "File name: bom.txt");
		// The byte labels show only the first five bytes, right-aligned; the path label ends with
		// the separator.
		assertEquals(Arrays.asList("File name: bom.txt", "Path: " + folder + "/", "BOM type: UTF-8", "Bytes (Decimal): 239, 187, 191,  97,  13", "Bytes (Hex):    EF,   BB,   BF,   61,   0D", "1 Windows and 1 Linux / Mac newlines found"), labels());
		requireEnabled("Open directory...", "Change...", "Remove...", "Change newline...");
		
		click("Load...");
		JFileChooser nextFileChooser = findFileChooser().using(robot()).target();
		assertEquals("Select a file for BOM modification", nextFileChooser.getDialogTitle());
		// The second chooser is expected to preselect the file just loaded, and cancelling it must
		// leave the labels unchanged.
		assertEquals(file, nextFileChooser.getSelectedFile());
		GuiActionRunner.execute(() -> nextFileChooser.cancelSelection());
		assertEquals("File name: bom.txt", labels().get(0));
		}

	@Test
	public void aDroppedFileIsLoadedAndRemembered() throws Exception
		{
		File file = load("empty file.txt", "");
		
		// An empty file has no BOM and no newlines, so only Add among the BOM actions is expected
		// to be enabled.
		assertEquals(Arrays.asList("File name: empty file.txt", "No BOM found", "No newlines found"), Arrays.asList(labels().get(0), labels().get(2), labels().get(5)));
		requireEnabled("Open directory...", "Add...");
		assertEquals(file.getPath(), JalteVoSettings.load().getLastFileName());
		}

	@Test
	public void aChangedFileIsReloadedAndADeletedOneDisablesTheActions() throws Exception
		{
		File file = load("watched.txt", "a\n");
		// FE FF is the UTF-16 big-endian BOM.
		write("watched.txt", "\u00FE\u00FFa");
		// Moving the modification time 2 seconds ahead makes the change visible even if both
		// writes fall within the same timestamp tick.
		file.setLastModified(file.lastModified() + 2000);
		waitForLabel(2, "BOM type: UTF-16 (BE) (Windows Notepad Unicode big endian)");
		assertEquals("Newlines in UTF-16 is not supported", labels().get(5));
		
		file.delete();
		waitForLabel(2, "File doesn't exist");
		// Once the file is gone, every file action is expected to be disabled.
		requireEnabled();
		}

	@Test
	public void addChangeAndRemoveRewriteTheBom() throws Exception
		{
		File file = load("text.txt", "a\nb");
		String name = file.getPath();
		
		click("Add...");
		select("UTF-8");
		requireMessage("UTF-8 BOM added to the \"" + name + "\" file");
		// Add puts EF BB BF in front of the content and leaves the rest untouched.
		assertEquals("\u00EF\u00BB\u00BFa\nb", read(file));
		assertEquals("BOM type: UTF-8", labels().get(2));
		
		click("Change...");
		findOptionPane().using(robot()).comboBox().requireSelection("UTF-8");
		// Picking the BOM the file already has is refused with a message, and then the choice is
		// asked for again.
		select("UTF-8");
		requireMessage("Select a different BOM that the current");
		select("UTF-16 (LE) (Windows Notepad Unicode)");
		requireMessage("BOM change from \"UTF-8\" to \"UTF-16 (LE) (Windows Notepad Unicode)\" for the \"" + name + "\" file");
		// The three UTF-8 BOM bytes are replaced by the two bytes FF FE, and the text bytes stay
		// the same.
		assertEquals("\u00FF\u00FEa\nb", read(file));
		assertEquals("Newlines in UTF-16 is not supported", labels().get(5));
		window.button(withText("Change newline...")).requireDisabled();
		
		click("Remove...");
		requireMessage("BOM removed from the \"" + name + "\" file");
		assertEquals("a\nb", read(file));
		// Only the file itself may remain in the folder, so no temporary file is left behind by
		// the rewrites.
		assertArrayEquals(new String[]{"text.txt"}, folder.list());
		}

	@Test
	public void changeNewlineConvertsAndCountsTheNewlines() throws Exception
		{
		File file = load("lines.txt", "a\nb\n");
		
		click("Change newline...");
		select("Windows newline");
		// "a\nb\n" holds two LFs, so 2 newlines are changed to CR LF.
		requireMessage("2 newlines in the \"" + file + "\" file were changed to Windows newline");
		assertEquals("a\r\nb\r\n", read(file));
		
		click("Change newline...");
		select("Windows newline");
		// Converting again finds nothing to change.
		requireMessage("Nothing was changed");
		
		click("Change newline...");
		select("Linux / Mac newline");
		requireMessage("2 newlines in the \"" + file + "\" file were changed to Linux / Mac newline");
		assertEquals("a\nb\n", read(file));
		}

	@Test
	public void openDirectoryAsksTheFileManagerForTheFolder() throws Exception
		{
		// The surefire configuration puts target/bin first on PATH.
		File bin = new File("target/bin");
		bin.mkdirs();
		File opened = new File(bin, "opened");
		// Removes the marker left by an earlier run so the poll below cannot pass at once.
		opened.delete();
		File xdgOpen = new File(bin, "xdg-open");
		// The script writes its argument to a temporary file and then renames it, so the poll only
		// ever sees the complete file.
		Files.write(xdgOpen.toPath(), "#!/bin/sh\necho \"$1\" > \"$(dirname \"$0\")/opened.tmp\" && mv \"$(dirname \"$0\")/opened.tmp\" \"$(dirname \"$0\")/opened\"\n".getBytes());
		xdgOpen.setExecutable(true);
		load("a.txt", "a");
		
		click("Open directory...");
		Pause.pause(new Condition("xdg-open was called")
			{
			public boolean test() {return opened.exists();}
			}, timeout(5000));
		// Expects the absolute folder without a trailing separator, followed by echo's newline.
		assertEquals(folder + "\n", new String(Files.readAllBytes(opened.toPath())));
		}

	@Test
	public void closeSavesTheLastFileAndTheLocation() throws Exception
		{
		File file = load("last.txt", "a");
		click("Close");
		
		// The file name is the home folder plus the application name plus ".settings".
		File settingsFile = new File(System.getProperty("user.home"), "BOM Tool.settings");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(settingsFile)))
			{
			JalteVoSettings settings = (JalteVoSettings)in.readObject();
			assertEquals(file.getPath(), settings.getLastFileName());
			// Close disposes the frame, and the stored location must equal the frame's location.
			assertEquals(window.target().getLocation(), settings.getFrameLocation(JalteVo.class.getName()));
			}
		}

	@Test
	public void testReportsBomsMixedNewlinesAndLineCounts() throws Exception
		{
		String dir = "/home/jdoe/Mit/z-Temp/Legacy files 2022-04-03/Programmering/Java/";
		File created = new File(dir);
		// Climbs to the topmost folder of the path that does not exist yet, so the cleanup removes
		// only what this test creates.
		while (!created.getParentFile().exists())
			created = created.getParentFile();
		// Assume skips the test unless mkdirs creates the folder during this run.
		Assume.assumeTrue("the folder that test() scans can be made", new File(dir).mkdirs());
		try
			{
			new File(dir + "A").mkdir();
			new File(dir + "B").mkdir();
			new File(dir + "z-Skrot").mkdir();
			// Bom.java is EF BB BF 'a' LF LF: a UTF-8 BOM and two Linux newlines.
			Files.write(new File(dir + "A/Bom.java").toPath(), new byte[]{(byte)0xEF, (byte)0xBB, (byte)0xBF, 'a', '\n', '\n'});
			Files.write(new File(dir + "A/Plain.java").toPath(), "a\n".getBytes());
			Files.write(new File(dir + "B/Mixed.java").toPath(), "a\r\nb\n".getBytes());
			Files.write(new File(dir + "B/notes.txt").toPath(), "a\r\nb\n".getBytes());
			// Skip.java lies under z-Skrot and is expected in no output line.
			Files.write(new File(dir + "z-Skrot/Skip.java").toPath(), "a\r\nb\n".getBytes());
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream systemOut = System.out;
			// Autoflush sends each println straight into the buffer; the finally block restores
			// System.out even if the click throws.
			System.setOut(new PrintStream(out, true));
			try
				{
				click("Test");
				}
			finally
				{
				System.setOut(systemOut);
				}
			
			List<String> lines = new ArrayList<String>(Arrays.asList(out.toString().split("\n")));
			assertEquals("test()...", lines.remove(0));
			// Only the first "Searching" line is checked, for the scanned folder itself; the rest
			// are dropped so the assertion does not depend on how many progress reports appear.
			assertTrue(lines.remove(0).startsWith("Searching \"" + dir + "\""));
			lines.removeIf(line -> line.startsWith("Searching "));
			// The counts add up by folder: A's 3 are Bom.java's 2 plus Plain.java's 1, B's 2 come
			// from Mixed.java alone because notes.txt fails the glob, and 3 + 2 gives the total of
			// 5.
			assertEquals(Arrays.asList(
				"New extension: java",
				dir + "A/",
				"    \"UTF-8\", Linux / Mac newline 2 for \"Bom.java\"",
				"pathLineCount: 3 for " + dir + "A/",
				dir + "B/",
				"    No BOM, Linux / Mac newline 1, Windows newline 1 for \"Mixed.java\"",
				"pathLineCount: 2 for " + dir + "B/",
				"totalLineCount: 5",
				"...test()"), lines);
			}
		finally
			{
			// Sorting in reverse order puts each child path before its parent, so every folder is
			// already empty when it is deleted.
			Files.walk(created.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
			}
		}
	}
