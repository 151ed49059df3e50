/*
 * Installs an XML configuration file through the ApplicationFile superclass. The constructor fills
 * the inherited source and target name and folder fields. DoitImp then copies the file from the
 * application's bin folder with CopyFileToDestination. If that copy fails during a CD install and
 * the source file is also absent, the user is warned to place the file by hand; any other failure
 * passes without a message.
 */
package com.jalrevex.install.boardconfig;

import com.jalrevex.install.ApplicationFile;
import com.jalrevex.install.BrowserInstallRootFolder;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;

/**
 * Copy the BoardConfig xml file from the CD or current directory to the
 * destination target directory.
 */
public class BoardConfigXMLFile
 extends ApplicationFile
{
    /**
     * Constructor
     *
     * @param propertyList properties need for installation
     * @param log used to log installer messages
     */
    public BoardConfigXMLFile( PropertyList propertyList, Log log )
    {
        super( "BdCfg_XML_FILE", propertyList, log );

        // Inherited fields read by the superclass: the source folders for a CD install and a
        // non-CD install.
        FILE_SOURCE_CD_FOLDER = "\\Configuration\\APConfig\\XML\\";
        FILE_SOURCE_NON_CD_FOLDER = "\\InstallerFiles\\";
        // Source file name
        FILE_SOURCE_FILE_NAME = "BoardConfig.xml";
        // Target file name
        FILE_INSTALL_FILE_NAME = "BoardConfig.xml";
        // Default target sub-folder
        FILE_INSTALL_DEFAULT_SUB_FOLDER = "";
        // Backup folder
        BACKUP_FOLDER_NAME   = "backup";
    }

    /**
     * Copy the file from the install location to the application directory.
     */
    public void DoitImp()
    {
        boolean bCopied = false;

        String fApplicationRootDirectory = getPropertyList().getProperty(
         "applicationDirectory", "" );

        // With applicationDirectory C:\App this gives C:\App\bin\ followed by the source file
        // name.
        String strSource = fApplicationRootDirectory + File.separator +
         "bin" + File.separator + FILE_SOURCE_FILE_NAME;

        bCopied = CopyFileToDestination( strSource, false, true );
        if ( bCopied == false ) {
            // The warning appears only for CD installs, and only when the source file itself is
            // missing.
            if ( BrowserInstallRootFolder.INSTALLING_FROM_CD ) {
                File fileTestFile = new File( strSource );
                if ( !fileTestFile.exists() ) {
                    String strMsg = new String(
                     "Warning!  Could not find " + FILE_SOURCE_FILE_NAME + ".\n" +
                     "BoardConfig will not run without it.  Please search the JalreVex\n" +
                     "Software and Doc CD and place this file in the 'bin' directory of the\n" +
                     "install folder.  If you cannot find this file on the CD, contact JalreVex\n" +
                     "Tech Support to have one supplied before starting." );
                    log( strMsg );
                    note( strMsg );
                }
            }
        }
    } // end DoitImp

}
