/*
 * Runs an uninstall from a saved command file. main picks the file, preferring a copy the class
 * loader finds on disk, and the constructor takes the application directory as that file's third
 * parent. uninstall reads it line by line and hands each non-blank line to runCommand. runCommand
 * splits the line on tabs, puts the directory's path in place of [$AppDir] and acts on the first
 * field. The log is closed once the file is done.
 */
package com.valbeza.JExpress.Uninstaller;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.JarManifest;
import com.valbeza.io.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The uninstaller the installed "uninstall" script starts. It runs, in order, the commands that
 * CustomUninstaller saved in JExpress/uninstaller/uninstall (that directory is on its classpath),
 * with [$AppDir] standing for the application directory. A line whose keyword isn't a known
 * command names a program to run, with its arguments, from the application directory.
 */
public class JUninstall implements JExpressConstants
{
   private static final String AppDirVariable = "[$AppDir]";

   private final File appDir;
   private final File commandFile;
   private final Log log;

   public static void main(String[] args)
   {
      // This default path is built from the shared constants. A classpath copy found as a plain
      // file replaces it.
      File commandFile = new File(new File(UserJExpressDirectory, UninstallerSubdir), UninstallInstructions);
      URL url = JUninstall.class.getClassLoader().getResource(UninstallInstructions);
      if (url != null && url.getProtocol().equals("file")) {
         // Only %20 is turned back into a space; the url path is otherwise used as it is.
         commandFile = new File(url.getPath().replaceAll("%20", " "));
      }
      JUninstall uninstaller = new JUninstall(commandFile);
      System.exit(uninstaller.uninstall() ? 0 : 1);
   }

   /**
    * Runs every command even after one fails; the result is false if any failed.
    */
   public boolean uninstall()
   {
      boolean ok = true;
      try {
         BufferedReader in = new BufferedReader(new FileReader(commandFile));
         String line;
         while ((line = in.readLine()) != null) {
            // Blank lines are skipped. A command that returns false is logged and the loop goes
            // on.
            if (line.trim().length() > 0 && !runCommand(line)) {
               log.write("failed: " + line);
               ok = false;
            }
         }
         in.close();
      } catch (Exception e) {
         log.write(e, "Unable to read " + commandFile.getPath());
         ok = false;
      }
      log.stopLogging();
      return ok;
   }

   private final boolean runCommand(String line) throws Exception
   {
      // StringTokenizer drops empty fields, so adjacent tabs act as one separator. With appDir
      // /opt/app, "DelFile\t[$AppDir]/x" gives the fields DelFile and /opt/app/x.
      StringTokenizer tokens = new StringTokenizer(line, "\t");
      String[] fields = new String[tokens.countTokens()];
      for (int i = 0; i < fields.length; i++) {
         fields[i] = tokens.nextToken().replace(AppDirVariable, appDir.getPath());
      }
      String command = fields[0];
      log.write(line);

      if (command.equals(TitleCommand)) {
         System.out.println("Uninstalling " + (fields.length > 1 ? fields[1] : ""));
      } else if (command.equals(CustomClassesCommand)) {
         // Each field may hold several class names separated by commas. Each class is made with
         // its no-argument constructor, but only a Runnable is run.
         for (int i = 1; i < fields.length; i++) {
            StringTokenizer names = new StringTokenizer(fields[i], ",");
            while (names.hasMoreTokens()) {
               Object custom = Class.forName(names.nextToken().trim()).newInstance();
               if (custom instanceof Runnable) {
                  ((Runnable)custom).run();
               }
            }
         }
      } else if (command.equals(DelManifestCommand)) {
         return deleteManifest(new File(fields[1]));
      } else if (command.equals(DelTreeCommand)) {
         return deleteTree(new File(fields[1]));
      } else if (command.equals(DelDirIfEmptyCommand)) {
         File dir = new File(fields[1]);
         String[] names = dir.list();
         // dir.list() is null when the directory is missing or not a directory, and that counts as
         // success. A non-empty directory is kept and also counts as success.
         return names == null || names.length > 0 || dir.delete();
      } else if (command.equals(DelFileCommand)) {
         File f = new File(fields[1]);
         return !f.exists() || f.delete();
      } else if (command.equals(RenFileCommand)) {
         return new File(fields[1]).renameTo(new File(fields[2]));
      } else if (command.equals(CopyFileCommand) || command.equals(OverwriteFileCommand)) {
         File target = new File(fields[2]);
         // CopyFile only fills in a missing target, while OverwriteFile always copies.
         if (command.equals(OverwriteFileCommand) || !target.exists()) {
            copy(new File(fields[1]), target);
         }
      } else {
         // An unknown keyword runs the fields as a program with arguments, working in appDir. The
         // call waits for the program, and success means exit status 0.
         Process process = Runtime.getRuntime().exec(fields, null, appDir);
         return process.waitFor() == 0;
      }
      return true;
   }

   /**
    * Deletes every file the installed JEX-INF/JEX-MANIFEST.MF names, then the manifest, then the
    * directories those files leave empty.
    */
   private final boolean deleteManifest(File dir) throws Exception
   {
      boolean ok = true;
      File manifestDir = new File(dir, UpdateManifestDirectory);
      File manifestFile = new File(manifestDir, UpdateManifestFilename);
      if (manifestFile.exists()) {
         JarManifest manifest = new JarManifest(manifestFile);
         Iterator items = manifest.getItems().iterator();
         while (items.hasNext()) {
            String name = ((Properties)items.next()).getProperty(JarManifest.Name);
            if (name != null) {
               File f = new File(dir, name);
               if (f.exists() && !f.delete()) {
                  ok = false;
               }
               // A directory that isn't empty can't be deleted, so the walk up stops there. It
               // also stops at dir, which is never removed here.
               for (File parent = f.getParentFile(); parent != null && !parent.equals(dir) && parent.delete(); ) {
                  parent = parent.getParentFile();
               }
            }
         }
         // The manifest is removed even when some files could not be deleted; ok then stays false.
         manifestFile.delete();
         manifestDir.delete();
      }
      return ok;
   }

   private final boolean deleteTree(File f)
   {
      // For a plain file listFiles returns null, which ends the recursion. Failures among the
      // children are ignored, and only f itself decides the result.
      File[] children = f.listFiles();
      if (children != null) {
         for (int i = 0; i < children.length; i++) {
            deleteTree(children[i]);
         }
      }
      return !f.exists() || f.delete();
   }

   private final void copy(File from, File to) throws Exception
   {
      InputStream in = new FileInputStream(from);
      OutputStream out = new FileOutputStream(to);
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) > 0) {
         out.write(buffer, 0, count);
      }
      out.close();
      in.close();
   }

   /**
    * commandFile is the saved "uninstall" file in appDir/JExpress/uninstaller.
    */
   public JUninstall(File commandFile)
   {
      this.commandFile = commandFile.getAbsoluteFile();
      // The path is made absolute first, so the three getParentFile calls climb from the command
      // file to the application directory and don't run out of path parts.
      this.appDir = this.commandFile.getParentFile().getParentFile().getParentFile();
      // This writes uninstaller.log in Log.getLogDir(), but only when that file already exists.
      log = new Log("uninstaller");
   }
}
