/*
 * Shows a message in an undecorated JWindow, registered as the base class's window before its
 * content is added.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.ui.UiLayoutUtilities;

import javax.swing.JPanel;
import javax.swing.JWindow;

public class PrepInstallerWindow extends PrepInstallerPanel
{
// Fields.
	private JWindow prepWindow;

// Methods.
	public void createPanel( String message )
	{

		prepWindow = new JWindow();
		setWindow( prepWindow );

		JPanel panel = getPanel( message );
		prepWindow.getContentPane().add( panel );

		// Packing first gives the window its size, which centering on screen needs.
		prepWindow.pack();

		UiLayoutUtilities.centerOnScreen( prepWindow );

		return;
	}  // createPanel

}  // PrepInstallerWindow
