package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.security.SecurityUtilities;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class PasswordPanel extends WizardPanel
	implements
		JExpressConstants,
		InstallPropertyNames,
		InstallerConstants
{
// Fields.
	JPasswordField password;

// Methods.
	private final String getLocalizedString( String key )
	{

		return Installer.getInstaller().getLocalizedString( key );
	}  // getLocalizedString

	@Override
    public void setActive( boolean active )
	{
		return;
	}  // setActive

	public boolean isOk()
	{
		boolean ok = true;
		String correctPasswordDigest = getPropertyList().getProperty( "installPasswordDigest" );
		// Only digests are compared, never plain text; getText returns the field contents as a
		// String.
		String passwordDigest = SecurityUtilities.toDigestString( password.getText() );

		// With no stored digest or an empty one, every password is rejected. Otherwise the digest
		// of the typed text must match the stored digest exactly.
		if ( ( correctPasswordDigest == null )
			|| ( correctPasswordDigest.length() == 0 )
			|| ( correctPasswordDigest.length() > 0 && !correctPasswordDigest.equals( passwordDigest ) )
			)
		{
			ok = false;
			note( getLocalizedString( "IncorrectPassword" ) );
			getErrorLog().write( "Incorrect password" );
		}

		return ok;
	}  // isOk

	@Override
    public String getName()
	{
		return "PasswordPanel";
	}  // getName

	public PasswordPanel( PropertyList properties, Log errorLog )
	{
		super( properties, errorLog );

	// Set appearance.
		int Margin = 20;
		Border emptyBorder = new EmptyBorder( Margin, Margin, Margin, Margin );
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		setBorder( emptyBorder );

	// Set up layout constraints.
		GridBagConstraints labelConstraints, textConstraints;

	// Labels are centered.
		labelConstraints = GridBagControl.getDefaultConstraints();
		labelConstraints.anchor = GridBagConstraints.CENTER;

	// Text boxes are horizontally expanded to fill the available space.
		textConstraints = GridBagControl.getDefaultConstraints();
		textConstraints.weightx = 1.0;
		textConstraints.fill = GridBagConstraints.HORIZONTAL;

	// Make the grid bag panel.
		JPanel p;
		GridBagControl gc;

		p = new JPanel();  // panel to layout panes for each option
		gc = new GridBagControl( p );  // used to layout panel

	// Space at the top.
		gc.addVerticalSpace();

	// Create a label for the password field.
		JLabel title = new JLabel( getLocalizedString( "InstallPassword" ) );
		Font boldFont = CustomInstaller.getBoldFont( title.getFont() );
		LocaleTranslator.setFont( title, boldFont );
		gc.endRow( title );

	// Space between label and text.
		gc.addVerticalSpace();

	// Password field.
		password = new JPasswordField();
		password.setToolTipText( getLocalizedString( "PasswordToolTip" ) );
		password.setEditable( true );
		gc.endRow( textConstraints, password );

	// Space at the bottom.
		gc.addVerticalSpace();

	// Add all panes.
		add( p );

		return;
	}  // PasswordPanel

}  // PasswordPanel
