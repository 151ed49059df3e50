package com.jalrevex.install;

import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;

/**
 * AppReadMe installer panel.
 *
 */
public class AppReadMe extends TestableInstallPanel
{

	public AppReadMe(PropertyList propertyList, Log log)
	{
		super("Read Me", propertyList, log);
	}

	/**
	 * Actually do the work.
	 *
	 */
	protected void Doit()
	{
		log("*** AppReadMe *** Beginning installation");

		log("browserInstallRootFolder is " + getPropertyList().getProperty("browserInstallRootFolder", ""));
		String applicationName = getPropertyList().getProperty("packageName", "");
		//
		// the package version will be in a string of the form "X.y.z" where the numbers 
		// x, y and z can be any length integer.  For now, we're going to format the package
		// version to be "applicationnameReadMe_X_y_z.txt"
		//
		String applicationVersion = getPropertyList().getProperty("packageVersion", "");
		// For example, packageVersion "1.2.10" becomes "1_2_10", so the file is
		// "FooReadMe_1_2_10.txt".
		applicationVersion = applicationVersion.replace('.', '_');
		
		String installRootFolder = getPropertyList().getProperty("applicationDirectory", "");
				
		// An empty packageName or packageVersion still gives a valid name such as "ReadMe_.txt".
		File destination = new File(installRootFolder + File.separator + applicationName + "ReadMe_" + applicationVersion + ".txt");
		
		File source = new File(installRootFolder +  File.separator + "ReadMe.txt");
		// A missing ReadMe.txt is not an error; nothing is copied and no uninstall entry is added.
		if (! source.exists()) {
			log(source.getAbsolutePath() + " does not exist. ");
			return;
		}
		
		FileSystem fs = new FileSystem();
		try {
			//
			// copy the readme from the source to destination location
			//
			fs.copyFile(source,destination);
			
			//
			// delete original readme
			//
			boolean didDelete = source.delete();
			// The copy is already in place, so a failed delete only leaves a duplicate behind.
			if (! didDelete) {
				log("Unable to delete " + source.getAbsolutePath());
				// continue on
			}
			
			//
			// set up the post-install uninstaller (to remove this readme)
			//
			CustomUninstaller uninstaller = new CustomUninstaller();
			// The file is registered for deletion on uninstall, but it reaches the uninstaller
			// only through append.
			uninstaller.deleteFile(destination.getAbsolutePath());
		
			log("adding to uninstaller: delete file " + destination.getAbsolutePath());
			if (FORWARD_TO_FRAMEWORK) {
				// The return value of append is ignored.
				uninstaller.append(getPropertyList().getProperty("applicationDirectory", ""));
			}
		
			log("*** AppReadMe *** Successful install");
		} catch (Exception ex) {
			log("unexpected exception copying " + source.getAbsolutePath() + " to " +
				 destination.getAbsolutePath());
		}
	}
	
	

}
