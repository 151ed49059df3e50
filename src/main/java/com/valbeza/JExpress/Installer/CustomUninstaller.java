/*
 * Collects uninstall commands while an installation runs and writes them into command files in the
 * uninstaller directory, which sits under the UserJExpressDirectory folder of the application
 * directory. Public helpers queue tab-separated lines into three lists: general file and program
 * commands, Windows registry commands and Windows menu commands. One of save, append or prepend
 * then writes all three lists to their files, either rewriting each file, adding at its end or
 * adding at its start, and finally calls resetUninstallerCommands. The general file also carries a
 * title line and a custom classes line, which saveCustomClasses keeps current. The registry and
 * menu files are written only when OS.isWindows() is true.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsConstants;
import com.valbeza.util.StringArray;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class CustomUninstaller implements JExpressConstants, WindowsConstants, InstallPropertyNames
{
   /**
    * Shared by every instance; each constructor call replaces it with a new Log named uninstall
    * through initLog.
    */
   static private Log log;
   
   /**
    * Queued lines for the general command file, each a keyword or executable followed by
    * tab-separated arguments; paths in them are rewritten by stripAppDir only when the lines are
    * written out.
    */
   private final StringArray generalCommands;
   /**
    * Queued registry lines for the file named by RegistrySpecFilename; they are written exactly as
    * stored, and only on Windows.
    */
   private final StringArray windowsCommands;
   /**
    * Queued menu-removal entries of four tab-separated fields; printMenuCommand turns each into
    * four output lines.
    */
   private final StringArray menuCommands;
   /**
    * Null until setCustomClasses receives a non-null value; while it is null, saveCustomClasses
    * does nothing and createGeneralUninstallerCommandFile writes the custom classes line with
    * nothing after the tab.
    */
   private String customClasses;
   
   /**
    * Adds the queued commands to the end of the existing command files. Every step runs even if an
    * earlier one failed, and the result is false if any step failed. saveCustomClasses goes first
    * because, when the general file does not exist yet, it builds that file from the queued
    * general commands and clears the general list, so appendGeneralCommands then has nothing left
    * to add.
    */
   public boolean append(String applicationDirectory)
   {
      boolean ok = true;
      
      log.write("appending commands");
      
      if (!saveCustomClasses(applicationDirectory)) {
         ok = false;
      }
      if (!appendGeneralCommands(applicationDirectory)) {
         ok = false;
      }
      if (!appendWindowsCommands(applicationDirectory)) {
         ok = false;
      }
      if (!appendMenuCommands(applicationDirectory)) {
         ok = false;
      }
      
      // Runs whether or not the steps above succeeded, so the next append, prepend or save starts
      // from the reset lists rather than from this batch.
      this.resetUninstallerCommands();
      
      return ok;
   }
   
   /**
    * Same sequence as append, but new commands go before the old ones: after the leading title and
    * custom classes lines in the general file, and at the very start of the registry and menu
    * files. Every step runs, and any failure makes the result false.
    */
   public boolean prepend(String applicationDirectory)
   {
      boolean ok = true;
      
      log.write("prepending commands");
      
      if (!saveCustomClasses(applicationDirectory)) {
         ok = false;
      }
      if (!prependGeneralCommands(applicationDirectory)) {
         ok = false;
      }
      if (!prependWindowsCommands(applicationDirectory)) {
         ok = false;
      }
      if (!prependMenuCommands(applicationDirectory)) {
         ok = false;
      }
      
      this.resetUninstallerCommands();

      return ok;
   }
   
   /**
    * Overwrites the three command files with only the currently queued commands, discarding their
    * earlier contents. saveCustomClasses is not called; the custom classes value goes into the
    * general file as part of the rewrite, so if no general commands are queued the general file is
    * left untouched and the value is not written anywhere.
    */
   public boolean save(String applicationDirectory, String productName)
   {
      boolean ok = true;
      
      log.write("creating uninstall command files");
      
      if (!createGeneralUninstallerCommandFile(applicationDirectory, productName)) {
         ok = false;
      }
      if (!createWindowsUninstallerCommandFile(applicationDirectory)) {
         ok = false;
      }
      if (!createMenuUninstallerCommandFile(applicationDirectory)) {
         ok = false;
      }
      
      this.resetUninstallerCommands();
      
      return ok;
   }
   
   /**
    * Rejects null and keeps the previous value in that case; the stored value reaches disk only
    * through the next append, prepend or save.
    */
   public boolean setCustomClasses(String customClasses)
   {
      boolean ok = true;
      
      if (customClasses == null) {
         ok = false;
      } else {
         this.customClasses = customClasses;
         log.write("set custom classes: " + this.customClasses);
      }
      
      return ok;
   }
   
   /**
    * Each queue helper below builds one line from a command keyword followed by tab-separated
    * arguments and returns what addItem reports; nothing reaches disk until append, prepend or
    * save runs.
    */
   public boolean deleteManifest(String manifestDir)
   {
      boolean ok = true;
      
      // The directory goes in as given; any occurrence of the application directory in it is
      // replaced by [$AppDir] later, when the line is written.
      ok = generalCommands.addItem(DelManifestCommand + '\t' +
                                   manifestDir);
      log.write("added delete manifest: " + ok);
      
      return ok;
   }
   
   public boolean deleteDirTree(String dirname)
   {
      boolean ok = true;
      
      ok = generalCommands.addItem(DelTreeCommand + '\t' +
                                   dirname);
      log.write("added delete dir tree: " + ok);
      
      return ok;
   }
   
   public boolean deleteDirIfEmpty(String dirname)
   {
      boolean ok = true;
      
      ok = generalCommands.addItem(DelDirIfEmptyCommand + '\t' +
                                   dirname);
      log.write("added delete dir if empty: " + ok);
      
      return ok;
   }
   
   public boolean deleteFile(String filename)
   {
      boolean ok = true;
      
      ok = generalCommands.addItem(DelFileCommand + '\t' +
                                   filename);
      log.write("added delete file: " + ok);
      
      return ok;
   }
   
   /**
    * Two path arguments, the old name and then the new name, each after its own tab.
    */
   public boolean renameFile(String oldFilename, String newFilename)
   {
      boolean ok = true;
      
      ok = generalCommands.addItem(RenFileCommand + '\t' +
                                   oldFilename + '\t' +
                                   newFilename);
      log.write("added rename file: " + ok);
      
      return ok;
   }
   
   /**
    * The line lists the created file before the old file; overwriteFileCommand below uses the same
    * layout with its own keyword.
    */
   public boolean copyFileCommand(String createdFilename, String oldFilename)
   {
      boolean ok = true;
      
      ok = generalCommands.addItem(CopyFileCommand + '\t' +
                                   createdFilename + '\t' +
                                   oldFilename);
      log.write("added copy file: " + ok);
      
      return ok;
   }
   
   public boolean overwriteFileCommand(String createdFilename, String oldFilename)
   {
      boolean ok = true;
      
      ok = generalCommands.addItem(OverwriteFileCommand + '\t' +
                                   createdFilename + '\t' +
                                   oldFilename);
      log.write("added overwrite file: " + ok);
      
      return ok;
   }
   
   /**
    * Registry lines have five tab-separated fields: keyword, key, subkey, the fixed type tag
    * String, and the data. For example, subkey Version with data 1.0 gives keyword, key, Version,
    * String, 1.0, joined by tabs.
    */
   public boolean addSubkeyEntry(String keyName, String subKeyName, String subKeyData)
   {
      boolean ok = true;
      
      ok = windowsCommands.addItem(AddRegistryEntry + '\t' +
                                   keyName + '\t' +
                                   subKeyName + "\tString\t" +
                                   subKeyData);
      log.write("added registry entry: " + ok);
      
      return ok;
   }
   
   public boolean replaceDataEntry(String keyName, String subKeyName, String subKeyData)
   {
      boolean ok = true;
      
      ok = windowsCommands.addItem(ReplaceRegistryEntry + '\t' +
                                   keyName + '\t' +
                                   subKeyName + "\tString\t" +
                                   subKeyData);
      log.write("added replace registry entry: " + ok);
      
      return ok;
   }
   
   /**
    * Keeps the five-field layout of the other registry lines and leaves the data field empty after
    * the final tab.
    */
   public boolean deleteSubkeyEntry(String keyName, String subKeyName)
   {
      boolean ok = true;
      
      ok = windowsCommands.addItem(DeleteRegistryEntry + '\t' +
                                   keyName + '\t' +
                                   subKeyName + "\tString\t");
      log.write("added delete registry entry: " + ok);
      
      return ok;
   }
   
   /**
    * Queues the same delete line as deleteSubkeyEntry.
    */
   public boolean deleteWindowsRegistryEntry(String keyName, String subKeyName)
   {
      return deleteSubkeyEntry(keyName, subKeyName);
   }
   
   /**
    * Four fields: keyword, programs menu folder, menu name and user, which printMenuCommand later
    * splits apart again.
    */
   public boolean deleteWindowsMenuItem(String programsMenuFolderName, String menuName, String user)
   {
      boolean ok = true;
      
      ok = menuCommands.addItem(WindowsDelProgramsMenu + '\t' +
                                programsMenuFolderName + '\t' +
                                menuName + '\t' +
                                user);
      log.write("added delete windows menu: " + ok);

      return ok;
   }
   
   /**
    * Unlike the other helpers, the line starts with the executable itself instead of a command
    * keyword, followed by the arguments joined with tabs; with a null argument array the line is
    * the executable followed by a lone tab.
    */
   public boolean runThirdPartyApp(String appExecutable, String[] appArguments)
   {
      boolean ok = true;
      String argumentsString;
      
      argumentsString = formatArguments(appArguments);
      
      ok = generalCommands.addItem(appExecutable + '\t' + argumentsString);
      log.write("added run third party app: " + ok);

      return ok;
   }
   
   /**
    * Overwrites the general command file, creating the uninstaller directory first. When no
    * general commands are queued it writes nothing and still returns true. Any exception while
    * writing is logged through CustomInstaller.logException and turns the result false.
    */
   private final boolean createGeneralUninstallerCommandFile(String applicationDirectory, String productName)
   {
      /* Write a new general command file: the title line, the custom classes line,
         then the general commands. */
      
      boolean ok = true;
      
      if (generalCommands.getCount() > 0) {
         File directory = new File(applicationDirectory, UserJExpressDirectory);
         
         File uninstallDir = new File(directory, UninstallerSubdir);
         // The result of mkdirs is not checked; if the directory cannot be made, the
         // FileOutputStream below throws and the catch block reports it.
         uninstallDir.mkdirs();
         File commandFile = new File(uninstallDir, UninstallInstructions);
         
         log.write("adding general uninstaller commands to " + commandFile.getPath());
         
         try {
            FileOutputStream out = new FileOutputStream(commandFile.getPath());
            PrintWriter pWriter = new PrintWriter(out);
            
            pWriter.println(TitleCommand +
               '\t' + productName);
            
            // A null value still produces the line, with an empty field after the tab, so the
            // custom classes line stays in second place either way.
            String customClassesCommand = customClasses;
            if (customClassesCommand == null) {
               customClassesCommand = "";
            }
            pWriter.println(CustomClassesCommand + '\t' + customClassesCommand);
            
            String command;
            int i = 0;
            int count = generalCommands.getCount();
            log.write("number of general uninstaller commands " + String.valueOf(count));
            for (; i < count; i++) {
               // stripAppDir stores paths relative to [$AppDir], and the log records the stripped
               // form.
               command = stripAppDir(generalCommands.getItem(i), applicationDirectory);
               pWriter.println(command);
               log.write("    " + command);
            }
            
            pWriter.close();
            out.close();

         } catch (Exception e) {
            ok = false;
            CustomInstaller.logException("Unable to save general uninstaller commands.", e);
         }
         
      } else {
         log.write("No general uninstaller commands to save.");
      }
      
      return ok;
   }
   
   /**
    * Rewrites the general file into uninstall.new, copying every line but putting the current
    * custom classes line right after each title line and dropping old custom classes lines, then
    * swaps the new file in. If the old file has no line starting with the title keyword, no custom
    * classes line is written at all. When custom classes are null, neither the file nor the
    * general list is touched.
    */
   private final boolean saveCustomClasses(String applicationDirectory)
   {
      /* Replace the custom classes line in the general command file, or create
         the file if it doesn't exist yet. */
      
      boolean ok = true;
      
      String line;
      if (customClasses != null) {
         File directory = new File(applicationDirectory, UserJExpressDirectory);
         
         File uninstallDir = new File(directory, UninstallerSubdir);
         uninstallDir.mkdirs();
         File oldCommandFile = new File(uninstallDir, UninstallInstructions);
         File newCommandFile = new File(uninstallDir, "uninstall.new");
         
         log.write("save custom classes to " + oldCommandFile.getPath());
         
         if (oldCommandFile.exists()) {
            try {
               // The false flag opens the temporary file for overwriting, so anything left in
               // uninstall.new from an earlier run is discarded.
               FileOutputStream out = new FileOutputStream(newCommandFile.getPath(), false);
               PrintWriter pWriter = new PrintWriter(out);
               
               DataInputStream in = new DataInputStream(new FileInputStream(oldCommandFile));
               // DataInputStream.readLine ends a line at \n, \r or \r\n and returns null at end of
               // file; for an empty old file the loop is skipped, and an empty uninstall.new then
               // replaces it.
               line = in.readLine();
               boolean done = false;
               if (line == null) {
                  done = true;
               }
               while (!done) {
                  // Every line starting with the title keyword is followed by the new custom
                  // classes line, so a file with two title lines ends up with two custom classes
                  // lines.
                  if (line.startsWith(TitleCommand)) {
                     // write the title line
                     pWriter.println(line);
                     line = CustomClassesCommand + '\t' + customClasses;
                     pWriter.println(line);
                     log.write("save  " + line);
                     
                  } else if (line.startsWith(CustomClassesCommand)) {
                     // don't write it, because we've updated it already
                     log.write("skip the old customclasses line");

                  } else {
                     // write any existing old commands
                     pWriter.println(line);
                  }
                  line = in.readLine();
                  done = false;
                  if (line == null) {
                     done = true;
                  }
               }
               
               pWriter.close();
               out.close();
               in.close();
               
               /* After successfully writing the new file, replace the old file. A shorter
                  custom classes value makes the new file shorter, so only write errors count. */
               if (newCommandFile.exists() &&
                   !pWriter.checkError()) {
                  oldCommandFile.delete();
                  newCommandFile.renameTo(oldCommandFile);
               }
               
            } catch (Exception e) {
               ok = false;
               CustomInstaller.logException("Unable to save custom classes.", e);
            }
            
         } else {
            log.write(oldCommandFile.getName() + " does not exist.");
            // The title is the fixed text Application because append and prepend receive no
            // product name.
            ok = createGeneralUninstallerCommandFile(applicationDirectory, "Application");
            // The new file holds the queued general commands, so the append or prepend step
            // after this one must not write them again.
            generalCommands.setStrings(null);
         }
         
      } else {
         log.write("No custom classes to add.");
      }
      
      return ok;
   }
   
   /**
    * Opens the general file in append mode, which creates it if it is missing; a file created this
    * way has no title or custom classes line. Within append this runs after saveCustomClasses,
    * which already creates the file, with its header lines, when custom classes are set.
    */
   private final boolean appendGeneralCommands(String applicationDirectory)
   {
      /* Append the general commands to the general command file. */
      
      boolean ok = true;
      
      if (generalCommands.getCount() > 0) {
         File directory = new File(applicationDirectory, UserJExpressDirectory);
         
         File uninstallDir = new File(directory, UninstallerSubdir);
         uninstallDir.mkdirs();
         File commandFile = new File(uninstallDir, UninstallInstructions);
         
         log.write("appending general uninstaller commands to " + commandFile.getPath());
         
         try {
            // The true flag opens the file for appending; without it every command already in the
            // file would be lost.
            FileOutputStream out = new FileOutputStream(commandFile.getPath(), true);
            PrintWriter pWriter = new PrintWriter(out);
            
            // Note: write the title command when the file is created.

            String command;
            int i = 0;
            int count = generalCommands.getCount();
            log.write("number of general uninstaller commands " + String.valueOf(count));
            for (; i < count; i++) {
               command = stripAppDir(generalCommands.getItem(i), applicationDirectory);
               pWriter.println(command);
               log.write("    " + command);
            }
            
            pWriter.close();
            out.close();

         } catch (Exception e) {
            ok = false;
            CustomInstaller.logException("Unable to append general uninstaller commands.", e);
         }
         
      } else {
         log.write("No general uninstaller commands to append.");
      }
      
      return ok;
   }
   
   /**
    * Copies the leading run of title and custom classes lines into uninstall.new, writes the
    * queued commands, then copies the rest of the old file and swaps the new file in. Only lines
    * at the top count as header, so a title line further down stays where it is. Example: old
    * lines title, classes, A, B with queued X give title, classes, X, A, B.
    */
   private final boolean prependGeneralCommands(String applicationDirectory)
   {
      /* Insert the general commands after the leading title and custom classes
         lines of the general command file. */
      
      boolean ok = true;
      
      String line;
      if (generalCommands.getCount() > 0) {
         File directory = new File(applicationDirectory, UserJExpressDirectory);
         
         File uninstallDir = new File(directory, UninstallerSubdir);
         uninstallDir.mkdirs();
         File oldCommandFile = new File(uninstallDir, UninstallInstructions);
         File newCommandFile = new File(uninstallDir, "uninstall.new");
         
         log.write("prepending general uninstaller commands to " + oldCommandFile.getPath());
         
         if (oldCommandFile.exists()) {
            try {
               FileOutputStream out = new FileOutputStream(newCommandFile.getPath(), false);
               PrintWriter pWriter = new PrintWriter(out);
               
               DataInputStream in = new DataInputStream(new FileInputStream(oldCommandFile));
               line = in.readLine();
               boolean done = false;
               if (line == null) {
                  done = true;
               }
               while (!done) {
                  // The loop exits with line holding the first non-header line, which the copy
                  // loop further down writes after the new commands; at end of file line is null
                  // and nothing more is copied.
                  if (line.startsWith(TitleCommand) ||
                      line.startsWith(CustomClassesCommand)) {
                     // write the title line or custom classes line
                     pWriter.println(line);
                     log.write("saving " + line);
                     line = in.readLine();
                     done = false;
                     if (line == null) {
                        done = true;
                     }

                  } else {
                     // keep this line for after the new commands
                     done = true;
                  }
               }
               
               String command;
               int i = 0;
               int count = generalCommands.getCount();
               log.write("number of general uninstaller commands " + String.valueOf(count));
               for (; i < count; i++) {
                  command = stripAppDir(generalCommands.getItem(i), applicationDirectory);
                  pWriter.println(command);
                  log.write("    " + command);
               }
               
               // Write any of the remaining lines not yet written.
               while (line != null) {
                  pWriter.println(line);
                  line = in.readLine();
               }
               
               pWriter.close();
               out.close();
               in.close();
               
               /* After successfully writing the new file, replace the old file. */
               if (newCommandFile.exists() &&
                   newCommandFile.length() >= oldCommandFile.length()) {
                  oldCommandFile.delete();
                  newCommandFile.renameTo(oldCommandFile);
               }
               
            } catch (Exception e) {
               ok = false;
               CustomInstaller.logException("Unable to prepend general uninstaller commands.", e);
            }
            
         } else {
            log.write(oldCommandFile.getName() + " does not exist.");
            // With no file to insert into, this creates a new file titled Application that holds
            // the queued commands and, if already set, the custom classes value.
            ok = createGeneralUninstallerCommandFile(applicationDirectory, "Application");
         }
         
      } else {
         log.write("No general uninstaller commands to prepend.");
      }
      
      return ok;
   }
   
   /**
    * Overwrites the registry command file with the queued lines exactly as stored, without the
    * [$AppDir] substitution used for general commands.
    */
   private final boolean createWindowsUninstallerCommandFile(String applicationDirectory)
   {
      /* Write a new file with the Windows registry commands. */
      
      boolean ok = true;
      
      if (OS.isWindows() &&
          windowsCommands.getCount() > 0) {
         File directory = new File(applicationDirectory, UserJExpressDirectory);
         
         File uninstallDir = new File(directory, UninstallerSubdir);
         uninstallDir.mkdirs();
         File commandFile = new File(uninstallDir, RegistrySpecFilename);
         
         log.write("creating Windows uninstaller command file: " + commandFile.getPath());
         
         try {
            FileOutputStream out = new FileOutputStream(commandFile.getPath());
            PrintWriter pWriter = new PrintWriter(out);
            
            int i = 0;
            int count = windowsCommands.getCount();
            log.write("number of Windows uninstaller commands " + String.valueOf(count));
            for (; i < count; i++) {
               pWriter.println(windowsCommands.getItem(i));
               log.write("    " + windowsCommands.getItem(i));
            }
            
            pWriter.close();
            out.close();

         } catch (Exception e) {
            ok = false;
            CustomInstaller.logException("Unable to save Windows commands to uninstaller.", e);
         }
         
      } else if (windowsCommands.getCount() > 0) {
         log.write("No Windows uninstaller commands to save");
      }
      
      return ok;
   }
   
   /**
    * Same file and checks as createWindowsUninstallerCommandFile, but opened in append mode so
    * earlier lines stay; this class writes no header lines to the registry file.
    */
   private final boolean appendWindowsCommands(String applicationDirectory)
   {
      /* Append the Windows registry commands to their command file. */
      
      boolean ok = true;
      
      if (OS.isWindows() &&
          windowsCommands.getCount() > 0) {
         File directory = new File(applicationDirectory, UserJExpressDirectory);
         
         File uninstallDir = new File(directory, UninstallerSubdir);
         uninstallDir.mkdirs();
         File commandFile = new File(uninstallDir, RegistrySpecFilename);
         
         log.write("appending Windows uninstaller commands to " + commandFile.getPath());
         
         try {
            FileOutputStream out = new FileOutputStream(commandFile.getPath(), true);
            PrintWriter pWriter = new PrintWriter(out);
            
            int i = 0;
            int count = windowsCommands.getCount();
            log.write("number of Windows uninstaller commands " + String.valueOf(count));
            for (; i < count; i++) {
               pWriter.println(windowsCommands.getItem(i));
               log.write("    " + windowsCommands.getItem(i));
            }
            
            pWriter.close();
            out.close();

         } catch (Exception e) {
            ok = false;
            CustomInstaller.logException("Unable to append Windows commands to uninstaller.", e);
         }
         
      } else if (windowsCommands.getCount() > 0) {
         log.write("No Windows uninstaller commands to save");
      }
      
      return ok;
   }
   
   /**
    * Writes the queued registry lines into specreg.new first and then copies the whole old file
    * after them, since this file has no header to keep at the top; the swap uses the same length
    * check as the general file.
    */
   private final boolean prependWindowsCommands(String applicationDirectory)
   {
      /* Put the Windows registry commands at the start of their command file. */
      
      boolean ok = true;
      
      String line;
      if (OS.isWindows() &&
          windowsCommands.getCount() > 0) {
         File directory = new File(applicationDirectory, UserJExpressDirectory);
         
         File uninstallDir = new File(directory, UninstallerSubdir);
         uninstallDir.mkdirs();
         File oldCommandFile = new File(uninstallDir, RegistrySpecFilename);
         File newCommandFile = new File(uninstallDir, "specreg.new");
         
         log.write("prepending Windows uninstaller commands to " + oldCommandFile.getPath());
         
         if (oldCommandFile.exists()) {
            try {
               FileOutputStream out = new FileOutputStream(newCommandFile.getPath(), false);
               PrintWriter pWriter = new PrintWriter(out);
               
               DataInputStream in = new DataInputStream(new FileInputStream(oldCommandFile));
               
               int i = 0;
               int count = windowsCommands.getCount();
               log.write("number of Windows uninstaller commands " + String.valueOf(count));
               for (; i < count; i++) {
                  pWriter.println(windowsCommands.getItem(i));
                  log.write("    " + windowsCommands.getItem(i));
               }
               
               // Write any of the remaining old lines.
               line = in.readLine();
               while (line != null) {
                  pWriter.println(line);
                  line = in.readLine();
               }
               
               pWriter.close();
               out.close();
               in.close();

               /* After successfully writing the new file, replace the old file. */
               if (newCommandFile.exists() &&
                   newCommandFile.length() >= oldCommandFile.length()) {
                  oldCommandFile.delete();
                  newCommandFile.renameTo(oldCommandFile);
               }
               
            } catch (Exception e) {
               ok = false;
               CustomInstaller.logException("Unable to add Windows uninstaller commands to the beginning of the uninstaller.", e);
            }
            
         } else {
            log.write(oldCommandFile.getName() + " does not exist.");
            // With no existing file, creating one gives the same content a prepend would have
            // produced.
            ok = createWindowsUninstallerCommandFile(applicationDirectory);
         }
         
      } else if (windowsCommands.getCount() > 0) {
         log.write("No Windows uninstaller commands to save");
      }
      
      return ok;
   }
   
   /**
    * Overwrites the menu file, expanding each queued entry into four lines through
    * printMenuCommand, so this file, unlike the other two, holds one field per line.
    */
   private final boolean createMenuUninstallerCommandFile(String applicationDirectory)
   {
      /* Write a new file with the commands that remove Windows menu items. */
      
      boolean ok = true;
      
      if (OS.isWindows() &&
          menuCommands.getCount() > 0) {
         File directory = new File(applicationDirectory, UserJExpressDirectory);
         
         File uninstallDir = new File(directory, UninstallerSubdir);
         uninstallDir.mkdirs();
         File commandFile = new File(uninstallDir, MenuSpecFilename);
         
         log.write("appending menu uninstaller commands to " + commandFile.getPath());
         
         try {
            FileOutputStream out = new FileOutputStream(commandFile.getPath());
            PrintWriter pWriter = new PrintWriter(out);
            
            int i = 0;
            int count = menuCommands.getCount();
            log.write("number of menu uninstaller commands " + String.valueOf(count));
            for (; i < count; i++) {
               // The result of printMenuCommand is not used; an entry missing its folder or item
               // is left out of the file but still appears in the log.
               printMenuCommand(pWriter, menuCommands.getItem(i));
               log.write("    " + menuCommands.getItem(i));
            }
            
            pWriter.close();
            out.close();
            
         } catch (Exception e) {
            ok = false;
            CustomInstaller.logException("Unable to save menu uninstaller commands.", e);
         }
         
      } else if (menuCommands.getCount() > 0) {
         log.write("No menu uninstaller commands to save");
      }
      
      return ok;
   }
   
   /**
    * Append-mode counterpart of createMenuUninstallerCommandFile, with the same four-line layout
    * for each entry.
    */
   private final boolean appendMenuCommands(String applicationDirectory)
   {
      /* Append the commands that remove Windows menu items to their command file. */
      
      boolean ok = true;
      
      if (OS.isWindows() &&
          menuCommands.getCount() > 0) {
         File directory = new File(applicationDirectory, UserJExpressDirectory);
         
         File uninstallDir = new File(directory, UninstallerSubdir);
         uninstallDir.mkdirs();
         File commandFile = new File(uninstallDir, MenuSpecFilename);
         
         log.write("appending menu uninstaller commands to " + commandFile.getPath());
         
         try {
            FileOutputStream out = new FileOutputStream(commandFile.getPath(), true);
            PrintWriter pWriter = new PrintWriter(out);
            
            int i = 0;
            int count = menuCommands.getCount();
            log.write("number of menu uninstaller commands " + String.valueOf(count));
            for (; i < count; i++) {
               printMenuCommand(pWriter, menuCommands.getItem(i));
               log.write("    " + menuCommands.getItem(i));
            }
            
            pWriter.close();
            out.close();
            
         } catch (Exception e) {
            ok = false;
            CustomInstaller.logException("Unable to append menu uninstaller commands.", e);
         }
         
      } else if (menuCommands.getCount() > 0) {
         log.write("No menu uninstaller commands to append");
      }
      
      return ok;
   }
   
   /**
    * Like prependWindowsCommands but for the menu file: the expanded four-line entries go into
    * specmenu.new before the old content, then the file is swapped in under the same length check.
    */
   private final boolean prependMenuCommands(String applicationDirectory)
   {
      /* Put the commands that remove Windows menu items at the start of their
         command file. */
      
      boolean ok = true;
      
      String line;
      if (OS.isWindows() &&
          menuCommands.getCount() > 0) {
         File directory = new File(applicationDirectory, UserJExpressDirectory);
         
         File uninstallDir = new File(directory, UninstallerSubdir);
         uninstallDir.mkdirs();
         File oldCommandFile = new File(uninstallDir, MenuSpecFilename);
         File newCommandFile = new File(uninstallDir, "specmenu.new");
         
         log.write("appending menu uninstaller commands to " + oldCommandFile.getPath());
         
         if (oldCommandFile.exists()) {
            try {
               FileOutputStream out = new FileOutputStream(newCommandFile.getPath(), false);
               PrintWriter pWriter = new PrintWriter(out);
               
               DataInputStream in = new DataInputStream(new FileInputStream(oldCommandFile));
               
               int i = 0;
               int count = menuCommands.getCount();
               log.write("number of menu uninstaller commands " + String.valueOf(count));
               for (; i < count; i++) {
                  printMenuCommand(pWriter, menuCommands.getItem(i));
                  log.write("    " + menuCommands.getItem(i));
               }
               
               // Write any of the remaining old lines.
               line = in.readLine();
               while (line != null) {
                  pWriter.println(line);
                  line = in.readLine();
               }
               
               pWriter.close();
               out.close();
               in.close();
               
               /* After successfully writing the new file, replace the old file. */
               if (newCommandFile.exists() &&
                   newCommandFile.length() >= oldCommandFile.length()) {
                  oldCommandFile.delete();
                  newCommandFile.renameTo(oldCommandFile);
               }
               
            } catch (Exception e) {
               ok = false;
               CustomInstaller.logException("Unable to prepend menu uninstaller commands.", e);
            }
            
         } else {
            log.write(oldCommandFile.getName() + " does not exist.");
            ok = createMenuUninstallerCommandFile(applicationDirectory);
         }
         
      } else if (menuCommands.getCount() > 0) {
         log.write("No menu uninstaller commands to prepend");
      }
      
      return ok;
   }
   
   /**
    * Called at the end of append, prepend and save so each batch of queued commands is written
    * once; it passes null to setStrings on all three lists.
    */
   private final void resetUninstallerCommands()
   {
      generalCommands.setStrings(null);
      windowsCommands.setStrings(null);
      menuCommands.setStrings(null);
   }
   
   /**
    * Splits an entry on tabs into keyword, folder, item and user, with the defaults
    * WindowsDelProgramsMenu, empty, empty and CurrentUser for any field that is absent. Example:
    * keyword, Tools, MyApp, all gives those four lines; keyword, Tools, MyApp gives user
    * CurrentUser; keyword, Tools gives no output and false because the item is empty. Everything
    * after the third tab, including any further tabs, becomes the user.
    */
   private final boolean printMenuCommand(PrintWriter pWriter, String command)
   {
      boolean ok = true;
      String menuCommand = WindowsDelProgramsMenu;
      String menuFolder = "";
      String menuItem = "";
      String user = CurrentUser;
      
      int index = 0;
      
      // Each step takes one field off the front of command and then sets command to the remainder
      // after the tab.
      index = command.indexOf("\t");
      if (index != -1) {
         menuCommand = command.substring(0, index);
         if (command.length() > index) {
            command = command.substring(index + 1);
            index = command.indexOf("\t");
            if (index != -1) {
               menuFolder = command.substring(0, index);
               if (command.length() > index) {
                  command = command.substring(index + 1);
                  index = command.indexOf("\t");
                  if (index != -1) {
                     menuItem = command.substring(0, index);
                     if (command.length() > index) {
                        command = command.substring(index + 1);
                        user = command;
                     }
                  } else {
                     // no delimiter, so the remainder is the menu item
                     menuItem = command;
                  }
               }
            } else {
               // no delimiter, so the remainder is the menu folder
               menuFolder = command;
            }
         }
      }
      
      if ((menuFolder.length() > 0) &&
          (menuItem.length() > 0)) {
         pWriter.println(menuCommand);
         pWriter.println(menuFolder);
         pWriter.println(menuItem);
         pWriter.println(user);
      } else {
         ok = false;
      }
      
      return ok;
   }
   
   /**
    * Joins the arguments with tabs, so {"-q", "-d", "x"} becomes -q, -d and x separated by tabs; a
    * null array gives an empty string.
    */
   private final String formatArguments(String[] appArguments)
   {
      String argumentsString = "";
      StringArray theArguments;
      
      if (appArguments != null) {
         theArguments = new StringArray();
         theArguments.setStrings(appArguments);
         int count = theArguments.getCount();
         for (int i = 0; i < count; i++) {
            // include the delimiter between arguments
            if (argumentsString.length() > 0) {
               argumentsString = argumentsString + '\t';
            }
            argumentsString = argumentsString + theArguments.getItem(i);
         }
      }
      
      return argumentsString;
   }
   
   /**
    * Replaces every occurrence of appDir in the command with [$AppDir], searching again from the
    * start after each replacement. Example: with appDir /opt/app, the line keyword then
    * /opt/app/lib/a.jar becomes keyword then [$AppDir]/lib/a.jar. Matching is plain case-sensitive
    * text, so a path spelled differently is kept as it is.
    */
   private final String stripAppDir(String command, String appDir)
   {
      String strippedCommand;
      final String prefix = "[$";
      final String suffix = "]";
      String variable = prefix + "AppDir" + suffix;
      int length = appDir.length();
      int index;
      
      strippedCommand = command;
      index = strippedCommand.indexOf(appDir);
      while (index != -1) {
         strippedCommand = strippedCommand.substring(0, index) + variable + strippedCommand.substring(index + length);
         // if there are subsequent occurrences, then replace those too
         index = strippedCommand.indexOf(appDir);
      }
      
      return strippedCommand;
   }
   
   /**
    * Replaces the shared static log, so all instances write to the Log created most recently.
    */
   private final static void initLog()
   {
      log = new Log("uninstall");
   }
   
   private final void initCustomClasses()
   {
      customClasses = null;
   }
   
   /**
    * Starts with no custom classes and three new command lists, and replaces the shared log.
    */
   public CustomUninstaller()
   {
      initCustomClasses();
      generalCommands = new StringArray();
      windowsCommands = new StringArray();
      menuCommands = new StringArray();
      initLog();
   }
}
