/*
 * Copies JalreVexSystem.dll and apigid32.dll into System32 and registers the first with a batch
 * file, as a wizard page that runs its work on its own thread. run skips everything when both DLLs
 * are already present. Otherwise it needs all three source files under VB_API\component in the
 * application folder, copies the two DLLs and runs the batch file. setActive, reset and
 * m_panelActivated follow a run-once pattern: the flag is set when run finishes, so showing the
 * panel again just advances.
 */
package com.jalrevex.install.java;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.util.Properties;

import javax.swing.JLabel;

public class InstallVBComponentLib
    extends WizardPanel
    implements Runnable, InstallPropertyNames, InstallerConstants {

  JLabel m_label;

  /**
   * Set on every exit of run except the missing-source abort; cleared by reset.
   */
  boolean m_panelActivated = false;

  public InstallVBComponentLib( PropertyList p_properties, Log p_log ) {
    super( p_properties, p_log );
    setLayout( new BorderLayout() );
    m_label = new JLabel( "Installing JalreVexSystem.dll", JLabel.CENTER );
    m_label.setFont( new Font( "BigFont", Font.BOLD, 14 ) );
    add( m_label, BorderLayout.CENTER );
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

      WindowsOS wos = new WindowsOS();
      // System32 is found from the registry value PathName rather than from a fixed drive.
      String pathName = wos.queryWindowsRegistry( "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "PathName" );
      pathName = pathName.concat( "\\System32" );

      File apcDLLFile = new File( pathName, "JalreVexSystem.dll" );
      File apigidDLLFile = new File( pathName, "apigid32.dll" );

      // Skipping needs both files; if only one is present, both are copied again and the existing
      // one is overwritten.
      if( apcDLLFile.exists() && apigidDLLFile.exists() ) {
        installer.logToInstaller( "JalreVex VB Component Library already installed" );
        m_panelActivated = true;
        super.showNextPanel();
        return;
      }

      PropertyList p = getPropertyList();
      String applicationFolder = p.getProperty( "applicationDirectory", "" );
      // An empty applicationDirectory property leaves this as \VB_API\component.
      String sourceFolder = applicationFolder + "\\VB_API\\component";

      //get the data
      File installData = new File( sourceFolder, "JalreVexSystem.dll" );
      File registerAP = new File( sourceFolder, "registerServer.bat" );
      File apigidData = new File( sourceFolder, "apigid32.dll" );
      // If any one of the three is missing, the install aborts before anything is copied, so
      // System32 is left unchanged.
      if( (!installData.exists()) || (!registerAP.exists()) || (!apigidData.exists()) ) {
        String errMsg = new String( "Aborting installation." +
                                    "The files needed to install the JalreVex VB Component Library are not located in the "
                                    + applicationFolder );
        installer.logToInstaller( errMsg );
        super.note( errMsg );
        super.abort();
        return;
      }

      //copy in the JalreVex DLL
      m_label.setText( "Installing JalreVex VB Component Library" );
      FileSystem fs = new FileSystem();


      // A failure on either copy lands in the catch block. The batch file then receives the
      // System32 copy's full path as its single argument, not the source path.
      fs.copyFile( installData, apcDLLFile );
      fs.copyFile( apigidData, apigidDLLFile );

      //register the module
      Exec.execCommand( new String[]{registerAP.getPath(), apcDLLFile.getPath()} );

      installer.logToInstaller( "Successful install of JalreVex VB Component Library" );
    }
    catch( Exception e ) {

      String errorMessage = new String( " Unexpected exception caught while registering the JalreVex VB Component Library " +
                                        e.getMessage() + ". Unable to register " + "JalreVex VB Component Library" );

      installer.logException( "Exception installing JalreVex VB Component Library", e );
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
      Log log = new Log( "InstallVBComponentLib.log" );
    }
    catch( Exception ex ) {
      ex.printStackTrace();
    }
  }
}
