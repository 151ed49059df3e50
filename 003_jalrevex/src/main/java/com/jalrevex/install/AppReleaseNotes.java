/*
 * Copies a list of release-note files from a folder on the install media into the application
 * directory, and queues each copied file for deletion by the uninstaller. A subclass passes the
 * file names to the constructor and sets m_CDFolderPath. Doit then runs DoitImp either on a new
 * thread or inline. Both the media root and the destination root are read from the panel's
 * property list when DoitImp runs. Missing files are skipped, and a copy error on one file does
 * not stop the others.
 */
package com.jalrevex.install;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;

/**
 * Installer class used to install the
 * <application> Release Notes
 *
 * This custom action is not required, but if it is used then it <b>must</b>
 * subclass this abstract class.  
 */
public abstract class AppReleaseNotes extends TestableInstallPanel implements Runnable {

   /**
    * Folder within the CD tree where the release notes live.
    * For example, if the release notes are in
    *
    *       <cd image root>\Documentation\App Release Notes
    *
    * then m_CDFolderPath must be set to Documentation\App Release Notes
    */
protected String m_CDFolderPath = new String();

   /**
    * Constructor
    *
    * @param fileList Array of the files that must be installed
    * @param fileCount total number of files in fileList
    * @param p Panel properties
    * @param l log
    */
  public AppReleaseNotes ( String fileList[], int fileCount, PropertyList p, Log l ) {
   super( "Application Release Notes", p, l );  //chain super class constructor

   // Only the first fileCount entries are copied into a new array. fileCount larger than
   // fileList.length throws ArrayIndexOutOfBoundsException, and a smaller count drops the trailing
   // names.
   m_fileList = new String[ fileCount ];
   for( int i=0; i<fileCount; i++ )
      m_fileList[i] = new String( fileList[i] );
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
    * The file to be installed.  Set by subclass.
    */
protected String m_fileList[];

   /**
    * Copies the <application> Release Notes
    * files from the CD to installDirectory. Files to be installed are in the list m_fileList[]
    */
public void DoitImp () {
   log( "****** App Release Notes *** Beginning installation" );
   boolean	failed = false;
   String installRoot = getPropertyList().getProperty( "applicationDirectory", "" );
   // startFolder is cdImageRoot and m_CDFolderPath joined directly with no separator inserted, so
   // one of the two must carry it. For example, root D:\ and folder Documentation\Notes give
   // D:\Documentation\Notes.
   String cdImageRoot = getPropertyList().getProperty( "browserInstallRootFolder", "" );

     // Construct full path of the release notes folder on CD
   String startFolder = new String( cdImageRoot +  m_CDFolderPath );

   debug( "installRoot is " + installRoot );
   debug( "startFolder is " + startFolder );

     //CD may not have any release notes, only copy if exists
  com.valbeza.io.FileSystem fs = new com.valbeza.io.FileSystem();

  int i;
  // Each entry is handled on its own: a missing file is skipped and an exception only sets failed,
  // so the loop always reaches the last entry.
  for( i=0; i<m_fileList.length; i++ ) {
        // If release notes not on CD, give it up
      File nf = new File( startFolder + File.separator + m_fileList[ i ] );
      if( nf.exists() == true  ) {
         try {
               // Copy the release notes to installDirectory
            debug( "copying " + m_fileList[i] );
            // The entry name is appended under installRoot as given, so a name with a subfolder
            // keeps that subfolder at the destination; only the immediate parent folder is created
            // below.
            File destFile = new File(  installRoot + File.separator + m_fileList[ i ] );

               //make sure install directory exists
            if( destFile.getParentFile().exists() == false )
               destFile.getParentFile().mkdir();

            fs.copyFile( nf, destFile );

               //add to uninstaller
            com.valbeza.JExpress.Installer.CustomUninstaller cu = new com.valbeza.JExpress.Installer.CustomUninstaller();
            // The copied file's absolute path is queued for deletion at uninstall. The entry is
            // passed on with append, keyed by the application directory, only when
            // FORWARD_TO_FRAMEWORK is set.
            cu.deleteFile( destFile.getAbsolutePath() );
            log( "adding to uninstaller: delete file " + destFile.getAbsolutePath()  );
            if( FORWARD_TO_FRAMEWORK)
					cu.append( getPropertyList().getProperty( "applicationDirectory", "" ));
            }
         catch ( Exception e ) {
            failed = true;
            log( "caught exception while copying " + m_fileList[ i ] + ": " + e.getMessage() );
            }
         }
      else {
            //file not there to be installed, release notes aren't that important
         if ( BrowserInstallRootFolder.INSTALLING_FROM_CD ) {
				   String msg = new String( nf.getAbsolutePath() + ", not found." );
		        log( "Skipping App Release Notes install, " + msg );  //may be partial install
		        note( "Note: " + msg + ".\nYou can view this application's release notes "
            	    + " at http://www.vendor.example/index.php?object=280"  );  //tell user may be partial
            }
         }
      }

   // failed is set only by an exception during a copy, so skipping missing files still ends with
   // the success line.
   if( failed == false ) {
      log( "*** App Release Notes *** Successful install" );
      }

   }

}
