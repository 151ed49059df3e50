/*
 * Copies TrayIcon12.dll from the application's lib folder to where a copy is already found, or
 * else to the Windows System32 folder named in the registry, from a wizard panel that runs the
 * work on its own thread. setActive starts run() on first activation. run() backs up any existing
 * copy into a backup folder under the application directory, copies the new file, stamps the
 * source and installed file with a fixed publish time, and passes the installed path to the
 * uninstaller helper. m_panelActivated is set at the end of run() and cleared by reset(), so a
 * later activation skips straight to the next panel.
 */
package com.jalrevex.install;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.swing.JLabel;

public class TrayIconDLL extends WizardPanel implements Runnable, InstallPropertyNames, InstallerConstants
{
   JLabel m_label;
   boolean m_panelActivated = false;

   /**
    * Fixed timestamp written onto the installed and source DLL; the deprecated Date constructor
    * counts the year from 1900 and the month from zero.
    */
   Date m_publishDate = new Date(104, 1, 26, 7, 40);

   public TrayIconDLL(PropertyList properties, Log log)
   {
      super(properties, log);

      setLayout(new BorderLayout());

      m_label = new JLabel("Installing TrayIcon12.dll", JLabel.CENTER);
      m_label.setFont(new Font("BigFont", Font.BOLD, 14));
      add(m_label, BorderLayout.CENTER);
   }

   /**
    * Both navigation buttons stay disabled; the panel moves on only through showNextPanel() or
    * stops through abort().
    */
   public boolean isPreviousButtonEnabled()
   {
      return false;
   }

   public boolean isNextButtonEnabled()
   {
      return false;
   }

   /**
    * Clears the done flag so the next activation copies the DLL again instead of skipping ahead.
    */
   public void reset()
   {
      m_panelActivated = false;
   }

   /**
    * After run() finishes, call showNextPanel()
    */
   public void setActive(boolean active)
   {
      // Inactive calls are ignored. Example: the first activation starts a thread, and run() sets
      // m_panelActivated and advances; if the user comes back, the second activation sees the flag
      // and advances at once.
      if (active) {
         if (m_panelActivated) {
            showNextPanel();
         } else {
            // The copy runs on a new thread, so setActive returns immediately.
            new Thread(this).start();
         }
      }
   }

