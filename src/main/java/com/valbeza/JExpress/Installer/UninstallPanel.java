package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.JarFile;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.io.Zipper;
import com.valbeza.lang.LangUtilities;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.MacOS;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.UnixMenus;
import com.valbeza.runtime.WindowsCommands;
import com.valbeza.runtime.WindowsConstants;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.JLabel;

public class UninstallPanel extends StatusPanel implements Runnable, JExpressConstants, WindowsConstants, InstallerConstants, InstallPropertyNames
{
   private static final String KeyPrefix = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";

   private static final String Quote = "\"";
   private static final String UninstallSpecFilename = "uninstall";

   private final Installer installer;
   private final WindowsRegistry windowsRegistry;
   private final Log log;
   private final Log errorLog;

   private JLabel settingUpLabel;
   private JLabel uninstallNoticeLabel;

   private boolean uninstallDone;
   private String programName;
   private String programID;
   private String appDir;
   private String javaHomeDir;
   private File jExpressDir;
   private File uninstallerDir;
   private File commandFile;
   private File winPgmsExe;
   private File uninstallFile;

   @Override
   public void setActive(boolean active)
   {
      // Each activation before the work is done starts a fresh worker thread running run(). Once
      // uninstallDone is set, activation only advances to the next panel.
      if (active) {
         if (!uninstallDone) {
            new Thread(this).start();
         } else {
            //  If we've done the work, don't repeat it, just go onto the next panel
            showNextPanel();
         }
      }
   }

   @Override
   public void run()
   {
      String msg = null;

      startProgressBar();

      installer.logToInstaller("Installing uninstaller");

      programName = getPropertyList().getProperty("packageName");
      // packageName must be present, since trim() is called on it directly. The ID names the
      // registry subkey and the saved uninstaller info.
      programID = programName.trim();
      if (installer.multipleComponents()) {
         //  With multiple components the install type is used as the program ID,
         //  which names the Windows Add/Remove registry entry
         programID = getPropertyList().getProperty("installType").trim();
      }
       //  Create the uninstaller directory inside the application directory
       appDir = getPropertyList().getProperty("applicationDirectory");
       jExpressDir = new File(appDir, UserJExpressDirectory);
       uninstallerDir = new File(jExpressDir, UninstallerSubdir);
       // mkdirs also creates the JExpress directory. The spec file, the WinCmds copy and the
       // unpacked custom files all land in this tree.
       uninstallerDir.mkdirs();
       //  Create an spec file for the uninstaller
       commandFile = new File(uninstallerDir, UninstallSpecFilename);
       //  The executables used to configure the Windows Registry
       winPgmsExe = new File(jExpressDir, WindowsCommandsFilename);

       javaHomeDir = JRE.getJavaHome();
       // An empty result means no Java home was found. The JExpress directory is then the first
       // place getUninstallerJar tries to copy the jar.
       if (javaHomeDir.length() <= 0) {
          //  If we haven't been able to get JAVA_HOME, start with the next best place to look -- our directory
          javaHomeDir = jExpressDir.getPath();
       }

       //  Create the uninstaller jar file that will be used to perform the
       //  uninstallation
       String uninstallFilename = "JExpressUninstaller.jar";
       // Starts as a bare name relative to the working directory. copyUninstallerJar replaces it
       // with the copied location, and the command lines built later use whatever it holds at that
       // point.
       uninstallFile = new File(uninstallFilename);

       log.write("uninstall filename " + uninstallFilename);

         //  Get the custom uninstaller and store it for loading later
         try {
            // Any exception from here through the platform step is reported once, as the localized
            // NoUninstaller notice, which replaces the setting-up label.
            copyCustomUninstallFiles();

            if (OS.isWindows()) {
               createWindowsUninstall();
            } else {
               createUnixUninstall();
            }
         } catch (Exception e) {
            msg = getLocalizedString("NoUninstaller");
            installer.logException(this, msg, e);
         }

      // Set even when a step above threw, so activating the panel again skips straight to the next
      // panel instead of repeating the work; only reset() clears it.
      uninstallDone = true;

      if (msg != null) {
         UiLayoutUtilities.update(settingUpLabel, "");
         UiLayoutUtilities.update(uninstallNoticeLabel, msg);
      }

      // Logging stops before the panel advances, so this log covers only this panel's work.
      log.stopLogging();

      pauseProgressBar();
      showNextPanel();
   }

   @Override
   public void reset()
   {
      uninstallDone = false;
   }

