/*
 * Shows a message in a decorated JDialog, registered as the base class's window before its content
 * is added.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.ui.UiLayoutUtilities;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class PrepInstallerDialog extends PrepInstallerPanel
{
// Fields.
	private JDialog prepWindow;

// Methods.
	public void createPanel( String message )
	{

		prepWindow = new JDialog();
		setWindow( prepWindow );

		JPanel panel = getPanel( message );
		prepWindow.getContentPane().add( panel );

		// Packing first gives the dialog its size, which centering on screen needs.
		prepWindow.pack();

		UiLayoutUtilities.centerOnScreen( prepWindow );

		return;
	}  // createPanel

}  // PrepInstallerDialog
