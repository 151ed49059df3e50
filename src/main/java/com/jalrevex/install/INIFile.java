/*
 * Installs one INI file twice, backing up any file it replaces each time. The first copy goes to a
 * destination in the application tree, by default its bin folder; the second goes to the Windows
 * directory. Only after the first copy succeeds does it record the installed path in the Windows
 * registry and Java system preferences, and queue that copy for removal by the uninstaller. The
 * source path comes from a property or from a default under the start directory. A missing source
 * warns the user only when installing from CD. Results are logged as a successful or partial
 * install, and unexpected errors are also shown to the user.
 */
package com.jalrevex.install;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.Date;

/**
 * Installer class used to install the INI file into a system
 * installation folder.  By default, this will install the 
 * INI file in the installDirectory.<bin> folder, and also
 * copies it into the Windows directory.
 */
public class INIFile extends TestableInstallPanel implements Runnable {

	//INI file destination, may be given through the protected constructor
	String m_destinationPath = null;
	
	//
	// Actual filenames for installing the INI file
	//
	public static final String INI_LATEST_SOURCE_CD_FOLDER 		= "INI";
	public static final String INI_DEFAULT_SOURCE_CD_FOLDER 	= INI_LATEST_SOURCE_CD_FOLDER + File.separator + "default";
	public static final  String INI_SOURCE_FILE_NAME			= "connect.ini";  //file to install
	/**
	 * The installed name differs from the source name, so each copy renames the file.
	 */
	public static final  String INI_INSTALL_FILE_NAME			= "xnconnect.ini"; //File name at install
	public static final  String INI_INSTALL_DEFAULT_SUB_FOLDER	= "bin"; //Place in installation tree where this file is installed by default
	public static final  String BACKUP_FOLDER_NAME				= "backup"; //folder name under install dir to backup files.
	public static final String CD_FOLDER_PATH = "\\Configuration\\APConfig\\INI" ;
	public static final String CD_FOLDER_PATH_DEFAULT = INIFile.CD_FOLDER_PATH + "\\default" ;
	
	//
	// Names of properties used to retrieve specific information from the property list
	//
	public static final String INSTALL_SOURCE_FULLPATH_PROPERTY_NAME			= "iniSourceCDFolder"; //source location of INI file
	
	
	/**
	 * Constructor
	 * 
	 * @param p Panel properties
	 * @param l log
	 */
	public INIFile(  PropertyList p,  Log l) {
		super("INI File", p, l);  //chain super class constructor
	}

	/**
	 * Constructor.  Allows user to specify the location of the file
	 * to be installed.
	 * 
	 * @param destPath - folder of the installation file.
	 * @param p Panel properties
	 * @param l log
	 */
	protected INIFile( String destPath, PropertyList p, Log l ) {
			// Runs the public constructor first and then fixes the destination, so DoitImp skips
			// its default. destPath is a folder and the install file name is appended: C:\App\conf
			// gives C:\App\conf\xnconnect.ini.
			this( p, l );
			m_destinationPath = new String( destPath +  File.separator + INI_INSTALL_FILE_NAME );
	}

	/**
	 * Implemented for Runnable interface; runs DoitImp.
	 */
	public void run () {
		DoitImp();
	}

	/**
	 * Runs DoitImp in a new thread when forwarding to the
	 * framework outside debugging mode, otherwise runs it directly.
	 */
	protected void Doit () {
		if( FORWARD_TO_FRAMEWORK  &&  GetDebugging()  == false )
			new Thread(this).start();
		else
			DoitImp();
	}