   /**
    * Unpacks CustomUninstaller.zip into the uninstaller directory. The zip comes from install.jar
    * first; otherwise it is taken as an installer resource into the JExpress directory.
    */
   private final void copyCustomUninstallFiles()
   {
      String filename = "CustomUninstaller.zip";
      boolean extractOk = true;
      File f = new File(jExpressDir, "CustomUninstaller.zip");

       //  Extract the uninstaller resource
       try {
          JarFile jarFile = new JarFile(getInstallerJarFilename());
          try {
             jarFile.unarchiveFileToDirectory("CustomUninstaller.zip", jExpressDir);
          } finally {
             jarFile.close();
          }
          // Registered as a temp file, so it is cleaned up even if the unpack below never runs.
          TempFiles.add(f);

          log.write("CustomUninstaller.zip"
             + " extracted from " + getInstallerJarFilename()
             + " to " + jExpressDir);

      } catch (Exception t) {
          //  Fall back to extracting the archive as a resource
          log.write("Attempting to extract  "
             + "CustomUninstaller.zip"
             + " as a resource to " + jExpressDir.getPath());

          if (installer.getResourceAsFile("CustomUninstaller.zip", jExpressDir.getPath())) {
             log.write("CustomUninstaller.zip extracted.");
          } else {
             String msg = "Unable to extract CustomUninstaller.zip";
             installer.logToInstaller(msg);
             installer.logToInstaller(t);
             extractOk = false;
          }
      }

      if (extractOk) {
         extractOk = unpackFiles(f, uninstallerDir);
      }

      // The zip is removed only after both extraction and unpacking reported success; otherwise it
      // stays in the JExpress directory.
      if (extractOk) {
         f.delete();
      }
   }

      /**
       * Unzips fromFile into toDir. An unzip exception is logged through the installer, with the
       * source's parent directory in the message.
       */
      private final boolean unpackFiles(File fromFile, File toDir)
      {
         boolean ok = true;
         try {
            Zipper.unzipFilesToDirectory(fromFile.getPath(), toDir);
         } catch (Exception e) {
            //  Failed
            ok = false;
            String msg = "Unable to unzip " + fromFile.getParent()
                  + " to " + toDir.getPath();
            installer.logException(this, msg, e);
         }
         return ok;
      }


   private final String getInstallerJarFilename()
   {
       return "install.jar";
   }

      /**
       * On Windows: copies WinCmds.exe, places the uninstaller jar, builds the uninstall command,
       * records what the uninstaller must remove, and registers the program in Add/Remove
       * Programs.
       */
      void createWindowsUninstall()
      {
         File f = TempFiles.getFile(WindowsCommandsFilename);
         // Goes ahead if WinCmds.exe could be extracted now or is already in the temp files. Only
         // when both fail is the whole Windows setup skipped.
         if (!getWindowsExe(WindowsCommandsFilename) && !f.exists()) {
            //  Time to bail -- We couldn't find the executables
            log.write("unable to get WinCmds.exe");
         } else {
            //  Make a copy of WinCmds in the JExpress directory for
            //  uninstallation at a later date
            try {
               FileSystem.copyFile(f.getPath(), jExpressDir.getPath());
            } catch (Exception e) {
               log.write("unable to copy WinCmds.exe"
                  + " to " + jExpressDir.getPath());
            }

            //  Write the uninstaller to file
            getUninstallerJar(uninstallFile.getName());

            //  Check that the uninstall jar has made it there correctly
            f = new File(uninstallFile.getName());
            if (!f.exists()) {
               log.write("unable to extract uninstaller jar file " + uninstallFile.getName());
            }

            // On Windows, create a exe file or a bat file to call the uninstaller
            String uninstallCommand = createWinUninstallExe(commandFile);
            // A null result means no launcher exe could be built, so the batch file becomes the
            // command. The batch path returns "" rather than null when the file cannot be written.
            if (uninstallCommand == null) {
               uninstallCommand = createUninstallBatchFile(commandFile);
            }

            // Recording order matters: the Add/Remove entry is marked for deletion before
            // registerWindowsUninstall adds it. The uninstall command is recorded too. The save
            // comes last, so it includes every deletion recorded here.
            CustomUninstaller customUninstaller = new CustomUninstaller();

            if (customUninstaller != null) {
               //  Delete the program from the standard uninstaller registry list
               customUninstaller.deleteSubkeyEntry(KeyPrefix, programID);

               //  Delete the program's menus
               createWindowsMenusDeleteInfo(customUninstaller);

               //  Record the registry and menu specs and the launcher files to delete
               writeWindowsCommandFile(customUninstaller);

               //  Register the program in the standard uninstaller registry list
               registerWindowsUninstall(uninstallCommand);

               //  Delete the uninstaller command
               customUninstaller.deleteFile(uninstallCommand);

               //  Save the uninstaller info about ourselves
               customUninstaller.save(appDir, programID);
            } else {
               log.write("Unable to configure JExpressUninstaller.");
            }
         }
      }

      void createUnixUninstall()
      {
         // Unix and Mac
         writeUnixCommandFile(commandFile);
         //  Extract the uninstaller
         if (getUninstallerJar(uninstallFile.getName())) {
            //  Create the script that will be used to uninstall
            writeUnixUninstallScript(commandFile);
         } else {
            //  Time to bail -- We couldn't find the uninstaller
            log.write("unable to get " + uninstallFile.getName());
         }
      }

      String getApplicationDirectory()
      {
         return installer.getProperty("applicationDirectory");
      }

      String getWindowsProgramKey()
      {
         // On Windows the separator is a backslash, so programID "MyApp" gives a key ending in
         // ...\Uninstall\MyApp.
         String programKey = KeyPrefix + File.separator + programID;
         return programKey;
      }

