/*
 * Builds shell launch scripts for a program and, optionally, KDE and GNOME desktop menu entries
 * that point at those scripts. The fullest addLaunchScript overload does the work: it builds a
 * command line with quoting, an optional Java prefix and argument handling. It then picks a script
 * file name, writes the script with a shebang and a cd into its own directory, makes it
 * executable, and writes .desktop files into whichever menu directories were found. The shorter
 * overloads only fill in defaults or detect the menu directories. Static fields hold the log,
 * which each constructor replaces, and the launch directory name, and all instances share both;
 * errors are recorded through LangUtilities and read back through the isError family.
 */
package com.valbeza.runtime;

import com.valbeza.io.Log;
import com.valbeza.lang.LangUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/* UnixMenus creates launch scripts and desktop menu items on UNIX systems.
 * 
 */
public class UnixMenus {

    /**
     * Base name handed to Log by the no-argument constructor.
     */
    public static final String UnixOsLogFilename = "unixcmds";
    /**
     * Suffix of every menu entry's file name, used both when createDesktopMenu writes an entry and
     * when the delete methods look for one.
     */
    public static final String MenuExtension = ".desktop";
    private static final String Quote = "\"";
    private static final String BlankString = "";
    private static final String Space = " ";
    private static final String CloseParan = ")";
    private static final boolean debugging = false;
    /**
     * Subdirectory of the user's home directory that getKdeMenuDir and getKdeAutostartDir search
     * first.
     */
    private static final String LocalKdeSubmenuDir = ".kde";
    /**
     * getKdeMenuDir tests this path itself as the menu directory, while getKdeAutostartDir appends
     * Autostart to it.
     */
    private static final String UsrLocalKdeDir = "/usr/local/kde";
    private static final String OptKdeDir = "/opt";
    private static final String UsrShareKdeDir = "/usr";
    /**
     * Static, so every instance writes to whichever Log the most recently constructed instance
     * set; it stays null until a constructor has run, and the logging methods rely on that having
     * happened.
     */
    private static Log log = null;
    // if set to an existing directory, launch scripts are written there instead of the start dir
    private static String launchDirName = BlankString;
    
    // convenience methods to check the LangUtilities error handlers
    public static boolean isError() {
        // addLaunchScript returns nothing, so a failed script or menu write shows up only through
        // these accessors after the call.
        return LangUtilities.isError();
    }
    
    public static Exception getLastException() {
        return LangUtilities.getLastException();
    }
    
    public static String getLastError() {
        return LangUtilities.getLastError();
    }
    
    public static void clearError() {
        LangUtilities.clearError();
    }
    
    /**
     * An instance setter that writes a static field, so the directory applies to all instances;
     * getLaunchScriptDir uses it only if it names an existing directory at the moment a script is
     * written.
     */
    public void setLaunchDirName(String dirName) {
        launchDirName = dirName;
    }
    
    public void addLaunchScript(
            String menuName,
            String dir,
            String longName,
            String shortName,
            String executableFile,
            String commandLineArguments,
            String icon
            ) {
        // Plain executable: no Java prefix and no console, and the KDE and GNOME targets are
        // detected from the system.
        addLaunchScript(
                menuName,
                dir,
                longName,
                shortName,
                false, // don't use Java
                false, // don't use console
                BlankString, // no Java command prefix
                executableFile,
                commandLineArguments,
                icon
                );
    }
    
