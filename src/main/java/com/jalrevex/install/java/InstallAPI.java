/*
 * Wizard panel that copies a DLL from the installation directory into the Windows System32
 * directory, doing the work on a background thread before advancing. On the first activation,
 * setActive starts run on a new thread. run finds System32 through the registry and skips the copy
 * when the DLL is already there. It aborts the installer when the source file is missing, and
 * otherwise copies the file with FileSystem. m_panelActivated, cleared by reset, makes a later
 * activation skip straight to the next panel.
 */
package com.jalrevex.install.java;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.util.Properties;

import javax.swing.JLabel;

/** Install the XNNet API DLL into the Windows System32 directory.
 */
public class InstallAPI extends WizardPanel implements Runnable, InstallPropertyNames, InstallerConstants
{
	JLabel m_label;
	boolean m_panelActivated = false;
	
	public InstallAPI ( PropertyList props, Log log )
	{
		super ( props, log );
		setLayout ( new BorderLayout() ); 
		m_label = new JLabel ( "Installing XNNetLib.dll", JLabel.CENTER );
		m_label.setFont ( new Font ( "BigFont", Font.BOLD, 14 ) );
		add ( m_label, BorderLayout.CENTER );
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
			return;
		
		if ( m_panelActivated )
		{ 
			// If the user hit the "Back" button, we don't want to redo our work,
  	        // so advance to the next panel.
			showNextPanel();
			return;
		}

		// Do the work on a separate thread.
		Thread thread = new Thread(this);
		thread.start();
	}	

	public void run()
	{
		CustomInstaller installer = new CustomInstaller();
		try 
		{
			WindowsOS winOS = new WindowsOS();
			// PathName is read as the Windows directory, e.g. C:\Windows, giving
			// C:\Windows\System32. If the lookup yields null, concat throws and the catch block
			// below handles it.
			String systemPath = winOS.queryWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "PathName");
			systemPath = systemPath.concat("\\System32");
			File existingFile = new File(systemPath, "xnnetlib.dll");
			// An existing DLL is left as it is, and the panel counts as done.
			if ( existingFile.exists() )
			{
				CustomInstaller.logToInstaller ( "XNNet API DLL already installed" );
				m_panelActivated = true;
				showNextPanel();
				return;
			}
		
			// Check that the DLL is in the installation directory
			PropertyList pl = getPropertyList();
			String applicationFolder = pl.getProperty ( "applicationDirectory", "" );
			// The source is the DLL in C_API\lib\Win32 under the applicationDirectory property.
			String libDirectory = applicationFolder.concat("\\C_API\\lib\\Win32");
			File installDirDLL = new File(libDirectory, "xnnetlib.dll");
			if (!installDirDLL.exists())
			{
				String msg = new String ( "Aborting installation." + "The files needed to install the XNNet API DLL are not located in the " + applicationFolder );
				CustomInstaller.logToInstaller ( msg );
				note ( msg );
				// abort ends the installation, and the return keeps the copy below from running.
				abort();
				return;
			}
			
			// Let the user know we are copying the DLL.
			m_label.setText ( "Installing XNNet API DLL" );

			FileSystem fsys = new FileSystem();
			// The copy goes to the same System32 path that was checked above.
			fsys.copyFile(installDirDLL, existingFile);
			CustomInstaller.logToInstaller ( "Successful install of XNNet API DLL" );
        }
		catch ( Exception e )
		{
			String msg = new String ( " Unexpected exception caught while registering the XNNet API DLL " + e.getMessage() + ". Unable to register XNNet API DLL" );
	        CustomInstaller.logException ( "Exception installing XNNet API DLL", e );
			CustomInstaller.logToInstaller ( msg );
			note ( msg );
			abort();
			return;
        }
		// Go to the next panel
		m_panelActivated = true;
		showNextPanel();
	}

	public static void main ( String argv[] )
	{
		try 
		{
			PropertyList pl = new PropertyList();
			Properties properties = new Properties();
			properties.setProperty ( "ApplicationDirectory", "D:\\XNNETAPI\\InstallExtras\\XNNetAPI_InstallClasses\\src\\com\\jalrevex\\install\\java");
			Log logf = new Log("InstallAPI.log");
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}
}
