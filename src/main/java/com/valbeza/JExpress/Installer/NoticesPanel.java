package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.JExpress.JExpressStatusLog;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

//
//	NoticesPanel welcomes the user.
//
public class NoticesPanel extends WizardPanel
	implements
		JExpressConstants,
		InstallPropertyNames,
		InstallerConstants
{
// Fields.
	JPanel borderPanel;
	/**
	 * Each label field is set once, when the subpanel that shows it is built.
	 */
	JPanel noticesPanel;
	JLabel installingLabel,
			packageName,
			packageCopyright,
			author,
			packageRights,
			webSite,
			installerCopyrightNotice,
			installerAllRightsReserved;
	/**
	 * Filled in by aboutPanel and productPanel and null until those run, so the constructor's log
	 * message relies on the panels being built first.
	 */
	String packageString,
			packageCopyrightString,
			authorString,
			webSiteString;

	/**
	 * Instance field initializers run after the superclass constructor returns, so this holds
	 * default constraints when the constructor body sets its anchor to CENTER, before productPanel
	 * uses it.
	 */
	public GridBagConstraints centeredLabelConstraints = GridBagControl.getDefaultConstraints();

// Methods.
	private final JPanel aboutPanel()
	{
		JPanel aboutPanel;
		Font bigFont;

		aboutPanel = new JPanel();
		aboutPanel.setLayout( new BorderLayout() );

		// Note: use bigFont for the name of the package.
		bigFont = new Font( "Big", Font.BOLD, 12 );

		// Top spacer.
		aboutPanel.add( new JLabel( " " ), BorderLayout.NORTH );

		// The localized AboutToInstall heading takes the middle slot, with the package name placed
		// below it.
		installingLabel = new JLabel( getLocalizedString( "AboutToInstall" ), JLabel.CENTER );
		LocaleTranslator.setFont( installingLabel, bigFont );
		aboutPanel.add( centerLabel( installingLabel ), BorderLayout.CENTER );
	
		// Name and version are joined by two spaces: packageName "Demo" and packageVersion "2.1"
		// give "Demo  2.1", and with both missing the result is just the two spaces.
		packageString = getPropertyList().getProperty( "packageName", "" ) + "  " + getPropertyList().getProperty( "packageVersion", "" );
		packageName = new JLabel( packageString, JLabel.CENTER );
		LocaleTranslator.setFont( packageName, bigFont );
		aboutPanel.add( centerLabel( packageName ), BorderLayout.SOUTH );

		// Show the package being installed as the installer's status.
		Installer.getInstaller().setStatus( getLocalizedString( "Installing", packageString ) );

		return aboutPanel;
	}  // aboutPanel

	private final JPanel productPanel()
	{
		JPanel productPanel;

	// Use bold to emphasize the author, copyright and web site.
		Font boldFont;

		// One bold font, derived from the author label's font, is shared by all three labels.
		authorString = getPropertyList().getProperty( "author", "" );
		author = new JLabel( authorString, JLabel.CENTER );
		boldFont = CustomInstaller.getBoldFont( author.getFont() );
		LocaleTranslator.setFont( author, boldFont );
		packageCopyrightString = getPropertyList().getProperty( "packageCopyright", "" );
		packageCopyright = new JLabel( packageCopyrightString, JLabel.CENTER );
		LocaleTranslator.setFont( packageCopyright, boldFont );
		webSiteString = getPropertyList().getProperty( "webSite", "" );
		webSite = new JLabel( webSiteString, JLabel.CENTER );
		LocaleTranslator.setFont( webSite, boldFont );

		GridBagControl gc;

		productPanel = new JPanel();  // panel to layout panes for each option
		gc = new GridBagControl( productPanel );  // used to layout panel

	// Space at the top.
		gc.addVerticalSpace();

		if ( authorString.length() > 0 )
		{
			gc.add( centeredLabelConstraints, author );
			gc.endRow();
		}
		else
		{
			gc.addVerticalSpace();
		}

		gc.add( centeredLabelConstraints, packageCopyright );
		gc.endRow();

		gc.add( centeredLabelConstraints, webSite );
		gc.endRow();

	// Space at the bottom.
		gc.addVerticalSpace();

		return productPanel;
	}  // productPanel

	private final JPanel copyrightPanel()
	{
		JPanel copyrightPanel;

	// Set the spacing around the panel.
		int Margin = 20;
		// The top margin is doubled, so with Margin 20 the border is 40 above, 20 on each side and
		// 0 below.
		Border emptyBorder = new EmptyBorder( ( Margin * 2 ), Margin, 0, Margin );
		copyrightPanel = new JPanel();
		copyrightPanel.setLayout( new BorderLayout() );
		copyrightPanel.setBorder( emptyBorder );

	// Note: these look better in a smaller size font.
		Font smallFont;

		smallFont = new Font( "Small", Font.PLAIN, 10 );

		// Top spacer.
		copyrightPanel.add( new JLabel( " " ), BorderLayout.NORTH );

		// This notice is fixed text, while the rights line below is localized.
		installerCopyrightNotice = new JLabel( "JExpress Installer \u00a9 1997-2007 Example Software", JLabel.CENTER );
		LocaleTranslator.setFont( installerCopyrightNotice, smallFont );
		copyrightPanel.add( UiLayoutUtilities.centerLabel( installerCopyrightNotice ), BorderLayout.CENTER );

		// Localized "All rights reserved".
		installerAllRightsReserved = new JLabel( getLocalizedString( "RightsReserved" ), JLabel.CENTER );
		LocaleTranslator.setFont( installerAllRightsReserved, smallFont );
		copyrightPanel.add( UiLayoutUtilities.centerLabel( installerAllRightsReserved ), BorderLayout.SOUTH );

		return copyrightPanel;
	}  // copyrightPanel

	/**
	 * A one-cell GridLayout stretches the label over the panel's whole width, so the label's own
	 * CENTER alignment is what centers its text.
	 */
	JPanel centerLabel( JLabel l )
	{
		JPanel p;

		p = new JPanel();
		p.setLayout( new GridLayout( 1, 1) );
		p.add( l );

		return p;
	}  // centerLabel

	public void userCanceled()
	{
		// Only writes to the installer's log; nothing here stops or undoes the installation.
		Installer.getInstaller().logToInstaller( "User cancelled installation." );

		return;
	}  // userCanceled

	/**
	 * Only the prefix is tested, so any value starting with the trial class's full name counts; a
	 * missing property reads as empty and gives false.
	 */
	private final boolean trialCopy()
	{
	// Return true if the designer has designated this a trial installation.
		boolean trialCopy = false;
		String command;

		command = Installer.getInstaller().getProperty( "customBeforeInstallWizardPanelClass", "" );
		trialCopy = command.startsWith( "com.valbeza.JExpress.Installer.JExpressCustomClass" );

		return trialCopy;
	}  // trialCopy

	@Override
	public String getName()
	{
		// trialCopy reads the property again on each call, so the name follows its current value.
		String name = "WelcomePanel";

		if ( trialCopy() )
			name = "TrialWelcomePanel";

		return name;
	}  // getName

	/**
	 * Both overloads forward to the shared installer; the second passes a value to be filled into
	 * the localized text.
	 */
	private final String getLocalizedString( String key )
	{

		return Installer.getInstaller().getLocalizedString( key );
	}  // getLocalizedString

	private final String getLocalizedString( String key, String variable )
	{

		return Installer.getInstaller().getLocalizedString( key, variable );
	}  // getLocalizedString

	public NoticesPanel( PropertyList properties, Log errorLog )
	{
		super( properties, errorLog );

	// Set up the labels.
		centeredLabelConstraints.anchor = GridBagConstraints.CENTER;

	// Set appearance.
		int Margin = 20;
		Border emptyBorder = new EmptyBorder( Margin, Margin, Margin, Margin );
		setLayout( new BorderLayout() );
		setBorder( emptyBorder );

	// Add the information panels.
		borderPanel = new JPanel();
		borderPanel.setLayout( new BorderLayout() );
		// This build order sets packageString, packageCopyrightString and webSiteString, which the
		// log message below reads; aboutPanel also sets the installer's status as it runs.
		borderPanel.add( aboutPanel(), BorderLayout.NORTH );
		borderPanel.add( productPanel(), BorderLayout.CENTER );
		borderPanel.add( copyrightPanel(), BorderLayout.SOUTH );

		add( borderPanel );

	// Log the installation to the status log.
		String message;
		if ( trialCopy() )
			message = "Installing trial ";
		else
			message = "Installing full ";

		message +=
				packageString
				+ ", "
				+ packageCopyrightString
				+ ", "
				+ webSiteString
				;
		// The message goes to a new status log object that is not kept afterwards.
		new JExpressStatusLog( message );

	}  // NoticesPanel

}  // NoticesPanel
