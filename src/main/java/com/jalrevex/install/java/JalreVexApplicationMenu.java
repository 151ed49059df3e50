/*
 * Wizard panel that adds a Start menu shortcut to an executable under the installation directory,
 * then advances on its own. The shortcut goes in a per-package subfolder of a shared applications
 * folder. The short constructor derives the item name and the executable name.exe in bin from
 * packageName. The longer constructor overrides the item, executable and subfolder but keeps the
 * menu subfolder named after the package. setActive runs installStartMenus once: it finds the
 * user's Programs directory through GetStartMenuDir, creates the subfolder if needed and, only
 * after a successful addMenuItem, registers the item's removal with CustomUninstaller.
 */
package com.jalrevex.install.java;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JLabel;

/**
* Install the shortcuts for the JalreVex Application under the currentUser key.
*/
public class JalreVexApplicationMenu extends WizardPanel implements InstallPropertyNames, InstallerConstants
{
	JLabel m_label;
	boolean m_panelActivated = false;
    String m_subMenuName;
	String m_menuItemName;
	String m_exeSubFolder;
	String m_exeFilename;
	String m_productVersion;
	
	public final String JALREVEX_APPLICATIONS = "JalreVex Applications";					// name of the JalreVex Application submenu on the Start Menu
	public final String BIN_FOLDER = "bin";
	
	/** Registry key for default users Start menu directory for Windows NT */
	private static final String WinNtRegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\WinNT\\CurrentVersion\\Explorer\\Shell Folders"; 
			
	/** Registry key for default users Start menu directory for various versions of Windows */
	private static final String Win95RegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";

	/** Log File
	 */
	static Log classLog;

	/**
	 * Constant false, so debug never writes; nothing else here writes to classLog, so it stays
	 * null and stopLogging has nothing to stop.
	 */
	static final boolean debugging = false;

	/**
	 * Create panel that installs the Start menu shortcuts.
	 */
	public JalreVexApplicationMenu ( PropertyList props, Log log )
	{
		super ( props, log );
		
		// For packageName App this gives menu subfolder App, item App and executable App.exe in
		// the bin subfolder.
		PropertyList pl = props.getPropertyList();
		String appName = pl.getProperty ( "packageName", "" );
		m_productVersion = pl.getProperty ( "packageVersion", "" );
		m_subMenuName = appName;
		m_exeFilename = m_subMenuName + ".exe";
		m_exeSubFolder = BIN_FOLDER;
		m_menuItemName = m_subMenuName;
		setLayout ( new BorderLayout() ); 
		m_label = new JLabel ( "Installing " + m_menuItemName + " Start Menu Shortcuts.", JLabel.CENTER );
		m_label.setFont ( new Font ( "BigFont", Font.BOLD, 14 ) );
		add ( m_label, BorderLayout.CENTER );
		}
		
	/**
	 * Create panel that installs the Start menu shortcut for the given executable.
	 */
	public JalreVexApplicationMenu ( String menuItemName, String exeFileName, String exeFolder, PropertyList props, Log log )
	{
		// The other constructor runs first, so the label text is built from packageName before
		// m_menuItemName is overwritten here; m_subMenuName keeps the package name.
		this ( props,  log );
		m_menuItemName = menuItemName;
		m_exeFilename = exeFileName;
		m_exeSubFolder = exeFolder;

		}
		
	/** The panel advances by itself, so the buttons stay disabled.
	*/
	public boolean isPreviousButtonEnabled ()
	{
		return false;
	}
		
	public boolean isNextButtonEnabled ()
	{
		return false;
	}
		
	/** This method is called in case the user backs up to this panel.
	*/
	public void reset ()
	{
		m_panelActivated = false;
	}
		
	/**
	* Sets the panel to be the active panel. Do our work then advance to the next panel.
	*/
	public void setActive ( boolean active )
	{
		if ( !active )
		{
			return;
		}

		if ( m_panelActivated )
		{ 
			// If the user hit the "Back" button, we don't want to redo our work,
			// so advance to the next panel.
			showNextPanel();
			return;
		}
			
		// Any exception from installStartMenus is caught and dropped here; the panel is still
		// marked done and advances.
		try
		{
			installStartMenus ();
		}
		catch ( Exception e )
		{
			
		}
					
		// Done with the log
		stopLogging ();
				
		// Marked done whether or not the shortcut was created, so returning to this panel never
		// retries.
		m_panelActivated = true;
		showNextPanel();
	}	
		
	private void installStartMenus () 
    {
		CustomInstaller installer = new CustomInstaller();
		CustomInstaller.logToInstaller ( "*** " + m_menuItemName + " Start Menu Shortcuts *** Beginning installation" );
		PropertyList pl = getPropertyList();
        String instDir = pl.getProperty("applicationDirectory", "");
        String exeFolder = instDir + File.separator + m_exeSubFolder;
		String iconFilename = m_menuItemName + ".ico";
		boolean rc;
		// Relative menu folder: the shared applications folder name, a separator, then the package
		// name, e.g. ending in \App.
		String jalrevexApplications = JALREVEX_APPLICATIONS + File.separator + m_subMenuName;
		
		// make sure we have an JalreVex Applications Start menu subfolder
		WindowsOS winOS = new WindowsOS();
		String menusDir = GetStartMenuDir ( winOS );
		// Absolute path of that folder under the Programs directory from GetStartMenuDir. It is
		// created with mkdirs when absent, and an existing folder counts as success.
		File parentFile = new File ( menusDir + File.separator + jalrevexApplications );
		if (!parentFile.exists())
		{
			rc = parentFile.mkdirs();
		}
		else
		{
			rc = true;
		}
		// When the folder cannot be created, the item goes into a top-level Start menu folder
		// named after the menu item instead of the nested one.
		if ( !rc )
		{
			// put menu item under Start menu instead
			jalrevexApplications = m_menuItemName;
			CustomInstaller.logToInstaller ( "Unable to create " + JALREVEX_APPLICATIONS + " Start sub menu" );
		}

		debug ( "menuFolder " + jalrevexApplications );
		debug ( "menuItemName " + m_menuItemName );
		debug ( "exeFolder " + exeFolder );
		debug ( "exeFilename " + m_exeFilename );
		rc = winOS.addMenuItem (
					jalrevexApplications,                                         // menuFolder
					m_menuItemName,                                             // menuItemName
					exeFolder,                                                  // workingDir
					m_exeFilename,                                              // execCommand
					"",                                             			// commandArgs
					"",                                                         // iconSourceFile
					instDir + File.separator + iconFilename
				 );                                                             // iconDestinationDir
		// Removal is registered with CustomUninstaller only when the item was created, and it
		// names whichever folder was actually used.
		if (  !rc )
		{
			CustomInstaller.logToInstaller ( "Failed to create " + m_menuItemName + " menu item." );
		}
		else
		{
			// Create an entry in CustomUninstaller for the uninstall item
			CustomUninstaller uninstaller = new CustomUninstaller();
			uninstaller.deleteWindowsMenuItem(jalrevexApplications, m_menuItemName, "currentUser");
			uninstaller.append(instDir);
				 
			CustomInstaller.logToInstaller ( "*** " + m_menuItemName + "  Start Menu Shortcuts *** Successful install" );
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


		// Adds a trailing separator, so ...\Start Menu\Programs becomes ...\Start Menu\Programs\.
		// A null result is returned as null.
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
			classLog = new Log ( "JalreVexApplicationMenu.log" );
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
}
