/*
 * Copies TrayIcon12.dll from the application's lib folder to the place where the system already
 * has it, or into System32 if none is found, as one page of an installer wizard. setActive starts
 * run on a new thread the first time the panel is shown. run checks the source and picks the
 * target. It then copies any existing target into a backup folder, copies the new file in, gives
 * both copies a fixed modification time and records the target for the uninstaller.
 * m_panelActivated links the two methods: run sets it at the end so that a later activation goes
 * straight to the next panel, and reset clears it.
 */
package com.jalrevex.install.java;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.swing.JLabel;

public class InstallTrayIconDLL
    extends WizardPanel
    implements Runnable, InstallPropertyNames, InstallerConstants {

  /**
   * Status text shown while the copy runs; run changes it from the worker thread.
   */
  JLabel m_label;

  /**
   * Set by run when it finishes after success, but not on its early returns or after the catch
   * block; read by setActive and cleared by reset.
   */
  boolean m_panelActivated = false;

  /**
   * Fixed timestamp that run applies to both the installed DLL and the source DLL after copying.
   * The deprecated Date constructor takes the year as an offset from 1900 and counts months from
   * zero.
   */
  Date m_publishDate = new Date( 104, 1, 26, 7, 40 );

  public InstallTrayIconDLL( PropertyList p_properties, Log p_log ) {
    super( p_properties, p_log );
    setLayout( new BorderLayout() );
    m_label = new JLabel( "Installing TrayIcon12.dll", JLabel.CENTER );
    m_label.setFont( new Font( "BigFont", Font.BOLD, 14 ));
    add( m_label, BorderLayout.CENTER );
  }

  /**
   * Both buttons stay disabled; the panel moves on by calling showNextPanel itself.
   */
  public boolean isPreviousButtonEnabled() { return false; }

  public boolean isNextButtonEnabled() { return false; }

  public void reset() { m_panelActivated = false; }

  /**
   * Deactivation does nothing. On activation the work runs on a separate thread instead of the
   * caller's, and the panel advances when run finishes.
   */
  public void setActive( boolean activate ) {
    if( activate ) {
      if( m_panelActivated ) {
        super.showNextPanel();      // already ran, so go on to the next
      } else {
        Thread thread = new Thread( this );  //otherwise run the installation
        thread.start();
      }
    }
  }

  public void run() {

    CustomInstaller installer = new CustomInstaller();

    installer.logToInstaller( "*** Tray Icon DLL *** Beginning installation" );
    try {
      FileSystem fs = new FileSystem();

      PropertyList p = getPropertyList();
      // If the property is missing, the folder string is empty and the lib path becomes "\lib".
      String applicationFolder = p.getProperty( "applicationDirectory", "" );
      String libFolderStr = applicationFolder + "\\lib";

      //get the source
      File installData = new File( libFolderStr, "TrayIcon12.dll" );
      // With no source there is nothing to copy, so the user is told and the wizard is aborted.
      // The early return leaves m_panelActivated false.
      if( (!installData.exists()) ) {
        String errMsg = new String( "Aborting installation." +
                                    "The files needed to install the Tray Icon DLL are not located in the "
                                    + applicationFolder );
        installer.logToInstaller( errMsg );
        super.note( errMsg );
        super.abort();
        return;
      }
      installer.logToInstaller( "Source file " + installData.getAbsolutePath() + " found, continuing" );

      //check if it's already installed
      File installLocation;
      String fileName = "TrayIcon12.dll";
      // An empty result is treated as no existing copy. The target is then System32 under the
      // directory stored in the registry value PathName; otherwise the existing file is
      // overwritten in place.
      String destPathStr = FileSystem.findFileInPath( fileName );
      if( destPathStr.length() == 0 ) {

        WindowsOS wos = new WindowsOS();
        String pathName = wos.queryWindowsRegistry( "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "PathName" );
        pathName = pathName.concat( "\\System32" );
        installLocation = new File( pathName, fileName );
      }
      else {
        installLocation = new File( destPathStr );
      }
      installer.logToInstaller( "Install path will be " + installLocation.getAbsolutePath() );

      //if we're already installed, back up the current data
      if( installLocation.exists() ) {

        //buildup a new location in the backup folder.
        String installDataName = installLocation.getName();
        // The backup name is the target's own file name inside applicationFolder\backup. A folder
        // that had to be created here is empty, so the plain name is used without probing.
        File backupFolder = new File( applicationFolder + "\\backup" );
        String backupStr = backupFolder.getAbsolutePath() + "\\" + installDataName;
        installer.logToInstaller( "Tray Icon DLL already installed. Backing up original to " + backupFolder.getAbsolutePath() );

        // mkdir creates only the last level of the path. If it fails, the install aborts before
        // anything is copied.
        if( !backupFolder.exists() ) {
          // try to add a backup folder to the installation
          if( !backupFolder.mkdir() ) {
            String failMessage = new String( "*** Tray Icon DLL *** Aborting install. Unable to create backup folder "
                                             + backupFolder.getAbsolutePath() );
            installer.logToInstaller( failMessage );
            super.note( failMessage );
            super.abort();
            return;
          }
        }
        else {
          //the backup folder already exists
          //find an unused backup filename

          File old = new File( backupStr );
          installer.logToInstaller( "Backup folder already extant, looking for appropriate backup filename. " );
          // Probing example: if backup\TrayIcon12.dll exists, the loop tries
          // backup\TrayIcon12.dll0, then TrayIcon12.dll1, and keeps the first name that is absent,
          // so an earlier backup is never overwritten.
          if( old.exists() ) {
            //the backup file is already there, increment/try a different filename
            String tempFileString = new String( backupStr );
            int i = 0;
            while( (new File( tempFileString )).exists() ) {
              tempFileString = backupStr + Integer.toString( i );
              installer.logToInstaller( "trying " + tempFileString );
              i++;
            }
            backupStr = tempFileString;
          }
          installer.logToInstaller( "Backup file is " + backupStr );

        }

        //save it off to the backup folder
        File backup = new File( backupStr );
        // The backup gets the original's modification time, so it keeps the old file's timestamp
        // rather than the copy time.
        fs.copyFile( installLocation, backup );
        backup.setLastModified( installLocation.lastModified() );
      }

      m_label.setText( "Installing Tray Icon DLL" );
      // Overwrites the target. A failure here falls to the outer catch, which notes the error and
      // aborts.
      fs.copyFile( installData, installLocation );

      installer.logToInstaller( "Successful install of Tray Icon DLL" );

      //set the installed and source files to the publish date
      installer.logToInstaller( "Correcting publish dates to " + m_publishDate.toString() );
      String failedString = new String( "Failed to set the correct publish date on installed" );
      // A failure to set either timestamp is only logged and does not stop the install.
      boolean wasSet = installLocation.setLastModified( m_publishDate.getTime() );
      if( !wasSet ) {
        installer.logToInstaller( failedString + fileName );
      }
      wasSet = installData.setLastModified( m_publishDate.getTime() );
      if( !wasSet ) {
        installer.logToInstaller( failedString + " backup of " + fileName + " installed to lib folder" );
      }

      // append the install in with the uninstall file
      CustomUninstaller uninstaller = new CustomUninstaller();
      // Registers the installed path for deletion and appends that to the uninstall data in the
      // application folder. Any exception here only goes to the debug log, so the install still
      // counts as successful.
      try {
        uninstaller.deleteFile( installLocation.getPath() );
        uninstaller.append( applicationFolder );
      }
      catch( Exception e ) {
        debug( "exception thrown while appending TrayIconDll delete file" );
      }

      installer.logToInstaller( "*** Tray Icon DLL *** Successful install" );

    }
    catch( Exception e ) {

      String errorMessage = new String( " Unexpected exception caught while registering the Tray Icon DLL " +
                                        e.getMessage() + ". Unable to register " + "Tray Icon DLL" );

      installer.logException( "Exception installing Tray Icon DLL", e );
      installer.logToInstaller( errorMessage );
      super.note( errorMessage );
      super.abort();
      return;
    }

    // Reached only after the success path; the early returns and the catch block skip it.
    m_panelActivated = true;
    super.showNextPanel();
  }


  /**
   * Shared by all instances and created lazily by startLog on the first write.
   */
  static Log apcLog;

  /**
   * Writes through the static log only while debugging is true.
   */
  void debug( String str ) {
    if( debugging ) {
      InstallTrayIconDLL.log( str );
    }
  }

  private static void log( String msg ) {
    if( debugging ) {
      startLog();
      apcLog.write( msg );
    }
  }

  private static void log( Exception e ) {
    if( debugging ) {
      startLog();
      apcLog.setLogging( true );
      apcLog.write( e );
    }
  }

  /**
   * Opens c:\apcInstall.log once and reuses it for every later write.
   */
  private static void startLog() {
    if( apcLog == null ) {
      apcLog = new Log( "c:\\", "apcInstall.log" );
      apcLog.setLogging( true );
    }
  }

  private static void stopLogging() {
    if( apcLog != null ) {
      apcLog.stopLogging();
    }
  }

  public static void main( String[] args ) {
    try {
      PropertyList p = new PropertyList();
      Properties def = new Properties();
      def.setProperty( "ApplicationDirectory", "E:\\Program Files\\JExpressProfessional" +
          "\\JExpressInstaller\\com\\autopatch\\install\\java" );
      Log log = new Log( "InstallTrayIconDLL.log" );
    }
    catch( Exception ex ) {
      ex.printStackTrace();
    }
  }

  /**
   * Compile-time switch checked by debug, log and the uninstall-failure message; it is true here,
   * so those messages are written.
   */
  static final boolean debugging = true;

}
