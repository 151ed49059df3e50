/*
 * Installer panel that copies each file in a patch folder into a destination folder, backing up
 * the files it replaces. The folders come from the path-taking constructor or, if either is still
 * null when the install runs, are derived from the install properties. Doit either starts a thread
 * whose run calls DoitImp, or calls DoitImp directly, depending on FORWARD_TO_FRAMEWORK and
 * debugging. A missing folder or a patch folder that cannot be listed ends the run with a log
 * entry.
 */
package com.jalrevex.install;

import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.Date;

/**
 * Application patch installer panel.
 *
 */



public class AppPatch extends TestableInstallPanel implements Runnable
{

	// Application patch constants
	protected String m_patchFolderPath = null;
	/**
	 * When either path is null, DoitImp derives both and stores them, so a later run on the same
	 * panel reuses the derived paths.
	 */
	protected String m_destinationFolderPath = null;

	/**
	 * Normal constructor
	 *
	 */
	public AppPatch(PropertyList propertyList, Log log)
	{
		this("App Patch", propertyList, log);
	}

	/**
	 * Constructor with a panel name
	 *
	 */
	protected AppPatch(String panelName, PropertyList propertyList, Log log)
	{
		super(panelName, propertyList, log);
	}

	/**
	 * Constructor with explicit patch and destination folders
	 *
	 */
	protected AppPatch(String panelName, String patchFolderPath, String destinationFolderPath, PropertyList propertyList, Log log)
	{
		this(panelName, propertyList, log);
		m_patchFolderPath = patchFolderPath;
		m_destinationFolderPath = destinationFolderPath;
	}

	// implementation of the java.lang.Runnable interface
	public void run()
	{
	  DoitImp();	
	}

	/**
	 * Runs the install, on its own thread when forwarding to the framework.
	 */
	protected void Doit()
	{
		// if the framework is installed, then spawn this block for it to appear as a progress bar.
		if (FORWARD_TO_FRAMEWORK && ! GetDebugging()) {
			// The panel is its own Runnable, so the new thread runs DoitImp and Doit returns
			// without waiting for it.
			Thread t = new Thread(this);
			t.start();
		} else {
			DoitImp();
		}
	}

	protected void DoitImp()
	{
		log("*** Application Patch *** Beginning installation");
		String applicationDirectory = getPropertyList().getProperty("applicationDirectory", "");
		debug("install root is " + applicationDirectory);
		String installStartDirectory = getPropertyList().getProperty("browserInstallRootFolder", "");
		debug("start directory is " + installStartDirectory);
	  
	  if (m_patchFolderPath == null || m_destinationFolderPath == null) {
      String patchName = getPropertyList().getProperty("packageName", "");
      // With start folder D:\cd and packageName Foo on Windows, this gives
      // D:\cd\required_patches\Foo_Patch, and the destination becomes applicationDirectory\bin.
      m_patchFolderPath = installStartDirectory + File.separator + "required_patches" + File.separator + patchName + "_Patch";
      m_destinationFolderPath = applicationDirectory + File.separator + "bin";
	  }
	  debug("patch folder path is " + m_patchFolderPath);
	  debug("destination folder path is " + m_destinationFolderPath);
	  File patchFolder = new File(m_patchFolderPath);
	  if (!patchFolder.exists()) {
	    log("No patch folder found: " + m_patchFolderPath);
	    return;
	  }
	  String[] fileNames = new String[64];
	  // The 64-slot array is replaced by the result of list(), which returns null when the path is
	  // not a directory or cannot be read; its length sets the loop count.
	  fileNames = patchFolder.list();
	  if (fileNames == null) {
      log("No patches found in " + m_patchFolderPath);
      return;
	  }
	  File destinationFolder = new File(m_destinationFolderPath);
	  if (!destinationFolder.exists()) {
	    log("No destination folder found: " + m_destinationFolderPath);
	    note("Install error. Patch from " + m_destinationFolderPath + " not installed.");
	    return;
	  }

	  FileSystem fs = new FileSystem();
	  // Replaced files are backed up under applicationDirectory\backup; the patch file's
	  // modification time is passed along as its date.
	  File backupFolder = new File(applicationDirectory + File.separator + "backup");
	  boolean installed = true;
	  // A failing file is logged and the loop moves on to the rest, with installed left false if
	  // any file failed.
	  for (int i = 0; i < fileNames.length; i++) {
	    File patchFile = new File(m_patchFolderPath + File.separator + fileNames[i]);
		  String patchDestFilePath = new String(m_destinationFolderPath + File.separator + patchFile.getName());
	    File patchDestFile = new File(patchDestFilePath);
	    try {
        Utilities.InstallFileWithBackup(patchFile, new Date(patchFile.lastModified()), patchDestFile, backupFolder, fs);
	    } catch (Exception ex) {
	      log("unexpected exception installing " + patchDestFilePath, ex);
	      installed = false;
	    }
	    debug("installed " + patchFile.getAbsolutePath() + " to " + patchDestFile.getAbsolutePath());
	  }
	  
	  // Successful only if every file installed.
	  log("*** Application Patch *** " + (installed ? "Successful install" : "Unsuccessful install"));
	}
}
