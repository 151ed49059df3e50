package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;

public class CleanupClasses extends StatusPanel 
							implements JExpressConstants, InstallPropertyNames, InstallerConstants {

    /**
	 * Delete the custom classes from the installer directory, then show
	 * the next panel.
	 */

	public void setActive(boolean active)
	{
		// Runs only when the panel becomes active; deactivation does nothing.
		if (active) {
		
			startProgressBar();
			
			// Any failure, including a missing applicationDirectory property, is swallowed so the
			// install always moves on to the next panel.
			try {
				String appDir = getPropertyList().getProperty("applicationDirectory");
				File installerDir = new File(appDir, InstallerDirectory);
				if (installerDir.exists() && installerDir.isDirectory()) {
					deleteCustomClasses(installerDir);
				} else {
					CustomInstaller.logToInstaller(InstallerDirectory+" doesn't exist");
				}
			} catch (Exception te) {
			}
				
			// Reached even after a failure, so the progress bar always stops before the panel
			// advances.
			pauseProgressBar();
			
			showNextPanel();
		
		} // if (active) 
	
	} // setActive()


	public String getName() {
		// intentionally not localized
		return("CleanupClasses");
	}


	/**
	 * Delete the custom classes that were used during the installation.
	 */

	private final void deleteCustomClasses(File installerDir) {

		// list() returns null when the directory cannot be read, hence the check.
		String children [] = installerDir.list();
		if (children != null) {
			for (int i=0; i<children.length; i++) {
				File f = new File(installerDir, children[i]);
				deleteFile(f);
			} // end for
		} // if
		
	} // deleteCustomClasses()


	/**
	 * Only top-level .class files are removed; subdirectories and other files stay, and a failed
	 * delete is ignored.
	 */
	private final void deleteFile(File f) {
		if (!f.isDirectory() && 
			f.getName().endsWith(".class")) 
		{
			f.delete();
		}
	} // deleteFile()


	public CleanupClasses(PropertyList propertyList, Log errorLog) {

		super(propertyList, errorLog);

		// The progress text is the two localized strings joined by one space.
		String status        = getLocalizedString("Configuring");
		String overall       = getLocalizedString("InstallingThemePack");
		String progressBar   = status + ' ' + overall;

		initPanel(status, overall, progressBar);

    } // constructor()


} // CleanupClasses
