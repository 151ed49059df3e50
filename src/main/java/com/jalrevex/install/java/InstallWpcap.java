/*
 * Runs one of two bundled packet-capture setup programs, chosen by Windows version, from a wizard
 * page whose work runs on a separate thread. run first checks System32 for packet.dll and
 * wpcap.dll. If both are present there is nothing to do; if only packet.dll is present, the user
 * must agree to overwrite it. It then needs both setup programs under wpcapInstallers in the
 * application folder, runs the one that matches the system, and marks the panel as done so a later
 * activation skips ahead.
 */
package com.jalrevex.install.java;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.WindowsDirs;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.util.Properties;

import javax.swing.JLabel;

public class InstallWpcap
    extends WizardPanel
    implements Runnable, InstallPropertyNames, InstallerConstants {

  JLabel m_label;

  /**
   * Set when run completes or finds the library installed. The decline, missing-file and
   * unknown-OS returns leave it false, so a later activation runs the install again.
   */
  boolean m_panelActivated = false;

  public InstallWpcap( PropertyList p_properties, Log p_log ) {
    super( p_properties, p_log );
    setLayout( new BorderLayout() );
    // Initial caption; run replaces it with the library name once installation starts.
    m_label = new JLabel( "Installing XNNetLib.dll", JLabel.CENTER );
    m_label.setFont( new Font( "BigFont", Font.BOLD, 14 ) );
    add( m_label, BorderLayout.CENTER );
  }

  public boolean isPreviousButtonEnabled() { return false; }

  public boolean isNextButtonEnabled() { return false; }

  public void reset() { m_panelActivated = false; }

  public void setActive( boolean activate ) {
    if( activate ) {
      if( m_panelActivated ) {
        super.showNextPanel();      // already ran, so go on to the next
      }
      else {
        Thread thread = new Thread( this );  //otherwise run the installation
        thread.start();
      }
    }
  }

  public void run() {
    CustomInstaller installer = new CustomInstaller();
    try {
      //get some paths
      WindowsOS wos = new WindowsOS();
      String pathName = wos.queryWindowsRegistry( "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "PathName" );
      // Windows 95 and 98 have no such NT key, so there WindowsDirs names the Windows folder.
      if( pathName == null ) {
        pathName = WindowsDirs.getWindowsDirectory();
      }
      pathName = pathName.concat( "\\System32" );

      // Both files present counts as installed. With only wpcap.dll present, the install goes
      // ahead without asking.
      File packetDllFile = new File( pathName, "packet.dll" );
      File wpcapDLLFile = new File( pathName, "wpcap.dll" );

      //check if it's already installed
      if( packetDllFile.exists() && wpcapDLLFile.exists() ) {
        installer.logToInstaller( "Wpcap Library already installed" );
        m_panelActivated = true;
        super.showNextPanel();
        return;
      }

      if( packetDllFile.exists() ) {
        // Declining (a false answer) advances the panel without installing and without marking it
        // done.
        if( !super.ask( "packet.dll found on your system.  The installation of Wpcap Library will overwrite this file.  Do you want to continue?",
                        "Possible file conflict found", "Yes, I want to overwrite packet.dll", "No, I want to cancel the installation" ) ) {
          installer.logToInstaller( new String( "Wpcap Library not installed. Packet.dll already exists and user does not want to overwrite" ) );
          super.showNextPanel();
          return;
        }
      }

      PropertyList p = getPropertyList();
      String applicationFolder = p.getProperty( "applicationDirectory", "" );
      String wpcapFolder = applicationFolder + "\\wpcapInstallers";

      //get the installers
      File installWP3 = new File( wpcapFolder, "WinPcap_3_0.exe" );
      File installWP2 = new File( wpcapFolder, "WinPcap_2_3.exe" );
      // Both installers must be present even though only one is run.
      if( (!installWP3.exists()) || (!installWP2.exists()) ) {
        String errMsg = new String( "Aborting installation." +
                                    "The files needed to install the Wpcap Library are not located in the "
                                    + applicationFolder );
        installer.logToInstaller( errMsg );
        super.note( errMsg );
        super.abort();
        return;
      }

      //Install the appropriate wpcap
      m_label.setText( "Installing Wpcap Library" );

      //setup OS independent variables
      String installCommand;
      // Ends with a backslash so that the installer file name can be appended directly.
      String wpcapFolderPath = wpcapFolder + '\\';

      // 95, 98 and NT get the 2.3 installer; 2000 and XP get the 3.0 one.
      if( isWindows95() || isWindows98() || isWindowsNT() ) {
        //Windows 95, 98 and NT use WinPcap 2.3
        installCommand = wpcapFolderPath + "WinPcap_2_3.exe";
      }

      else if( isWindowsXP() || isWindows2000() ) {
        installCommand = wpcapFolderPath + "WinPcap_3_0.exe";
      }

      else {
        // Any other Windows version aborts the wizard with no user note and no advance.
        installer.logToInstaller( "Unrecognized Windows OS in wpcap installer" );
        super.abort();
        return;
      }

      // Starts the chosen setup program with no arguments.
      Exec.execCommand( new String[]{installCommand} );

      installer.logToInstaller( "Successful install of Wpcap Library" );
    }
    catch( Exception e ) {

      String errorMessage = new String( " Unexpected exception caught while registering the Wpcap Library " +
                                        e.getMessage() + ". Unable to register " + "Wpcap Library" );

      installer.logException( "Exception installing Wpcap Library", e );
      installer.logToInstaller( errorMessage );
      super.note( errorMessage );
      super.abort();
      return;
    }

    // Reached only after the success path.
    m_panelActivated = true;
    super.showNextPanel();
  }

  public static void main( String[] args ) {
    try {
      PropertyList p = new PropertyList();
      Properties def = new Properties();
      def.setProperty( "ApplicationDirectory", "D:\\XNNETAPI\\InstallExtras\\XNNetAPI_InstallClasses\\src" +
          "\\com\\autopatch\\install\\java" );
      Log log = new Log( "InstallWpcap.log" );
    }
    catch( Exception ex ) {
      ex.printStackTrace();
    }
  }
}
