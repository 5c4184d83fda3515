/*
 * JUnit tests of the order and exclusion rules of FileUtil's recursive wildcard search, and of
 * taking the extension only from the name part.
 */
package arcommon;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class FileUtilTest
	{
	@Test
	public void findAllFilesListsAFoldersFilesBeforeItsSubfoldersAndSkipsExcludedFolders() throws Exception
		{
		File folder = Files.createTempDirectory("find").toFile();
		String path = folder + "/";
		for (String name : new String[]{"b/x.java", "b/c/y.java", "a/skip/z.java", "a/w.java", "v.java", "v.txt"})
			{
			new File(path + name).getParentFile().mkdirs();
			new File(path + name).createNewFile();
			}
		
		// v.java comes first because a folder's own files come before its subfolders; a/skip is
		// excluded by path prefix, and v.txt fails the glob.
		assertEquals(Arrays.asList(path + "v.java", path + "a/w.java", path + "b/x.java", path + "b/c/y.java"), FileUtil.findAllFilesInDirectory(path + "*.java", true, Arrays.asList(path + "a/skip/")));
		assertEquals(Arrays.asList(path + "v.java"), FileUtil.findAllFilesInDirectory(path + "*.java", false, Arrays.asList()));
		}

	@Test
	public void theExtensionIsTakenFromTheFileNameOnly()
		{
		// The dot in the folder name a.b must not count as an extension.
		assertEquals("", FileUtil.calculateExtension("/a.b/c", false));
		assertEquals(".java", FileUtil.calculateExtension("/a.b/c.d.java", true));
		assertEquals("/a.b/", FileUtil.calculatePath("/a.b/c"));
		}
	}
