/*
 * Wizard panel that reads the package's uninstall command from the Windows registry, adds a Start
 * menu item that runs it, and then advances on its own. setActive calls createMenuItem only on
 * Windows and records any exception in a static log. It then closes that log and shows the next
 * panel. There is no activated flag, so each activation repeats the work. createMenuItem splits
 * the command into executable, directory and arguments, adds the item, and registers the item's
 * removal with CustomUninstaller.
 */
package com.jalrevex.install.java;

import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JLabel;

/*
* panel to create the XNNet API uninstaller menu item
*/

public class APIUninstallMenu extends WizardPanel implements InstallPropertyNames
{
	/** Log File
	 */
	static Log uninstallLog;

	/**
	 * Constant false, so debug writes nothing and only exceptions from setActive ever reach the
	 * log.
	 */
	static final boolean debugging = false;

	WindowsOS winOS;

	public APIUninstallMenu ( PropertyList props, Log log )
	{
		super ( props, log );
		setLayout ( new BorderLayout() ); 
		JLabel label = new JLabel ( "Creating menu item for the uninstaller", JLabel.CENTER );
		label.setFont ( new Font ( "BigFont", Font.BOLD, 14 ) );
		add ( label );

		winOS = new WindowsOS();
	}
	
	/**
	* Create menu item for uninstaller
	*/
	public void setActive ( boolean active )
	{
		if ( active )
		{
			try
			{
				if (isWindows())
				{
					createMenuItem ( );
				}
			}
			catch ( Exception e )
			{
				debug ( "exception while creating uninstaller menu" );
				log ( e );
			}
			
			// Done with the log
			stopLogging();
			
			// Done with this panel
			showNextPanel();
		}
	}

	public void createMenuItem ( ) throws Exception
	{
		WindowsOS.clearError();
		PropertyList pl = getPropertyList();
		String appName = pl.getProperty ( "packageName", "" );
		String version = pl.getProperty ( "packageVersion", "" );
		// With no packageName nothing is created, since the registry key is built from it.
		if ( appName.length() > 0 )
		{
			String uninstKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + appName;
				
			// first try to find the key by looking up the uninstall under package name and version
			String uninstallCommand = winOS.queryWindowsRegistry ( uninstKey + " " + version, "UninstallString" );
			// Only null triggers the fallback from a key such as ...\Uninstall\App 1.0 to
			// ...\Uninstall\App. An empty result is kept and then rejected by the length check
			// below.
			if ( uninstallCommand == null )
			{
				// try looking up regular uninstall...
				uninstallCommand = winOS.queryWindowsRegistry ( uninstKey, "UninstallString" );
			}

			if ( uninstallCommand != null && uninstallCommand.length() > 0 )
			{
				String args = "";
				int commonIndex = -1;
				if ( uninstallCommand.charAt (0) == '"' )
				{
					// find the closing quote
					commonIndex = uninstallCommand.substring ( 1 ).indexOf ( "\"" ) + 1;
				}
				else
				{
					// find the first space after the program's .exe, as an unquoted path may hold spaces
					commonIndex = uninstallCommand.indexOf ( " ", Math.max ( 0, uninstallCommand.toLowerCase().indexOf ( ".exe" ) ) );
				}
				if ( commonIndex > 0 )
				{
					// Split command-line args if present
					args = uninstallCommand.substring ( commonIndex );
					uninstallCommand = uninstallCommand.substring ( 0, commonIndex );
					if ( uninstallCommand.charAt ( 0 ) == '"' )
					{
						// drop the surrounding quotes
						uninstallCommand = uninstallCommand.substring ( 1 );
						args = args.substring ( 1 );
					}
				}
				
				File cmdFile = new File ( uninstallCommand );
				String execCommand = cmdFile.getName();
				String workingDir = cmdFile.getParent();
				String menuItemName = "Uninstall " + appName;
				String iconSourceFile = "";
				String iconDestinationDir = "";
				debug ( "uninstallCommand " + uninstallCommand );
				debug ( "commandArgs " + args );
				debug ( "workingDir " + workingDir );
				debug ( "execCommand " + execCommand );
				winOS.addMenuItem("XNNet API v1.4", menuItemName, workingDir, execCommand, args, iconSourceFile, iconDestinationDir);

									
				// Create an entry in CustomUninstaller for the uninstall item	
				String instDir = pl.getProperty("applicationDirectory", "");
				CustomUninstaller uninstaller = new CustomUninstaller();
				// Registered right after addMenuItem, without looking at its result, using the
				// same folder and item name.
				uninstaller.deleteWindowsMenuItem("XNNet API v1.4", menuItemName, "currentUser");
				uninstaller.append(instDir);
			}
		}
	}
	

	public boolean isNextButtonEnabled()
	{
		return false;
	}
	
	public boolean isPreviousButtonEnabled()
	{
		return false;
	}

	void debug ( String msg )
	{
		if ( debugging )
			log ( msg );
	}
	
	private static void log ( String message )
	{
		startLog();
		uninstallLog.write ( message );
	}
	
	/**
	 * Creates the shared log on first use and turns logging on before writing the exception.
	 */
	private static void log ( Exception e )
	{
		startLog();
		uninstallLog.setLogging ( true );
		uninstallLog.write ( e );
	}

	/** Create the log if it doesn't already exist */
	private static void startLog()
	{
		if ( uninstallLog == null )
		{
			uninstallLog = new Log ( "winuninstall" );
			uninstallLog.setLogging ( true );
		}
	}

	/**
	 * Does nothing when nothing was ever logged, because the log is only created on the first
	 * write.
	 */
	private static void stopLogging()
	{
		if ( uninstallLog != null )
		{
			uninstallLog.stopLogging();
		}
	}

}
