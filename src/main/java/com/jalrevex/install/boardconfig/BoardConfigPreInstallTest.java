/*
 * Wizard panel that shows a bold centred status label and, on its first activation, stops
 * installation on Windows 95, 98 and NT by telling the user, logging to the installer and
 * aborting. Both navigation buttons stay disabled, so the panel moves on by itself through
 * showNextPanel. m_panelActivated makes later activations skip the check until reset clears it.
 */
package com.jalrevex.install.boardconfig;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * Checks that the operating system supports BoardConfig before installing.
**/
public class BoardConfigPreInstallTest
 extends WizardPanel
 implements InstallPropertyNames, InstallerConstants
{
    JLabel m_label;

	/**
	 * Becomes true after the operating-system check has run once; reset sets it back to false so
	 * the next activation repeats the check.
	 */
	boolean m_panelActivated = false;


    public BoardConfigPreInstallTest( PropertyList pl, Log log )
    {
        super( pl, log );

        setLayout( new BorderLayout() );

        int jlFontStyle = Font.BOLD;
        int jlFontSize = 14;
        String jlFontName = "BigFont";
        Font jlFontSettings = new Font(jlFontName, jlFontStyle, jlFontSize);
        String strInitLabel = new String(
         "Preparing to install BoardConfig." );
        m_label = new JLabel( strInitLabel, JLabel.CENTER );
        m_label.setFont( jlFontSettings );
        add( m_label, BorderLayout.CENTER );

    }

    /**
     * The user cannot go back from this panel.
     *
     * @return false, always
     */
    public boolean isPreviousButtonEnabled()
    {
        return false;
    }


    /**
     * Next button is not enabled.
     *
     * @return false, always
     */
    public boolean isNextButtonEnabled()
    {
        // The user cannot press Next; setActive moves the wizard on instead.
        return false;
    }


    public void reset()
    {
        m_panelActivated = false;
    }


    public void setActive( boolean bActive )
    {
        // Deactivation needs no work.
        if ( bActive ) {
            if ( m_panelActivated ) {
            	// Test already run; move straight on to the next panel.
            	showNextPanel();
            }
            else {
	            // Every other Windows version passes with no message.
	            if ( isWindows95() || isWindows98() || isWindowsNT() ) {
	                String strMsg = new String(
	                 "BoardConfig software uses USB communications that are only" +
	                 " supported on Windows 2000 and Windows XP." );
	                note ( strMsg );
	                CustomInstaller.logToInstaller( "aborting install. " + strMsg );
	                abort();
	            }
                m_panelActivated = true;
                showNextPanel();
            }
        }
    }


}