      //  Get the JExpress executables from the installer, then copy them to the JExpress directory
      boolean getWindowsExe(String filename)
      {
         boolean ok = false;

         File f = TempFiles.getFile(filename);
         // A failed extraction is tolerated when a copy already sits in the temp files. True is
         // returned only after the copy into the JExpress directory succeeds.
         if (!installer.extractFile(filename)
            && !f.exists()) {
            installer.logError("Unable to extract file " + filename);
         } else {
            try {
               FileSystem.copyFile(f.getPath(), jExpressDir);
               ok = true;

               log.write("copied " + filename + " to " + jExpressDir);
            } catch (Exception e) {
               installer.logException(this, "Unable to copy "
                  + f.getPath() + " to " + jExpressDir.getPath(), e);
            }
         }

         return ok;
      }

      void createWindowsMenusDeleteInfo(CustomUninstaller customUninstaller)
      {
         //  For each menu (Windows)
         PropertyList menus = getPropertyList().getPropertyListProperty("menus");
         Enumeration items = menus.propertyNames();
         while (items.hasMoreElements()) {
            String name = (String)items.nextElement();
            String propsString = menus.getProperty(name);
            if (propsString != null) {
               PropertyList props = new PropertyList();
               props.fromString(propsString);

               String menuName = props.getProperty("longName");
               // A menu is named by longName, falling back to shortName when longName is missing
               // or empty. writeWindowsCommandFile uses the same rule, so both derive the same
               // names.
               if (menuName == null || menuName.length() <= 0) {
                  menuName = props.getProperty("shortName");
               }

               // Menus rejected by MenuUtilities.menuOk are skipped.
               if (MenuUtilities.menuOk(props, getPropertyList(), log)) {
                  customUninstaller.deleteWindowsMenuItem(programName,
                     menuName, CurrentUser);
               }
            }
         }

         // With update on demand, an extra "Update <programName>" menu item is also recorded for
         // removal.
         if (installer.getPropertyList().getBooleanProperty("autoupdateOnDemand")) {
            customUninstaller.deleteWindowsMenuItem(programName,
               UpdateMenuPrefix + programName, CurrentUser);
         }
      }

      /**
       * menuName must not be null. Example: "Update My App" becomes "UpdateMyApp", which names the
       * launcher's .exe and .properties files.
       */
      String getLauncherName(String menuName)
      {
         //  Remove all spaces
         String launcherName = menuName;
         // indexOf is evaluated again after each removal, so runs of adjacent spaces are removed
         // too.
         for (int i = launcherName.indexOf(" "); i > -1; i = launcherName.indexOf(" ")) {
            launcherName = launcherName.substring(0, i) + launcherName.substring(i + 1);
         }
         return launcherName;
      }

      void writeWindowsCommandFile(CustomUninstaller customUninstaller)
      {
         //  Have WinCmds write the registry spec
         File specReg = new File(uninstallerDir, RegistrySpecFilename);

         String[] regArgs = {
            WindowsRegistryEditorCommand,
            specReg.getPath(),
         };

         // WinCmds is run with a mode word and an output path. Both spec files land in the
         // uninstaller directory.
         customUninstaller.runThirdPartyApp(winPgmsExe.getPath(), regArgs);

         //  Have WinCmds write the programs menu spec
         File specMenu = new File(uninstallerDir, MenuSpecFilename);
         String[] menuArgs = {
            WindowsProgramsMenuCommand,
            specMenu.getPath(),
         };
         customUninstaller.runThirdPartyApp(winPgmsExe.getPath(), menuArgs);

         boolean multiInstaller = false;
         String installType = "";
         if (CustomInstaller.multipleFileGroups()
            || CustomInstaller.multipleComponents()
            || CustomInstaller.multipleDirInstall()) {
            multiInstaller = true;
            installType = getPropertyList().getProperty("installType", "").trim();
         }

         //  For each menu (Windows)
         PropertyList menus = getPropertyList().getPropertyListProperty("menus");
         Enumeration items = menus.propertyNames();
         while (items.hasMoreElements()) {
            String name = (String)items.nextElement();
            String propsString = menus.getProperty(name);
            if (propsString != null) {
               PropertyList props = new PropertyList();
               props.fromString(propsString);

               String menuName = props.getProperty("longName");
               String assocInstallType = props.getProperty("associatedInstallType", "").trim();
               if (menuName == null || menuName.length() <= 0) {
                  menuName = props.getProperty("shortName");
               }

               //  Only handle the menu if it is for this install type
               if (MenuUtilities.menuOk(props, getPropertyList(), log)) {
                  // The launcher exe lives in the application directory, and its properties file
                  // lives in the JExpress directory.
                  String launcherName = getLauncherName(menuName);

                  //  Delete the menu's launcher exe and its properties file
                  customUninstaller.deleteFile(appDir + File.separator
                     + launcherName + ".exe");
                  customUninstaller.deleteFile(jExpressDir + File.separator
                     + launcherName + ".properties");
               }
            }
         }

         if (installer.getPropertyList().getBooleanProperty("autoupdateOnDemand")) {
            String menuName = UpdateMenuPrefix + programName;

            //  Delete the update launcher exe and its properties file
            String launcherName = getLauncherName(menuName);
            customUninstaller.deleteFile(appDir + File.separator
               + launcherName + ".exe");
            customUninstaller.deleteFile(jExpressDir + File.separator
               + launcherName + ".properties");
         }

         // update.control is recorded for deletion unless updates are set to never.
         if (!installer.getPropertyList().getBooleanProperty("autoupdateNever")) {
            File updatePropertiesFile = new File(jExpressDir, UserUpdatePropertiesFilename);
            customUninstaller.deleteFile(updatePropertiesFile.getPath());
         }

         //  Have the uninstaller delete the manifest
         customUninstaller.deleteManifest(appDir);
      }

