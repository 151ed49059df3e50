/*
 * Wizard panel that adds a Start menu item running the package's registered uninstall command,
 * then advances on its own. The item goes in the per-package subfolder of the shared applications
 * folder when that folder already exists. setActive calls CreateUninstallMenuItem only on Windows,
 * reports any exception to the installer log, closes the class log and shows the next panel. It
 * keeps no activated flag, so each activation repeats the work. CreateUninstallMenuItem finds the
 * command under the package name plus version, or under the plain package name. It splits the
 * command, adds the item, registers the item's removal with CustomUninstaller and logs each step
 * to the installer log.
 */
package com.jalrevex.install.java;

import com.valbeza.JExpress.Installer.CustomInstaller;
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

/**
* Create the uninstaller menu item for the JalreVex Application under the currentUser key.
*/
public class JalreVexApplicationUninstallMenu extends WizardPanel implements InstallPropertyNames
{
	String m_subMenuName;
	String m_menuItemName;
	
	public final String JALREVEX_APPLICATIONS = "JalreVex Applications";					// name of the JalreVex Application submenu on the Start Menu

	/** Registry key for default users Start menu directory for Windows NT */
	private static final String WinNtRegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\WinNT\\CurrentVersion\\Explorer\\Shell Folders"; 
			
	/** Registry key for default users Start menu directory for various versions of Windows */
	private static final String Win95RegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";

	/** Log File
	 */
	static Log classLog;

	/**
	 * Constant false, so debug writes nothing; nothing else here writes to classLog, so it is
	 * never created.
	 */
	static final boolean debugging = false;