   public void run()
   {
    CustomInstaller customInstaller = new CustomInstaller();
    customInstaller.logToInstaller("*** Tray Icon DLL *** Beginning installation");

    try {

        FileSystem fileSystem = new FileSystem();

        File sourceFile;
        File installFile;
        File backupFile;
        File backupFolder;
        String backupFilename;
        String backupFilename2;
        String source;

        String appDirectory = getPropertyList().getProperty("applicationDirectory", "");
        // The source is the lib subfolder of the application directory, built with a Windows
        // backslash rather than File.separator.
        source = appDirectory + "\\lib";


        sourceFile = new File(source, "TrayIcon12.dll");
     
        // A missing source aborts before anything is touched; the return skips the final
        // showNextPanel, so the wizard does not move on.
        if (! sourceFile.exists()) {
           String error = new String("Aborting installation." +
                                     "The files needed to install the Tray Icon DLL are not located in the " +
                                     appDirectory);
            customInstaller.logToInstaller(error);
           note(error);
           abort(); // don't forward to the Finish panel.
           return;
        } else {
            customInstaller.logToInstaller("Source file " + sourceFile.getAbsolutePath() + " found, continuing");
        }

        // A non-empty result is used below as the full path of the existing file, not as a folder;
        // an empty one means no copy was found on the search path.
        String systemDir = FileSystem.findFileInPath("TrayIcon12.dll");

        if (systemDir.length() == 0) {

           WindowsRegistry registry = new WindowsRegistry();
           // Falls back to the registry's Windows path plus System32 as the location for a new
           // copy.
           systemDir = registry.getData("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "PathName");
           systemDir = systemDir.concat("\\System32");
        installFile = new File(systemDir, "TrayIcon12.dll");
        } else {
           installFile = new File(systemDir);
        }

        customInstaller.logToInstaller("Install path will be " + installFile.getAbsolutePath());

        // Only an existing target is backed up. The backup keeps just the file name and goes into
        // a backup folder directly under the application directory.
        if (installFile.exists()) {
           backupFilename = installFile.getName(); // get rid of the path
           backupFolder = new File(appDirectory + "\\backup");
           backupFilename2 = backupFolder.getAbsolutePath() + "\\" +  backupFilename;

           customInstaller.logToInstaller("Tray Icon DLL already installed. Backing up original to " + backupFolder.getAbsolutePath());

           if(! backupFolder.exists()) {
              // mkdir does not create missing parent folders; a failure aborts and returns without
              // advancing.
              if (! backupFolder.mkdir()) {
                String error = new String("*** Tray Icon DLL *** Aborting install. " +
                              "Unable to create backup folder " + backupFolder.getAbsolutePath());
                customInstaller.logToInstaller(error);
               note(error);
           abort();
               return;
              }
           } else { // backup folder already extant. Need to be sure we don't overwrite anything.
              backupFile = new File(backupFilename2);

              customInstaller.logToInstaller("Backup folder already extant, looking for appropriate backup filename. ");

              // if a file exists by the same name, append a digit to it.
              if( backupFile.exists()) {
              // Probing example: if backup\TrayIcon12.dll exists, the loop tries TrayIcon12.dll0,
              // then TrayIcon12.dll1, and so on, keeping the first name not on disk; the digit
              // goes after the extension.
              String newBackupName = new String(backupFilename2);
              int i = 0;
                    while((new File(newBackupName)).exists()) {
                       newBackupName = backupFilename2 + Integer.toString(i);
                       customInstaller.logToInstaller("trying " + newBackupName);
                       i++;
                    }
                    backupFilename2 = newBackupName;
              }
              customInstaller.logToInstaller("Backup file is " + backupFilename2);
           }
           // When the folder was just created, backupFilename2 is still the plain name, since a
           // new empty folder holds no clash.
           backupFile = new File(backupFilename2);
           fileSystem.copyFile(installFile, backupFile);
           backupFile.setLastModified(installFile.lastModified());
        }

        m_label.setText("Installing Tray Icon DLL");
        // Overwrites the installed copy; any exception from here on lands in the outer catch.
        fileSystem.copyFile(sourceFile, installFile);

        customInstaller.logToInstaller("Successful install of Tray Icon DLL");
        customInstaller.logToInstaller("Correcting publish dates to " + m_publishDate.toString());

        String successMsg = "*** Tray Icon DLL *** Successful install";
        String correctDate = new String("Failed to set the correct publish date on installed");
        // A false return is only logged; the install still counts as successful.
        boolean result = installFile.setLastModified(m_publishDate.getTime());
        if (!result) {
            customInstaller.logToInstaller(correctDate + "TrayIcon12.dll");
        }

        // The source copy in lib gets the same stamp as the installed one.
        result = sourceFile.setLastModified(m_publishDate.getTime());
        if (!result) {
            customInstaller.logToInstaller(correctDate + " backup of " + "TrayIcon12.dll" + " installed to lib folder");
        }

        // Passes the installed path and the application directory to the uninstaller helper; an
        // exception here goes only to the static debug log and does not abort.
        CustomUninstaller customUninstaller = new CustomUninstaller();
        try {
            customUninstaller.deleteFile(installFile.getPath());
            customUninstaller.append(appDirectory);
        } catch (Exception ee) {
            debug("exception thrown while appending XCLFile delete file");
        }

        customInstaller.logToInstaller(successMsg);
    } catch (Exception e) {
        // Like the early returns above, this path returns after abort() without setting the flag
        // or calling showNextPanel().
        String error = new String(" Unexpected exception caught while registering the Tray Icon DLL " +
                      e.getMessage() + ". Unable to register " + "Tray Icon DLL");
        customInstaller.logException("Exception installing Tray Icon DLL", e);
        customInstaller.logToInstaller(error);
        note(error);
        abort(); // don't forward to the Finish panel.
        return;
    }

        // Reached on success only; the early returns and the catch block never get here.
        m_panelActivated = true;
        showNextPanel();
   }

   /**
    * Builds a property list, a Properties object and a Log without creating a panel; it only
    * prints a stack trace if construction throws.
    */
   public static void main(String args[])
   {
      try {
         PropertyList props = new PropertyList();
         Properties p = new Properties();
            p.setProperty("ApplicationDirectory",
                          "E:\\Program Files\\JExpressProfessional\\JExpressInstaller\\com\\jalrevex\\install\\java");
          Log log = new Log("TrayIconDLL.log");
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Write out the passed in string to the logfile.
    */
   void debug(String s)
   {
       // Writes to the static file log, not the installer log used by run().
       log(s); // send to install log
   }

   /**
    * Write out the passed in string to the install log.
    */
   private static void log(String data)
   {
       // startLog runs first, so apcLog is not null when written.
       startLog();
       apcLog.write(data);
   }

   /**
    * Write out the passed in exception to the install log.
    */
   private static void log(Exception e)
   {
       startLog();
       // Logging is switched on again before each exception is written.
       apcLog.setLogging(true);
       apcLog.write(e);
   }

   /**
    * Creates the shared log on first use only, in the root of drive C with logging on; later calls
    * reuse it.
    */
   private static void startLog()
   {
       if (apcLog == null) {
            apcLog = new Log("c:\\", "apcInstall.log");
            apcLog.setLogging(true);
       }
   }

   /**
    * Stops the shared log if one was started; apcLog keeps its reference, so startLog will not
    * make a new one afterwards.
    */
   private static void stopLogging()
   {
       if (apcLog != null)
    {
            apcLog.stopLogging();
       }
   }

   /**
    * Shared by every instance and by the static log methods; null until startLog runs.
    */
   static Log apcLog;
   static final boolean debugging = true;

}
