/*
 * Installs a DLL by copying it from a folder under the application directory to wherever the DLL
 * is already found on the path, or else into System32 under the registry's PathName folder. Doit
 * either starts run, which calls DoitImp, on a new thread or calls DoitImp directly. DoitImp
 * checks the source, picks the target, moves any existing target into a backup folder under a free
 * name, copies the new file and stamps both copies with m_publishDate. Each failure it detects is
 * logged, shown to the user with note and ends the install with abort.
 */
package com.jalrevex.install;

import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.Date;

/**
 * Installs the XNNetLib DLL, backing up any copy already installed.
 */
public class XNNetLibDLL
 extends TestableInstallPanel implements Runnable
{
    /**
     * Subfolder of the application directory to read the DLL from; null keeps the lib subfolder.
     */
    String m_sourcePathSubFolder = null;
    // May 16, 2006 1:42 pm
    protected Date m_publishDate = new Date(106, 4, 16, 13, 42);

    /** File name the target must have */
    private String PRODUCT_FILE = "XNNetLib.dll";


    /**
     * Reads XNNetLib.dll from the lib subfolder.
     */
    public XNNetLibDLL( PropertyList properties, Log log )
    {
        super( "XNNetLib.dll", properties, log );
    }
    /**
     * Chains to the two-argument constructor, so the file name is XNNetLib.dll.
     */
    protected XNNetLibDLL( String srcFolder, PropertyList properties, Log log )
    {
        this ( properties, log );
        if ( srcFolder != null )
            m_sourcePathSubFolder = new String( srcFolder );
    }

    protected XNNetLibDLL( String productFileName, String srcFolder,
                           PropertyList properties, Log log )
    {
        super( productFileName, properties, log );
        // Changes the file name of this instance only.
        PRODUCT_FILE = productFileName;
        if ( srcFolder != null ) {
            m_sourcePathSubFolder = new String( srcFolder );
        }
    }

    /**
     * Perform the installation
     */
    public void run()
    {
        // Entry point for the thread that Doit starts.
        DoitImp();
    }


    /**
     * Main entry point for launching installation of the XNNetLib DLL.
     */
    protected void Doit()
    {
        // Runs in the background only when forwarding to the framework outside debug mode;
        // otherwise the install runs on the caller's thread and returns when it ends.
        if ( FORWARD_TO_FRAMEWORK && !GetDebugging() )
            new Thread( this ).start();
        else {
            DoitImp();
        }
    }


    public void DoitImp()
    {
        log( "*** XNNetLib DLL *** Beginning installation" );

        try {

            FileSystem fsys = new FileSystem();

            // if installing into the lib directory
            String appRootDir = getPropertyList().getProperty(
             "applicationDirectory", "" );
            // With applicationDirectory C:\App this gives C:\App\lib, or C:\App\Depends when the
            // subfolder is Depends.
            String strSourceFolder = appRootDir +
             (File.separator + "lib");
            if ( m_sourcePathSubFolder != null )
                strSourceFolder = appRootDir +
                 (File.separator + m_sourcePathSubFolder);
            debug( "installFolder " + strSourceFolder );
            File fileSourceFile = new File( strSourceFolder, PRODUCT_FILE );
            // A missing source stops the install before any backup, delete or copy touches the
            // target machine.
            if ( !fileSourceFile.exists() ) {
                // Can't find files, alert user and abort
                String strMsg = new String(
                  "*** XNNetLib DLL *** Aborting installation." +
                  "The files needed to install the XNNetLib DLL are not located in the " +
                  strSourceFolder);
                log( strMsg );
                note( strMsg );
                abort();
                return;
            }
            log ( "Source file " + fileSourceFile.getAbsolutePath() +
                  " found, continuing" );

            // Intended file target
            File fileTargetFile = null;
            // Install path
            String strTestPath = fsys.findFileInPath( PRODUCT_FILE );
            // An empty result from the path search means no copy was found, so the target becomes
            // System32 under the folder named by the registry's PathName value.
            if ( strTestPath.length() == 0 ) {
                // Install into sysdir
                WindowsRegistry reg = new WindowsRegistry();
                String strRegKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
                String strPathFromReg = reg.getData( strRegKey, "PathName" );
                String strSysDir = strPathFromReg.concat("\\System32");
                fileTargetFile = new File( strSysDir, PRODUCT_FILE );
            }
            else {
                // A copy found on the path is replaced where it is, not installed a second time
                // elsewhere.
                fileTargetFile = new File( strTestPath );
            }
            log ( "Install path will be " + fileTargetFile.getAbsolutePath() );

            // An existing target is first copied into the backup folder and then deleted; only
            // after that is the new file copied in.
            if ( fileTargetFile.exists() ) {
                String strOldFileName = fileTargetFile.getName();
                // Backup folder
                File fileBackupFolder = new File( appRootDir + "\\backup" );
                // The backup folder sits directly under the application directory, and its path is
                // joined with Windows backslashes.
                String strOldFileBackupPath = fileBackupFolder.getAbsolutePath() + "\\" +
                 strOldFileName;

                // Create backup
                log( "XNNetLib DLL already installed. Backing up original to " +
                 fileBackupFolder.getAbsolutePath() );

                // Create backup folder if not extant
                if ( !fileBackupFolder.exists() ) {
                    // A freshly created folder is empty, so the free-name search in the else
                    // branch is not needed here.
                    boolean bCreateBkupFolder = fileBackupFolder.mkdir();
                    if ( bCreateBkupFolder == false ) {
                        String strMsg = new String(
                         "*** XNNetLib DLL *** Aborting install. Unable to create backup folder " +
                         fileBackupFolder.getAbsolutePath() );
                        log( strMsg );
                        note( strMsg );
                        abort();
                        return;
                    }
                }
                else {
                    // Test current backup file name
                    File fileTestFile = new File( strOldFileBackupPath );
                    log( "Backup folder already extant, looking for appropriate " +
                     "backup filename. " );
                    // Worked case: if the DLL name and name0 are already taken, the loop tries
                    // name0 (taken), then name1 (free), so the backup goes to name1; the counter
                    // is appended with no separator.
                    if ( fileTestFile.exists() ) {
                        // Find the next appropriate filename
                        int ii = 0;
                        String strNewTestFileBk = new String ( strOldFileBackupPath );
                        fileTestFile = new File ( strNewTestFileBk );
                        while ( fileTestFile.exists() ) {
                            strNewTestFileBk = strOldFileBackupPath +
                             Integer.toString( ii );
                            fileTestFile = new File ( strNewTestFileBk );
                            log( "trying " + strNewTestFileBk );
                            ii++;
                        }
                        strOldFileBackupPath = strNewTestFileBk;
                    }
                    log( "Backup file is " + strOldFileBackupPath );
                } // end else if backup folder extant

                // The backup gets a copy of the original and then the original's modification
                // time.
                File fileBackupFile = new File( strOldFileBackupPath );
                // Copy to backup location
                FileSystem.copyFile( fileTargetFile, fileBackupFile );
                // Set backed up file time to match the original
                fileBackupFile.setLastModified( fileTargetFile.lastModified() );

                // Now delete old file
                boolean bDeleted = FileSystem.removeFile( fileTargetFile.getAbsolutePath() );
                // A failed delete is only logged, and the install continues to the copy.
                if ( bDeleted == false ) {
                    log( "unable to delete " + fileTargetFile.getAbsolutePath() );
                }
                else {
                    debug( "deleted " + fileTargetFile.getAbsolutePath() );
                }
            }
            else {
                log( fileTargetFile.getAbsolutePath() + " not found." +
                 " Continuing install." );
            }

            // Copy file to target
            m_label.setText( "Installing XNNetLib DLL" );
            try {
                // A copy failure is shown to the user with advice to close running applications,
                // then abort is called and the install stops.
                fsys.copyFile( fileSourceFile, fileTargetFile );
            } catch(Exception ex1) {
                String strMsg = new String(
                 "Error copying " + ex1.getMessage() + "." );
                note( strMsg + "Be sure to close any running applications and reinstall." );
                log( strMsg );
                abort();
                return;
            }

            log ( "Correcting publish dates to " +
             m_publishDate.toString() );
            // Shared prefix for the two timestamp checks; failing to set either date is only
            // logged.
            String strMsg = new String(
             "Failed to set the correct publish date on installed" );
            // Set last modified date
            boolean bSet = fileTargetFile.setLastModified( m_publishDate.getTime() );
            if ( !bSet ) {
                log( strMsg + PRODUCT_FILE );
            }
            // The source copy under the application directory gets the same timestamp as the
            // installed file.
            bSet = fileSourceFile.setLastModified( m_publishDate.getTime() );
            if ( !bSet ) {
                log( strMsg + " backup of " + PRODUCT_FILE + " installed to lib folder" );
            }

            // Completion
            log( "*** XNNetLib DLL *** Successful install" );
        }
        catch ( Exception e ) {
            // Any exception thrown by the steps above is logged with the exception object, shown
            // to the user and ends the install with abort.
            String strMsg = new String(
             " Unexpected exception caught while installing the XNNetLib DLL " +
             e.getMessage() + ". Unable to complete installation of " +
             "XNNetLib DLL" );
            log( "*** XNNetLib DLL *** Exception installing",  e );
            log( strMsg );
            note( strMsg );
            abort();
        }
    }
}