      void registerWindowsUninstall(String uninstallCommand)
      {
         String programsKey = getWindowsProgramKey();

         // Only an existing file, which is the Uninstall.exe case, is shortened to its 8.3 form. A
         // "CMD.exe /c ..." batch command is not a file and is stored unchanged.
         File exeFile = new File(uninstallCommand);
            if (exeFile.exists()) {
               uninstallCommand = getWindowsShortName(exeFile);
            }

         // The subkey is created before its values are written. DisplayName is the programID, so
         // with multiple components the install type is what Add/Remove shows.
         WindowsRegistry.addSubkey(KeyPrefix, programID, "");
            log.write("added key to registry: " + KeyPrefix);
            log.write("                       " + programID);

         WindowsRegistry.replaceData(programsKey, "DisplayName", programID);
            log.write("added key to registry: " + programsKey + "\\DisplayName");
            log.write("                       " + programID);

         //  The uninstaller command
         WindowsRegistry.replaceData(programsKey, "UninstallString", uninstallCommand);
            log.write("added key to registry: " + programsKey + "\\UninstallString");
            log.write("                       " + uninstallCommand);
      }

      /**
       * Returns the path of appDir\Uninstall.exe when JavaApp.exe is available and its properties
       * file was written. Otherwise it returns null, including after any exception, and the caller
       * falls back to the batch file.
       */
      private final String createWinUninstallExe(File commandFile)
      {
         String uninstallCommand = null;

         //  Get JavaApp.exe
         File startAppFile = null;
         try {
            startAppFile = TempFiles.getFile(StartWinAppFilename);
            if (startAppFile == null || (!startAppFile.exists() && !LangUtilities.getResourceAsFile(startAppFile.getPath()))) {
               startAppFile = null;
            }
         } catch (Exception e) {
            //  Just warn log
            log.write("using old style uninstaller"
               + " because " + StartWinAppFilename
               + " doesn't exist ");
         }

         if (startAppFile != null && startAppFile.exists()) {
            try {
               //  Make sure everything works
               boolean ok = true;

               //  First set up the uninstaller exe
               File exeFile = new File(appDir, "Uninstall.exe");
               String exeFilename = exeFile.getPath();
               // An older Uninstall.exe is deleted before the generic JavaApp.exe is copied over
               // it.
               if (exeFile.exists()) {
                  exeFile.delete();
               }

               //  Copy the generic startapp exe to replace the destination exe
               FileSystem.copyFile(startAppFile, exeFile);

               //  Create the associated .properties file
               String propertiesFilename = createPropertiesFile(commandFile);

               //  Create the uninstall launcher
               if (propertiesFilename != null) {
                  log.write( "    creating the launcher " + propertiesFilename);
                  // The launcher gets the exe path and the properties path relative to appDir.
                  StartAppPatcher startAppPatcher = new StartAppPatcher(errorLog,
                     exeFilename, propertiesFilename, appDir);
               } else {
                  log.write("    unable to create launcher");
                  ok = false;
               }

               if (ok) {
                  uninstallCommand = exeFile.getPath();
                  log.write("launch command for uninstaller: " + uninstallCommand);
               }
            } catch (Exception e) {
            }
         }

         return uninstallCommand;
      }

      //  Render a properties file for the uninstaller exe file
      String createPropertiesFile(File commandFile)
      {
         //  Get the java command used to launch JUninstaller, preferably
         //  as a short filename
         String jvmCommandName = installer.getProperty("jvmCommandName", "");
         String executable = JRE.getNativeExecutable(jvmCommandName);
         String exe = WindowsCommands.getAncientShortPath(executable);
         if (exe == null || exe.length() <= 0) {
            exe = executable;
         }

         log.write("jvm command name is " + jvmCommandName);
         log.write("jvm executable is " + executable);
         log.write("jvm exe is " + exe);

         int spaceIndex = exe.indexOf(' ');
         if (spaceIndex != -1) {
            // Example: C:\Program Files\Java\bin\javaw.exe becomes the same path wrapped in double
            // quotes. A path that already starts with a quote is left alone.
            if (!exe.startsWith(Quote)) {
               // must quote the file name or else the command line processor won't know for
               // which file we're looking
               exe = Quote + exe + '"';
            }
         }

          //  Get the correct uninstaller jar file
          String uninstallFilePath = getWinFilenameCommand(uninstallFile);
          String commandFilePath = getWinFilenameCommand(commandFile);

          String appPath = getWinFilenameCommand(appDir);
              //  Get the uninstaller args
          String arguments = JRE.getClasspathSwitch() + ' '
            + uninstallFilePath + File.pathSeparator + UserJExpressDirectory
            + File.separator + UninstallerSubdir
            + ' ' + JExpressUninstallerClassName
            + getUninstallerSwitches();

          log.write("uninstaller args: " + arguments);

         //  Specify all the data for the uninstaller entry in the menus
         //    List of properties
         PropertyList list = new PropertyList();
         list.setProperty(StartAppProgramName, "Uninstall");
         list.setProperty(StartAppExecutable, exe);
         list.setProperty(StartAppArguments, arguments);
         list.setProperty(StartAppStartDir, appPath);

         //  Create the .properties file (in the app's JExpress dir)
         File f = new File(appDir, UserJExpressDirectory);
         f.mkdirs();

         // The returned name is relative to appDir, e.g. JExpress\Uninstall.properties. It becomes
         // null if the file could not be written, which makes the caller give up on the exe.
         String propertiesFilename = UserJExpressDirectory + File.separator + "Uninstall.properties";
         f = new File(appDir, propertiesFilename);
         try {
            FileOutputStream out = new FileOutputStream(f);
            list.save(out, "Menu for Uninstaller");
            out.close();

         } catch (Exception e) {
            log.write("unable to create propropertiesFilename: " + propertiesFilename);
            propertiesFilename = null;
         }

         return propertiesFilename;
      }


