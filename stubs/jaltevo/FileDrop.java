// Replacement for the public-domain drag-and-drop helper, which no package registry serves;
// written from its caller in JalteVo.
package jaltevo;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a component a drop target for files, from Java's file list or from the text/uri-list
 * that Linux file managers send, and hands the dropped files to a listener.
 */
public class FileDrop
	{
	public interface Listener
		{
		public void filesDropped(File[] files);
		}

	public FileDrop(Component component, Listener listener)
		{
		new DropTarget(component, new DropTargetAdapter()
			{
			public void drop(DropTargetDropEvent event)
				{
				event.acceptDrop(DnDConstants.ACTION_COPY);
				try
					{
					List<File> files = readFiles(event.getTransferable());
					event.dropComplete(!files.isEmpty());
					if (!files.isEmpty())
						listener.filesDropped(files.toArray(new File[0]));
					}
				catch (UnsupportedFlavorException | IOException e)
					{
					event.dropComplete(false);
					}
				}
			});
		}

	@SuppressWarnings("unchecked")
	private static List<File> readFiles(Transferable transferable) throws UnsupportedFlavorException, IOException
		{
		if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			return (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
		
		// One URI a line; comment lines (#) and URIs of other schemes are passed over.
		DataFlavor uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String", null);
		List<File> files = new ArrayList<File>();
		for (String line : ((String)transferable.getTransferData(uriListFlavor)).split("\r?\n"))
			{
			line = line.trim();
			if (line.startsWith("file:"))
				files.add(new File(URI.create(line)));
			}
		return files;
		}
	}
