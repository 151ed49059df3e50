/*
 * Wizard panel that, on its first activation, adds a Start menu item opening an HTML overview
 * document in the installation directory, then moves on to the next panel without user input. The
 * installation directory comes from the shared property list. After the item is created, a
 * matching removal entry is registered with CustomUninstaller so uninstalling deletes it for the
 * current user. m_panelActivated, cleared by reset, keeps a later activation from repeating the
 * work.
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

import javax.swing.JLabel;

/**
* Install the shortcuts for the XNNet API under the currentUser key.
*/
public class APIShortcuts extends WizardPanel implements InstallPropertyNames, InstallerConstants
{
	JLabel m_label;
	boolean m_panelActivated = false;
	
	/**
	* Create panel that installs the XNNet API menu shortcuts.
	*/
	public APIShortcuts ( PropertyList props, Log log )
	{
		super ( props, log );
		setLayout ( new BorderLayout() ); 
		m_label = new JLabel ( "Installing XNNet API Menu Shortcuts.", JLabel.CENTER );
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
	* Sets the panel to be the active. Do our work then advance to the next panel.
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

		PropertyList pl = getPropertyList();

		// Empty string when applicationDirectory is unset. It serves both as the shortcut's
		// working directory, where the document file is resolved, and as the directory handed to
		// the uninstaller.
		String instDir = pl.getProperty("applicationDirectory", "");
		WindowsOS winOS = new WindowsOS();
        boolean rc = winOS.addMenuItem (
	        "XNNet API v1.4",                                   // menuFolder
			"Overview Documentation",                           // menuItemName
			instDir,                                            // workingDir
			"Overview_v1.4.htm",                                // execCommand
            "",                                                 // commandArgs
			"",                                                 // iconSourceFile
			"" );                                               // iconDestinationDir
		// A false result only adds a log line; the success message and the uninstaller entry below
		// are still written.
		if (  !rc )
		{
			CustomInstaller.logToInstaller ( "Failed to create XNNet API Overview Documnetation menu item." );
		}
		CustomInstaller.logToInstaller ( "Installed XNNet API shortcuts." );

		// Create an entry in CustomUninstaller for the uninstall item
		CustomUninstaller uninstaller = new CustomUninstaller();
		// The folder and item names repeat those passed to addMenuItem, so the entry refers to the
		// same menu item.
		uninstaller.deleteWindowsMenuItem("XNNet API v1.4", "Overview Documentation", "currentUser");
		uninstaller.append(instDir);
        		
        // Set only after the work is done, so a later activation of this panel goes straight to
        // showNextPanel.
        m_panelActivated = true;
		showNextPanel();
	}
}