    public void addLaunchScript(
            String menuName,
            String dir,
            String longName,
            String shortName,
            boolean useJavaCommandPrefix,
            boolean useJavaConsole,
            String javaCommandPrefix,
            String executableFile,
            String commandLineArguments,
            String icon
            ) {
        // if the system has a KDE menu, add an item for this
        boolean hasKdeMenuDir = false; // prepare a default value
        // A non-empty path means one of the searched KDE locations exists as a directory, and only
        // then is a KDE entry added.
        String kdeMenuDir = getKdeMenuDir();
        if ((kdeMenuDir != null) && (kdeMenuDir.length() > 0)) {
            hasKdeMenuDir = true;
        }
        boolean addKdeMenu = hasKdeMenuDir;
        // if the system has a GNOME menu, add an item for this
        boolean hasGnomeMenuDir = false;
        // GNOME detection looks only at the user's own .gnome-desktop directory.
        String gnomeMenuDir = getGnomeMenuDir();
        if ((gnomeMenuDir != null) && (gnomeMenuDir.length() > 0)) {
            hasGnomeMenuDir = true;
        }
        boolean addGnomeMenu = hasGnomeMenuDir;
        // Passes an empty echo message, so the script prints nothing before it runs the command.
        addLaunchScript(
                menuName,
                dir,
                longName,
                shortName,
                useJavaCommandPrefix,
                useJavaConsole,
                javaCommandPrefix,
                executableFile,
                commandLineArguments,
                icon,
                addKdeMenu,
                addGnomeMenu,
                BlankString
                );
    }

    public void addLaunchScript(
            String menuName,
            String dir,
            String longName,
            String shortName,
            boolean useJavaCommandPrefix,
            boolean useJavaConsole,
            String javaCommandPrefix,
            String executableFile,
            String commandLineArguments,
            String icon,
            boolean addKdeMenu,
            boolean addGnomeMenu
            ) {
        // Same as the fullest overload, except that the script gets no echo line.
        addLaunchScript(
                menuName,
                dir,
                longName,
                shortName,
                useJavaCommandPrefix,
                useJavaConsole,
                javaCommandPrefix,
                executableFile,
                commandLineArguments,
                icon,
                addKdeMenu,
                addGnomeMenu,
                BlankString
                );
    }

