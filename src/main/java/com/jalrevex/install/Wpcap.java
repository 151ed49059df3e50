package com.jalrevex.install;

import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.WindowsDirs;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.swing.JLabel;

/**
 * Class to support the installation of the Wpcap Library.<p>
 *
 * Wpcap Library installation adds wpcap.dll and packet.dll to Windows/System32.<p>
 *
 * Complications:<p>
 * <ul>
 * <li>There are two versions of the dlls which are not compatible.</li>
 * <li>Installers must be matched to the current OS.</li>
 * <li>Users may need to reboot.</li>
 * <li>packet.dll may conflict with third party files. The user is asked before it is overwritten.</li>
 * </ul></p>
 *
 * Assumptions:<p>
 * <ul>
 * <li>This class assumes it will only be executed on supported Windows OSes.</li>
 * <li>If it's not a recognized Windows OS, the installation will abort.</li>
 * </ul></p>
 *
 */
public class Wpcap extends TestableInstallPanel implements Runnable, InstallPropertyNames, InstallerConstants {
  JLabel m_label;
  boolean m_panelActivated = false;
  // intended for use with version 3 installer
  Date m_v3_0wpcapFileDate = new Date( 103, 3, 4, 13, 54 );
  Date m_v3_0packetFileDate = new Date( 103, 3, 4, 14, 3 );

  public Wpcap( PropertyList p, Log framework ) {
    // Wpcap, variable initialization
    super( "Wpcap Library", p, framework );
  }

  public void run() {
    DoitImp();
  }

  protected void Doit() {
    // Start our execution in a new thread, to account for lengthy install task dialogs
    if ( FORWARD_TO_FRAMEWORK && !GetDebugging() ) {
      Thread theThread;
      theThread = new Thread( this );
      theThread.start();
    }
    else {
      // when we're running in the IDE, we don't need to farm off our processing
      DoitImp();
    }
  }

