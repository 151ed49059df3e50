/*
 * Base for installer panels that copy one application file to a destination path chosen by the
 * subclass. The source comes from the install media or from a folder under the application
 * directory. Subclasses fill in the protected folder and name fields, implement DoitImp, and call
 * CopyFileToDestination from it. They may then call WriteFileLocationToRegister to record where
 * the file went. Doit starts DoitImp on its own thread when forwarding to the framework outside
 * debugging, otherwise it calls DoitImp inline. Which source folder is used depends on the shared
 * flag BrowserInstallRootFolder.INSTALLING_FROM_CD.
 */
package com.jalrevex.install;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.Date;

/**
 *
 * This class defines the interface for installing a single application
 * file.
 * 
 * <P>A subclass implements the DoitImp() method and invokes the
 * CopyFileToDestination() protected method within the DoitImp.</P>
 *
 */
public abstract class ApplicationFile extends TestableInstallPanel implements Runnable {

	//-----------------------------------------------------------------------------------
	//  Member variables
	//-----------------------------------------------------------------------------------
 		//folder in CD Images of source
	protected	String FILE_SOURCE_CD_FOLDER 					= "";
 		//folder under the install root used when not installing from CD
	protected	String FILE_SOURCE_NON_CD_FOLDER 			= "";
  		//file to install
	protected	String FILE_SOURCE_FILE_NAME				      = "";
  		//File name at install, same as source file name
	protected	String FILE_INSTALL_FILE_NAME				      = "";
	  	//Place in installation tree where this file is installed by default
	protected	String FILE_INSTALL_DEFAULT_SUB_FOLDER	   = "";
		//folder name under install dir to backup files.
	protected	String BACKUP_FOLDER_NAME					   = "";

	/**
	 * Read once in the constructor from the startDirectory property, defaulting to an empty string
	 * when the property is unset.
	 */
	protected String m_startDirectory;
	/**
	 * Kept from the constructor to name this file in log and debug messages.
	 */
	protected String m_debugName;
	
	//-----------------------------------------------------------------------------------
	//  End Member variables
	//-----------------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * 
	 * @param debugName Debug name of the application file
	 * @param p Panel properties
	 * @param l log
	 */
	public ApplicationFile( String debugName, PropertyList p, Log l ) {
		super( debugName, p, l );  //chain super class constructor
		m_debugName = debugName;
		m_startDirectory = getPropertyList().getProperty( "startDirectory", "" );
	}

	/**
	 * Implemented for the runnable interface; invokes the DoitImp method.
	 * 
	 */
	public void run () {
		DoitImp();
	}

	/**
	 * Runs DoitImp in a new thread when forwarding to the
	 * framework outside debugging mode, otherwise runs it directly.
	 */
	protected void Doit () {
		if ( FORWARD_TO_FRAMEWORK && GetDebugging() == false )
			new Thread(this).start();
		else
			DoitImp();
	}