    public void addLaunchScript(
            String menuName,
            String dir,
            String longName,
            String shortName,
            boolean useJavaCommandPrefix,
            boolean useJavaConsole,
            String javaCommandPrefix,
            String executableFilename,
            String commandLineArguments,
            String icon,
            boolean addKdeMenu,
            boolean addGnomeMenu,
            String echoMessage
            ) {
        // executableFilename itself stays unmodified because the collision check below needs the
        // original relative name to locate the program.
        String execFilename = executableFilename;
        // This is dir, or the configured launch directory when that directory exists.
        String launchScriptDir = getLaunchScriptDir(dir);
        // make a shell executable
        if (!useJavaCommandPrefix) {
            // For a plain executable that exists under dir, this chmods it and prefixes a relative
            // name with ./, so the shell runs the copy in the working directory instead of
            // searching PATH; eg app becomes ./app.
            execFilename = makeFileExecutable(dir, execFilename);
        }
        // put double quotes around the shell script that is run
        int spaceIndex = execFilename.indexOf(' ');
        // Only a name containing a space is quoted, and one that already starts with a quote is
        // left alone; eg ./my app becomes "./my app".
        if (spaceIndex != -1) {
            if (!execFilename.startsWith(Quote)) {
                execFilename = Quote + execFilename + '"';
            }
        }
        // prepend the Java command prefix
        if (useJavaCommandPrefix) {
            // The prefix from JRE.adjustJreClasspath, computed for dir, is concatenated directly
            // in front of the possibly quoted name, with no separator added here.
            execFilename = JRE.adjustJreClasspath(javaCommandPrefix, dir, false) + execFilename;
        }
        // make the whole command
        String command = execFilename;
        if ((commandLineArguments != null) && (commandLineArguments.length() > 0)) {
            final String BackgroundTask = " &";
            String finalCommand = BlankString;
            // A trailing " &" is split off so that $* can go before it and the program still runs
            // in the background; eg "-x &" gives "app -x $* &". If " &" appears but not at the
            // end, as in "a & b", lastIndexOf gives 1, substring(1) is " & b", so finalCommand is
            // reset and the arguments stay whole.
            if (commandLineArguments.lastIndexOf(BackgroundTask) != -1) {
                int i = commandLineArguments.lastIndexOf(BackgroundTask);
                finalCommand = commandLineArguments.substring(i);
                if (finalCommand.equals(BackgroundTask)) {
                    commandLineArguments = commandLineArguments.substring(0, i);
                } else {
                    finalCommand = BlankString;
                }
            }
            // $* forwards whatever arguments the script itself receives.
            command = command + Space + commandLineArguments + " $*" + finalCommand;
        } else {
            command = command + " $*";
        }
        // A script kept in the launch directory still runs the command from the start directory
        if (!launchScriptDir.equals(dir)) {
            // The script first cds into its own directory, so a script kept in the launch
            // directory needs this second cd for a relative ./ executable to resolve against dir.
            command = "cd \"" + dir + "\"\n" + command;
        }
        // debug
        log.write("adding launch script");
        log.write("    menu name " + shortName);
        log.write("   launch dir " + launchScriptDir);
        log.write("    start dir " + dir);
        log.write("     use Java " + useJavaCommandPrefix);
        log.write("  use console " + useJavaConsole);
        log.write("   cmd prefix " + javaCommandPrefix);
        log.write("   executable " + execFilename);
        log.write("     cmd args " + commandLineArguments);
        log.write("      command " + command);
        log.write("    icon file " + icon);
        log.write(" add KDE menu " + addKdeMenu);
        log.write("    add gnome " + addGnomeMenu);
        log.write("         echo " + echoMessage);
        // come up with a unique file name
        File f = null;
        int MaxTries = 100;
        int i = 0;
        // The first candidate is shortName itself, and later ones append the counter, eg
        // shortName0, then shortName1.
        f = new File(launchScriptDir, shortName);
        // The loop only moves on while the candidate is an existing directory or the program the
        // script runs; any other existing file with the same name, eg an earlier launch script, is
        // overwritten. After MaxTries the last candidate (shortName99) is used even if still taken.
        File program = new File(dir, executableFilename).getAbsoluteFile();
        for ( ; (f.exists()) && (f.isDirectory() || f.getAbsoluteFile().toPath().normalize().equals(program.toPath().normalize())) && (i < MaxTries); ++i) {
            f = new File(launchScriptDir, shortName + i);
            
        }
        log.write("script name: " + f.getPath());
        // Menu entries are created only after the script was written, and they point at the script
        // rather than the program, so the same cd and argument handling apply when the program is
        // started from a menu.
        if (writeLaunchScript(f, command, echoMessage)) {
            if (addKdeMenu) {
                createKdeMenu(
                        menuName,
                        longName,
                        shortName,
                        f.getPath(),
                        icon,
                        useJavaConsole
                        );
            }
            if (addGnomeMenu) {
                createGnomeMenu(
                        menuName,
                        longName,
                        shortName,
                        f.getPath(),
                        icon,
                        useJavaConsole
                        );
            }
        }
    }

    /**
     * Passing null folder and menu names means only the script file is removed and no menu entry
     * is touched.
     */
    public void deleteLaunchScript(String scriptName) {
        deleteLaunchScript(
                scriptName,
                null,
                null
                );
    }

    public void deleteLaunchScript(String scriptName, String folderName, String menuName) {
        // A relative scriptName is resolved against the process working directory.
        File f = new File(scriptName);
        if (f.exists()) {
            f.delete();
        }
        // delete the KDE and GNOME menu items
        if ((folderName != null) && (folderName.length() > 0) && (menuName != null) && (menuName.length() > 0)) {
            // Both names are needed to locate an entry file and its folder, so without them only
            // the script is removed.
            deleteKdeMenu(folderName, menuName);
            deleteGnomeMenu(folderName, menuName);
        }
    }

