/*
 * Shows the license text, whose file name comes from the installLicenseFilename property, in a
 * text panel whose Next button carries the localized agreement label and the finished-button icon
 * instead of the plain next ones.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class LicensePanel extends TextPanel
	implements
		JExpressConstants
{
	@Override
    public String getNextButtonLabel()
	{
	// Get the localized label to use on the Next
	// button.
		return Installer.getInstaller().getLocalizedString( "AgreeButton" );
	}  // getNextButtonLabel

	@Override
    public String getNextButtonIconName()
	{
		// Takes the default finished-button icon from the parent panel classes, where the trial
		// panel above uses the default install icon.
		return getDefaultFinishedButtonIconName();
	}  // getNextButtonIconName

	@Override
    public String getName()
	{
		return "LicensePanel";
	}  // getName

	public LicensePanel( PropertyList properties, Log errorLog )
	{
		super( properties, errorLog );

		setTextFilename( properties.getProperty( "installLicenseFilename" ) );

		return;
	}  // LicensePanel

}  // LicensePanel
