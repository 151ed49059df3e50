/*
 * Installs XNNetLib.dll from a folder in the application directory, as a wizard page that runs its
 * work on a separate thread. The DLL goes where the system already has it, or into System32 if
 * none is found. The source folder is lib unless the second constructor supplies another
 * sub-folder. run checks the source and picks the target. It copies any existing target to a
 * uniquely named backup file and deletes it, copies the new DLL in, and gives both copies a fixed
 * modification time. m_panelActivated is set at the end of run, so later activations skip to the
 * next panel until reset clears it.
 */
package com.jalrevex.install.java;

import com.valbeza.JExpress.Installer.CustomInstaller;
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

public class InstallXNNetLibDLL
  extends WizardPanel
  implements Runnable, InstallPropertyNames, InstallerConstants {

  JLabel m_label;

  boolean m_panelActivated = false;

  /**
   * Null selects the default lib folder. Otherwise it holds a path relative to the application
   * folder, such as the C_API\lib\Win32 used by main.
   */
  String m_sourcePathSubFolder = null;

  /**
   * Deprecated Date constructor: the year is an offset from 1900 and months count from zero. run
   * applies this time to both the installed file and the source file after copying.
   */
  Date m_publishDate = new Date( 105, 7, 5, 11, 22 );

  public InstallXNNetLibDLL( PropertyList p_properties, Log p_log ) {
    super( p_properties, p_log );
    setLayout( new BorderLayout() );
    m_label = new JLabel( "Installing XNNetLib.dll", JLabel.CENTER );
    m_label.setFont( new Font( "BigFont", Font.BOLD, 14 ));
    add( m_label, BorderLayout.CENTER );
  }

  /**
   * Chains to the two-argument constructor first, so the layout and label are built before the
   * sub-folder is stored.
   */
  public InstallXNNetLibDLL( String p_sourcePathSubfolder, PropertyList p_properties, Log p_log ) {
    this(p_properties, p_log );
    // new String copies the argument; a null argument throws here rather than falling back to lib.
    m_sourcePathSubFolder = new String( p_sourcePathSubfolder );
  }

  public boolean isPreviousButtonEnabled() { return false; }

  public boolean isNextButtonEnabled() { return false; }

  public void reset() { m_panelActivated = false; }

  /**
   * Activation starts run on a new thread unless it already ran, in which case it goes straight to
   * the next panel.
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

    installer.logToInstaller( "*** XNNetLib DLL *** Beginning installation" );
    try {
      FileSystem fs = new FileSystem();

      PropertyList p = getPropertyList();
      String applicationFolder = p.getProperty( "applicationDirectory", "" );
      // Example: with applicationDirectory C:\App and sub-folder C_API\lib\Win32, XNNetLib.dll is
      // looked for in C:\App\C_API\lib\Win32.
      String libFolderStr = applicationFolder + File.separator + "lib";
      if( m_sourcePathSubFolder != null ) {
        libFolderStr = applicationFolder + File.separator + m_sourcePathSubFolder;
      }
      // debugging is false in this class, so this writes nothing.
      debug( "installFolder " + libFolderStr );

      //get the source
      File installData = new File( libFolderStr, "XNNetLib.dll" );
      if( (!installData.exists()) ) {
        String errMsg = new String( "*** XNNetLib DLL *** Aborting installation." +
                                    "The files needed to install the XNNetLib DLL are not located in the "
                                    + libFolderStr );
        installer.logToInstaller( errMsg );
        super.note( errMsg );
        super.abort();
        return;
      }
      installer.logToInstaller( "Source file " + installData.getAbsolutePath() + " found, continuing" );

      //check if it's already installed
      File installLocation;
      String fileName = "XNNetLib.dll";
      String destPathStr = FileSystem.findFileInPath( fileName );
      // An empty result is treated as no existing copy, so the target becomes System32 under the
      // registry value PathName.
      if( destPathStr.length() == 0 ) {

        WindowsOS wos = new WindowsOS();
        String pathName = wos.queryWindowsRegistry( "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "PathName" );
        pathName = pathName.concat( "\\System32" );
        installLocation = new File( pathName, fileName );
      } else {
        installLocation = new File( destPathStr );
      }
      installer.logToInstaller( "Install path will be " + installLocation.getAbsolutePath() );

      //if we're already installed, backup the current data and remove
      if( installLocation.exists() ) {

        //buildup a new location in the backup folder.
        String installDataName = installLocation.getName();
        // The backup name is the target's file name in applicationFolder\backup. A folder that had
        // to be created is empty, so the plain name is used without probing.
        File backupFolder = new File( applicationFolder + "\\backup" );
        String backupStr = backupFolder.getAbsolutePath() + "\\" + installDataName;
        installer.logToInstaller( "XNNetLib DLL already installed. Backing up original to " + backupFolder.getAbsolutePath() );

        if( !backupFolder.exists() ) {
          // try to add a backup folder to the installation
          if( !backupFolder.mkdir() ) {
            String failMessage = new String( "*** XNNetLib DLL *** Aborting install. Unable to create backup folder "
                                             + backupFolder.getAbsolutePath() );
            installer.logToInstaller( failMessage );
            super.note( failMessage );
            super.abort();
            return;
          }
        } else {
          //the backup folder already exists
          //find an unused backup filename

          File old = new File( backupStr );
          installer.logToInstaller( "Backup folder already extant, looking for appropriate backup filename. " );
          // If backup\XNNetLib.dll exists, the loop tries XNNetLib.dll0, XNNetLib.dll1 and so on,
          // and keeps the first absent name, so no older backup is overwritten.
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
        fs.copyFile( installLocation, backup );
        // The backup keeps the original's modification time. The original is then deleted; a
        // failed delete only goes to the class log, which ignores the debugging switch, and the
        // install goes on.
        backup.setLastModified( installLocation.lastModified() );

        //remove the old data
        if( !fs.removeFile( installLocation.getAbsolutePath() ) ) {
          String msg = "unable to delete " + installLocation.getAbsolutePath();
          log( msg );
        } else {
          String msg = "deleted " + installLocation.getAbsolutePath();
          debug( msg );
        }
      } else {
        installer.logToInstaller( installLocation.getAbsolutePath() + " not found. Continuing install." );
      }

      //copy in the new data
      m_label.setText( "Installing XNNetLib DLL" );
      // A copy failure is reported to the user with advice to close running applications, and the
      // wizard is aborted.
      try {
        fs.copyFile( installData, installLocation );
      } catch( Exception e ) {
        String errMsg = new String( "Error copying " + e.getMessage() + "." );
        super.note( errMsg + "Be sure to close any running applications and reinstall." );
        installer.logToInstaller( errMsg );
        super.abort();
        return;
      }

      //set the installed and source files to the publish date
      installer.logToInstaller( "Correcting publish dates to " + m_publishDate.toString() );
      String failedString = new String( "Failed to set the correct publish date on installed" );
      // A failure to set either timestamp is only logged.
      boolean wasSet = installLocation.setLastModified( m_publishDate.getTime() );
      if( !wasSet ) {
        installer.logToInstaller( failedString + fileName );
      }
      wasSet = installData.setLastModified( m_publishDate.getTime() );
      if( !wasSet ) {
        installer.logToInstaller( failedString + " backup of " + fileName + " installed to lib folder" );
      }

      installer.logToInstaller( "*** XNNetLib DLL *** Successful install" );
    } catch( Exception e ) {

      String errorMessage = new String( " Unexpected exception caught while installing the XNNetLib DLL " +
                                        e.getMessage() + ". Unable to complete installation of " + "XNNetLib DLL" );
      installer.logException( "*** XNNetLib DLL *** Exception installing", e );
      installer.logToInstaller( errorMessage );
      super.note( errorMessage );
      super.abort();
      return;
    }

    // Reached only after the success path.
    m_panelActivated = true;
    super.showNextPanel();
  }

  void debug( String str ) {
    if( debugging ) {
      InstallXNNetLibDLL.log( str );
    }
  }

  /**
   * Unlike debug, these writes do not check the debugging switch.
   */
  private static void log( String msg ) {
    startLog();
    classLog.write( msg );
  }

  private static void log( Exception e ) {
    startLog();
    classLog.setLogging( true );
    classLog.write( e );
  }

  /**
   * Opens InstallXNNetLibDLL.log on first use and keeps it in the static classLog for every later
   * write.
   */
  private static void startLog() {
    if( classLog == null ) {

      classLog = new Log( "InstallXNNetLibDLL.log" );
      classLog.setLogging( true );
    }
  }

  private static void stopLogging() {
    if( classLog != null ) {
      classLog.stopLogging();
    }
  }

  public static void main( String[] args ) {
    try {
      PropertyList p = new PropertyList();
      Properties def = new Properties();
      def.setProperty( "ApplicationDirectory", "c:\\Program Files\\JalreVex\\XNNetAPI_v1.4" );
      Log log = new Log( "InstallXNNetLibDLL.log" );

      // Test entry point: builds the panel with the C_API\lib\Win32 sub-folder and activates it,
      // which starts run on a new thread.
      InstallXNNetLibDLL xnnetInstall = new InstallXNNetLibDLL( "C_API\\lib\\Win32", p, log );
      xnnetInstall.setActive( true );
    }
    catch( Exception ex ) {
      ex.printStackTrace();
    }
  }

  static Log classLog;

  /**
   * False, so debug calls write nothing while log calls still write.
   */
  static final boolean debugging = false;

}