    public boolean createKdeMenu(String folderName, String longName, String shortName, String startCommand, String icon, boolean useConsole) {
        boolean ok = false;
        String kdeMenuDir = getKdeMenuDir();
        if ((kdeMenuDir != null) && (kdeMenuDir.length() > 0)) {
            // The name is longName, falling back to shortName, which matches the file name
            // createDesktopMenu writes, so the delete below finds the previous entry.
            String menuName = getMenuName(longName, shortName);
            // delete any existing one
            if ((menuName != null) && (menuName.length() > 0)) {
                // This delete may also remove the folder when it becomes empty; createDesktopMenu
                // makes it again.
                deleteKdeMenu(folderName, menuName);
            }
            // add the menu
            File kdeDir = new File(kdeMenuDir);
            if ((kdeDir.exists()) && (kdeDir.isDirectory())) {
                ok = createDesktopMenu(kdeDir.getPath(), folderName, longName, shortName, startCommand, icon, useConsole);
                if (ok) {
                    try {
                        // Asks KDE to rebuild its configuration cache so the new entry appears;
                        // the call does not wait, and a failure to start it is only logged, so ok
                        // stays true.
                        Exec.startAppWithoutWaiting("kbuildsycoca --noincremental");
                    } catch (Exception e) {
                        log.write(e);
                    }
                }
            } else {
                ok = false;
            }
        }
        return ok;
    }

    public void deleteKdeMenu(String folderName, String menuName) {
        String kdeMenuDir = getKdeMenuDir();
        if ((kdeMenuDir != null) && (kdeMenuDir.length() > 0)) {
            // folderName is a subdirectory of the menu directory that holds this group's entries.
            File kdeAppDir = new File(kdeMenuDir, folderName);
            if ((kdeAppDir.exists()) && (kdeAppDir.isDirectory())) {
                File f = new File(kdeAppDir, menuName + MenuExtension);
                if (f.exists()) {
                    f.delete();
                    log.write("deleted " + f.getPath());
                }
                // File.delete removes a directory only when it is empty, so the folder survives
                // while it still holds other entries.
                kdeAppDir.delete();
                log.write("deleted " + kdeAppDir.getPath());
            } else {
                log.write("no kde menu directory (" + kdeAppDir.getPath() + ')');
            }
        }
    }

    /**
     * Computes the path an entry would have and, as a side effect, creates the folder if it is
     * missing; it returns an empty string when no KDE menu directory exists.
     */
    public String getKdeMenuName(String folderName, String longName, String shortName) {
        String kdeMenuName = BlankString;
        String kdeMenuDir = getKdeMenuDir();
        if ((kdeMenuDir != null) && (kdeMenuDir.length() > 0)) {
            File kdeDir = new File(kdeMenuDir);
            if ((kdeDir.exists()) && (kdeDir.isDirectory())) {
                File kdeAppDir = new File(kdeMenuDir, folderName);
                kdeAppDir.mkdir();
                if (kdeAppDir.exists()) {
                    String name = longName;
                    if ((name == null) || (name.length() <= 0)) {
                        name = shortName;
                    }
                    File f = new File(kdeAppDir, name + MenuExtension);
                    kdeMenuName = f.getPath();
                    log.write("kde menu's name: " + kdeMenuName);
                } else {
                    log.write("No kde directory");
                }
            } else {
                log.write("no kde menu directory (" + kdeDir.getPath() + ')');
            }
        }
        return kdeMenuName;
    }

    public String getKdeMenuDir() {
        // Appended to every candidate except /usr/local/kde, which is tested as it is.
        final String MenuSubdir = "share/applnk";
        String kdeMenuDirname = BlankString;
        // check the private directory
        File kdeDir = new File(System.getProperty("user.home", "."), LocalKdeSubmenuDir);
        File kdeMenuDir = new File(kdeDir, MenuSubdir);
        if ((!kdeMenuDir.exists()) || (!kdeMenuDir.isDirectory())) {
           // check /opt
            kdeMenuDir = new File(OptKdeDir, MenuSubdir);
        }
        if ((!kdeMenuDir.exists()) || (!kdeMenuDir.isDirectory())) {
           // check /usr/local/kde
            kdeMenuDir = new File(UsrLocalKdeDir);
        }
        if ((!kdeMenuDir.exists()) || (!kdeMenuDir.isDirectory())) {
            // check the public directory
            kdeMenuDir = new File(UsrShareKdeDir, MenuSubdir);
        }
        if ((kdeMenuDir.exists()) && (kdeMenuDir.isDirectory())) {
            kdeMenuDirname = kdeMenuDir.getPath();
            log.write("kde menu dir: " + kdeMenuDirname);
        } else {
            log.write("no private or public kde menu directory");
        }
        return kdeMenuDirname;
    }