	/*
	 * implements main method for installing file
	 */
	public abstract void DoitImp();

	
    /**
     * This method actually installs the file w/backup and logs the action.
     * 
     *
     *	@param destinationPath 			- string representation of the desired path for the destination file
     *  @param 	backupOldFile 			- true if old file should be backed up (if exists)
     *  @param 	deleteFromUninstaller 	- true if uninstaller should delete file when uninstalling.
     * @return boolean true if successful
     */
	protected boolean CopyFileToDestination(String destinationPath, boolean backupOldFile, boolean deleteFromUninstaller ) {

		String fileSourcePath = "";
		String installRootFolderPath = getPropertyList().getProperty( "applicationDirectory", "" );

		// From CD, the source is FILE_SOURCE_CD_FOLDER under the browserInstallRootFolder
		// property; otherwise it is FILE_SOURCE_NON_CD_FOLDER under applicationDirectory. Both use
		// FILE_INSTALL_FILE_NAME as the file name. For example, C:\App with folder depends and
		// name a.dll gives C:\App\depends\a.dll.
		if ( BrowserInstallRootFolder.INSTALLING_FROM_CD)
			fileSourcePath  = getPropertyList().getProperty( "browserInstallRootFolder" ) +
				File.separator + FILE_SOURCE_CD_FOLDER + File.separator + this.FILE_INSTALL_FILE_NAME;
		else
			fileSourcePath = installRootFolderPath + File.separator + this.FILE_SOURCE_NON_CD_FOLDER +
				File.separator + this.FILE_INSTALL_FILE_NAME;

		debug( "Looking for FILE file " +  fileSourcePath );
		File flSource = new File( fileSourcePath  );

		if  ( flSource.exists()  ) {

			debug ( "Found source " + this.m_debugName + " FILE at "
				+ flSource.getAbsolutePath() );

			//determine destination of installed file
			File flDest = new File(destinationPath);

			// The backup folder is BACKUP_FOLDER_NAME under the application directory, for example
			// C:\App\backup when the name is backup.
			File flBackup = new  File(
				installRootFolderPath + File.separator + BACKUP_FOLDER_NAME);
		         
			//see if we need to copy the file
			com.valbeza.io.FileSystem fs = new com.valbeza.io.FileSystem();

			try {
				// With backup, InstallFileWithBackup gets the source's modification time, and a
				// false result returns false before any uninstaller entry is made. Without backup,
				// the file is copied straight to destinationPath.
				if (backupOldFile == true ) {
					if (Utilities.InstallFileWithBackup(
						flSource, new Date( flSource.lastModified() ), flDest, flBackup,  fs) == false ){
                        log("Error in backing up file: " + m_debugName);
						return false;
					}
				} else { //without backup
					 new com.valbeza.io.FileSystem().copyFile(fileSourcePath , destinationPath);
				}
				
				//log successful copy operation
					debug ( "Copied " + flSource.getAbsolutePath() + " to " +
									flDest.getAbsolutePath() );

				//add file to uninstaller
				if ( deleteFromUninstaller == true ) {
					// The copied file is queued for deletion only when deleteFromUninstaller is
					// true. append's boolean result only chooses which log line is written; a
					// failed append still leaves the method returning true.
					com.valbeza.JExpress.Installer.CustomUninstaller cu = new com.valbeza.JExpress.Installer.CustomUninstaller();
					cu.deleteFile( flDest.getAbsolutePath() );
					if( cu.append( installRootFolderPath ) ) {
						log( "Adding to uninstaller file: delete file " + flDest.getAbsolutePath() );
					} else {
						log( "Unable to add to uninstaller file: delete file " + flDest.getAbsolutePath() );
					}
				}
			} catch (Exception e ) {
					// Any exception from copying or from the uninstaller step returns false, even
					// if the copy itself had already finished.
					log ( "Exception thrown while installing file (" + m_debugName +") with backup. " +e.getMessage() );
					return false;
				}
	
			return true;   //success
		} else {
			// A missing source is reported only in the log and returns false; the user is not
			// notified.
			log ( "Application file " + m_debugName + " does not exist in file location: " + fileSourcePath );
			return false; //failure
		}
	}
	
   	   /**
    * This method writes to the Windows registry (HKEY_LOCAL_MACHINE) the fullpath of the 
    * corresponding installed file.
 	*
 	*	@param fullPath - fullpath of the file to be installed.
     * @return boolean true if successful
    */
	protected boolean WriteFileLocationToRegister(String fullPath) {
  	 
		try {
			com.valbeza.runtime.WindowsRegistry wreg = new com.valbeza.runtime.WindowsRegistry();
			File flDest = new File(fullPath);

			// The same absolute path is written twice: directly to a fixed key under
			// HKEY_LOCAL_MACHINE\SOFTWARE, and as the path entry of a Java system-preferences node
			// at regPath.
			String regPath = "XNTechnologies/INI";
			String nodeName = "path";
			debug ( "Java prefs registry path is " + regPath );
			debug ( "registry node name for installed path is " + nodeName );

			debug( "registry path for " + this.m_debugName + " FILE is " + "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\INI" );
			 
			java.util.prefs.Preferences prefs = java.util.prefs.Preferences.systemRoot().node( regPath );

			// Write the same value through the native registry and through Java preferences.
			wreg.replaceData(
				"HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\INI" ,
				nodeName,
				flDest.getAbsolutePath() ) ;
			// This preferences write runs only if the native registry write did not throw. An
			// exception from either write is logged and returns false.
			prefs.put(  nodeName, flDest.getAbsolutePath() );

			return true;
		} catch (Exception e) {
						log ( "Exception thrown while installing file with backup. " +e.getMessage() );
						return false;
		}
   }
 }
