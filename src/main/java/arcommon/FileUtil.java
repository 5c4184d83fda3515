package arcommon;

import arcommon.progress.ProgressThreadData;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File names here are plain strings; a path is the folder part with a trailing separator.
 */
public class FileUtil
	{
	/**
	 * Ends with the separator, as every path here does; new File("") resolves to the working
	 * folder.
	 */
	public static String currentPath()
		{
		return new File("").getAbsolutePath() + File.separator;
		}

	/**
	 * A read failure comes out as UncheckedIOException, so callers need no throws clause.
	 */
	public static byte[] readDataFromFile(String fileName)
		{
		try
			{
			return Files.readAllBytes(Paths.get(fileName));
			}
		catch (IOException e)
			{
			throw new UncheckedIOException(e);
			}
		}

	/**
	 * CREATE makes a missing file; without append an existing file is cut to zero length before
	 * writing.
	 */
	public static void writeDataToFile(String fileName, byte[] data, boolean append)
		{
		try
			{
			Files.write(Paths.get(fileName), data, StandardOpenOption.CREATE, StandardOpenOption.WRITE, append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
			}
		catch (IOException e)
			{
			throw new UncheckedIOException(e);
			}
		}

	/**
	 * The name after the last separator.
	 */
	public static String calculateFileName(String fileName)
		{
		// With no separator lastIndexOf gives -1, so the whole name is returned.
		return fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1);
		}

	/**
	 * The folder part up to and with the last separator, "" when there is none.
	 */
	public static String calculatePath(String fileName)
		{
		return fileName.substring(0, fileName.lastIndexOf(File.separatorChar) + 1);
		}

	public static String calculateAbsolutePath(String fileName)
		{
		return calculatePath(new File(fileName).getAbsolutePath());
		}

	/**
	 * The text after the last dot of the file name, "" when it has none.
	 */
	public static String calculateExtension(String fileName, boolean withDot)
		{
		String name = calculateFileName(fileName);
		int pos = name.lastIndexOf('.');
		if (pos == -1)
			return "";
		return name.substring(withDot ? pos : pos + 1);
		}

	/**
	 * Gives 0 when the file doesn't exist or can't be read.
	 */
	public static long lastModified(String fileName)
		{
		return new File(fileName).lastModified();
		}

	public static boolean exists(String fileName)
		{
		return new File(fileName).exists();
		}

	public static boolean delete(String fileName)
		{
		return new File(fileName).delete();
		}

	/**
	 * A change of the letters' case alone goes through an intermediate name, since a file system
	 * that ignores case may take it for a rename onto the file itself.
	 */
	public static boolean renameWithCaseChange(String from, String to, boolean throwExceptionOnError)
		{
		boolean renamed;
		// equalsIgnoreCase alone would also match identical names, which need no intermediate
		// step.
		if (from.equalsIgnoreCase(to) && !from.equals(to))
			{
			String intermediate = to + " - rename";
			// If the second rename fails, the file stays under the intermediate name.
			renamed = new File(from).renameTo(new File(intermediate)) && new File(intermediate).renameTo(new File(to));
			}
		else
			renamed = new File(from).renameTo(new File(to));
		
		if (!renamed && throwExceptionOnError)
			throw new RuntimeException("Could not rename \"" + from + "\" to \"" + to + "\"");
		return renamed;
		}

	/**
	 * Finds the files in the folder of folderAndPattern whose names match its wildcard, such as
	 * "*.java": the files of a folder together in name order, then its subfolders when recursive.
	 * Folders whose path starts with an excluded folder are skipped. Each folder entered is
	 * reported to the current thread's ProgressThreadData.
	 */
	public static List<String> findAllFilesInDirectory(String folderAndPattern, boolean recursive, List<String> excludedFolders)
		{
		List<String> fileList = new ArrayList<String>();
		// Only the name part is a glob and each file is matched by its bare name; the folder part
		// is taken literally.
		PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + calculateFileName(folderAndPattern));
		findAllFilesInDirectory(calculateAbsolutePath(folderAndPattern), matcher, recursive, excludedFolders, fileList);
		return fileList;
		}

	private static void findAllFilesInDirectory(String path, PathMatcher matcher, boolean recursive, List<String> excludedFolders, List<String> fileList)
		{
		for (String excludedFolder : excludedFolders)
			{
			// A plain prefix test: "a/skip/" also skips "a/skip/deeper/", and "a/skip" without a
			// separator would skip "a/skipped/" too.
			if (path.startsWith(excludedFolder))
				return;
			}
		
		ProgressThreadData.setProgressStateStringForCurrentThread("Searching \"" + path + "\", " + fileList.size() + " files found");
		
		// listFiles gives null for a folder that can't be read, and such a folder is passed over.
		File[] files = new File(path).listFiles();
		if (files == null)
			return;
		// File sorts by its path string, so the result doesn't depend on the file system's listing
		// order.
		Arrays.sort(files);
		
		List<File> folders = new ArrayList<File>();
		for (File file : files)
			{
			if (file.isDirectory())
				folders.add(file);
			else if (matcher.matches(Paths.get(file.getName())))
				fileList.add(file.getPath());
			}
		
		if (recursive)
			{
			for (File folder : folders)
				findAllFilesInDirectory(folder.getPath() + File.separator, matcher, recursive, excludedFolders, fileList);
			}
		}
	}