    /**
     * Searches like getKdeMenuDir but for the Autostart subdirectory, and checks /usr/local/kde
     * before /opt.
     */
    public String getKdeAutostartDir() {
        final String AutostartSubDir = "Autostart";
        String kdeAutostartDirname = BlankString;
        // check the private directory
        File kdeDir = new File(System.getProperty("user.home", "."), LocalKdeSubmenuDir);
        File kdeAutostartDir = new File(kdeDir, AutostartSubDir);
        if ((!kdeAutostartDir.exists()) || (!kdeAutostartDir.isDirectory())) {
           // check /usr/local/kde
            kdeAutostartDir = new File(UsrLocalKdeDir, AutostartSubDir);
        }
        if ((!kdeAutostartDir.exists()) || (!kdeAutostartDir.isDirectory())) {
           // check /opt
            kdeAutostartDir = new File(OptKdeDir, AutostartSubDir);
        }
        if ((!kdeAutostartDir.exists()) || (!kdeAutostartDir.isDirectory())) {
           // check the public directory
           kdeAutostartDir = new File(UsrShareKdeDir, AutostartSubDir);
        }
        if ((kdeAutostartDir.exists()) && (kdeAutostartDir.isDirectory())) {
            kdeAutostartDirname = kdeAutostartDir.getPath();
            log.write("autostart dir: " + kdeAutostartDirname);
        } else {
            log.write("no private or public autostart directory");
        }
        return kdeAutostartDirname;
    }

    /**
     * Unlike createKdeMenu, this writes the entry without testing the directory again and starts
     * no cache rebuild afterwards.
     */
    public boolean createGnomeMenu(String folderName, String longName, String shortName, String startCommand, String icon, boolean useConsole) {
        boolean ok = false;
        String gnomeMenuDir = getGnomeMenuDir();
        if ((gnomeMenuDir != null) && (gnomeMenuDir.length() > 0)) {
            String menuName = getMenuName(longName, shortName);
            // delete any existing one
            if ((menuName != null) && (menuName.length() > 0)) {
                deleteGnomeMenu(folderName, menuName);
            }
            // add the menu
            ok = createDesktopMenu(gnomeMenuDir, folderName, longName, shortName, startCommand, icon, useConsole);
        }
        return ok;
    }

    public void deleteGnomeMenu(String folderName, String menuName) {
        String gnomeMenuDir = getGnomeMenuDir();
        if ((gnomeMenuDir != null) && (gnomeMenuDir.length() > 0)) {
            File gnomeAppDir = new File(gnomeMenuDir, folderName);
            if ((gnomeAppDir.exists()) && (gnomeAppDir.isDirectory())) {
                File f = new File(gnomeAppDir, menuName + MenuExtension);
                if (f.exists()) {
                    f.delete();
                    log.write("deleted " + f.getPath());
                }
                gnomeAppDir.delete();
                log.write("deleted " + gnomeAppDir.getPath());
            } else {
                log.write("no gnome menu directory (" + gnomeAppDir.getPath() + ')');
            }
        }
    }

    public String getGnomeMenuDir() {
        // check the private menu directory
        final String LocalGnomeSubmenuDir = ".gnome-desktop";
        // user.home has no fallback here, unlike the KDE lookups.
        File gnomeDir = new File(System.getProperty("user.home"), LocalGnomeSubmenuDir);
        String gnomeMenuDir = gnomeDir.getPath();
        if ((!gnomeDir.exists()) || (!gnomeDir.isDirectory())) {
            log.write("no gnome menu directory (" + gnomeMenuDir + ')');
            gnomeMenuDir = BlankString;
        }
        return gnomeMenuDir;
    }

