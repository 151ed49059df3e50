package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.util.PropertyList;

public class MenuUtilities
	implements
		JExpressConstants,
		InstallerConstants,
		InstallPropertyNames
{
	Log log;

	/**
	 * A menu is allowed only if it has the name the current OS needs (long name on Windows, short
	 * name elsewhere) and, when the installer has several file groups, components or directories,
	 * its associatedInstallType matches the installType.
	 */
	public static boolean menuOk(
		PropertyList menuProperties,
		PropertyList installerProperties,
		Log log
		)
	{
	// Return true if a menu is associated with the desired file group,
	// component or directory, if it matches this OS (if it has a short
	// and long name) and if it should be installed.
		boolean menuOk = true;
		String name = "";

	// Get this menu's long and short names.
		String longName = menuProperties.getProperty( "longName", "" ).trim();
		String shortName  = menuProperties.getProperty( "shortName", "" ).trim();

		if ( OS.isWindows() )
		{
		// We need the long name to use during the installation on Windows.
			if ( longName.length() > 0 )
			{
				name = longName;
			}
			else
			{
				menuOk = false;
				// The log must not be null, because logMessage writes to it directly.
				logMessage( log, shortName + " does not include a long name so it won't be installed on Windows." );
			}
		}
		else
		{
		// We'll use the short name on other operating systems.
			if ( shortName.length() > 0 )
			{
				name = shortName;
			}
			else
			{
				menuOk = false;
				logMessage( log, longName + " does not include a short name so it won't be installed on this OS." );
			}
		}

	// If we're using multiple file groups, multiple components or
	// multiple directories, we need to check if this menu is
	// associated with the file group, component or directory
	// the user selected for installation.
		if ( menuOk )
		{
			if ( CustomInstaller.multipleFileGroups() || CustomInstaller.multipleComponents() || CustomInstaller.multipleDirInstall() )
			{
			// If the installType or associatedInstallType are blank we assume
			// that we're not going to install this menu at all.
				String installType = installerProperties.getProperty( "installType", "" ).trim();
				String associatedInstallType = menuProperties.getProperty( "associatedInstallType", "" ).trim();
				// If installType or associatedInstallType is blank, the menu is still allowed,
				// except for a servlet, which is refused below.
				if ( ( installType.length() > 0 ) && ( associatedInstallType.length() > 0 ) )
				{
				// Check if the installType matches the install type
				// associated with this menu.
					menuOk = installType.equals( associatedInstallType );
					if ( menuOk )
					{
					// For a servlet, use the application directory set up
					// for this name.
						if ( Installer.getInstaller().isServlet() )
						{
							// Side effect: applicationDirectory is replaced with the value stored
							// under "applicationDirectory" plus the menu name. For a menu named
							// "App" that is applicationDirectoryApp, which may be null.
							String dirPath = installerProperties.getProperty( "applicationDirectory" + name );
							installerProperties.setProperty( "applicationDirectory", dirPath );
						}
					}
					else
					{
						logMessage( log, name + " is not associated with the install type: " + installType + ". It is associated with: " + associatedInstallType );
					}
				}
				else if ( Installer.getInstaller().isServlet() )
				{
				// We won't be installing the servlet.
					menuOk = false;
				}
			}
		}

		return menuOk;
	}  // menuOk

	private static final void logMessage( Log log, String message )
	{

		log.write( message );

		return;
	}  // logMessage

}  // MenuUtilities
