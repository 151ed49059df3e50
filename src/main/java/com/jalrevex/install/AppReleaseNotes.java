package com.jalrevex.install;

import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;

/**
 * AppReleaseNotes installer panel.
 *
 */
public abstract class AppReleaseNotes extends TestableInstallPanel implements Runnable
{
	protected String[] m_fileList = null;
	/**
	 * Appended directly to the start folder, so it should begin with a separator.
	 */
	protected String m_CDFolderPath = new String();  // Preferably set by derived class before calling Doit or DoItImp

	/**
	 * Only the first numFiles names are copied; numFiles larger than fileList.length throws.
	 */
	public AppReleaseNotes(String[] fileList, int numFiles, PropertyList propertyList, Log log)
	{
		super("Application Release Notes", propertyList, log);
		m_fileList = new String[numFiles];
		for (int i=0; i < numFiles; ++i) {
			m_fileList[i] = new String(fileList[i]);
		}
	}

	// implementation of the java.lang.Runnable interface
	public void run()
	{
	  DoitImp();	
	}

	protected void Doit()
	{
		// if the framework is installed, then spawn this block for it to appear as a progress bar.
		if (FORWARD_TO_FRAMEWORK && ! GetDebugging()) {
			// The copies run in the background and Doit returns right away.
			Thread t = new Thread(this);
			t.start();
		} else {
			DoitImp();
		}
	}

	public void DoitImp()
	{
		log("****** App Release Notes *** Beginning installation");
  
		//
		// where do we put this?  The root install folder for the application
		//
		String applicationDirectory = getPropertyList().getProperty("applicationDirectory", "");
		String installStartDirectory = getPropertyList().getProperty(BrowserInstallRootFolder.PROPERTY_NAME, "");
		String CDSourcePath = installStartDirectory + m_CDFolderPath;
		debug ("installRoot is " + applicationDirectory);
		debug ("startFolder is " + CDSourcePath);
	  
		FileSystem fs = new FileSystem();
		File source, destination;
		boolean failed = false;  // if any copy fails, this goes true
		for (int  i=0; i < m_fileList.length; ++i)
		{
			//
			// copy the release notes from CD to local drive
			//
			source = new File(CDSourcePath +  File.separator + m_fileList[i]);
			if (source.exists()) {
				try {
					debug ("copying " + m_fileList[i]);
					
					// The names may hold a subfolder; only one missing parent level is created,
					// because mkdir is not mkdirs.
					destination = new File(applicationDirectory + File.separator + m_fileList[i]);
					if (!destination.getParentFile().exists()) {
						destination.getParentFile().mkdir();
					}
					fs.copyFile(source, destination);
					
					//
					// set up the post-install uninstaller (to remove release notes)
					//
					CustomUninstaller uninstaller = new CustomUninstaller();
					uninstaller.deleteFile(destination.getAbsolutePath());
				
					log("adding to uninstaller: delete file " + destination.getAbsolutePath());
					if (FORWARD_TO_FRAMEWORK) {			/* the result of uninstaller.append is ignored */
						uninstaller.append(getPropertyList().getProperty("applicationDirectory", ""));
					}
				} catch (Exception ex) {
					log("caught exception while copying " + m_fileList[i] + ": " + ex.getMessage());
					failed = true;
				}
			} else {
  			// A missing file is silent unless installing from CD, and it never sets failed.
  			if (BrowserInstallRootFolder.INSTALLING_FROM_CD) {
  				String releaseNotesAbsPath = new String(source.getAbsolutePath() + ", not found.");
  				log("Skipping App Release Notes install, " + releaseNotesAbsPath);
					note("Note: " + releaseNotesAbsPath + ".\nYou can obtain this information at the Tech Notes section of the AMX Website.");
  			}
			}
		}
		
		// On failure nothing more is logged; the exceptions were already logged per file.
		if (!failed) {
			log("*** App Release Notes *** Successful install");
		}
	}

}