    private final boolean createDesktopMenu(String desktopMenuDir, String folderName, String longName, String shortName, String startCommand, String icon, boolean useConsole) {
        boolean ok = false;
        // Null when the menu directory is missing or the folder could not be made, in which case
        // ok stays false.
        File desktopAppDir = createDesktopAppDir(desktopMenuDir, folderName);
        if (desktopAppDir != null) {
            String name = longName;
            if ((name == null) || (name.length() <= 0)) {
                name = shortName;
            }
            File menuFile = new File(desktopAppDir, name + MenuExtension);
            log.write("creating desktop menu in " + menuFile.getPath());
            ok = createMenuFile(menuFile, name, startCommand, icon, useConsole);
        }
        return ok;
    }

    private final File createDesktopAppDir(String desktopMenuDir, String folderName) {
        File desktopAppDir = null;
        if ((desktopMenuDir != null) && (desktopMenuDir.length() > 0)) {
            File desktopDir = new File(desktopMenuDir);
            if ((desktopDir.exists()) && (desktopDir.isDirectory())) {
                File appDir = new File(desktopMenuDir, folderName);
                // The result of mkdir is ignored; the exists check that follows covers both a
                // newly made folder and one that was already there.
                appDir.mkdir();
                if (appDir.exists()) {
                    desktopAppDir = appDir;
                } else {
                    log.write("Unable to create subdirectory" + appDir.getPath());
                }
            }
        }
        return desktopAppDir;
    }

    private final boolean createMenuFile(File menuFile, String name, String startCommand, String icon, boolean useConsole) {
        boolean ok = false;
        try {
            FileOutputStream out = new FileOutputStream(menuFile);
            PrintWriter pWriter = new PrintWriter(out);
            String command = startCommand;
            // The path is quoted when it contains a space and neither end already has a quote, so
            // the Exec line names a single program path.
            if (startCommand.indexOf(" ") != -1) {
                if (!startCommand.startsWith(Quote) && !startCommand.endsWith(Quote)) {
                    command = Quote + startCommand + '"';
                }
            }
            pWriter.println("# Menu Config File");
            pWriter.println("[Desktop Entry]");
            pWriter.println("Name=" + name);
            pWriter.println("Exec=" + command);
            pWriter.println("Icon=" + icon);
            pWriter.println("Type=Application");
            if (useConsole) {
                // The console flag maps to Terminal=1, which asks the desktop to open the entry in
                // a terminal window.
                pWriter.println("Terminal=1");
                pWriter.println("TerminalOptions=");
            } else {
                pWriter.println("Terminal=0");
            }
            pWriter.println("Name[]=" + name);
            pWriter.close();
            out.close();
            ok = true;
        } catch (Exception e) {
            // The failure is also stored through rememberError, so callers can read it with
            // getLastError, and the method returns false.
            log.write("Unable to create desktop menu");
            rememberError("Unable to create desktop menu", e);
        }
        return ok;
    }

    private final boolean writeLaunchScript(File f, String command, String echoMessage) {
        // Starts true and becomes false only when an exception is thrown.
        boolean ok = true;
        try {
            FileOutputStream out = new FileOutputStream(f);
            PrintWriter pWriter = new PrintWriter(out);
            String shellCommand = getShellCommand();
            // When no known shell exists, the script gets no #! line and runs under whichever
            // shell invokes it.
            if (shellCommand != null) {
                pWriter.println(shellCommand);
                log.write("added shell command " + shellCommand);
            }
            if ((echoMessage != null) && (echoMessage.length() > 0)) {
                pWriter.println("echo " + echoMessage);
            }
            // The open-file soft limit is raised to 2000 on macOS and on any system that OS does
            // not report as Linux.
            if (OS.isMacOsX() || !OS.isLinux()) {
                pWriter.println("ulimit -S -n 2000"); // soft limit of 2000
            }
            pWriter.println("dir=\"${0%/*}\"");
            pWriter.println("cd \"$dir\"");
            pWriter.println(command);
            pWriter.close();
            out.close();
            // The chmod that follows uses mode 0754: the owner can read, write and execute, the
            // group can read and execute, and others can only read.
            log.write("script created");
            // make it executable
            UnixCommands.chmod("0754", f.getPath());
            log.write("script made executable");
        } catch (Exception e) {
            ok = false;
            log.write("Unable to create script");
            rememberError("Unable to create script", e);
        }
        return ok;
    }