      /**
       * Writes appDir\Uninstall.bat and returns the shell command that runs it, e.g. CMD.exe /c
       * C:\PROGRA~1\MYAPP\UNINST~1.BAT. Returns "" if the file cannot be written.
       */
      private final String createUninstallBatchFile(File commandFile)
      {
         String uninstallCommand = "";
         File batchFile = new File(appDir, "Uninstall.bat");

         try {
            FileOutputStream fOut = new FileOutputStream(batchFile);
            PrintWriter pWriter = new PrintWriter(fOut);

            pWriter.println("echo off");
            pWriter.println("echo Uninstalling " + programName);

            String command = getWinUninstallCommand(commandFile);
            File appDirFile = new File(appDir);
            String shortAppDir = getWinFilenameCommand(appDirFile);
            pWriter.println("cd " + shortAppDir);
            pWriter.println(command);

            pWriter.close();
            fOut.close();

            String batchFilename = getWinFilenameCommand(batchFile);

            //  Get the right command launcher for the OS (command.com for 95/98,
            //  cmd.exe for others)
            String commandLauncher;
            if (OS.isWindows95() || OS.isWindows98()) {
               commandLauncher = "command.com";
            } else {
               commandLauncher = "CMD.exe";
            }

            uninstallCommand = commandLauncher + " /c "
                  + batchFilename;

         } catch (Exception e) {
            installer.logException(this, "Unable to write to "
               + batchFile.getPath(), e);
         }

         return uninstallCommand;
      }

      /**
       * Returns the canonical path, or the absolute path if canonicalization throws. When a short
       * path is available, that 8.3 form is returned instead.
       */
      private final String getWindowsShortName(File longFile)
      {
         //  Convert the program's command to the DOS style filename
         String filename;
         try {
            filename = longFile.getCanonicalPath();
         } catch (Exception e) {
            filename = longFile.getAbsolutePath();
         }

         String shortPath = WindowsCommands.getAncientShortPath(filename);
         if (shortPath != null && shortPath.length() > 0) {
            filename = shortPath;
         }

         return filename;
      }

      private final String getWinFilenameCommand(File longFile)
      {
         //  Convert the program's command to the DOS style filename
         String filename = getWindowsShortName(longFile);

         //  Just add quotes if not 8.3
         if (filename.indexOf(" ") != -1) {
            // A path that still contains a space after shortening is quoted, unless it already
            // starts with a quote.
            if (!filename.startsWith(Quote)) {
               //  Quote the filename -- necessary for file names with spaces
               filename = Quote + filename + '"';
            }
         }

         return filename;
      }

      private final String getWinFilenameCommand(String longFilename)
      {
         //  Convert the program's command to the DOS style filename
         return getWinFilenameCommand(new File(longFilename));
      }

      private final String getWinUninstallCommand(File commandFile)
      {
         //  Get the java command used to launch JUninstaller, preferably
         //  as a short filename
         String jvmCommandName = installer.getProperty("jvmCommandName", "");
         String executable = JRE.getNativeExecutable(jvmCommandName);
         String exe = WindowsCommands.getAncientShortPath(executable);
         if (exe == null || exe.length() <= 0) {
            exe = executable;
         }

         log.write("jvm command name is " + jvmCommandName);
         log.write("jvm executable is " + executable);
         log.write("jvm exe is " + exe);

          //  Get the correct uninstaller jar file
          String uninstallFilePath = getWinFilenameCommand(uninstallFile);
          String commandFilePath = getWinFilenameCommand(commandFile);

          //  Get the uninstaller args
          String classpath = uninstallFilePath + File.pathSeparator
             + UserJExpressDirectory + File.separator + UninstallerSubdir;
          String uninstallString = exe + ' '
             + JRE.getClasspathSwitch()
             + ' ' + classpath
             + ' ' + JExpressUninstallerClassName
             + getUninstallerSwitches();

          log.write("uninstaller command: " + uninstallString);

         return uninstallString;
      }

