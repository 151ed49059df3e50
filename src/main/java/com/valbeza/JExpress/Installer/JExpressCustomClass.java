package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Wizard panel shown before installing from a trial copy; NoticesPanel recognizes it by this class
 * name in customBeforeInstallWizardPanelClass, so renaming or moving it stops the trial detection.
 */
public class JExpressCustomClass extends WizardPanel
	implements
		JExpressConstants,
		InstallerConstants
{
	/**
	 * Nothing changes when the panel is shown or hidden; the notice is built once in the
	 * constructor.
	 */
	@Override
    public void setActive( boolean active )
	{
	}  // setActive

	@Override
    public String getNextButtonLabel()
	{
	// Get the localized label to use on the Next
	// button.
		String nextButtonLabel;
		Installer installer;

		installer = Installer.getInstaller();
		// The Next button reads as the localized "InstallButton" text, so going forward from this
		// notice starts the install.
		nextButtonLabel = installer.getLocalizedString( "InstallButton" );

		return nextButtonLabel;
	}  // getNextButtonLabel

	@Override
    public String getNextButtonIconName()
	{
		String nextButtonIconName;

		// Paired with the Install label, the button also uses the default install icon.
		nextButtonIconName = getDefaultInstallButtonIconName();

		return nextButtonIconName;
	}  // getNextButtonIconName

	public JExpressCustomClass( PropertyList properties, Log errorLog )
	{
		super( properties, errorLog );

	// Set appearance.
		int Margin = 20;
		Border emptyBorder = new EmptyBorder( Margin, Margin, Margin, Margin );
		// The panel stacks its one child vertically inside a 20 pixel margin on every side.
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		setBorder( emptyBorder );

	// Set up layout constraints.
		GridBagConstraints labelConstraints, textConstraints, buttonConstraints;

	// Labels are centered.
		labelConstraints = GridBagControl.getDefaultConstraints();
		labelConstraints.anchor = GridBagConstraints.CENTER;

	// Text boxes are horizontally expanded to fill the available space.
		textConstraints = GridBagControl.getDefaultConstraints();
		// textConstraints and buttonConstraints are prepared here but nothing below uses them;
		// only the centered label constraints take effect.
		textConstraints.weightx = 1.0;
		textConstraints.fill = GridBagConstraints.HORIZONTAL;

		buttonConstraints = GridBagControl.getDefaultConstraints();
		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;

	// Make the grid bag panel.
		JPanel p;
		GridBagControl gc;

		p = new JPanel();  // panel to layout panes for each option
		gc = new GridBagControl( p );  // used to layout panel

	// Create the title and notice labels.
		gc.addVerticalSpace();

		// This title and the notice lines are fixed English text, not looked up through
		// getLocalizedString like the other panels.
		JLabel title = new JLabel( "Trial Copy" );
		Font boldFont = CustomInstaller.getBoldFont( title.getFont() );
		LocaleTranslator.setFont( title, boldFont );
		gc.endRow( title );

		gc.addVerticalSpace();

		gc.add( labelConstraints, new JLabel( "This installer is for in-house evaluation only." ) );

		gc.addVerticalSpace();

		gc.add( labelConstraints, new JLabel( "Distribution violates the JExpress license." ) );

		gc.addVerticalSpace();

		gc.add( labelConstraints, new JLabel( "Did you create this installation package?" ) );

		gc.addVerticalSpace();

	// Add all panes.
		add( p );

		return;
	}  // JExpressCustomClass

}  // JExpressCustomClass