    /**
     * Returns the first shell found as a #! line, checking /bin/ksh on Solaris, then /bin/sh,
     * /bin/bash, /usr/bin/bash and /usr/bin/sh; it returns null when none of them exists.
     */
    private final String getShellCommand() {
        final String Prefix = "#!";
        String shellCommand = null;
        File f;
        // check for ksh on Solaris
        if (OS.isSolaris()) {
            f = new File("/bin", "ksh");
            if (f.exists()) {
                shellCommand = Prefix + f.getPath();
            }
        }
        // check for sh in /bin
        if (shellCommand == null) {
            f = new File("/bin", "sh");
            if (f.exists()) {
                shellCommand = Prefix + f.getPath();
            }
        }
        // check for bash in /bin
        if (shellCommand == null) {
            f = new File("/bin", "bash");
            if (f.exists()) {
                shellCommand = Prefix + f.getPath();
            }
        }
        // check for bash in /usr/bin
        if (shellCommand == null) {
            f = new File("/usr/bin", "bash");
            if (f.exists()) {
                shellCommand = Prefix + f.getPath();
            }
        }
        // check for sh in /usr/bin
        if (shellCommand == null) {
            f = new File("/usr/bin", "sh");
            if (f.exists()) {
                shellCommand = Prefix + f.getPath();
            }
        }
        return shellCommand;
    }

    /**
     * Falls back to dir when no launch directory is set or when it is not an existing directory.
     */
    private final String getLaunchScriptDir(String dir) {
        String launchScriptDir = dir;
        if ((launchDirName != null) && (launchDirName.length() > 0)) {
            File testDir = new File(launchDirName);
            if ((testDir.exists()) && (testDir.isDirectory())) {
                launchScriptDir = launchDirName;
            }
        }
        return launchScriptDir;
    }

    private final String getMenuName(String longName, String shortName) {
        String menuName = longName;
        if ((menuName == null) || (menuName.length() <= 0)) {
            menuName = shortName;
        }
        return menuName;
    }

    private final String makeFileExecutable(String dir, String executableFilename) {
        String execFilename = executableFilename;
        File execFile = new File(dir, execFilename);
        if (execFile.exists()) {
            // Names that already start with ./, ../ or the separator are left alone; if the file
            // does not exist under dir, the name comes back unchanged and no chmod runs.
            if (!execFilename.startsWith("." + File.separator) && !execFilename.startsWith(".." + File.separator) && !execFilename.startsWith(File.separator)) {
                execFilename = "." + File.separator + execFilename;
            }
            UnixCommands.chmod("0754", execFile.getPath());
        }
        return execFilename;
    }

    private final void runCommand(String[] commandArray) throws Exception {
        Exec.runCommand(commandArray);
    }

    /**
     * Each overload stores into the LangUtilities error state that isError and getLastError read.
     */
    void rememberError(Exception e) {
        LangUtilities.rememberError(e);
    }

    void rememberError(String s) {
        LangUtilities.rememberError(s);
    }

    void rememberError(String s, Exception e) {
        LangUtilities.rememberError(s, e);
    }

    void debug(String s) {
    }
    
    /**
     * Replaces the shared static log for every instance with a new Log.
     */
    public UnixMenus() {
        log = new Log(UnixOsLogFilename);
    }
    
    /**
     * Stores the caller's Log in the static field, so every instance uses it from now on.
     */
    public UnixMenus(Log parentsLog) {
        log = parentsLog;
    }
    
} // UnixMenus