      /**
       * For the Unix and Mac uninstaller, records which menu entries, update scripts, menu folders
       * and launcher files to remove, then saves that list.
       */
      void writeUnixCommandFile(File commandFile)
      {
         //  The menu folder is named after the package
         File macFolderDir = null;
         // Without a packageName, the menu folder is called JavaApplications.
         String folder = installer.getProperty("packageName", "JavaApplications");
         File kdeDir = new File(folder + "kde");
         File gnomeDir = new File(folder + "gnome");

         UnixMenus unixMenus = new UnixMenus();
         if (unixMenus != null) {
            // The defaults above, the folder name plus a suffix, are replaced here by the package
            // folder inside the KDE and GNOME menu directories.
            kdeDir = new File(unixMenus.getKdeMenuDir(), folder);
            gnomeDir = new File(unixMenus.getGnomeMenuDir(), folder);
         }

         if (OS.isMac()) {
            // macFolderDir stays null on anything but a Mac.
            macFolderDir = new File(MacOS.getDesktopDirectory(), folder);
         }

          CustomUninstaller customUninstaller = new CustomUninstaller();

          if (customUninstaller != null) {
             // Single menu items and update scripts are recorded before their enclosing folders
             // are removed as whole trees. deleteDirIfEmpty and the save come after every other
             // step, so appDir is removed only once emptied and the save holds the full list.
             deleteUnixMenus(customUninstaller, macFolderDir, kdeDir, gnomeDir);

             deleteUnixUpdateCommand(customUninstaller, macFolderDir, kdeDir, gnomeDir, folder);

             //  Delete the program's menu folders
             deleteUnixFolder(customUninstaller, macFolderDir, kdeDir, gnomeDir);

             //  Delete the uninstaller
             File f = new File(appDir, UninstallSpecFilename);
             customUninstaller.deleteFile(f.getPath());
             if (OS.isMac()) {
                f = new File(appDir, UninstallSpecFilename + ".command");
                if (f.exists()) {
                   customUninstaller.deleteFile(f.getPath());
                }

                f = new File(appDir, UninstallSpecFilename + ".app");
                customUninstaller.deleteDirTree(f.getPath());

                f = new File(appDir, ".DS_Store");
                customUninstaller.deleteFile(f.getPath());
             }

             //  Have the uninstaller delete the manifest
             customUninstaller.deleteManifest(appDir);

             //  Delete the app directory if it's empty
             customUninstaller.deleteDirIfEmpty(appDir);

             //  Save the uninstaller info about ourselves
             customUninstaller.save(appDir, programID);

          } else {
             log.write("Unable to configure JExpressUninstaller.");
          }
      }

      //  Delete the scripts for each menu item
      void deleteUnixMenus(CustomUninstaller customUninstaller,
         File macFolderDir, File kdeDir, File gnomeDir)
      {
         //  For each menu (Unix)
         PropertyList menus = getPropertyList().getPropertyListProperty("menus");
         Enumeration items = menus.propertyNames();
         while (items.hasMoreElements()) {
            String name = (String)items.nextElement();
            String propsString = menus.getProperty(name);
            if (propsString != null) {
               PropertyList props = new PropertyList();
               props.fromString(propsString);

               //  Only handle the menu if it is for this install type
               if (MenuUtilities.menuOk(props, getPropertyList(), log)) {
                  //  Delete the menu's scripts
                  deleteUnixScript(customUninstaller, macFolderDir, kdeDir, gnomeDir, props);
               }
            }
         }
      }

      //  Delete one menu item's launch script
      void deleteUnixScript(CustomUninstaller customUninstaller,
         File macFolderDir, File kdeDir, File gnomeDir, PropertyList props)
      {
         // A menu without a shortName records nothing. longName falls back to shortName for the
         // .app and .desktop names.
         String scriptName = props.getProperty("shortName");
         String longName = props.getProperty("longName", "");
         if (longName.length() <= 0) {
            longName = scriptName;
         }

         if (scriptName != null && scriptName.length() > 0) {
            //  Delete the launch script
            File f = new File(appDir, scriptName);
            customUninstaller.deleteFile(f.getPath());

            //  Delete the Mac .command script
            if (OS.isMac()) {
               final String DotCommandEnd = ".command";
               File linkFile = new File(appDir, scriptName + DotCommandEnd);
                customUninstaller.deleteFile(linkFile.getPath());

               //  Delete the Mac app bundles
               if ((props.getBooleanProperty("useJavaCommandPrefix")
                     && !props.getBooleanProperty("useJavaConsole"))
                     || (!props.getBooleanProperty("useJavaCommandPrefix")
                        && macFolderDir != null)) {
                  //  Delete the file in the user's desktop
                  f = new File(macFolderDir, longName + ".app");
                  // Reached when the menu uses the Java command prefix without a console, or when
                  // it does not use the prefix and a Mac folder is set.
                  if (f.exists()) {
                     customUninstaller.deleteFile(f.getPath());
                  }

                  //  Delete the file in the Applications directory
                  File macAppDir = new File("/Applications", macFolderDir.getName());
                  // The /Applications folder carries the same name as the desktop folder, which is
                  // the package folder name.
                  f = new File(macAppDir, longName + ".app");
                  if (f.exists()) {
                   customUninstaller.deleteFile(f.getPath());
                  }

                  //  Delete the file in the application dir
                  f = new File(appDir, longName + ".app");
                  // The bundle inside appDir is removed as a whole directory tree.
                  if (f.exists()) {
                   customUninstaller.deleteDirTree(f.getPath());
                  }
               }
            }

            //  Delete the link
            if (kdeDir.exists()) {
               // .desktop entries are named after longName, e.g. "My App.desktop".
               f = new File(kdeDir, longName + ".desktop");
               if (f.exists()) {
                  customUninstaller.deleteFile(f.getPath());
                }
            }

            //  Delete the link
            if (gnomeDir.exists()) {
               f = new File(gnomeDir, longName + ".desktop");
               if (f.exists()) {
                  customUninstaller.deleteFile(f.getPath());
                }
            }
         }
      }

