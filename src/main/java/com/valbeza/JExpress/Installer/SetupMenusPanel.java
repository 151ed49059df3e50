/*
 * An installer wizard panel that, on a background thread, creates menu entries, shortcuts or
 * launch scripts for each configured menu and, unless auto-update is turned off, sets up the
 * updater's properties file and an optional update menu. run checks prerequisites, then addItems
 * walks the "menus" property list. For each entry it works out a JVM command prefix, classpath,
 * start directory, icon and arguments, and addMenuItem then expands path placeholders and passes
 * the result to the Windows, macOS or other Unix menu code. Updater settings are held in
 * updateProperties and loaded from and saved to a file under the application's
 * UserJExpressDirectory, so installUpdater has to run before later steps write menu settings into
 * that file. Launchers that start Java are collected in javaMenus during the pass and written to
 * the updater file at the end, and the updated flag makes a later activation skip straight to the
 * next panel.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.JExpress.Updater.UpdatePropertyNames;
import com.valbeza.io.FileSystem;
import com.valbeza.io.JarFile;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;
import com.valbeza.lang.TimeSharer;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.MacOS;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.UnixMenus;
import com.valbeza.runtime.WindowsCommands;
import com.valbeza.runtime.WindowsMenus;
import com.valbeza.runtime.WindowsUtils;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Implements Runnable so that the menu work in run happens on its own thread, started by
 * setActive. The constant interfaces it implements supply the property names, the path
 * placeholders, the icon extensions and the directory and file names used below.
 */