    /**
     * This method actually installs the INI file w/backup and logs the action.
     * 
     */
public void DoitImp() {
   log( "****** INI File *** Beginning installation" );
   try {
       com.valbeza.runtime.WindowsRegistry wreg = new com.valbeza.runtime.WindowsRegistry();
       com.valbeza.runtime.WindowsDirs wd = new com.valbeza.runtime.WindowsDirs();
      String startDirectory = getPropertyList().getProperty( "startDirectory", "" );
      String installRootFolderPath = getPropertyList().getProperty( "applicationDirectory", "" );

		 	//Without an explicit destination, install INI into the default <bin> location
		if ( null == m_destinationPath) {
		 	String defaultDestPath = null;

		    if ( null == defaultDestPath) {
				// The default destination is applicationDirectory\bin\xnconnect.ini, for example
				// C:\App\bin\xnconnect.ini. Once set, m_destinationPath keeps that value for later
				// runs of this instance.
				defaultDestPath = new String(installRootFolderPath  + File.separator + INI_INSTALL_DEFAULT_SUB_FOLDER + File.separator + INI_INSTALL_FILE_NAME);
				debug( "Using default destination of " +  defaultDestPath);
		    }
				 	 
		m_destinationPath = new String( defaultDestPath  );
		}
       
       log ("Destination file is " + m_destinationPath );

	 	 //
	 	 // Next locate source file to install into the destination path.
	 	 //
		String fileSourcePath = getPropertyList().getProperty( INSTALL_SOURCE_FULLPATH_PROPERTY_NAME,
			startDirectory + File.separator + INI_LATEST_SOURCE_CD_FOLDER + File.separator + INI_SOURCE_FILE_NAME ) ;

      // fileSourcePath is the iniSourceCDFolder property when set, otherwise
      // startDirectory\INI\connect.ini.
      debug ( "Looking for INI file "+  fileSourcePath );
      File flSource = new File( fileSourcePath  );

      if  ( flSource.exists()  ) {
         debug ( "Found source INI at " + flSource.getAbsolutePath() );

    	   //determine destination of installed INI file
    	 File flDest = new File( m_destinationPath);

         // Both copies write their backups to this same folder under the application directory.
         File flBackup = new  File(
				installRootFolderPath + File.separator +
				 BACKUP_FOLDER_NAME);

	 	   //see if we need to copy the file
         boolean bSuccess = true;
         com.valbeza.JExpress.Installer.CustomUninstaller cu = new com.valbeza.JExpress.Installer.CustomUninstaller();
         com.valbeza.io.FileSystem fsys = new com.valbeza.io.FileSystem();
         // The registry, preferences and uninstaller steps run only after a successful copy into
         // the application tree. The Windows-directory copy below is tried whatever happens here.
         try {
         	// install INI file to install directory
			if (Utilities.InstallFileWithBackup(
	               flSource,
				   new Date( flSource.lastModified()),
				   flDest,
				   flBackup,
				   fsys) == true ){

               debug ( "Copied " + flSource.getAbsolutePath() + " to " +
							flDest.getAbsolutePath() );
				String regPath = "XNTechnologies/INI";
				String nodeName = "path";
				debug ( "Java prefs registry path is " + regPath );
				debug ( "registry node name for installed path is " + nodeName );

				

			  	debug( "registry path for INI is " + "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\INI" );
             	 
                 // If the native registry write throws, the preferences write and uninstaller
                 // entry are skipped, and the catch below sets bSuccess to false.
                 java.util.prefs.Preferences prefs = java.util.prefs.Preferences.systemRoot().node( regPath );

				// Write the same value through the native registry and through Java preferences.
			wreg.replaceData(
				"HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\INI",
					nodeName,
					flDest.getAbsolutePath() ) ;         
                prefs.put(  nodeName, flDest.getAbsolutePath() );
                
				//set uninstaller to delete installed INI
			   cu.deleteFile( flDest.getAbsolutePath() );
               log( "adding to uninstaller: delete file " + flDest.getAbsolutePath()  );
		         // The uninstaller entry is passed on with append only when forwarding to the
		         // framework.
		         if( FORWARD_TO_FRAMEWORK)
					cu.append( getPropertyList().getProperty( "applicationDirectory", "" ));

               bSuccess = true;
            }
			else { // not successful copy op.
               log("Failed to install file with backup to install tree.");
               bSuccess = false;
            }
         } catch (Exception e ) {
            bSuccess = false;
			log ( "Exception thrown while installing file with backup. " +e.getMessage() );
         }
      	 // now back up &  install INI  file to system directory
         try {            
         	// The second copy uses the same source and backup folder but targets the Windows
         	// directory under the install name. This copy is not queued for uninstall.
         	String systemPath = wd.getWindowsDirectory();
 
 			debug( "system path is " + systemPath );
         	flDest = new File( systemPath + File.separator + INI_INSTALL_FILE_NAME  ); 

         	if (Utilities.InstallFileWithBackup(
	               flSource,
				   new Date( flSource.lastModified()),
				   flDest,
				   flBackup,
				   fsys) == true ){

               debug ( "Copied " + flSource.getAbsolutePath() + " to " +
							flDest.getAbsolutePath() );
            }
			else { // not successful copy op.
               log("Failed to install file with backup to system folder");
				bSuccess = false;
            }

         } catch (Exception e ) {
            bSuccess = false;
			log ( "Exception thrown while installing file with backup. " +e.getMessage() );
         }

        // bSuccess is false if either copy failed or threw, which gives the partial-install log
        // line; the user is not notified in either case.
        if( bSuccess == true )
           log( "*** INI File *** Successful install" );
        else
           log( "*** INI File *** Partial install" );
         
	  } else { // !flsource.exists()
		  	String warningMsg = "";
		  	// Outside a CD install, a missing source is neither logged nor shown.
		  	if ( BrowserInstallRootFolder.INSTALLING_FROM_CD) {
			warningMsg = "Warning: No INI file found in " + fileSourcePath;
			log ( warningMsg );
			note ( warningMsg + ". " + GetIncompleteMsg() );
		  	}
	  }
   } catch (Exception e) {
      // Only exceptions raised outside the two inner try blocks reach here, and they are both
      // logged and shown to the user.
      String errMsg = " Unexpected exception caught while installing the INI File.";
      	log( errMsg + " " + e.getMessage() );
   		note   ( errMsg + GetIncompleteMsg()); //only note warning on failure
   }
 }

  /**
   * Builds the text appended to user-facing INI warnings, telling the user where to get the
   * correct file.
   */
  private String GetIncompleteMsg () {
		String msg = "\nInstallation may be incomplete.  Install the correct INI file" +
			" from either the Vendor Software and Documentation CD or";
		msg += " http://www.vendor.example/index.php?object=304";
		return msg;
    }

}