      //  Delete update command's launch script
      void deleteUnixUpdateCommand(CustomUninstaller customUninstaller,
         File macFolderDir, File kdeDir, File gnomeDir, String folder)
      {
         //  If we are using the update, delete the associated scripts
         if (!installer.getPropertyList().getBooleanProperty("autoupdateNever")) {
            // The Mac bundle name uses programName, while the .desktop entries below use the menu
            // folder name.
            File f;

            if (OS.isMac()) {
               String DotCommandEnd = ".command";
               String bundleName = UpdateMenuPrefix + programName + ".app";
               f = new File(appDir, UpdateScriptName + DotCommandEnd);
               if (f.exists()) {
                  customUninstaller.deleteFile(f.getPath());
               }

               if (macFolderDir != null) {
                  //  Delete the file in the user's Desktop
                  f = new File(macFolderDir, bundleName);
                  if (f.exists()) {
                      customUninstaller.deleteFile(f.getPath());
                   }
               }

               //  Delete the file in the Applications directory
               File macAppDir = new File("/Applications", macFolderDir.getName());
               f = new File(macAppDir, bundleName);
               if (f.exists()) {
                   customUninstaller.deleteFile(f.getPath());
                }

               //  Delete the file in the application dir
               f = new File(appDir, bundleName);
               if (f.exists()) {
                  customUninstaller.deleteDirTree(f.getPath());
               }
            }

            f = new File(appDir, UpdateScriptName);
            customUninstaller.deleteFile(f.getPath());

            f = new File(jExpressDir, UserUpdatePropertiesFilename);
            customUninstaller.deleteFile(f.getPath());

            if (kdeDir.exists()) {
               f = new File(kdeDir, UpdateMenuPrefix + folder + ".desktop");
               customUninstaller.deleteFile(f.getPath());
            }

            if (gnomeDir.exists()) {
               f = new File(gnomeDir, UpdateMenuPrefix + folder + ".desktop");
               customUninstaller.deleteFile(f.getPath());
            }
         }
      }

      /**
       * Removes the per-package menu folders whole, including anything left inside them.
       */
      void deleteUnixFolder(CustomUninstaller customUninstaller,
         File macFolderDir, File kdeDir, File gnomeDir)
      {
         //  Delete the desktop folder and it's comtents
         if (OS.isMac() && macFolderDir != null) {
            if (macFolderDir.exists()) {
               customUninstaller.deleteDirTree(macFolderDir.getPath());
            }

            //  Delete the app in the /Applications directory (if there is one)
            File macAppDir = new File("/Applications", macFolderDir.getName());
            if (macAppDir.exists()) {
               customUninstaller.deleteDirTree(macAppDir.getPath());
            }
         }

         if (kdeDir != null && kdeDir.exists()) {
            customUninstaller.deleteDirTree(kdeDir.getPath());
         }

         if (gnomeDir != null && gnomeDir.exists()) {
            customUninstaller.deleteDirTree(gnomeDir.getPath());
         }
      }

      //  This is the command used for Unix, Linux and Mac
      void writeUnixUninstallScript(File commandFile)
      {
         //  Get the uninstaller path -- must be absolute and canonical
         String uninstallFilePath;
         try {
            // The canonical path, or the absolute one if that fails, goes into the script, so the
            // script does not depend on the current directory.
            uninstallFilePath = uninstallFile.getCanonicalPath();
         } catch (Exception e) {
            uninstallFilePath = uninstallFile.getAbsolutePath();
         }

         File uninstaller = new File(uninstallFilePath);

         //  Save the uninstaller path so we don't have to recalculate it in the future
         getPropertyList().setProperty("uninstallerPathname", uninstallFilePath);

         boolean useJavaCommandPrefix = true;
         boolean useJavaConsole = false;
         // The second entry is relative to the launch directory, which is set to appDir below.
         String classpath = uninstaller.getPath() + File.pathSeparator + UserJExpressDirectory
            + File.separator + UninstallerSubdir;
         String commandPrefix = JRE.getCommandPrefix("", classpath, "", useJavaConsole);
         String commandFilePath = commandFile.getPath();

         log.write("commandPrefix " + commandPrefix);
         log.write("commandFilePath " + commandFilePath);
         log.write("classpath " + classpath);
          log.write("commandArgs " + getUninstallerSwitches());

         if (OS.isMac()) {
            addMacUninstaller(appDir, "uninstall", useJavaCommandPrefix, useJavaConsole,
               commandPrefix, JExpressUninstallerClassName, getUninstallerSwitches(), classpath);
         } else {
            String uninstallReminder = getLocalizedString("StartingUninstaller");

            UnixMenus unixMenus = new UnixMenus(log);
            unixMenus.setLaunchDirName(appDir);
            // The trailing " &" makes the generated script start the uninstaller in the
            // background.
            unixMenus.addLaunchScript("", appDir, "uninstall", "uninstall",
               useJavaCommandPrefix, useJavaConsole, commandPrefix,
               JExpressUninstallerClassName, getUninstallerSwitches() + " &",
               "", false, false,
               uninstallReminder);
         }
      }

