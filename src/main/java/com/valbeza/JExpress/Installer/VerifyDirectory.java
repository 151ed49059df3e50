package com.valbeza.JExpress.Installer;

import com.valbeza.ui.DirectorySelectionDialog;
import com.valbeza.ui.UiPopups;
import com.valbeza.util.PropertyList;

import java.awt.Container;
import java.io.File;

/**
 * The install directory checks behind DirectoryPanel. The directory is kept under
 * "applicationDirectory", or "applicationDirectory" plus the component name when each component
 * has its own directory (the key DirectoryPanel.reset removes).
 */
public class VerifyDirectory
	{
	private final static String getKey(String component)
		{
		if (CustomInstaller.multipleDirInstall())
			return "applicationDirectory" + component;
		return "applicationDirectory";
		}
	
	/**
	 * The directory already chosen for the component, else the one of an earlier install
	 * ("oldApplicationDirectory"), else the control file's "applicationDirectory"; null when none
	 * is set.
	 */
	public static String getInitialDir(String component, PropertyList properties)
		{
		String[] keys = { getKey(component), "oldApplicationDirectory", "applicationDirectory" };
		for (int i = 0; i < keys.length; i++)
			{
			String s = properties.getProperty(keys[i], "");
			if (s.length() > 0)
				return s;
			}
		return null;
		}
	
	/**
	 * A directory is ok when it is named, is not a plain file, and exists or can be made. An ok
	 * directory is stored under the component's key; a rejected one is reported to the user
	 * unless the install is silent.
	 */
	public static boolean isOk(String dirname, String component, PropertyList properties)
		{
		String msg = null;
		File dir = (dirname == null) ? null : new File(dirname.trim());
		if (dir == null || dir.getPath().length() == 0)
			msg = "Expected installation directory name";
		else if (dir.exists() && !dir.isDirectory())
			msg = dir.getPath() + " is not a directory";
		else if (!dir.isDirectory() && !dir.mkdirs())
			msg = "Unable to create " + dir.getPath();
		if (msg != null)
			{
			CustomInstaller.logError(msg);
			if (!properties.getBooleanProperty("silentInstall", false))
				UiPopups.noteError(msg);
			return false;
			}
		properties.setProperty(getKey(component), dir.getPath());
		return true;
		}
	
	/**
	 * Lets the user choose a directory, starting in defaultDirectory when set. Null when the user
	 * cancels.
	 */
	public static File browse(Container parent, File defaultDirectory, PropertyList properties)
		{
		if (defaultDirectory != null)
			DirectorySelectionDialog.setDefaultDirectory(defaultDirectory.getPath());
		DirectorySelectionDialog dialog = new DirectorySelectionDialog(parent);
		dialog.show();
		return dialog.getSelection();
		}
	}