	public JalreVexApplicationUninstallMenu( PropertyList props, Log log )
	{
		super ( props, log );
		PropertyList pl = props.getPropertyList();
		String appName = pl.getProperty ( "packageName", "" );
		String version = pl.getProperty ( "packageVersion", "" );
		// For packageName App the item is named Uninstall App and sits in subfolder App.
		m_menuItemName = "Uninstall " + appName;
		m_subMenuName = appName;
		setLayout ( new BorderLayout() ); 
		JLabel label = new JLabel ( "Creating menu item for the uninstaller", JLabel.CENTER );
		label.setFont ( new Font ( "BigFont", Font.BOLD, 14 ) );
		add ( label );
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
					CreateUninstallMenuItem ( );
				}
			}
			catch ( Exception e )
			{
				// Only the exception message reaches the installer log, and the panel still
				// advances below.
				CustomInstaller.logToInstaller ( "Exception while installing JalreVex Application uninstall menu:" + e.getMessage() );
			}
			
			// Done with the log
			stopLogging();
			
			// Done with this panel
			showNextPanel();
		}
	}

	public void CreateUninstallMenuItem ( ) throws Exception
	{
		CustomInstaller installer = new CustomInstaller();
		CustomInstaller.logToInstaller ( "*** " + m_menuItemName + " Start Menu Shortcuts *** Beginning installation" );
		WindowsOS winOS = new WindowsOS();
		WindowsOS.clearError();
		PropertyList pl = getPropertyList();
		String appName = pl.getProperty ( "packageName", "" );
		String version = pl.getProperty ( "packageVersion", "" );
		// Stays false unless both addMenuItem and the uninstaller registration succeed. Its final
		// value decides whether the success message is written.
		boolean rc = false;
		if ( appName.length() > 0 )
		{
			String uninstKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + appName;
			CustomInstaller.logToInstaller ( "Registry key for uninstall command search is " + uninstKey );
			// first try to find the key by looking up the uninstall under package name and version
			String uninstallCommand = winOS.queryWindowsRegistry ( uninstKey + " " + version, "UninstallString" );
			// Only null falls back to the key without the version; an empty string is kept and
			// rejected by the length check below.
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
				CustomInstaller.logToInstaller ( "Uninstall command line is " + uninstallCommand );
				CustomInstaller.logToInstaller ( "Command line args are " + args );
				
				File cmdFile = new File ( uninstallCommand );
				String execCommand = cmdFile.getName();
				String workingDir = cmdFile.getParent();
				String iconSourceFile = "";
				String iconDestinationDir = "";
				String jalrevexApplications = JALREVEX_APPLICATIONS + File.separator + m_subMenuName;
				
				debug ( "uninstall menu debug" );
				debug ( "menuFolder " + jalrevexApplications );
				debug ( "menuItemName " + m_menuItemName );
				debug ( "uninstallCommand " + uninstallCommand );
				debug ( "commandArgs " + args );
				debug ( "workingDir " + workingDir );
				debug ( "execCommand " + execCommand );
				
				// check that the JalreVex Applications Start menu subfolder exists
				File parentFile = new File ( GetStartMenuDir ( winOS ) + File.separator + jalrevexApplications );
				debug ( "jalrevexApplications " + parentFile.getAbsolutePath() );
				if (!parentFile.exists())
				{
					// put menu item under Start menu instead
					jalrevexApplications = m_menuItemName;
					CustomInstaller.logToInstaller ( "Unable to find " + JALREVEX_APPLICATIONS + " Start menu" );
				}
				rc = winOS.addMenuItem (jalrevexApplications, m_menuItemName, workingDir, execCommand, args, iconSourceFile, iconDestinationDir);
				if (!rc)
				{
					CustomInstaller.logToInstaller ( "Unable to create menu item " + jalrevexApplications + File.separator + m_menuItemName );
				}
				else
				{
					// Create an entry in CustomUninstaller for the uninstall item	
					CustomUninstaller uninstaller = new CustomUninstaller();
					// The returned flag becomes rc, so a failed registration suppresses the
					// success message even though the menu item exists.
					rc = uninstaller.deleteWindowsMenuItem(jalrevexApplications, m_menuItemName, "currentUser");
					if (!rc)
					{
						CustomInstaller.logToInstaller ( "Unable to create entry in CustomUninstaller for uninstall menu item" );
					}
				}
			}
		}
		if (rc)
		{
			CustomInstaller.logToInstaller ( "*** " + m_menuItemName + "  Start Menu Shortcuts *** Successful install" );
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
		classLog.write ( message );
	}
	
	private static void log ( Exception e )
	{
		startLog();
		classLog.setLogging ( true );
		classLog.write ( e );
	}

	/** Create the log if it doesn't already exist */
	private static void startLog()
	{
		if ( classLog == null )
		{
			classLog = new Log ( "JalreVexApplicationUninstall.log" );
			classLog.setLogging ( true );
		}
	}

	private static void stopLogging()
	{
		if ( classLog != null )
		{
			classLog.stopLogging();
		}
	}
	
	public String GetStartMenuDir ( WindowsOS winOS )
	{
		String menusDir;

        // Reads the Programs value from the key for the detected OS family first, and from the
        // other key when that answer is null or empty.
        if (winOS.windowsNT ())
        {
            menusDir = winOS.queryWindowsRegistry (WinNtRegKey, "Programs");
			if ( menusDir == null || menusDir.length() <= 0 )
			{
				// look in the Windows95 key
				menusDir = winOS.queryWindowsRegistry (Win95RegKey, "Programs");
			}
        }
		else
        {
            menusDir = winOS.queryWindowsRegistry (Win95RegKey, "Programs");
			if ( menusDir == null || menusDir.length() <= 0 )
			{
				// look in the WinNT key
				menusDir = winOS.queryWindowsRegistry (WinNtRegKey, "Programs");
			}
        }


		// Ensures a trailing separator; a null result stays null.
		if ( menusDir != null && !menusDir.endsWith( File.separator ) )
		{
			menusDir = menusDir + File.separator;
		}

		if ( menusDir != null )
		{
			debug ( "menus dir " + menusDir );
		}
		return ( menusDir );
	}
}