      //  This command is used for Mac
      void addMacUninstaller(String installDir, String shortName,
         boolean useJavaCommandPrefix, boolean useJavaConsole, String commandPrefix,
         String executableFile, String commandLineArguments, String classpath)
      {
         // shortName must be non-empty. For example, "uninstall" gives the bundle name
         // "Uninstall".
         String lowerName = shortName.toLowerCase();
         String upperName = shortName.toUpperCase();
         String longName = upperName.substring(0, 1)
            + lowerName.substring(1);

         String appInfo = installer.getProperty("packageName", "")
            + ' ' + installer.getProperty("packageCopyright", "")
            + ' ' + installer.getProperty("author", "");
         String appVersion = installer.getProperty("packageVersion", "");
         String installedBy = installer.installerCreatedBy();

         MacOS macOS = new MacOS(log);
         macOS.setLaunchDirName(installDir);
         macOS.addMacLauncher("", installDir,
            longName, shortName, useJavaCommandPrefix, useJavaConsole,
            commandPrefix, executableFile, commandLineArguments, "",
            appVersion, classpath, "",
            "1.4+", appInfo, installedBy,
            false);
      }


      // Write the undinstaller to file
      boolean getUninstallerJar(String filename)
      {
         // Copies the extracted jar to the first location that accepts it: Java home, then user
         // home, then appDir. Each successful copy updates uninstallFile and uninstallerPathname.
         // Returns false if extraction fails or every copy fails.
         boolean ok = false;

         if (installer.extractFile(filename)) {
             //  Try to install it in java's home directory
             ok = copyUninstallerJar(filename, javaHomeDir);

             //  If that fails, try the user's home directory
             if (!ok) {
               String userHomeDir = System.getProperty("user.home", "");
                // An unset user.home is skipped, so no copy goes to a relative directory.
                if (userHomeDir.length() > 0) {
                   ok = copyUninstallerJar(filename, userHomeDir);
                 }
             }

             //  If that fails, try the intall directory
             if (!ok) {
               ok = copyUninstallerJar(filename, appDir);
             }

             //  We're giving up
             if (!ok) {
               installer.logError("Unable to copy " + filename);
             }
         } else {
            installer.logError("Unable to extract file " + filename);
         }

         return ok;
      }

      //  Helper method for getUninstallerJar (above)
      boolean copyUninstallerJar(String filename, String targetDir)
      {
         boolean ok = false;

         try {
            File f = TempFiles.getFile(filename);
            FileSystem.copyFile(f.getPath(), targetDir);
            ok = true;

            // Only a successful copy changes uninstallFile and uninstallerPathname, so a failed
            // attempt leaves the earlier values in place.
            uninstallFile = new File(targetDir, filename);
            getPropertyList().setProperty("uninstallerPathname", uninstallFile.getPath());

            log.write("extracted uninstaller: " + uninstallFile.getPath());

         } catch (Exception e) {
            log.write("unable to copy " + filename + " to " + targetDir);
         }

         return ok;
      }

   @Override
   public String getName()
   {
      return "UninstallPanel";
   }

   /**
    *  Get an optional arguments typed in by the developer when creating the
    *  install jar. If args have been defined, return them with a leading space.
    *
    *  @return The command flags & args for the Java command, otherwise the
    *  empty string.
    */
   private final String getUninstallerSwitches()
   {
      String switches = "";

      String args = getPropertyList().getProperty("uninstallerArgs", "");
      // Example: uninstallerArgs "  -debug " yields " -debug". The leading space lets callers
      // append it straight after the class name.
      if (args != null && args.length() > 0) {
         switches = " " + args.trim();
      }

      return switches;
   }

   private final void init()
   {
      uninstallDone = false;
   }

   public UninstallPanel(PropertyList properties, Log errorLog)
   {
      super(properties, errorLog);

      // init() runs before any other field is set, so uninstallDone starts false.
      init();

      this.errorLog = errorLog;
      installer = Installer.getInstaller();

      String configuringMessage = getLocalizedString("Configuring");
      String copyingMessage = getLocalizedString("SettingUpUninstaller");
      String barMessage = configuringMessage + ' ' + copyingMessage;
      initPanel(configuringMessage, copyingMessage, barMessage);

      programName = getPropertyList().getProperty("packageName");
      // Set here and again in run(), where multiple components replace the ID with the install
      // type.
      programID = programName.trim();
      windowsRegistry = new WindowsRegistry();

      // The log is named after the spec file, "uninstall".
      log = new Log(UninstallSpecFilename);
   }

}
