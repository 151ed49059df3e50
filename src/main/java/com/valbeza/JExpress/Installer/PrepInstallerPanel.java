/*
 * Base for a small message window: a subclass creates the window in createPanel, registers it with
 * setWindow and fills it from getPanel. After that, setVisible shows or hides the window and exit
 * hides and disposes of it.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiLayoutUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class PrepInstallerPanel
{
// Fields.
	private Window window;

// Methods.
	public void setVisible( boolean visible )
	{
		// window stays null until a subclass calls setWindow, so calling this or exit before
		// createPanel throws NullPointerException.
		window.setVisible( visible );

		return;
	}  // setVisible

	public void exit()
	{
		window.setVisible( false );
		window.dispose();

		return;
	}  // exit

	public abstract void createPanel( String message );

	protected void setWindow( Window newWindow )
	{
		window = newWindow;

		return;
	}  // setWindow

	protected JPanel getPanel( String message )
	{
		JPanel panel;

		panel = new JPanel();
		panel.setLayout( new BorderLayout() );
		panel.setBorder( UiLayoutUtilities.getMarginBorder() );

		GridBagControl gc = new GridBagControl( panel );

		gc.addVerticalSpace();
		JLabel label = new JLabel( message );
		gc.addCentered( label );
		gc.addVerticalSpace();

		// The centered message panel is wrapped twice: in a beveled border, then in an outer panel
		// with another margin border.
		return addBeveledMargin( panel );
	}  // getPanel

	private final JPanel addBeveledMargin( JPanel panel )
	{
		JPanel innerPanel;

		// A one-cell grid makes the beveled panel fill the outer panel inside its margin.
		innerPanel = new JPanel( new GridLayout( 1, 1 ) );
		innerPanel.setBorder( UiLayoutUtilities.getMarginBorder() );
		innerPanel.add( UiLayoutUtilities.addBeveledBorder( panel ) );

		return innerPanel;
	}  // addBeveledMargin

}  // PrepInstallerPanel