  /**
   * Does the actual installation processing outlined in the class description.<p>
   */
  public void DoitImp() {
    log( "*** Wpcap Library *** Beginning installation" );
    try {
      // check for existence of necessary files before putting up the Wpcap dialogs
      WindowsRegistry r = new WindowsRegistry();
      // Reads the Windows folder from the registry. Windows 95 and 98 have no such NT key, so
      // there WindowsDirs names it.
      String sWinHome = WindowsRegistry.getData("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "PathName" );
      if ( sWinHome == null ) {
        sWinHome = WindowsDirs.getWindowsDirectory();
      }
      String sSysHome = sWinHome.concat( "\\System32" );
      File packet = new File( sSysHome, "packet.dll" );
      File wpcap = new File( sSysHome, "wpcap.dll" );
      // if the wpcap and packet dlls already exist, it may mean Wpcap was previously installed.
      // But if the user has replaced these dlls with different versions, it's not correct to
      // overwrite with installer versions.
      // SimpleDateMatch() will attempt to ensure the two files are published at the same time.
      // Problems:
      //    it's possible the two files are shipped in different service packs.
      //    maybe the file dates of original releases are within a week or two. This could produce incorrect results.
      Date pactime = new Date( packet.lastModified() );
      // lastModified gives 0 for a missing file, so missing files compare as the 1970 epoch date.
      Date wpctime = new Date( wpcap.lastModified() );

      debug( "packet.dll date: " + pactime.toString() );
      debug( "wpcap.dll date: " + wpctime.toString() );
      debug( "3.0 reference dates: ");
      debug( "wpcap reference: " + m_v3_0wpcapFileDate.toString() );
      debug( "packet reference date: " + m_v3_0packetFileDate.toString() );

      // Initial case: both exist, are the same publish date, and are not older than the 3.0 reference dates.

      if ( packet.exists() && wpcap.exists()
        && SimpleDateMatch( pactime, wpctime )
        && !m_v3_0packetFileDate.after( pactime )
        && !m_v3_0wpcapFileDate.after( wpctime )
      ) {
          // this is an acceptable file set.  kick back out and continue the install.
          log( "Wpcap Library already installed.  packet.dll date: " + pactime.toString() +
            " wpcap.dll date: " + wpctime.toString() );
          return;
      }

      // We appear to have a non-compliant environment.  Determine which kind.

      // files published on different days suggest a third party packet.dll
      if ( !SimpleDateMatch( pactime, wpctime )
        && !ask( "packet.dll found on your system.  The installation of Wpcap Library will " +
            "overwrite this file.  Do you want to continue?",
            "Possible file conflict found",
            "Yes, I want to overwrite packet.dll",
            "No, I want to cancel the installation" )
      ) {
          // we don't want to overwrite packet.dll
          log( "Wpcap Library not installed. Packet.dll already exists " +
          "and user does not want to overwrite" );
          return;
      }

      boolean bWpcapIsUpgrade = false;
      // Both files present but rejected above counts as an upgrade, which later prompts the user
      // to reboot.
      if ( packet.exists() && wpcap.exists() ) {
          // wpcap version is old
          bWpcapIsUpgrade = true;
          log( "Wpcap Library out of date.  Replacing: packet.dll date: " + pactime.toString() +
          " and " +
          " wpcap.dll date: " + wpctime.toString() + " .");
      }

      PropertyList p = getPropertyList();
      StringBuffer sWpcapInstallers = new StringBuffer();
      String sWpcapDir = p.getProperty( "applicationDirectory", "" );
      sWpcapInstallers.append( sWpcapDir ).append( "\\wpcapInstallers" );
      File winpcap30 = new File( sWpcapInstallers.toString(), "WinPcap_3_0.exe" );
      File winpcap23 = new File( sWpcapInstallers.toString(), "WinPcap_2_3.exe" );
      StringBuffer installer = new StringBuffer();
      String sExecCommand;
      String sInstallDir = sWpcapInstallers.toString().concat( "\\" );
      String sErrorImpl = new String( "The files needed to install the Wpcap Library are not located in the " +
        sWpcapDir + "." );
      // NT is the flag that says we have one of the older os's that needs 2.3
      // 2k and XP need 3.x
      if ( this.isWindows95() || this.isWindows98() || this.isWindowsNT() ) {
        debug( "Found Windows 95 or 98" );
        // not guaranteed to be the version we want.  want to confirm this
        if ( !winpcap23.exists() ) {
          // Thrown into the catch below, which shows the user how to install manually.
          throw new Exception( sErrorImpl );
        }
        installer.append( sInstallDir ).append( "WinPcap_2_3.exe" );
        sExecCommand = installer.toString();
      }
      else if ( this.isWindowsXP() || this.isWindows2000() ) {
        debug( "Found win 2k or XP" );
        if ( !winpcap30.exists() ) {
          throw new Exception( sErrorImpl );
        }
        installer.append( sInstallDir ).append( "WinPcap_3_0.exe" );
        sExecCommand = installer.toString();
      }
      else {
        // unrecognized windows OS
        log ( "Unrecognized Windows OS in wpcap installer" );
        // Any other OS aborts the install instead of guessing which installer fits.
        abort();
        return;
      }
      debug( "Exec command line is: " + sExecCommand );
      // Control returns here once the command has run; its exit status is not checked.
      Exec.execCommand( new String[] { sExecCommand } );
      log( "Successful install of Wpcap Library" );
      // given that the user has managed to get themselves into a non-compliant state with
      // the wpcap install, suggest a reboot
      if ( bWpcapIsUpgrade ) {
        String sMsg = new String( "Wpcap Library was upgraded during this install.  " +
          "We recommend you reboot your PC at the completion of the installation wizard." );
        note( sMsg );
      }
      log( "*** Wpcap Library *** Successful install" );
    }
    // tell the user how to install Wpcap manually in case of an exception
    catch( Exception e ) {
      String sMsg = new String( " Unexpected exception caught while installing Wpcap Library. " + e.getMessage() );

      String sWorkaround = sMsg + " The application will not run until Wpcap Library is installed correctly. " +
        "Wpcap Library can be installed manually from http://www.winpcap.org/archive/.";
      // Picks the manual-install version hint with the same OS split used for the installers.
      if ( this.isWindows95() || this.isWindows98() || this.isWindowsNT() ) {
        sWorkaround += " For Windows 95, 98, and ME, use v2.3.";
      }
      else if ( this.isWindowsXP() || this.isWindows2000() ) {
        sWorkaround += " For Windows XP and 2k, use v3.x.";
      }
      log( sWorkaround );
      log( "*** Wpcap Library *** " + "Exception installing" );
      note( sWorkaround );
    }
  }

  // accepts two dates.  If they're on the same day, returns true.  Else returns false.
  boolean SimpleDateMatch( Date packettime, Date wpcaptime ) {
    // Compares only day, month and year, in the default time zone. For example, 4 April 2003 at
    // 13:54 and at 14:03 match.
    if ( packettime.getDate() == wpcaptime.getDate() &&
    packettime.getMonth() == wpcaptime.getMonth() &&
    packettime.getYear() == wpcaptime.getYear() ) {
      return true;
    }
    return false;
  }

  public static void main( String[] args ) {

    try {
      PropertyList p;
      p = new PropertyList();

      Properties props = new Properties();
      props.setProperty( "ApplicationDirectory", "D:\\XNNETAPI\\InstallExtras\\XNNetAPI_InstallClasses\\src\\com\\jalrevex\\install\\java" );

      Log l = new Log( "Wpcap.log" );
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }
  }
}
