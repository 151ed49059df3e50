/*
 * Shows the read-me text, whose file name comes from the installReadmeFilename property, in a text
 * panel that reports its name as ReadMePanel.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class ReadMePanel extends TextPanel
	implements
		JExpressConstants
{
	@Override
    public String getName()
	{
		return "ReadMePanel";
	}  // getName

	public ReadMePanel( PropertyList properties, Log errorLog )
	{
		super( properties, errorLog );

		setTextFilename( properties.getProperty( "installReadmeFilename" ) );

		return;
	}  // ReadMePanel

}  // ReadMePanel