public class SetupMenusPanel extends StatusPanel
    implements InstallPropertyNames, JExpressConstants, InstallerConstants, UpdatePropertyNames, Runnable {

    /**
     * Suffix removed from a Java executable when the command prefix runs a JVM, so the launcher is
     * given a class name rather than a file name.
     */
    final static String ClassExtension = ".class";
    /**
     * Used to wrap paths and classpaths that contain spaces; the closing quote is added as a '"'
     * char elsewhere.
     */
    final static String Quote = "\"";
    /**
     * Both slash kinds are turned into File.separatorChar throughout, so menu definitions can use
     * either style on any OS.
     */
    final static char BackSlash = '\\';
    final static char ForwardSlash = '/';
    /**
     * Set at the end of run whether the menus were added or not, so activating the panel again
     * moves straight on; reset clears it.
     */
    boolean updated;
    /**
     * In-memory copy of the updater's properties file; it stays null until installUpdater or
     * saveUpdaterMenuSettings creates it, and every load merges the file into whatever it already
     * holds.
     */
    PropertyList updateProperties;
    Installer installer;
    Log log;
    Log errorLog;
    WindowsMenus windowsMenus;
    /**
     * Keeps installUpdater to one pass per install; it is set even when writing the updater file
     * failed, and only reset clears it.
     */
    boolean updaterInstalled;
    /**
     * Holds the original TellUserHowToStart value while addItems clears the property, so that it
     * is restored only when a Windows menu item is actually added.
     */
    boolean tellUserHowToStart;
    /**
     * Names of launchers that start Java, gathered as each menu is added and written comma-joined
     * into the updater properties; initMenus replaces it at the start of each run.
     */
    Vector javaMenus;

    /**
     * Only activation does anything. The first time it starts run on a new thread so the progress
     * bar keeps moving; after a finished run it just advances to the next panel.
     */
    public void setActive(boolean active) {
        if (active == true) {
            if (updated) {
                logMessage("menus already configured");
                showNextPanel();
            } else {
                logMessage("starting to configure menus");
                (new Thread(this)).start();
            }
        }
    }

    //**********************************************************
    // Runnable
    //**********************************************************

    public void run() {

        // Both outcomes below leave the progress bar paused; on failure the Next button is enabled
        // so the user can carry on without menus, and details go to the menus log and the error
        // log.
        installer.logToInstaller("Creating menus");

        try {
            startProgressBar();

            // Must come before addMenus, because addMenuItem and addMacOsLauncher add to
            // javaMenus, which is null until this call.
            initMenus();

            // A false result means only that the prerequisites were missing; failures inside
            // single menu items are logged and do not reach here unless they throw.
            if (addMenus()) {
                logMessage("finished configuring menus");
                pauseProgressBar();
                showNextPanel();
            } else {
                logMessage("Unable to add menus.");
                updateUpperStatusLabel("");
                updateLowerStatusLabel("Unable to add menus. See errors.log.");
                pauseProgressBar();
                getNextButton().setEnabled(true);
            }
        }
        catch (Exception e) {
            logMessage("Unable to add menus.");
            installer.logException(this, "Unable to set up menus.", e);
            updateUpperStatusLabel("");
            updateLowerStatusLabel("Unable to add menus. See errors.log.");
            pauseProgressBar();
            getNextButton().setEnabled(true);
        }

        // Reached after success, failure and caught exceptions alike, so a failed run is not
        // repeated when the panel is shown again.
        updated = true;
    }

    /**
     * Clears both guards so the next activation rebuilds the menus and rewrites the updater
     * settings.
     */
    public void reset() {
        updated = false;
        updaterInstalled = false;
    }

    public String getName() {
        return "MenusPanel";
    }

    //**********************************************************
    // Private
    //**********************************************************

    private final void initMenus() {
        // A fresh list each run, so launcher names from an earlier run are not written to the
        // updater twice.
        javaMenus = new Vector();
    }

    /**
     * Menus are attempted only when okToAddMenus passes; the returned flag reflects that check,
     * not whether each menu was created.
     */
    private final boolean addMenus() {

        boolean ok = okToAddMenus();
        if (ok) {
            addItems();
        }
        return ok;
    }

    /**
     * Creates every configured menu entry, then the update-on-demand menu. The updater setup comes
     * first because addItem's saveUpdaterMenuSettings writes only when the updater file can
     * already be loaded.
     */
    private final void addItems() {

        if (needUpdater()) {
            installUpdater();
        }
        // The property is cleared for the duration of the loop and set back to this saved value by
        // addMenuItem only when a Windows item with a long name is created, so it ends true only
        // when it started true and such an item was made.
        tellUserHowToStart = getPropertyList().getBooleanProperty(TellUserHowToStart);
        getPropertyList().setBooleanProperty(TellUserHowToStart, false);

        /*
        * Create a menu for the package.
        */
        String programName = installer.getProperty("packageName", "Applications");

        // For each menu...
        PropertyList menus = getPropertyList().getPropertyListProperty("menus");
        // Each property name is a menu name, and its value is a PropertyList serialized as a
        // string, rebuilt below with fromString.
        Iterator menusEnum = menus.propertyNamesList().iterator();
        while (menusEnum.hasNext()) {
            String menuName = (String)menusEnum.next();
            String propsString = menus.getProperty(menuName);
            // A name whose value is missing is skipped, but the yield below still runs for it.
            if (propsString != null) {

                logMessage("---- start menu ----");
                PropertyList props = new PropertyList();
                props.fromString(propsString);

                // If ok to add this menu...
                if (MenuUtilities.menuOk(props, getPropertyList(), log)) {
                    updateProgressBarLabel(getLocalizedString("ConfiguringMenus", menuName));
                    logMessage("menu name: " + menuName);
                    addItem(programName, menuName, props);
                    logMessage("added menu: " + menuName);
                } else {
                    logMessage("not ok to add menu: " + programName);
                }
                logMessage("---- end menu ----");
            }

            // Yields only between entries, not after the last, so the progress bar can repaint
            // during a long pass.
            if (menusEnum.hasNext()) {

                // Give the progress bar time to update and feel alive.
                TimeSharer.yield();
            }
        }

        // If there is an update menu to install...
        if (needUpdater()) {
            // With a single component the update menu goes in the package's folder under the
            // package name; with several, the installType property names a separate menu, and
            // configVersionInfo rewrites the version file's packageName to match.
            String updateMenuName = programName;
            if (CustomInstaller.multipleComponents()) {
                // Create a separate menu just for this module.
                updateMenuName = getPropertyList().getProperty("installType", programName);
                logMessage("creating updater for " + updateMenuName);
                configVersionInfo(updateMenuName);
            }
            // Does nothing unless autoupdateOnDemand is set; when it does run, it adds its own
            // launcher to javaMenus before the list is written below.
            createUpdateOnDemandMenu(programName, updateMenuName);
            Iterator jEnum = javaMenus.iterator();
            // The updater file is rewritten only when at least one Java launcher was recorded.
            if (jEnum.hasNext()) {
                addJavaMenusToUpdater();
            }
        }
    }

    /**
     * Builds one menu item from a menu's properties and passes it to addMenuItem. Both the GUI and
     * the console command prefixes are built first, and the menu's useJavaConsole flag chooses
     * between them.
     */
    private final void addItem(String programName, String menuName, PropertyList props) {

        boolean UseJavaConsole = false;

        String dir = getApplicationDirectory();
        // The local flag is false, so this is the prefix for the windowed JVM; the next line asks
        // for the console JVM.
        String guiCommandPrefix = getCommandPrefix(dir, getClasspath(), UseJavaConsole);
        String consoleCommandPrefix = getCommandPrefix(dir, getClasspath(), true);
        String commandPrefix = guiCommandPrefix;
        String longName = props.getProperty("longName", "");
        String shortName = props.getProperty("shortName", "");
        boolean useJavaCommandPrefix = getUseJavaCommandPrefix(props);
        boolean useJavaConsole = getUseJavaConsole(props);
        // With auto-update at every startup this is the updater class name rather than the menu's
        // own executable, which then moves into the arguments.
        String executableFile = getExecutableFile(props);
        String commandLineArguments = getCommandLineArguments(props);
        // A missing or empty iconFilename gives "", which addMenuItem then treats as no icon.
        String iconFilename = getIconFilename(dir, props.getProperty("iconFilename"));

        // If this menu is for a package that gets updated...
        if (needUpdater()) {
            // Save info needed by updater menu.
            saveUpdaterMenuSettings(useJavaConsole, iconFilename);
        }

        if (useJavaConsole) {
            commandPrefix = consoleCommandPrefix;
        } else {
            commandPrefix = guiCommandPrefix;
        }

        // Determine the directory we'll start executing in.
        String startDir = dir;
        if (executableFile != null) {

            executableFile = executableFile.replace(ForwardSlash, File.separatorChar);
            executableFile = executableFile.replace(BackSlash, File.separatorChar);

            // If the executable includes a relative path...
            String exec = props.getProperty("executableFile", "");
            exec = exec.replace(ForwardSlash, File.separatorChar);
            exec = exec.replace(BackSlash, File.separatorChar);
            // A drive letter (colon at index 1, as in "C:\tools\run.exe") or a leading separator
            // marks a full path; startDir is then "", which addMenuItem passes on as the start
            // directory.
            if (exec.indexOf(':') == 1
                    || exec.indexOf(File.separatorChar) == 0) {
                // Executable is a full path, so start in the current directory.
                startDir = "";
                logMessage("executableFile contains the full path " + exec);
            } else {
                // Executable contains a relative path.
                // Start in the install directory plus the path.
                int index = exec.lastIndexOf(File.separator);
                if (index != -1) {
                    String subDir = exec.substring(0, index);
                    startDir = dir + File.separator + subDir;
                    index = executableFile.lastIndexOf(File.separator);
                    if (index != -1) {
                        executableFile = executableFile.substring(index + 1);
                    }
                }
            }
        }

        logMessage("add menu to folder: " + programName);

        // The empty string is the window style, which addMenuItem receives but does not pass on.
        addMenuItem(programName, menuName, commandPrefix, getClasspath(),
            dir, startDir, longName, shortName, useJavaCommandPrefix,
            useJavaConsole,  executableFile, commandLineArguments, "", iconFilename);
    }

    /**
     * Maps an icon name to a path under the application's UserJExpressDirectory, keeping only the
     * base name: "icons/app" with directory "/opt/app" gives
     * "/opt/app/<UserJExpressDirectory>/app". Nothing is checked or extracted here.
     */
    private final String getIconFilename(String dir, String iconName) {
        String iconFilename = null;

        if (iconName != null && iconName.length() > 0) {
            iconName = iconName.replace(ForwardSlash, File.separatorChar);
            iconName = iconName.replace(BackSlash, File.separatorChar);

            File nameFile = new File(iconName);
            File iconDir = new File(dir, UserJExpressDirectory);
            File iconFile = new File(iconDir, nameFile.getName());
            iconFilename = iconFile.getPath();
            logMessage("Path to local icon basename: " + iconFilename);
        } else {
            iconFilename = "";
            logMessage("No icon file specified for menu");
        }

        return iconFilename;
    }

    /**
     * Menus can be added on any OS except Windows; there WinCmds.exe must be extracted by the
     * installer or already exist in the temp-file area.
     */
    private final boolean okToAddMenus() {
        boolean ok = true;

        // On Windows, WinCmds.exe must be available.
        if (ok &&
                OS.isWindows()) {

            // Get WinCmds ready for use.
            String filename = "WinCmds.exe";
            File f = TempFiles.getFile(filename);
            boolean extracted = false;
            // The extraction is tried first and the existing temp file is accepted only if it
            // fails, so either source is enough.
            if (installer.extractFile(filename) || f.exists()) {
                extracted = true;
            }
            ok = extracted;

            if (!ok) {
                installer.logError("unable to extract " + f.getPath());
            }
        }
        return ok;
    }

    /**
     * Normalizes one menu item's fields, then builds it for the current OS. Windows needs a long
     * name and other systems need a short name; without the right one no item is created. Every
     * created item also has its final command saved in the panel's property list.
     */
    private final void addMenuItem(String programName,
            String menuName,
            String commandPrefix,
            String classpath,
            String installDir,
            String execDir,
            String longName,
            String shortName,
            boolean useJavaCommandPrefix,
            boolean useJavaConsole,
            String executableFile,
            String commandLineArguments,
            String windowStyle,
            String iconFilename) {

        // for each arg...
        if (commandLineArguments != null) {

            // Handle [$AppDir]
            String newArguments;
            int index;
            // Replaces every AppDirVariable with the start directory, searching again from the
            // beginning after each replacement; the Java home and user home loops below work the
            // same way.
            while (commandLineArguments.indexOf(AppDirVariable) != -1) {
                index = commandLineArguments.indexOf(AppDirVariable);
                newArguments = commandLineArguments.substring(0, index);
                newArguments += execDir;
                newArguments += commandLineArguments.substring(index + AppDirVariable.length());
                commandLineArguments = newArguments;
            }

            // Handle [$JavaHomeDir]
            String javaHome = getJavaHome();
            String newArgumentsJavaHome;
            int indexJavaHome;
            while (commandLineArguments.indexOf(JavaHomeVariable) != -1) {
                indexJavaHome = commandLineArguments.indexOf(JavaHomeVariable);
                newArgumentsJavaHome = commandLineArguments.substring(0, indexJavaHome);
                newArgumentsJavaHome += javaHome;
                newArgumentsJavaHome += commandLineArguments.substring(indexJavaHome + JavaHomeVariable.length());
                commandLineArguments = newArgumentsJavaHome;
            }

            // Handle [$UserHomeDir]
            String userHome = getUserHome();
            String newArgumentsUserHome;
            int indexUserHome;
            while (commandLineArguments.indexOf(UserHomeVariable) != -1) {
                indexUserHome = commandLineArguments.indexOf(UserHomeVariable);
                newArgumentsUserHome = commandLineArguments.substring(0, indexUserHome);
                newArgumentsUserHome += userHome;
                newArgumentsUserHome += commandLineArguments.substring(indexUserHome + UserHomeVariable.length());
                commandLineArguments = newArgumentsUserHome;
            }

            // Only backslashes are converted; forward slashes in the arguments stay as written.
            commandLineArguments = commandLineArguments.replace(BackSlash, File.separatorChar);
        }

        // If we're creating a menu item that runs a Java class...
        if (useJavaCommandPrefix == true &&
                executableFile != null &&
                executableFile.indexOf(ClassExtension) != -1) {
            // The .class suffix is removed only when the lowercased prefix mentions "jre" or
            // "java"; a prefix naming another launcher keeps the file name unchanged.
            String cmdPrefix = commandPrefix.toLowerCase();
            int i = cmdPrefix.indexOf("jre");
            if (i < 0) {
                i = cmdPrefix.indexOf("java");
            }
            // "com/x/Main.class" becomes "com/x/Main", cut at the last ".class".
            if (i >= 0) {
                i = executableFile.lastIndexOf(ClassExtension);
                executableFile = executableFile.substring(0, i);
            }
        }

        int cpIndex = commandPrefix.indexOf("-cp \".\" ");
        if (cpIndex == -1) {
            cpIndex = commandPrefix.indexOf("-cp . ");
        }

        // Command prefix must end in a space.
        if (!commandPrefix.endsWith(" ")) {
            commandPrefix += ' ';
        }

        // Surrounding whitespace is removed so that the empty checks on longName and shortName
        // below, and the paths written into menus and scripts, see clean values.
        programName = programName.trim();
        installDir = installDir.trim();
        execDir = execDir.trim();
        longName = longName.trim();
        shortName = shortName.trim();
        iconFilename = iconFilename.trim();
        iconFilename = iconFilename.replace(ForwardSlash, File.separatorChar);
        iconFilename = iconFilename.replace(BackSlash, File.separatorChar);

        executableFile = executableFile.trim();
        executableFile = executableFile.replace(ForwardSlash, File.separatorChar);
        executableFile = executableFile.replace(BackSlash, File.separatorChar);
        commandLineArguments = commandLineArguments.trim();

        // Log menu info
        logMessage("OS name is " + System.getProperty("os.name"));
        logMessage("Menu item long name is " + longName);
        logMessage("Menu item short name is " + shortName);
        logMessage("Path to icon basename is " + iconFilename);
        logMessage("Product name " + longName);
        logMessage("Executable " + executableFile);
        logMessage("Cmd args " + commandLineArguments);
        logMessage("Start dir " + execDir);
        logMessage("Install dir " + installDir);

        // On Windows the long name is the menu label; without one, no Windows item is made and
        // nothing is saved.
        if (OS.isWindows()) {
            if (longName.length() > 0) {

                // Resolves the icon to a file with the Windows icon extension, extracting it if
                // needed; "" means no icon.
                String windowsIconFilename = getIconFilename(iconFilename, WindowsIconExtension, installDir);

                addWindowsMenuItem(programName, commandPrefix,
                        installDir, execDir, longName, useJavaCommandPrefix,
                        useJavaConsole, executableFile,
                        commandLineArguments, windowsIconFilename);

                // Restores the value that addItems saved and cleared, so only created Windows
                // items bring the how-to-start hint back.
                getPropertyList().setBooleanProperty(TellUserHowToStart, tellUserHowToStart);

                saveMenuArguments(menuName, useJavaCommandPrefix,
                        commandPrefix, executableFile, commandLineArguments);
            }
        } else if (shortName.length() > 0) {
            logMessage("OS is " + System.getProperty("os.name"));
            // On macOS a shell .command script is built only for a Java program that wants a
            // console; every other Mac item becomes an application launcher, and other Unix
            // systems always get a script.
            boolean buildUnixLauncher = false;
            if (OS.isMac()) {
                if (useJavaCommandPrefix &&
                        useJavaConsole) {
                    buildUnixLauncher = true;
                } else {
                    buildUnixLauncher = false;
                }
            } else {
                buildUnixLauncher = true;
            }

            if (buildUnixLauncher) {
                String launchScriptName = shortName;

                if (OS.isMac()) {
                    // Mac script names get the .command suffix, so "myapp" becomes
                    // "myapp.command".
                    launchScriptName = shortName + ".command";
                    MacOS macOS = new MacOS(log);
                    macOS.setLaunchDirName(installDir);
                    macOS.addLaunchScript(programName, execDir, longName,
                            launchScriptName, useJavaCommandPrefix,
                            useJavaConsole, commandPrefix, executableFile,
                            commandLineArguments, iconFilename, true);
                } else {

                    // Other Unix desktops are given a PNG icon when one can be found, otherwise
                    // the alternative extension.
                    iconFilename = getKdeIconFilename(iconFilename, execDir);

                    UnixMenus unixMenus = new UnixMenus(log);
                    unixMenus.setLaunchDirName(installDir);
                    unixMenus.addLaunchScript(programName, execDir, longName,
                            launchScriptName, useJavaCommandPrefix, useJavaConsole,
                            commandPrefix, executableFile, commandLineArguments,
                            iconFilename);
                }
            } else {
                addMacOsLauncher(programName, commandPrefix, classpath,
                        installDir, execDir, longName, shortName,
                        useJavaCommandPrefix, useJavaConsole,
                        executableFile, commandLineArguments, iconFilename);
            }

            // Records the script as a Java launcher only when a file named shortName exists in the
            // start directory after the script was written.
            if (useJavaCommandPrefix) {
                if (execDir != null && shortName != null) {
                    File f = new File(execDir, shortName);
                    if (f.exists()) {
                        javaMenus.add(f.getName());
                    }
                } else {
                    logMessage("unable to add script");
                    logMessage("exec dir: " + execDir);
                    logMessage("launch name: " + shortName);
                }
            }

            saveMenuArguments(menuName, useJavaCommandPrefix, commandPrefix,
                    executableFile, commandLineArguments);
        }
    }

    /**
     * Stores the full command line as a list under "<menuName>MenuArguments" in the panel's
     * property list. For a Java menu with prefix "java -cp app.jar ", executable "Main" and
     * arguments "-v", the list is java, -cp, app.jar, Main, -v.
     */
    void saveMenuArguments(String menuName,
            boolean useJavaCommandPrefix,
            String commandPrefix,
            String executableFile,
            String commandLineArguments) {
        logMessage("saving menu arguments for " + menuName);
        List arguments = new Vector();
        if (useJavaCommandPrefix) {
            arguments = addArguments(commandPrefix, arguments);
        }
        arguments.add(executableFile);
        logMessage("         arg: " + executableFile);
        arguments = addArguments(commandLineArguments, arguments);
        String menuArgsTitle = menuName + "MenuArguments";
        String allArguments = StringConversions.fromList(arguments);
        getPropertyList().setProperty(menuArgsTitle, allArguments);
        logMessage("saved " + menuArgsTitle + ": " + allArguments);
    }

    /**
     * Splits on spaces but keeps a quoted run together and strips its outer quotes. "-cp \"a b\"
     * X" gives -cp, then a b, then X. Empty pieces from doubled spaces are dropped, and any
     * remaining text without a space becomes the last argument.
     */
    List addArguments(String argumentString, List arguments) {
        List list = arguments;
        String argString = argumentString;
        int spaceIndex = argString.indexOf(" ");
        while (spaceIndex != -1) {
            int endIndex = spaceIndex;
            int startQuoteIndex = argString.indexOf(Quote);
            // The first quote lies before the next space, so the argument may span spaces. With no
            // quote at all, the computed end index is -1 and the plain space split is used.
            if (startQuoteIndex < spaceIndex) {
                // Is this really a quotation?
                int endQuoteIndex = argString.substring(startQuoteIndex + 1).indexOf(Quote) + startQuoteIndex + 1;
                if (endQuoteIndex != -1) {
                    // Next char must be space or the end of the string.
                    if (endQuoteIndex + 1 < argString.length()) {
                        if (argString.charAt(endQuoteIndex + 1) == ' ') {
                            endQuoteIndex++;
                        }
                    } else {
                        // A closing quote at the very end gets a trailing space appended, so the
                        // substring below includes the quote and the string then becomes empty.
                        argString += ' ';
                        endQuoteIndex++;
                    }
                    endIndex = endQuoteIndex;
                }
            }
            String arg = argString.substring(0, endIndex);
            if (arg.length() > 0) {
                int start = 0;
                int end = arg.length() - 1;
                // Only an argument that both starts and ends with a quote loses them.
                if (arg.charAt(start) == '"' && arg.charAt(end) == '"') {
                    arg = arg.substring(start + 1, end);
                }
                list.add(arg);
                logMessage("         arg: " + arg);
            }
            // Drops the argument and the separator after it; when nothing follows, the string
            // becomes empty and the loop ends.
            if (endIndex + 1 < argString.length()) {
                argString = argString.substring(endIndex + 1);
            } else {
                argString = "";
            }
            spaceIndex = argString.indexOf(" ");
        }
        if (argString.length() > 0) {
            list.add(argString);
            logMessage("         arg: " + argString);
        }
        return list;
    }

    /**
     * Builds a macOS application launcher through MacOS.addMacLauncher. The version, package info,
     * JVM version rule and classpath come from installer properties, and the launcher's name is
     * recorded in javaMenus when it is a Java launcher that exists in the start directory.
     */
    void addMacOsLauncher(String programName, String commandPrefix,
            String classpath,
            String installDir,
            String execDir,
            String longName,
            String shortName,
            boolean useJavaCommandPrefix,
            boolean useJavaConsole,
            String executableFile,
            String commandLineArguments,
            String iconFilename) {

        // The app-directory placeholder is left in place here so getExtraMacJvmParameters can swap
        // it for a path relative to the app package instead of the install path.
        boolean changeAppVariable = false;
        boolean changeJavaHomeVariable = true;
        boolean changeUserHomeVariable = true;
        String launchName = null;
        String macIconFilename = getIconFilename(iconFilename, MacOsXIconExtension, installDir);

        String extraJvmParameters = getExtraMacJvmParameters(execDir,
                changeAppVariable, changeJavaHomeVariable, changeUserHomeVariable);
        String appInfo = installer.getProperty("packageName", "") +
                " by " +
                installer.getProperty("author", "") +
                " (" + installer.getProperty("packageCopyright", "") + ')';
        String appVersion = installer.getProperty("packageVersion", "");
        String installedBy = installer.installerCreatedBy();

        // Convert Windows file separators to Unix types.
        classpath = JRE.convertOnlyFileSeparators(classpath);

        // Determine the minimum supported version should look like:
        //  1.4+  -> Java 1.4 or greater
        String jvmVersion = getValidJvmVersion();

        MacOS macOS = new MacOS(log);
        macOS.setLaunchDirName(installDir);
        launchName =
                macOS.addMacLauncher(programName, execDir, longName, shortName,
                useJavaCommandPrefix, useJavaConsole,
                commandPrefix, executableFile, commandLineArguments,
                macIconFilename, appVersion, classpath, extraJvmParameters,
                jvmVersion, appInfo, installedBy, true);

        if (useJavaCommandPrefix) {
            if (execDir != null && launchName != null) {
                File f = new File(execDir, launchName);
                if (f.exists()) {
                    javaMenus.add(f.getName());
                }
            } else {
                logMessage("unable to add java menu");
                logMessage("exec dir: " + execDir);
                logMessage("launch name: " + launchName);
            }
        }
    }

    /**
     * Returns a JVM version rule. A required version is "exact" ("1.5" gives "1.5*", "9" gives
     * "9*", "1.5.0" stays as is). Otherwise a minimum gives "min+" unless the maximum's family
     * matches ("1.5" with max "1.5.1_005" gives "1.5*"; "1.4" with max "1.6" gives "1.4+"). With
     * neither, the running Java version plus "+" is used, or "1.4+" when java.version is missing.
     */
    String getValidJvmVersion() {
        String requiredVersion = stripSubversion(installer.getProperty("jvmRequiredVersion", ""));
        String minVersion = stripSubversion(installer.getProperty("jvmMinVersion", ""));
        String maxVersion = stripSubversion(installer.getProperty("jvmMaxVersion", ""));
        String jvmVersion;
        if (requiredVersion.length() > 0) {
            jvmVersion = requiredVersion;
            // If the version is only to a major version...
            int index = jvmVersion.indexOf(".");
            // The length test always passes when a dot is found; what decides is whether a second
            // dot follows.
            if (index != -1 &&
                    jvmVersion.length() > index) {
                // version is at least to the minor version
                // See if there are any additional dots.
                index = jvmVersion.substring(index + 1).indexOf(".");
                if (index == -1) {
                    jvmVersion += '*';
                }
            } else {
                // version is only to the major version
                jvmVersion += '*';
            }
        } else if (minVersion.length() > 0) {
            jvmVersion = minVersion;
            if (maxVersion.length() > 0) {
                // Equal first and last indexes mean a single dot, as in "1.6", which is then kept
                // whole.
                int firstIndex = maxVersion.indexOf(".");
                int lastIndex = maxVersion.lastIndexOf(".");
                if (firstIndex != -1) {
                    // Major version is valid.
                    // Strip the final element in the version,
                    // so this 1.5.1_005 is this: 1.5
                    if (firstIndex != lastIndex) {
                        // Multiple dots, so need to strip the number.
                        maxVersion = maxVersion.substring(0, lastIndex);
                    }
                    // This is a prefix test on strings: "1.5.2" starts with "1.5" and gets '*'.
                    if (minVersion.startsWith(maxVersion)) {
                        jvmVersion += '*';
                    } else {
                        jvmVersion += '+';
                    }
                } else {
                    // Max version is not valid.
                    jvmVersion += '+';
                }
            } else {
                // All versions greater than or equal to the minimum are ok.
                jvmVersion += '+';
            }
        } else {
            // The running Java version or newer is ok.
            jvmVersion = stripSubversion(System.getProperty("java.version", "1.4")) + '+';
        }
        return jvmVersion;
    }

    /**
     * Removes the update suffix after the first underscore: "1.5.1_005" gives "1.5.1"; strings
     * without an underscore come back unchanged.
     */
    String stripSubversion(String fullJvmVersion) {
        String strippedJvmVersion = fullJvmVersion;
        int index = fullJvmVersion.indexOf("_");
        if (index != -1) {
            strippedJvmVersion = fullJvmVersion.substring(0, index);
        }
        return strippedJvmVersion;
    }

    /**
     * Creates a Windows menu item in one of two ways. For Java menus it tries a per-menu launcher
     * exe plus a properties file that holds the real command. If that is not possible or throws,
     * it falls back to a shortcut that runs the command directly.
     */
    void addWindowsMenuItem(
            String programName,
            String commandPrefix,
            String installDir,
            String execDir,
            String longName,
            boolean useJavaCommandPrefix,
            boolean useJavaConsole,
            String executableFile,
            String commandLineArguments,
            String iconFilename) {

        boolean needToAddMenu = true;

        logMessage("    menu name " + longName);
        logMessage("  install dir " + installDir);
        logMessage("    start dir " + execDir);
        logMessage("     use Java " + String.valueOf(useJavaCommandPrefix));
        logMessage("  use console " + String.valueOf(useJavaConsole));
        logMessage("   cmd prefix " + commandPrefix);
        logMessage("   executable " + executableFile);
        logMessage("     cmd args " + commandLineArguments);
        logMessage("    icon file " + iconFilename);

        // If the menu should start a Java app...
        File startAppFile = null;
        // The launcher template is taken from the temp-file area, or extracted there from
        // resources; any failure leaves startAppFile null, which selects the direct shortcut.
        try {
            // Extract JavaApp.exe from the installer so we can create the menu.
            File f = TempFiles.getFile(StartWinAppFilename);
            boolean ok = f.exists();
            if (!ok) {
                ok = LangUtilities.getResourceAsFile(f.getPath());
            }
            if (ok) {
                startAppFile = f;
            }
        } catch (Exception e) {
            // will use old style menus
            logMessage("using old style menus because JavaApp.exe doesn't exist ");
        }

        // The launcher route needs a Java menu and an existing template file; everything else goes
        // to the direct shortcut below.
        if (useJavaCommandPrefix &&
                startAppFile != null && startAppFile.exists()) {

            // The menu prefix is the menu name without spaces.
            String menuPrefix = longName;

            // Removes every space, so "My Editor" becomes "MyEditor", which names both
            // "MyEditor.exe" in the install directory and its properties file.
            int index = menuPrefix.indexOf(" ");
            while (index > -1) {
                menuPrefix = menuPrefix.substring(0, index) + menuPrefix.substring(index + 1);
                index = menuPrefix.indexOf(" ");
            }

            try {
                boolean ok = true;

                // Create the menu executable by copying JavaApp.exe to the new location.
                File menuFile = new File(installDir, menuPrefix + ".exe");
                String menuExecFilename = menuFile.getPath();

                // If the exe path, a space and the arguments fit in 120 characters, the arguments
                // go on the shortcut. For example, a 30-character path with 100 characters of
                // arguments makes 131, so the arguments go into the properties file and the
                // shortcut gets none.
                final int MaxWinCommand = 120;
                String menuCommandArgs = menuExecFilename + ' ' + commandLineArguments;

                String propCommandArgs = "";
                if (menuCommandArgs.length() <= MaxWinCommand) {
                    menuCommandArgs = commandLineArguments;
                } else {
                    menuCommandArgs = "";
                    propCommandArgs = commandLineArguments;
                }

                // Removes an exe left by an earlier install so the copy below starts from a fresh
                // template.
                if (menuFile.exists()) {
                    menuFile.delete();
                }
                FileSystem.copyFile(startAppFile, menuFile);

                String propertiesFilename = createPropertiesFile(commandPrefix,
                        installDir, execDir, longName, useJavaCommandPrefix,
                        useJavaConsole, executableFile, propCommandArgs,
                        menuPrefix);

                if (propertiesFilename != null) {
                    logMessage("    creating the launcher " + propertiesFilename);
                    // The patcher receives the exe, the relative properties path and the install
                    // directory, so the launcher can find its properties file; the constructor's
                    // effects are not checked here.
                    new StartAppPatcher(errorLog, menuExecFilename,
                        propertiesFilename, installDir);
                    // The relative properties filename is what the updater receives for Windows
                    // launchers.
                    javaMenus.add(propertiesFilename);
                } else {
                    logMessage("    unable to create launcher");
                    ok = false;
                }

                if (ok) {
                    logMessage("  menu folder " + programName);
                    logMessage("    menu item " + longName);
                    logMessage("  install dir " + installDir);
                    logMessage("   executable " + menuFile.getName());
                    logMessage("    icon file " + iconFilename);
                    // This overload is given the launcher exe name in place of a command; its
                    // result is not checked, unlike the direct route below.
                    windowsMenus.addMenuItem(
                            programName,
                            longName,
                            installDir,
                            menuFile.getName(),
                            menuCommandArgs,
                            "",
                            iconFilename);

                    // Not adding the menu the standard way, so
                    // control needs to be set here.
                    needToAddMenu = false;
                }
            } catch (Exception e) {
                // will use old style menus
            }
        }

        // If we still need to add a menu the old-fashioned way...
        if (needToAddMenu) {
            boolean ok = windowsMenus.addMenuItem(
                    programName,
                    longName,
                    execDir,
                    useJavaCommandPrefix,
                    useJavaConsole,
                    commandPrefix,
                    executableFile,
                    commandLineArguments,
                    "",
                    iconFilename);

            // On failure the Windows error text is written to the menus log.
            if (ok == false) {
                logMessage(WindowsUtils.getLastError());
            }
        }
    }

    /**
     * Writes a properties file with the program name, executable, arguments and start directory to
     * "<UserJExpressDirectory>/<menuPrefix>.properties" under the install directory. It returns
     * that relative name, or null when the file could not be written.
     */
    String createPropertiesFile(String commandPrefix,
            String installDir, String execDir, String longName,
            boolean useJavaCommandPrefix, boolean useJavaConsole,
            String executableFile, String commandLineArguments,
            String menuPrefix) {
        String propertiesFilename = null;

        // WindowsMenus splits the full command into the program to run and its arguments, from the
        // same inputs the direct shortcut would use.
        String execFilename = WindowsMenus.getExecutable(execDir,
                useJavaCommandPrefix, useJavaConsole, commandPrefix, executableFile);

        String arguments = WindowsMenus.getArguments(execDir,
                useJavaCommandPrefix, useJavaConsole, commandPrefix,
                executableFile, commandLineArguments);

        // The quoted executable is not used in the properties written below, which take the values
        // computed above.
        int spaceIndex = executableFile.indexOf(' ');
        if (spaceIndex != -1 && !executableFile.startsWith(Quote)) {
            executableFile = Quote + executableFile + '"';
        }

        logMessage("   menuPrefix " + menuPrefix);
        logMessage(" product name " + longName);
        logMessage("   executable " + execFilename);
        logMessage("     cmd args " + arguments);
        logMessage("    start dir " + execDir);

        PropertyList list = new PropertyList();
        list.setProperty(StartAppProgramName, longName);
        list.setProperty(StartAppExecutable, execFilename);
        list.setProperty(StartAppArguments, arguments);
        list.setProperty(StartAppStartDir, execDir);

        // Creates the folder first, since FileOutputStream does not create missing parent
        // directories.
        File f = new File(installDir, UserJExpressDirectory);
        f.mkdirs();

        String filename = UserJExpressDirectory + File.separator + menuPrefix + ".properties";
        f = new File(installDir, filename);
        try {
            FileOutputStream outStream = new FileOutputStream(f);
            list.save(outStream, "Menu for " + longName);
            outStream.close();

            propertiesFilename = filename;
        } catch (Exception e) {
            logMessage("unable to create propropertiesFilename: " + filename);
        }
        return propertiesFilename;
    }

    /**
     * Places an icon file into the given directory, first from the "<safePackageName>Jex.jar"
     * archive in that directory's parent, then from the installer's resources. It returns false
     * only when both sources fail, so a missing icon never stops menu creation.
     */
    boolean extractIconFile(File f, File directory) {
        boolean ok = true;

        try {
            // Failures are logged rather than thrown, so the
            // remaining menus can still be created.
            JarFile jarFile = null;
            String jarFilename = installer.getProperty("safePackageName") + "Jex.jar";
            File jarDir = new File(directory.getParent());
            try {
                jarFile = new JarFile(jarDir, jarFilename);
                // Only the base name of f is used, for both the archive entry and the extracted
                // file.
                jarFile.unarchiveFileToDirectory(f.getName(), directory);
                jarFile.close();
                // Cleared after a successful close so the cleanup block below does not close it
                // again.
                jarFile = null;
                logMessage(f.getName() + " extracted from " + jarFilename +
                        " to " + directory);
            } catch (Exception e) {
                log.write(e);

                // Used after any failure on the archive route, including a missing archive.
                if (installer.getResourceAsFile(f.getName(), directory.getPath())) {
                    logMessage(f.getName() + " extracted from resources to " + directory);
                } else {
                    String msg = "Unable to extract " + f.getName() + " from " + jarFilename;
                    logMessage(msg);
                    // not a fatal error
                    ok = false;
                }
            }

            // Non-null only if the archive opened but the unpacking or the first close threw.
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Exception e) {
                    // We're done with the jar file anyway, so ignore.
                    log.write(e);
                }
            }

        } catch (Exception e1) {
            // Log and otherwise ignore the error.
            log.write(e1);
        }

        return ok;
    }

    //**********************************************************
    // Updater
    //**********************************************************

    boolean needUpdater() {
        // The updater is wanted unless the installer property autoupdateNever is true; an unset
        // property counts as wanted.
        return !installer.getPropertyList().getBooleanProperty("autoupdateNever");
    }

    /**
     * Adds an update menu only when autoupdateOnDemand is set. It runs the updater class from the
     * updater jar in the application directory, as a Java program without a console, with no
     * arguments and the updater's default icon.
     */
    void createUpdateOnDemandMenu(String programName, String menuName) {
        if (installer.getPropertyList().getBooleanProperty("autoupdateOnDemand")) {

            String dir = getApplicationDirectory();
            // Uses the two-argument overload, so the updater always gets the windowed JVM.
            String commandPrefix = getCommandPrefix(dir, getUpdaterClasspath());
            String longName, shortName;
            // Creates the folder where the icon is extracted and where the updater jar path
            // points.
            File updateDir = new File(dir, UserJExpressDirectory);
            updateDir.mkdirs();

            // The OS selects the icon format: Windows icon, macOS icon, or PNG with a fallback
            // extension on other systems.
            String updateIconFilename = "";
            if (OS.isWindows()) {
                updateIconFilename = getIconFilename(DefaultUpdaterIcon, WindowsIconExtension, dir);
            } else if (OS.isMac()) {
                updateIconFilename = getIconFilename(DefaultUpdaterIcon, MacOsXIconExtension, dir);
            } else {

                updateIconFilename = getKdeIconFilename(DefaultUpdaterIcon, dir);
            }
            logMessage("update icon filename " + updateIconFilename);
            // The label is UpdateMenuPrefix followed by the menu name; the short name,
            // UpdateScriptName, names the script on non-Windows systems.
            longName = UpdateMenuPrefix + menuName;
            shortName = UpdateScriptName;
            addMenuItem(programName, menuName, commandPrefix,
                    getUpdaterClasspath(), dir, dir, longName,
                    shortName, true, false,
                    JExpressUpdaterClassName, "", "",
                    updateIconFilename);
        }
    }

    /**
     * Copies a menu's console flag and icon into the updater file, but only when the file loads;
     * if it cannot be read, nothing is written.
     */
    void saveUpdaterMenuSettings(boolean useJavaConsole, String iconFilename) {
        File toDir = getUpdaterDir();
        if (updateProperties == null) {
            updateProperties = new PropertyList();
        }
        if (loadUpdatePropertyList(toDir)) {
            updateProperties.setBooleanProperty(UseJavaConsole, useJavaConsole);
            updateProperties.setProperty(ProgramIcon, iconFilename);
            saveUpdatePropertyList(toDir);
        }
    }

    /**
     * Rewrites packageName in the version file under UserJExpressDirectory to the given name. A
     * missing or unreadable file is logged and otherwise ignored.
     */
    private final void configVersionInfo(String name) {
        logMessage("updating version info for " + name);
        try {
            String dir = getApplicationDirectory();
            File jexpressDir = new File(dir, UserJExpressDirectory);
            File f = new File(jexpressDir, VersionFilename);
            PropertyList versionInfo = new PropertyList();
            FileInputStream in = new FileInputStream(f);
            versionInfo.load(in);
            in.close();
            versionInfo.setProperty("packageName", name);
            versionInfo.save(f.getPath());
            logMessage("new package name: " + versionInfo.getProperty("packageName", ""));
            logMessage("saved version info in " + f.getPath());
        } catch (Exception e) {
            logMessage("unable to update version info for " + name);
        }
    }

    /**
     * Makes sure an icon is present under installDir's UserJExpressDirectory and returns its path,
     * or "" when none can be found. "app" with extension X becomes "app.X"; a name already ending
     * in X is kept.
     */
    String getIconFilename(String iconFilename, String iconExtension, String installDir) {

        String fullIconFilename = "";

        if (iconFilename != null &&
                iconFilename.length() > 0) {

            // If the icon filename doesn't contain the extension...
            if (!iconFilename.endsWith(iconExtension)) {
                // Add this extension to the filename.
                iconFilename = iconFilename + '.' + iconExtension;
            }

            // Determine where we should put the icon file.
            File nameFile = new File(UserJExpressDirectory, iconFilename);
            // Only the base name is kept. The file is extracted again when it is missing or empty,
            // so an earlier interrupted copy is replaced.
            File d = new File(installDir, UserJExpressDirectory);

            // Determine the resulting path to the icon file.
            File iconFile = new File(d, nameFile.getName());

            // If the icon file doesn't exist yet...
            if (!iconFile.exists() ||
                iconFile.length() == 0) {

                // Extract the icon file from the installer to the JExpress folder.
                extractIconFile(nameFile, d);
            }

            // Existence is checked again after extraction, because extractIconFile reports failure
            // without throwing.
            if (iconFile.exists()) {
                fullIconFilename = iconFile.getPath();
            } else {
                logMessage("Unable to extract icon file: " + nameFile.getName());
                fullIconFilename = "";
            }
        } else {
            fullIconFilename = "";
        }

        logMessage("full icon filename:" + fullIconFilename);
        return fullIconFilename;
    }

    /**
     * Tries KdePngIconExtension first and falls back to KdeXpmIconExtension, since getIconFilename
     * returns "" when an icon cannot be found.
     */
    String getKdeIconFilename(String iconFilename, String installDir) {

        String kdeIconFilename = getIconFilename(iconFilename, KdePngIconExtension, installDir);

        // If no KDE icon was found...
        if (kdeIconFilename == null ||
                kdeIconFilename.length() <= 0) {
            // Use a GNOME icon instead.
            kdeIconFilename = getIconFilename(iconFilename, KdeXpmIconExtension, installDir);
        }

        return kdeIconFilename;
    }

    /**
     * Writes the updater settings file once: it keeps any existing file's values, adds editable
     * defaults only when there is no file, then always overwrites the JVM parameters, user
     * classpath, download URL and program name from the installer. Errors go to the error log.
     */
    void installUpdater() {
        if (!updaterInstalled) {
            try {
                // Write the updater properties to the updater config file.
                // If there already is a config file, preserve those properties.
                File toDir = getUpdaterDir();
                // A fresh list replaces any earlier one, so values that saveUpdaterMenuSettings
                // wrote before this call are reloaded only if they reached the file.
                updateProperties = new PropertyList();
                if (!loadUpdatePropertyList(toDir)) {
                    // Provide default settings that the user may edit later.
                    updateProperties.setProperty(MaxMinsToDownloadFile, 15);
                    updateProperties.setProperty(ProxyPassword, "");
                    updateProperties.setProperty(ProxyUserName, "");
                    updateProperties.setProperty(UpdatePassword, "");
                    updateProperties.setProperty(UpdateUserName, "");
                }

                boolean changeAppVariable = true;
                boolean changeJavaHomeVariable = true;
                boolean changeUserHomeVariable = true;
                // All three placeholders are expanded, so the updater sees real paths rather than
                // placeholders.
                String extraJvmParameters = getExtraJvmParameters(getApplicationDirectory(),
                        changeAppVariable, changeJavaHomeVariable, changeUserHomeVariable);

                updateProperties.setProperty(JvmParameters, extraJvmParameters);
                String userClasspath = installer.getUserClasspath();
                updateProperties.setProperty(UserClasspath, userClasspath);

                String updateUrl = installer.getProperty("downloadUrl");
                updateProperties.setProperty("downloadUrl", updateUrl);

                String programName = installer.getProperty("packageName");
                updateProperties.setProperty(ProgramName, programName);

                // The result is not checked; a failed save shows only in the menus log.
                saveUpdatePropertyList(toDir);
            } catch (Exception e) {
                installer.logException(this, "Unable to install auto-update.", e);
            }
            // Set outside the try, so a failed attempt is not repeated during this install.
            updaterInstalled = true;
        }
    }

    /**
     * Loads from the updater directory into updateProperties.
     */
    private final boolean loadUpdatePropertyList() {
        return loadUpdatePropertyList(getUpdaterDir());
    }

    /**
     * Merges the file into updateProperties, which must already exist; a missing file, a read
     * error or a null field all give false.
     */
    private final boolean loadUpdatePropertyList(File toDir) {
        boolean ok = false;
        try {
            FileInputStream in = new FileInputStream(updatePropertiesFilename(toDir));
            if (in != null) {
                updateProperties.load(in);
                in.close();
                ok = true;
            }
        } catch (Exception pe) {
            ok = false;
        }
        return ok;
    }

    public boolean saveUpdatePropertyList() {
        return saveUpdatePropertyList(getUpdaterDir());
    }

    /**
     * Writes updateProperties with a fixed header comment; failures are logged and reported as
     * false.
     */
    public boolean saveUpdatePropertyList(File toDir) {
        boolean ok = false;
        String updateFilename = updatePropertiesFilename(toDir);
        try {
            FileOutputStream out = new FileOutputStream(updateFilename);
            updateProperties.save(out, "JExpress Update Properties");
            out.close();
            ok = true;
        } catch (Exception e) {
            ok = false;
            logMessage("unable to save update properties " + updateFilename);
        }
        return ok;
    }

    /**
     * The updater directory is the application directory's UserJExpressDirectory; on an exception
     * the error is logged and null is returned.
     */
    private final File getUpdaterDir() {
        File toDir = null;
        try {
            toDir = new File(getApplicationDirectory(), UserJExpressDirectory);
        } catch (Exception e) {
            installer.logException(this, "Unable to install auto-update.", e);
        }
        return toDir;
    }

    private final String updatePropertiesFilename(File toDir) {
        File f = new File(toDir, UserUpdatePropertiesFilename);
        return f.getPath();
    }

    /**
     * Joins the recorded launcher names with commas, for example "MyEditor.properties,myapp", and
     * stores them under JavaMenus in the updater file; nothing is written when the file cannot be
     * loaded.
     */
    private final void addJavaMenusToUpdater() {
        String listOfFilenames = "";
        Iterator menusEnum = javaMenus.iterator();
        String filename;
        while (menusEnum.hasNext()) {
            if (listOfFilenames.length() > 0) {
                listOfFilenames += ',';
            }
            filename = (String)menusEnum.next();
            listOfFilenames += filename;
        }
        if (loadUpdatePropertyList()) {
            updateProperties.setProperty(JavaMenus, listOfFilenames);
            saveUpdatePropertyList();
        }
    }

    //**********************************************************
    // Utilities
    //**********************************************************

    private final String getCommandPrefix(String appDir, String classpath) {

        // The two-argument form always builds the windowed JVM prefix.
        boolean UseJavaConsole = false;
        return getCommandPrefix(appDir, classpath, UseJavaConsole);
    }

    /**
     * Builds "<jvm> <extra jvm params>-cp <classpath> ", for example "java -Xmx64m -cp app.jar ".
     * The extra parameters end in a space when present and are empty otherwise, so spacing is
     * right in both cases.
     */
    private final String getCommandPrefix(String appDir, String classpath,
            boolean useJavaConsole) {

        String jvmCommandName = installer.getProperty("jvmCommandName", "");
        logMessage("jvm command name is " + jvmCommandName);

        // The JVM command name from the installer is turned into an executable, with the console
        // variant when useJavaConsole is true.
        String executable = JRE.getNativeExecutable(jvmCommandName, useJavaConsole);
        if (OS.isWindows()) {
            // On Windows the short path form replaces the executable when one is returned, which
            // usually removes spaces so no quoting is needed.
            String execCommand = WindowsCommands.getAncientShortPath(executable);
            if (execCommand != null && execCommand.length() > 0) {
                executable = execCommand;
            }
        }
        logMessage("executable is " + executable);

        boolean changeAppVariable = true;
        boolean changeJavaHomeVariable = true;
        boolean changeUserHomeVariable = true;
        String extraJvmParameters = getExtraJvmParameters(appDir,
                changeAppVariable, changeJavaHomeVariable, changeUserHomeVariable);

        // Embed the classpath in quotes if necessary.
        // The classpath may be just a relative path: .\JExpress\Module.Jex.jar
        if (classpath.indexOf(" ") != -1 && classpath.indexOf(Quote) == -1) {
            // Quoted only when it has a space and no quote anywhere, so a classpath the user
            // already quoted is kept as written.
            classpath = Quote + classpath + '"';
        }
        logMessage("classpath is " + classpath);

        // Should the executable be quoted with " ?
        if (executable.indexOf(" ") != -1 && !executable.startsWith(Quote)) {
            executable = Quote + executable + '"';
        }

        // The trailing space lets callers append the class or executable directly.
        return executable + ' ' + extraJvmParameters + "-cp " + classpath + ' ';
    }

    /**
     * Reads installJvmParameters and expands the placeholders each flag allows, replacing every
     * occurrence. It then converts file separators and makes sure a non-empty result ends in a
     * space. An unset property gives "" with no space.
     */
    String getExtraJvmParameters(String appDir, boolean changeAppVariable,
            boolean changeJavaHomeVariable, boolean changeUserHomeVariable) {

        String extraJvmParameters = installer.getProperty("installJvmParameters", "");

        if (extraJvmParameters.length() > 0) {

            // The space is added first so the result can be joined directly before "-cp" in
            // getCommandPrefix.
            if (!extraJvmParameters.endsWith(" ")) {
                extraJvmParameters += ' ';
            }

            // for each parameter...
            String newArguments;
            int index;
            if (changeAppVariable) {
                while (extraJvmParameters.indexOf(AppDirVariable) != -1) {
                    index = extraJvmParameters.indexOf(AppDirVariable);
                    newArguments = extraJvmParameters.substring(0, index);
                    // The given application directory is inserted as passed, without quoting.
                    newArguments += appDir;
                    newArguments += extraJvmParameters.substring(index + AppDirVariable.length());
                    extraJvmParameters = newArguments;
                }
            }

            if (changeJavaHomeVariable) {
                // Handle [$JavaHomeDir]
                String javaHome = getJavaHome();
                logMessage("javaHome is " + javaHome);
                String newArgumentsJavaHome;
                int indexJavaHome;
                while (extraJvmParameters.indexOf(JavaHomeVariable) != -1) {
                    indexJavaHome = extraJvmParameters.indexOf(JavaHomeVariable);
                    newArgumentsJavaHome = extraJvmParameters.substring(0, indexJavaHome);
                    newArgumentsJavaHome += javaHome;
                    newArgumentsJavaHome += extraJvmParameters.substring(indexJavaHome + JavaHomeVariable.length());
                    extraJvmParameters = newArgumentsJavaHome;
                }
            }

            if (changeUserHomeVariable) {
                // Handle [$UserHomeDir]
                String userHome = getUserHome();
                logMessage("userHome is " + userHome);
                String newArgumentsUserHome;
                int indexUserHome;
                while (extraJvmParameters.indexOf(UserHomeVariable) != -1) {
                    indexUserHome = extraJvmParameters.indexOf(UserHomeVariable);
                    newArgumentsUserHome = extraJvmParameters.substring(0, indexUserHome);
                    newArgumentsUserHome += userHome;
                    newArgumentsUserHome += extraJvmParameters.substring(indexUserHome + UserHomeVariable.length());
                    extraJvmParameters = newArgumentsUserHome;
                }
            }

            // Runs after the expansion, so separators inside the inserted paths are converted too.
            extraJvmParameters = JRE.convertOnlyFileSeparators(extraJvmParameters);
        }

        logMessage("jvmParameters are " + extraJvmParameters);
        return extraJvmParameters;
    }

    /**
     * Mac variant: the earlier expansion leaves the app-directory placeholder when
     * changeAppVariable is false. Each remaining one is replaced with "$APP_PACKAGE/..", so a
     * parameter stays correct wherever the app bundle is moved.
     */
    String getExtraMacJvmParameters(String appDir, boolean changeAppVariable,
            boolean changeJavaHomeVariable, boolean changeUserHomeVariable) {
        String extraJvmParameters = getExtraJvmParameters(appDir,
                changeAppVariable, changeJavaHomeVariable, changeUserHomeVariable);

        // Replace [$AppDir] with the path relative to the Mac app package.
        if (extraJvmParameters.length() > 0) {
            // Already true for any non-empty result of getExtraJvmParameters; the check keeps the
            // rule on its own.
            if (!extraJvmParameters.endsWith(" ")) {
                extraJvmParameters += ' ';
            }
            // for each parameter...
            String newArguments;
            int index;
            while (extraJvmParameters.indexOf(AppDirVariable) != -1) {
                index = extraJvmParameters.indexOf(AppDirVariable);
                newArguments = extraJvmParameters.substring(0, index);
                newArguments += "$APP_PACKAGE/..";
                newArguments += extraJvmParameters.substring(index + AppDirVariable.length());
                extraJvmParameters = newArguments;
            }

        }

        logMessage("mac jvmParameters are " + extraJvmParameters);
        return extraJvmParameters;
    }

    /**
     * With auto-update at every startup, menus launch the updater jar, which then starts the
     * program; otherwise they use the installer's user classpath.
     */
    String getClasspath() {
        String classpath;
        if (installer.getPropertyList().getBooleanProperty("autoupdateEveryStartup")) {
            classpath = getUpdaterClasspath();
            logMessage("classpath with auto-update is " + classpath);
        } else {
            classpath = installer.getUserClasspath();
            logMessage("classpath is " + classpath);
        }
        return classpath;
    }

    // Returns the classpath with a relative path.
    String getUpdaterClasspath() {
        // A relative path such as "./<UserJExpressDirectory>/JExpressUpdater.jar", so it only
        // resolves when the program starts in the application directory.
        return "." + File.separator + UserJExpressDirectory + File.separator + getUpdaterJarFilename();
    }

    /**
     * Returns the application directory, in short form on Windows, wrapped in quotes when it still
     * contains a space.
     */
    String getCurrentDir() {

        String currentDir = getApplicationDirectory();
        if (OS.isWindows()) {
            currentDir = WindowsCommands.getAncientShortPath(currentDir);
        }

        // Embed the current directory in quotes if necessary.
        if (currentDir.indexOf(" ") != -1) {
            currentDir = Quote + currentDir + '"';
        }
        return currentDir;
    }

    boolean getUseJavaCommandPrefix(PropertyList props) {
        return props.getBooleanProperty("useJavaCommandPrefix");
    }

    boolean getUseJavaConsole(PropertyList props) {
        // The menu's console flag defaults to false when the property is missing.
        return props.getBooleanProperty("useJavaConsole", false);
    }

    /**
     * Updating at startup applies only when the installer enables it and the menu runs a Java
     * class; other menus launch their executable as configured.
     */
    boolean autoupdateEveryStartup(PropertyList props) {
        boolean result = false;
        if (installer.
                getPropertyList().
                getBooleanProperty("autoupdateEveryStartup") &&
                getUseJavaCommandPrefix(props)) {
            result = true;
        }
        return result;
    }

    /**
     * May return null when the menu has no executableFile, which addItem's path handling checks
     * for.
     */
    String getExecutableFile(PropertyList props) {
        String exec;
        if (autoupdateEveryStartup(props)) {
            exec = JExpressUpdaterClassName;
        } else {
            exec = props.getProperty("executableFile");
        }
        return exec;
    }

    // When updating at every startup, the updater runs first and
    // the program's executable goes into the command line arguments.
    String getCommandLineArguments(PropertyList props) {
        String args;
        if (autoupdateEveryStartup(props)) {
            args = getUpdateEveryStartupCommandLineArguments(props);
        } else {
            args = props.getProperty("commandLineArguments", "");
        }
        return args;
    }

    /**
     * Turns the program's executable into the updater's first argument, quoted if it has spaces:
     * "My App" with "-v" gives "\"My App\" -v". There is always a space after it, even with no
     * arguments.
     */
    String getUpdateEveryStartupCommandLineArguments(PropertyList props) {
        String arguments = props.getProperty("commandLineArguments", "");
        String executableFile = props.getProperty("executableFile");
        if (executableFile.indexOf(" ") != -1) {
            executableFile = Quote + executableFile + '"';
        }
        return executableFile + ' ' + arguments;
    }

    String getUpdaterJarFilename() {
        return "JExpressUpdater.jar";
    }

    /**
     * Every path built by this panel starts from this installer property.
     */
    String getApplicationDirectory() {
        return installer.getProperty("applicationDirectory");
    }

    /**
     * Removes one trailing separator so that expanded placeholders followed by a separator do not
     * produce a double separator.
     */
    private final String getJavaHome() {
        String javaHome = JRE.getJavaHome();
        if (javaHome.endsWith(File.separator)) {
            // Remove the trailing separator.
            int i = javaHome.lastIndexOf(File.separator);
            javaHome = javaHome.substring(0, i);
        }
        return javaHome;
    }

    private final String getUserHome() {
        // An unset user.home gives "", so the user-home placeholder is then removed rather than
        // left in place.
        String userHome = System.getProperty("user.home", "");
        if (userHome.endsWith(File.separator)) {
            // Remove the trailing separator.
            int i = userHome.lastIndexOf(File.separator);
            userHome = userHome.substring(0, i);
        }
        return userHome;
    }

    /**
     * Every message goes to the panel's own "menus" log, not to the error log passed to the
     * constructor.
     */
    private final void logMessage(String message) {
        log.write(message);
    }

    //**********************************************************
    // Init
    //**********************************************************

    private final void initFields() {
        // javaMenus stays null here; initMenus creates it when run starts.
        updateProperties = null;
        updaterInstalled = false;
        tellUserHowToStart = false;

        javaMenus = null;
    }

    /**
     * Sets up the logs, the installer singleton and the status texts; the menu work waits until
     * setActive starts run.
     */
    public SetupMenusPanel(PropertyList properties, Log errorLog) {
        super(properties, errorLog);
        initFields();

        this.errorLog = errorLog;
        log = new Log("menus");

        // The installer must already exist, since most methods read properties through it.
        installer = Installer.getInstaller();

        updated = false;

        String configuringMessage = getLocalizedString("Configuring");
        String menusMessage = getLocalizedString("SettingUpMenus");

        String barMessage = configuringMessage + ' ' + menusMessage;
        initPanel(configuringMessage, menusMessage, barMessage);
        // One WindowsMenus instance is shared by all Windows items in this panel.
        windowsMenus = new WindowsMenus();
    }
}
