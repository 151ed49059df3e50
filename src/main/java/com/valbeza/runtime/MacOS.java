package com.valbeza.runtime;

import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

public class MacOS {
    
    // Runtime-related, non-install paths
    public static final String MacAppDir = "/Applications";
    public static final String MacOsLogFilename = "maccmds";
    public static final String LaunchScriptExtension = ".command";
    
    // Install-time paths, subdirs and filenames
    public static final String MacAppDirExtension = ".app";
    
    // Variable used in Info.plist
    public static final String MacAppVariable = "$APP_PACKAGE/..";
    public static final String ContentsDirName = "Contents";
    public static final String MacOsDirName = "MacOS";
    public static final String ResourcesDirName = "Resources";
    public static final String JavaDirName = "Java";
    public static final String InfoPropertyFilename = "Info.plist";
    public static final String PackageIconFilename = "mac-installer.icns";
    public static final String InfoJavaTemplateFilename = "InfoJavaTemplate.plist";
    public static final String InfoAppTemplateFilename = "InfoAppTemplate.plist";
    public static final String PackageInfoFilename = "PkgInfo";
    
    // Classpath maintenance
    public static final String ClasspathTemplate = "<key>ClassPath</key>";
    public static final String KeyTemplate = "<key>";
    public static final String EndKeyTemplate = "</key>";
    public static final String ArrayTemplate = "<array>";
    public static final String EndArrayTemplate = "</array>";
    public static final String StringTemplate = "<string>";
    public static final String EndStringTemplate = "</string>";
    public static final String DictTemplate = "<dict>";
    public static final String EndDictTemplate = "</dict>";
    public static final String StringIndent = "            ";
    
    // Debugging
    final static boolean debugging = false;
    
    /**
     * Directory where launch scripts are created; if empty,
     * the directory passed to each call is used.
     */
    static String launchDirName = "";
    
    static final String DesktopSubidrectory = "Desktop";
    static final String DefaultJavaIconFilename = "JavaApp.icns";
    
    static final String JavaApplicationStubFilename = "JavaApplicationStub";
    static final String JavaAppStubFilename = "JavaAppStub";
    static final String StartJavaAppExec = "JavaApp.bin";
    static final String StartAppScript = "JavaApp.command";
    static final String LanguageProjectExtension = ".lproj";
    static final String DefaultFrameworkDir = "/System/Library/Frameworks/JavaVM.framework/Versions/A/Resources/MacOS";
    
    /**
     * These tokens in the Info.plist templates will be replaced with new values.
     * For example, JEX_MenuLongName will be replaced with the bundle name.
     */
    static final String JavaAppStubTemplate = "JEX_JavaAppStub";
    static final String LaunchScriptTemplate = "JEX_LaunchScript";
    static final String MenuIconNameTemplate = "JEX_MenuIconName";
    static final String MenuLongNameTemplate = "JEX_MenuLongName";
    static final String PackageVersionTemplate = "JEX_PackageVersion";
    static final String PackageCopyrightTemplate = "JEX_PackageCopyright";
    static final String InstalledByTemplate = "JEX_InstalledBy";
    static final String JvmVersionTemplate = "JEX_JvmVersion";
    static final String MenuExecutableFileTemplate = "JEX_MenuExecutableFile";
    static final String MenuCommandLineArgumentsTemplate = "JEX_MenuCommandLineArguments";
    static final String InstallJvmParametersTemplate = "JEX_InstallJvmParameters";
    
    static final String LibrarySubdirectory = "Library";
    static final String PreferencesSubdirectory = "Preferences";
    static final String LoginWindowFilename = "loginwindow.plist";
    
    private static UnixMenus unixMenus;
    private static Log log;
    
    /**
     * Returns the Mac OS desktop directory.
     * Note that this method doesn't check to see that the directory
     * you get exists.
     */
    public static String getDesktopDirectory() {
        String desktopDirName = DesktopSubidrectory; 
        File usersHome = new File(System.getProperty("user.home"));
        // File never yields null here; a missing home dir falls back to the bare relative
        // "Desktop".
        if (usersHome != null && usersHome.exists()) {
            File desktopDir = new File(usersHome, DesktopSubidrectory);
            desktopDirName = desktopDir.getPath();
        } else {
            log.write("Unable to get the user's home directory");
            log.write("and therefore unable to get the desktop dir");
        }
        return desktopDirName;
    }
    
    /**
     * Checks whether a known error condition exists.
     */
    public static boolean isError() {
        return LangUtilities.isError();
    }
    
    /**
     * Get the exception for the last known error.
     */
    public static Exception getLastException() {
        return LangUtilities.getLastException();
    }
    
    /**
     * Returns the message from the last known error.
     */
    public static String getLastError() {
        return LangUtilities.getLastError();
    }
    
    /**
     * Clears the last known error.
     */
    public static void clearError() {
        LangUtilities.clearError();
    }
    
    /**
     * Sets the directory name where new menu icons are created.
     * Menu icons will include all parent dirs in the menu name, eg
     * launchDirName/parentDir/mySetupRead.sh
     */
    public void setLaunchDirName(String dirName) {
        // Both this class and the UnixMenus helper share one static launch dir, so the setting
        // holds for every instance.
        launchDirName = dirName;
        unixMenus.setLaunchDirName(dirName);
    }
    
    /**
     * Writes a .command script that launches a regular Mac OS program
     * such as /bin/sh. No desktop icon is created.
     *
     * Note that this method doesn't seem to be necessary any more, as
     * addMacLauncher should always be used instead.
     */
    public String addLaunchScript(String menuName, String dir,
            String longName, String shortName, String programName,
            String programOptions, String icon) {
        return addLaunchScript(menuName, 
                dir, longName, shortName, // Location and naming 
                false, // Whether to use the Java command prefix in the command line string
                false, // Whether to use the console
                "",    // What, if any, prefix to use (eg /bin/sh)
                programName,       // Command that LaunchScript must execute
                programOptions, // Options for the command
                icon, // Icon
                false); // Never put launch script on desktop
    }
    
    public String addLaunchScript(String menuName, // eg "Kwiki"
                String dir,            // Directory where the LaunchScript and icon files are
                String longName,       // Longer name to be used in menus, icon names, admin configs
                String shortName,      // Short name to be used for command names
                boolean useJavaCommandPrefix, // Whether to use the Java command prefix in the command line string
                boolean useJavaConsole,       // Whether to use the console
                String commandPrefix,  // What, if any, prefix to use (eg /bin/sh); may be null
                                       // if launchProgram and menuName refer to the same program
                                       // or if a .command is used
                String commandName,       // Command that LaunchScript must execute
                String commandOptions, // Options for the command
                String icon,           // The icon location
                boolean createMenuEntry) { // Whether to add a desktop icon
        String launchScriptDir = dir;
        
        // Determine where to create the launch script
        if (launchDirName != null && launchDirName.length() > 0) {
            File testDir = new File(launchDirName);
            if (testDir.exists() && testDir.isDirectory()) {
                launchScriptDir = launchDirName;
            }
        }
        
        // Mac OS X is so user-freindly that the name given the script
        // will be the name that appears in the menu and icon, eg Kwiki
        // so we need to watch the name when building up the menu dir tree
        // so that it gets the right name
        String launchScriptName = shortName;
        // The script name becomes the visible menu and icon name, so the extension is added only
        // when missing to avoid "Kwiki.command.command".
        if (!launchScriptName.endsWith(LaunchScriptExtension)) {         
            launchScriptName = shortName + LaunchScriptExtension;
        }
        log.write("unix launch script name: " + launchScriptName);
        
        // The script is written under launchScriptDir, where a requested desktop link points.
        unixMenus.addLaunchScript(menuName,
                dir, longName, // Location and naming
                launchScriptName, // Ends with .command
                useJavaCommandPrefix, // Whether to use the Java command prefix in the command line string
                useJavaConsole,       // Whether to use the console
                commandPrefix,  // What, if any, prefix to use (eg /bin/sh); may be null
                                // if launchProgram and menuName refer to the same program
                                // or if a .command is used
                commandName,       // Command that LaunchScript must execute
                commandOptions, // Options for the command
                icon, // Icon
                false,
                false);
        
        if (createMenuEntry) {
            addSymbolicLink(menuName, launchScriptDir, launchScriptName, longName);
        } else {
            log.write("No desktop icon created for " + launchScriptName);
        }
        
        return launchScriptName;
    }
    
    /**
     * Adds the app (launches a plain old app or a Java app)
     * and adds a desktop icon.
     */
    public String addMacLauncher(String menuName, // eg "Kwiki"
            String dir,            // Directory where the LaunchScript and icon files are
            String longName,       // Longer name to be used in menus, icon names, admin configs
            String shortName,      // Short name to be used for command names
            boolean useJavaCommandPrefix, // Whether to use the Java command prefix in the command line string
            boolean useJavaConsole,       // Whether to use the console
            String commandPrefix,  // What, if any, prefix to use (eg /bin/sh); may be null
                                   // if launchProgram and menuName refer to the same program
                                   // or if a .command is used
            String commandName,       // Command that LaunchScript must execute
            String commandOptions, // Options for the command
            String icon,           // The icon location
            String packageVersion, // Package version, eg 1.0b2
            String classpath,      // Classpath for a Java app; may be null for plain old launch scripts
            String extraJvmOptions, // For a Java app extra JVM properties that are only set as needed, eg -Xmx32m
            String jvmVersion,     // JVM version
            String packageCopyright, // Info about the app for the copyright field
            String installedBy) {
        return addMacLauncher(menuName, // eg "Kwiki"
                dir, // Directory where the LaunchScript and icon files are
                longName, // Longer name to be used in menus, icon names, admin configs
                shortName, // Short name to be used for command names
                useJavaCommandPrefix, // Whether to use the Java command prefix in the command line string
                useJavaConsole,       // Whether to use the console
                commandPrefix,  // What, if any, prefix to use (eg /bin/sh); may be null
                                // if launchProgram and menuName refer to the same program
                                // or if a .command is used
                commandName,       // Command that LaunchScript must execute
                commandOptions, // Options for the command
                icon, // The icon location
                packageVersion, // Package version, eg 1.0b2
                classpath,      // Classpath for a Java app; may be null for plain old launch scripts
                extraJvmOptions, // For a Java app extra JVM properties that are only set as needed, eg -Xmx32m
                jvmVersion,     // JVM version
                packageCopyright, // Info about the app for the copyright field
                installedBy,  // Name and copyright info
                true); // add desktop icon
    }
    
    /**
     * Adds the app (launches a plain old app or a Java app)
     * and optionally adds a desktop icon.
     */
    public String addMacLauncher(String menuName, // eg "Kwiki"
            String dir,            // Directory where the LaunchScript and icon files are
            String longName,       // Longer name to be used in menus, icon names, admin configs
            String shortName,      // Short name to be used for command names
            boolean useJavaCommandPrefix, // Whether to use the Java command prefix in the command line string
            boolean useJavaConsole,       // Whether to use the console
            String commandPrefix,  // What, if any, prefix to use (eg /bin/sh); may be null
                                   // if launchProgram and menuName refer to the same program
                                   // or if a .command is used
            String commandName,       // Command that LaunchScript must execute
            String commandOptions, // Options for the command
            String icon,           // The icon location
            String packageVersion, // Package version, eg 1.0b2
            String classpath,      // Classpath for a Java app; may be null for plain old launch scripts
            String extraJvmOptions, // For a Java app extra JVM properties that are only set as needed, eg -Xmx32m
            String jvmVersion,     // JVM version
            String packageCopyright, // Info about the app for the copyright field
            String installedBy,       // Name and copyright info
            boolean addDesktopIcon) { // Whether to add a desktop icon
        String launchScriptDir = dir;
        
        // Determine where to create the launch script
        if (launchDirName != null && launchDirName.length() > 0) {
            File testDir = new File(launchDirName);
            if (testDir.exists() && testDir.isDirectory()) {
                launchScriptDir = launchDirName;
            }
        }
        
        // Shorten the script name we use, if we can
        if (shortName.endsWith(LaunchScriptExtension)) {
            int index = shortName.lastIndexOf('.');
            if (index > 0) {
                shortName = shortName.substring(0, index);
            }
        }
        
        String launchScript;
        // Java apps get a self-contained bundle with the stub; the desktop link is made inside
        // createJavaAppLauncher, so it is cleared here to avoid a second link.
        if (useJavaCommandPrefix) {
            // Use the helper app to autostart everything when you load the app
            launchScript = createJavaAppLauncher(menuName, dir,
                    longName, shortName,
                    commandName, commandOptions, // Program/script and args
                    icon, packageVersion,
                    classpath, 
                    extraJvmOptions, jvmVersion,
                    packageCopyright, installedBy,
                    addDesktopIcon);
            // Cleared so no later step in this method adds a second desktop icon.
            addDesktopIcon = false;
        } else {
            // Build up the launch script
            launchScript = addLaunchScript(menuName, dir, longName, shortName,
                    useJavaCommandPrefix, useJavaConsole, commandPrefix, commandName,
                    commandOptions, icon, false);
            
            if (launchScript != null && launchScript.length() > 0) {
                
                // Create the app launcher to run the launch script
                String appLauncher = createAppLauncher(menuName, launchScriptDir, longName, shortName,
                        launchScript, icon, packageVersion, packageCopyright,
                        addDesktopIcon);
                
                // With no app launcher, link to the launch script instead
                if (appLauncher == null || appLauncher.length() <= 0) {
                    if (addDesktopIcon) {
                        addSymbolicLink(menuName, launchScriptDir, launchScript, longName);
                    }
                } else {
                    // Remove the launch script
                    File f = new File(launchScriptDir, launchScript);
                    // The .command script was copied into the bundle's MacOS dir, so the loose
                    // copy is no longer needed.
                    f.delete();
                }
            }
        }
        return launchScript;
    }
    
    /**
     * For a Java app, we create a Mac OS .app dir that will auto start
     * the app when it's loaded.
     * @return the name of the .app dir, or null if it couldn't be created.
     */
    public String createJavaAppLauncher(String menuName, // eg "Kwiki"
                String dir,            // Directory where the LaunchScript and icon files are
                String longName, // Longer name to be used in menus, icon names, admin configs
                String shortName,        // Short name to be used for command names; menu item name
                String commandName,       // Main class of the app
                String commandOptions, // Options for the command
                String icon,           // The icon location
                String packageVersion, // Package version, eg 1.0b2
                String classpath,      // Classpath for the command
                String extraJvmOptions, // For a Java app extra JVM properties that are only set as needed, eg -Xmx32m
                String jvmVersion,     // JVM version
                String packageCopyright, // Info about the app for the copyright field
                String installedBy, // Name and copyright info
                boolean addDesktopIcon) {
        boolean ok = false;
        String javaAppName;
        // The bundle is named after the long name when it has one, falling back to the short name;
        // eg "Kwiki" gives "Kwiki.app".
        if (longName.length() > 0) {
            javaAppName = longName;
        } else {
            javaAppName = shortName;
        }
        String javaAppDir = javaAppName + MacAppDirExtension;
        log.write("creating Java app launcher: " + javaAppDir);
        
        // Create the directory tree
        File contentsDir = buildJavaAppDirTree(dir, javaAppDir);
        if (contentsDir != null) {
            
            // Get an icon and save it to the Resources directory
            String iconFilename = copyIconToResources(dir, icon, contentsDir);
            
            // Copy the Java launch script stub and commmand
            String startFilename = setupJavaApp(contentsDir, shortName);
            // Each later step runs only if the earlier ones succeeded; any failure removes the
            // partly built bundle.
            ok = (startFilename != null);
            
            // Build & save the property list
            if (ok) {
                ok = copyPackageInfo(contentsDir);
            }
            
            // Copy and modify the properties list, so it has the java
            // launch stub, icon, menu long name, etc.
            if (ok) {
                ok = buildJavaInfoProperty(contentsDir, dir, startFilename, javaAppName,
                        commandName, commandOptions, // Program/scripts and args
                        iconFilename, // Icon
                        packageVersion, // For version fields
                        classpath, // Classpath for jar
                        extraJvmOptions, // Extra JVM arguments
                        jvmVersion, // For JVM version
                        packageCopyright, // For copyright field
                        installedBy);
            }
            
            if (ok) {
                // Add a desktop link if wanted
                if (addDesktopIcon) {
                    addSymbolicLink(menuName, dir, javaAppDir);
                } else {
                    log.write("No desktop icon created for " + javaAppDir);
                }
            } else {
                log.write("not ok after buildInfoProperty");
            }
        }
        
        // If things didn't go so good, blow away what we've got
        if (!ok) {
            File fullAppDir = new File(dir, javaAppDir);
            if (fullAppDir.exists()) {
                FileSystem.removeDirectory(fullAppDir);
            }
            javaAppDir = null;
        }
        
        return javaAppDir;
    }
    
    /**
     * For a plain old app, we create a Mac OS .app dir.
     *
     * @param menuName   eg "Kwiki"
     * @param dir        directory where the LaunchScript and icon files are.
     *                   This will be the directory where the .app dir will be created.
     * @param longName   longer name to be used in menus, icon names, admin configs
     * @param shortName  short name to be used for command names; menu item name
     * @param executable must be in the dir where the app dir is created
     * @param icon       the from-file location for a .icns file
     * @param packageVersion package version, eg 1.0b2
     * @param packageCopyright info about the app for the copyright field
     * @param addDesktopIcon whether to add a desktop icon
     * @return the name of the .app dir, or null if it couldn't be created.
     */
    public String createAppLauncher(String menuName, // eg "Kwiki"
                String dir,            // Directory where the LaunchScript and icon files are
                String longName,       // Longer name to be used in menus, icon names, admin configs
                String shortName,      // Shorter name for the menu; menu item name not a pathname
                String executable,     // File to launch as a plain old app
                String icon,           // The icon location
                String packageVersion, // Package version, eg 1.0b2
                String packageCopyright, // Info about the app for the copyright field
                boolean addDesktopIcon) {
        boolean ok = false;
        String appName;
        if (longName.length() > 0) {
            appName = longName;
        } else {
            appName = shortName;
        }
        String appDir = appName + MacAppDirExtension;
        log.write("creating app launcher: " + appDir);
        
        // Create the directory tree
        File contentsDir = buildAppDirTree(dir, appDir);
        if (contentsDir != null) {
            // Install an icon in the Resources directory
            String iconFilename = copyIconToResources(dir, icon, contentsDir);
            
            // Copy program (the command line .command script) to the MacOS dir
            File executableFile = new File(dir, executable);
            // The executable is copied under its own name, which Info.plist then names as the
            // launch script.
            ok = copyFileToMacOS(contentsDir, executableFile, executable);
            
            // Build & save the property list
            if (ok) {
                ok = copyPackageInfo(contentsDir);
            }
            
            // Copy and modify the properties list, so it has the
            // executable, icon, menu long name, etc.
            if (ok) {
                ok = buildInfoProperty(contentsDir, dir, appName,
                        executable, // Program/scripts and args
                        iconFilename, // Icon
                        packageVersion, // For version fields
                        packageCopyright);
            }
            
            if (ok) {
                if (addDesktopIcon) {
                    addSymbolicLink(menuName, dir, appDir);
                } else {
                    log.write("No desktop icon created for " + appDir);
                }
            } else {
                log.write("not ok after buildInfoProperty");
            }
        }
        
        // If things didn't go so good, blow away what we've got
        if (!ok) {
            File fullAppDir = new File(dir, appDir);
            if (fullAppDir.exists()) {
                FileSystem.removeDirectory(fullAppDir);
            }
            appDir = null;
        }
        
        return appDir;
    }
    
    /**
     * Builds the standard tree of dirs of a Mac .app bundle.
     * @return the bundle's Contents dir, or null if it couldn't be created.
     */
    public File buildAppDirTree(String parentDir, String bundleName) {
        boolean ok = false;
        File contentsDir = null;
        // Appends .app when missing, so "Kwiki" and "Kwiki.app" name the same bundle.
        if (!bundleName.endsWith(MacAppDirExtension)) {
            bundleName = bundleName + MacAppDirExtension;
        }
        File bundleDir = new File(parentDir, bundleName);
        // An existing bundle of the same name is removed first, so rebuilding never mixes old and
        // new files.
        if (bundleDir.exists()) {
            FileSystem.removeDirectory(bundleDir);
        }
        
        ok = makeDir(parentDir, bundleName);
        if (ok) {
            ok = makeDir(bundleDir, ContentsDirName);
            if (ok) {
                File dir = new File(bundleDir, ContentsDirName);
                if (!makeDir(dir, MacOsDirName)) {
                    ok = false;
                    log.write("unable to create Mac OS directory");
                }
                if (!makeDir(dir, ResourcesDirName)) {
                    ok = false;
                    log.write("unable to create Mac resources directory");
                } else {
                    File resourcesDir = new File(dir, ResourcesDirName);
                    // Make default directories for common languages
                    makeDir(resourcesDir, Locale.ENGLISH.getLanguage() + LanguageProjectExtension);
                    makeDir(resourcesDir, "es" + LanguageProjectExtension); // I18N
                    makeDir(resourcesDir, Locale.GERMAN.getLanguage() + LanguageProjectExtension);
                    makeDir(resourcesDir, Locale.FRENCH.getLanguage() + LanguageProjectExtension);
                    makeDir(resourcesDir, "pl" + LanguageProjectExtension); // I18N
                    makeDir(resourcesDir, Locale.JAPANESE.getLanguage() + LanguageProjectExtension);
                    makeDir(resourcesDir, Locale.ITALIAN.getLanguage() + LanguageProjectExtension);
                    makeDir(resourcesDir, "pt" + LanguageProjectExtension); // I18N
                    makeDir(resourcesDir, "nl" + LanguageProjectExtension); // I18N
                    // This resets ok even when the MacOS dir failed above, so a missing MacOS dir
                    // alone does not fail the tree.
                    ok = true;
                }
                if (ok) {
                    contentsDir = dir;
                }
            } else {
                ok = false;
                log.write("unable to create Mac contents directory");
            }
        } else {
            ok = false;
            log.write("unable to create Mac app directory");
        }
        return contentsDir;
    }
    
    /**
     * Deletes the specified Mac OS launch script.
     */
    public void deleteLaunchScript(String scriptName) {
        File f = new File(scriptName);
        if (f.exists()) {
            f.delete();
        }
    }
    
    /**
     * Checks whether the user's loginwindow.plist, which holds
     * the login items, exists.
     */
    private final boolean addLoginItem(String loginItemCommand, boolean hide) {
        boolean ok = false;
        
        File usersHome = new File(System.getProperty("user.home"));
        if (usersHome != null && usersHome.exists()) {
            File libraryDir = new File(usersHome, LibrarySubdirectory);
            if (libraryDir != null && libraryDir.exists()) {
                File prefsDir = new File(libraryDir, PreferencesSubdirectory);
                if (prefsDir != null && prefsDir.exists()) {
                    // Pathname for the user's loginwindow file
                    File loginPrefsFile = new File(prefsDir, LoginWindowFilename);
                    if (loginPrefsFile != null && loginPrefsFile.exists()) {
                        ok = true;
                        
                    } else {
                        log.write("Unable to add login item; no " + LoginWindowFilename);
                    }
                } else {
                    log.write("Unable to get the user's " + PreferencesSubdirectory + " directory");
                }
            } else {
                log.write("Unable to get the user's " + LibrarySubdirectory + " directory");
            }
        } else {
            log.write("Unable to get the user's home directory");
        }
        return ok;
    }
    
    /**
     * Remembers the error's message, for easier logging.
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
    
    void logException(String s, Exception e) {
        log.write(s);
        log.write("Exception: " + e.getMessage());
        rememberError(s, e);
    }
    
    void debug(String s) {
        if (debugging) {
            log.write(s);
        }
    }

    /**
     * Builds the .app dir tree for a Java app, including the Java dir.
     * @return the Contents dir, or null if it couldn't be created.
     */
    private final File buildJavaAppDirTree(String parentDir, String javaAppDir) {
        boolean ok = true;
        File contentsDir = buildAppDirTree(parentDir, javaAppDir);
        // The Java dir is made only if the Contents dir was really created; its result is ignored.
        if (contentsDir != null && contentsDir.exists() && contentsDir.isDirectory()) {
            File macOsDir = new File(contentsDir, MacOsDirName);
            File resourcesDir = new File(contentsDir, ResourcesDirName);
            
            // Create a Java dir for Java Mac apps
            makeDir(resourcesDir, JavaDirName);
        }
        return contentsDir;
    }
    
    /**
     * Copies the specified icon file to the Mac OS X Resources directory,
     * or the default icon if that fails.
     * @return the installed icon's filename, or null if none was installed.
     */
    private final String copyIconToResources(String dir, String iconFilename, File contentsDir) {
        boolean ok = false;
        
        File iconFile = null;
        String finalIconFilename = iconFilename;
        
        // This is the name of the icon source file
        if (iconFilename != null && iconFilename.length() > 0) {
            // User specified icon name
            iconFile = new File(iconFilename);
            ok = copyIconFile(iconFile, contentsDir);
        } else {
            ok = false;
            iconFilename = "";
        }
        
        if (ok) {
            finalIconFilename = iconFile.getName();
                
            // Success if reached there
            log.write("installed " + finalIconFilename + " to " + contentsDir.getPath());
        } else {
            log.write("unable to copy " + iconFilename + " to " + contentsDir.getPath());
            
            // Failed to get that? Get our default icon as a resource from the jar,
            // if we're running from a jar
            iconFile = new File(TempFiles.getDefaultDirectory(), DefaultJavaIconFilename);
            // The default icon is extracted from resources only when not already in the temp dir,
            // and is removed when the JVM exits.
            if (iconFile != null && !iconFile.exists()) {
                boolean gotResource = LangUtilities.getResourceAsFile(iconFile.getPath());
                if (gotResource) {
                    // Clean up when we're done
                    iconFile.deleteOnExit();
                    
                    // Success if reached there
                    log.write("got " + iconFile.getPath() + " as resource");
                } else {
                    log.write("Unable to extract " + iconFile.getPath());
                    iconFile = null;
                }
            }
            ok = iconFile != null && copyIconFile(iconFile, contentsDir);
            if (ok) {
                finalIconFilename = iconFile.getName();
                log.write("installed default icon file to resources " + finalIconFilename);
            } else {
                // Null means the bundle has no icon; callers still write that value into the
                // template token.
                finalIconFilename = null;
                log.write("unable to install any icon to resources");
            }
        }

        return finalIconFilename;
    }
    
    /**
     * Copies the specified icon file to the Mac OS X Resources directory.
     * Doesn't set any class variables, just does the copy.
     */
    private final boolean copyIconFile(File iconFile, File contentsDir) {
        boolean ok = false;
        if (iconFile != null && iconFile.exists()) {
            File resourcesDir = new File(contentsDir, ResourcesDirName);
            try {
                FileSystem.copyFile(iconFile, resourcesDir);
                ok = true;
                
            } catch (Exception e) {
                ok = false;
                logException("Unable to copy icon file ("
                        + iconFile.getPath() +
                        ") to " + resourcesDir.getPath(), e);
            }
        }
        return ok;
    }
    
    /**
     * Copies the Mac package creator, eg PkgInfo,
     * to the contents dir.
     */
    private final boolean copyPackageInfo(File contentsDir) {
        boolean ok = false;
        File f = new File(TempFiles.getDefaultDirectory(), PackageInfoFilename);
        // PkgInfo is extracted once into the temp dir and reused by later bundles in the same run.
        if (f != null && !f.exists()) {
            boolean gotResource = LangUtilities.getResourceAsFile(f.getPath());
            if (gotResource) {
                // Clean up when we're done
                f.deleteOnExit();
            } else {
                log.write("Unable to extract " + f.getPath());
                f = null;
            }
        }
        if (f != null) {
            try {
                FileSystem.copyFile(f, contentsDir);
                ok = true;
            } catch (Exception e) {
                ok = false;
                logException("Unable to copy " + f.getPath() +
                        " to " + contentsDir.getPath(), e);
            }
        } else {
            ok = false;
            log.write("Unable to extract " + PackageInfoFilename);
        }
        
        return ok;
    }
    
    /**
     * Copies a Java stub file and the start script to inside the MacOS dir
     * to autostart our app when the .app is loaded.
     * @return the new filename of the installed start script.
     */
    private final String setupJavaApp(File contentsDir, 
                                      String shortName) {
        String toFilename = null;
        
        boolean ok = copyJavaStub(contentsDir);
        if (ok) {
            // The start script is installed under the short name, which becomes the executable
            // recorded in Info.plist.
            File fromFile = getFile(StartAppScript);
            if (fromFile != null && copyFileToMacOS(contentsDir, fromFile, shortName)) {
                toFilename = shortName;
            } else {
                log.write("Unable to copy " + (fromFile != null ? fromFile.getPath() : StartAppScript));
            }
        }
        return toFilename;
    }
    
    private final boolean copyJavaStub(File contentsDir) {
        boolean ok = false;
        // Uses the system Java stub when present, else extracts the bundled one.
        File fromFile = new File(DefaultFrameworkDir, JavaApplicationStubFilename);
        if (fromFile == null || !fromFile.exists()) {
            fromFile = getFile(JavaAppStubFilename);
            log.write("got distributed java stub");
        }
    
        if (fromFile != null) {
            ok = copyFileToMacOS(contentsDir, fromFile, StartJavaAppExec);
        } else {
            log.write("Unable to extract " + JavaAppStubFilename);
        }
        return ok;
    }
    
    /**
     * Gets the named file from the temp dir, extracting it
     * from our resources if needed.
     * @return the file, or null if it couldn't be extracted.
     */
    private final File getFile(String fromName) {
        File fromFile = new File(TempFiles.getDefaultDirectory(), fromName);
        // Extracts only when absent from the temp dir; an extracted copy is removed on JVM exit,
        // and null means extraction failed.
        if (fromFile != null && !fromFile.exists()) {
            boolean gotResource = LangUtilities.getResourceAsFile(fromFile.getPath());
            if (gotResource) {
                // Clean up when we're done
                fromFile.deleteOnExit();
            } else {
                fromFile = null;
            }
        }
        return fromFile;
    }
    
    private final boolean copyFileToMacOS(File contentsDir, File fromFile, String toName) {
        boolean ok = false;
        if (fromFile != null && fromFile.exists()) {
            File macOsDir = new File(contentsDir, MacOsDirName);
            File toFile = new File(macOsDir, toName);
        
            try {
                // Recreates the MacOS dir if needed, so the copy target exists.
                if (!macOsDir.exists()) {
                    makeDir(contentsDir, MacOsDirName);
                }
                
                // Copy it over to the MacOS dir
                log.write("Copying " + fromFile.getPath());
                log.write("     to " + toFile.getPath());
                FileSystem.copyFile(fromFile, toFile);
                if (toFile != null && toFile.exists()) {
                    // Mode 0755 makes the copied file executable, which a launched bundle program
                    // must be.
                    UnixCommands.chmod(
                            "0755",
                            toFile.getPath());
                    log.write("configured: " + toFile.getPath());
                } else {
                    log.write("File doesn't exist: " + toFile.getPath());
                }
                
                // Success is reported once the copy returns, even if the copied file is not found
                // afterwards.
                ok = true;
                
            } catch (Exception e) {
                ok = false;
                logException("Unable to copy file", e);
            }
        }
        return ok;
    }
    
    /**
     * Sets up the MacOS Info.plist including the
     * app icon name and executable.
     */
    private final boolean buildInfoProperty(File contentsDir, String dir,
            String appName,
            String executableFile, // Program/scripts and args
            String iconFilename, // Icon
            String packageVersion, // For version fields
            String packageCopyright) { // For copyright field
        boolean ok = false;
        File infoPropertiesFile = new File(TempFiles.getDefaultDirectory(), InfoAppTemplateFilename);
        if (infoPropertiesFile != null && !infoPropertiesFile.exists()) {
            boolean gotResource = LangUtilities.getResourceAsFile(infoPropertiesFile.getPath());
            if (gotResource) {
                // Clean up when we're done; we've installed it
                infoPropertiesFile.deleteOnExit();
            } else {
                log.write("Unable to extract " + infoPropertiesFile.getPath());
                infoPropertiesFile = null;
            }
        }
        if (infoPropertiesFile != null) {
            try {
                FileSystem.copyFile(infoPropertiesFile, contentsDir);
                // The template is first copied into Contents, then rewritten there as Info.plist,
                // then removed so only Info.plist remains.
                ok = modifyInfoProperties(contentsDir, dir, appName, executableFile,
                        iconFilename, packageVersion, packageCopyright);
                
                // Remove our template now that we're done
                File templateFile = new File(contentsDir, InfoAppTemplateFilename);
                templateFile.delete();
                
            } catch (Exception e) {
                ok = false;
                logException("Unable to copy " + infoPropertiesFile.getPath() +
                        " to " + contentsDir.getPath(), e);
            }
        } else {
            ok = false;
            log.write("Unable to extract " + InfoAppTemplateFilename);
        }
        
        return ok;
    }
    
    /**
     * Install the Info.plist, using the template version we got from our jar.
     * The template version will be updated with the launch script strings,
     * icon names, etc.
     */
    private final boolean modifyInfoProperties(File contentsDir, String dir,
        String menuLongName, String executableFile,
        String iconFilename, String packageVersion, String packageCopyright) {
        boolean ok = true;
        try {
            File inputFile = new File(contentsDir, InfoAppTemplateFilename);
            FileReader inputFileReader = new FileReader(inputFile);
            BufferedReader inputReader = new BufferedReader(inputFileReader);
            String inputLine;
            File outputFile = new File(contentsDir, InfoPropertyFilename);
            FileOutputStream o = new FileOutputStream(outputFile);
            try {
                // Open the properties output and read/save in the command line string
                PrintWriter pWriter = new PrintWriter(o);
            
                inputLine = inputReader.readLine();
                while (inputLine != null) {
                    int index;
                    // Tokens are tested in this order and only the first match per line is
                    // replaced, so a line must carry at most one token.
                    if ((index = inputLine.indexOf(LaunchScriptTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + executableFile
                                + inputLine.substring(index + LaunchScriptTemplate.length());
                        inputLine = newLine;
                        log.write("Executable file: " + executableFile);
                        
                    } else if ((index = inputLine.indexOf(MenuIconNameTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + iconFilename
                                + inputLine.substring(index + MenuIconNameTemplate.length());
                        inputLine = newLine;
                        log.write("icon filename: " + iconFilename);
                        
                    } else if ((index = inputLine.indexOf(MenuLongNameTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + menuLongName
                                + inputLine.substring(index + MenuLongNameTemplate.length());
                        inputLine = newLine;
                        log.write("bundle name: " + menuLongName);
                        
                    } else if ((index = inputLine.indexOf(PackageVersionTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + packageVersion
                                + inputLine.substring(index + PackageVersionTemplate.length());
                        inputLine = newLine;
                        log.write("app version: " + packageVersion);
                        
                    } else if ((index = inputLine.indexOf(PackageCopyrightTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + packageCopyright
                                + inputLine.substring(index + PackageCopyrightTemplate.length());
                        inputLine = newLine;
                        log.write("info about app: " + packageCopyright);
                        
                    }
                    // Writes the line, replaced or not, and advances; every template line is
                    // copied to Info.plist.
                    if (inputLine != null) {
                        pWriter.println(inputLine);
                        inputLine = inputReader.readLine();
                    }
                }
                pWriter.close();
                o.close();
                
            } catch (Exception e) {
                ok = false;
                logException("Unable to save the updated properties " + outputFile.getPath(), e);
            }
            // The reader is closed even when writing failed, since the inner catch absorbs the
            // exception; a failure opening either file is swallowed by the outer catch and still
            // returns true.
            inputReader.close();
            inputFileReader.close();
            
        } catch (IOException ioe) {
        }
        return ok;
    }
    
    /**
     * Add launch script info to the property list.
     */
    private final boolean buildJavaInfoProperty(File contentsDir, String dir,
            String javaStubFilename, String javaAppName,
            String executableFile,
            String commandLineArguments, // Program/scripts and args
            String iconFilename, // Icon
            String packageVersion, // For version fields
            String classpath,      // Classpath for the jar in the format path/foo.jar:...
            String extraJvmProperties, // Extra JVM arguments
            String jvmVersion,
            String packageCopyright, // Info about the app for the copyright field
            String installedBy) {
        boolean ok = false;
        File infoPropertiesFile = new File(TempFiles.getDefaultDirectory(), InfoJavaTemplateFilename);
        if (infoPropertiesFile != null && !infoPropertiesFile.exists()) {
            boolean gotResource = LangUtilities.getResourceAsFile(infoPropertiesFile.getPath());
            if (gotResource) {
                // Clean up when we're done; we've installed it
                infoPropertiesFile.deleteOnExit();
            } else {
                log.write("Unable to extract " + infoPropertiesFile.getPath());
                infoPropertiesFile = null;
            }
        }
        if (infoPropertiesFile != null) {
            try {
                // Same copy, rewrite, delete sequence as buildInfoProperty, but with the Java
                // template and its extra tokens.
                FileSystem.copyFile(infoPropertiesFile, contentsDir);
                ok = modifyJavaInfoProperties(contentsDir, dir, javaStubFilename, javaAppName,
                        executableFile,
                        commandLineArguments, // Program/scripts and args
                        iconFilename, // Icon
                        packageVersion, // For version fields
                        classpath, // Classpath for jar
                        extraJvmProperties, // Extra JVM properties
                        jvmVersion, // For the JVM version
                        packageCopyright, // For copyright field
                        installedBy);
                        
                // Remove our template now that we're done
                File templateFile = new File(contentsDir, InfoJavaTemplateFilename);
                templateFile.delete();
                
            } catch (Exception e) {
                ok = false;
                logException("Unable to copy " + infoPropertiesFile.getPath() +
                        " to " + contentsDir.getPath(), e);
            }
        } else {
            ok = false;
            log.write("Unable to extract " + InfoJavaTemplateFilename);
        }
        
        return ok;
    }
    
    /**
     * Install the Info.plist, using the template version we got from our jar.
     * The template version will be updated with the java stub, classpath,
     * icon names, etc.
     */
    private final boolean modifyJavaInfoProperties(File contentsDir, String dir,
        String javaStubFilename, String menuLongName, String executableFile,
        String commandLineArguments,
        String iconFilename, String packageVersion,
        String classpath, String extraJvmOptions, String jvmVersion,
        String packageCopyright, String installedBy) {
        boolean ok = true;
        try {
            File inputFile = new File(contentsDir, InfoJavaTemplateFilename);
            FileReader inputFileReader = new FileReader(inputFile);
            BufferedReader inputReader = new BufferedReader(inputFileReader);
            String inputLine;
            File outputFile = new File(contentsDir, InfoPropertyFilename);
            FileOutputStream o = new FileOutputStream(outputFile);
            try {
                // Open the properties output and read/save in the command line string
                PrintWriter pWriter = new PrintWriter(o);
                
                inputLine = inputReader.readLine();
                while (inputLine != null) {
                    int index;
                    // Only the first matching token in each line is replaced, and only its first
                    // occurrence; templates must put each token on its own line.
                    if ((index = inputLine.indexOf(JavaAppStubTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + javaStubFilename
                                + inputLine.substring(index + JavaAppStubTemplate.length());
                        inputLine = newLine;
                        log.write("Java stub app: " + javaStubFilename);
                        
                    } else if ((index = inputLine.indexOf(MenuIconNameTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + iconFilename
                                + inputLine.substring(index + MenuIconNameTemplate.length());
                        inputLine = newLine;
                        log.write("icon filename: " + iconFilename);
                        
                    } else if ((index = inputLine.indexOf(MenuLongNameTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + menuLongName
                                + inputLine.substring(index + MenuLongNameTemplate.length());
                        inputLine = newLine;
                        log.write("bundle name: " + menuLongName);
                        
                    } else if ((index = inputLine.indexOf(PackageVersionTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + packageVersion
                                + inputLine.substring(index + PackageVersionTemplate.length());
                        inputLine = newLine;
                        log.write("app version: " + packageVersion);
                        
                    } else if ((index = inputLine.indexOf(JvmVersionTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + jvmVersion
                                + inputLine.substring(index + JvmVersionTemplate.length());
                        inputLine = newLine;
                        log.write("jvm version: " + jvmVersion);
                        
                    } else if ((index = inputLine.indexOf(MenuExecutableFileTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + executableFile
                                + inputLine.substring(index + MenuExecutableFileTemplate.length());
                        inputLine = newLine;
                        log.write("main class filename: " + executableFile);
                        
                    } else if ((index = inputLine.indexOf(MenuCommandLineArgumentsTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + commandLineArguments
                                + inputLine.substring(index + MenuCommandLineArgumentsTemplate.length());
                        inputLine = newLine;
                        log.write("command line arguments: " + commandLineArguments);
                        
                    } else if ((index = inputLine.indexOf(InstallJvmParametersTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + extraJvmOptions
                                + inputLine.substring(index + InstallJvmParametersTemplate.length());
                        inputLine = newLine;
                        log.write("jvm parameters: " + extraJvmOptions);
                        
                    } else if ((index = inputLine.indexOf(PackageCopyrightTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + packageCopyright
                                + inputLine.substring(index + PackageCopyrightTemplate.length());
                        inputLine = newLine;
                        log.write("info about app: " + packageCopyright);
                        
                    } else if ((index = inputLine.indexOf(InstalledByTemplate)) != -1) {
                        String newLine = inputLine.substring(0, index)
                                + installedBy
                                + inputLine.substring(index + InstalledByTemplate.length());
                        inputLine = newLine;
                        log.write("installed by: " + installedBy);
                        
                    // Classpath; unlike the other stuff, this is a block
                    // with each classpath component on its own line
                    } else if ((index = inputLine.indexOf(ClasspathTemplate)) != -1) {
                        // With an empty or null classpath the key line falls through to the normal
                        // print below, leaving the template's array untouched.
                        if (classpath != null && classpath.length() > 0) {
                            pWriter.println(inputLine);
                            // The returned line is the one that ended the block, or null at end of
                            // input or on a read error; the print-and-read step below then handles
                            // it like any other line.
                            inputLine = addClasspath(classpath, inputReader, pWriter);
                            // Note that that now points to the line after the array's contents,
                            // so we do want to continue on from here (unlike the simple
                            // replaces of the other items)
                        } else {
                            log.write("no classpath defined");
                        }
                    }
                    
                    // Don't want to print the final line twice
                    if (inputLine != null) {
                        pWriter.println(inputLine);
                        inputLine = inputReader.readLine();
                    }
                }
                pWriter.close();
                o.close();
                
            } catch (Exception e) {
                ok = false;
                logException("Unable to save the updated properties " + outputFile.getPath(), e);
            }
            inputReader.close();
            inputFileReader.close();
            
        } catch (IOException ioe) {
        }
        return ok;
    }
    
    /**
     * Build up an Info.plist array block of classpath
     * lines.
     * @return the line that ended the copied block.
     */
    private final String addClasspath(String classpath, BufferedReader inputReader,
            PrintWriter pWriter) {
        String inputLine = null;
        boolean startArrayFound = false;
        boolean done = false;
        while (!done) {
            
            // Copy lines up to the end of the array or the next key
            try {
                inputLine = inputReader.readLine();
                // Copying stops at the first line holding </array>, <key>, </key> or </dict>; that
                // line is not printed here but returned, so the caller prints it exactly once.
                if (inputLine != null &&
                        (inputLine.indexOf(EndArrayTemplate) < 0) &&
                        (inputLine.indexOf(EndKeyTemplate) < 0) &&
                        (inputLine.indexOf(KeyTemplate) < 0) &&
                        (inputLine.indexOf(EndDictTemplate) < 0)) {
                    pWriter.println(inputLine);
                    if (inputLine.indexOf(ArrayTemplate) >= 0) {
                        startArrayFound = true;
                    }
                } else {
                    done = true;
                }
            } catch (Exception e) {
                done = true;
                inputLine = null;
                logException("Unable to readLine of " + InfoPropertyFilename, e);
            }
        }
        
        // And now insert all of our classpath directories;
        // if inserting didn't work, then just leave this block as-is
        if (startArrayFound && inputLine.indexOf(EndArrayTemplate) >= 0) {
            // The array is in the format
            // <array>
            //    <string>/dir/first.jar</string>
            //    <string>/dir/second.jar</string>
            // </array>
            
            int index = classpath.indexOf(File.pathSeparator);
            while (index != -1) {
                String classpathComponent = getClasspathComponent(classpath, index);
                pWriter.println(StringIndent + StringTemplate +
                        classpathComponent + EndStringTemplate);
                classpath = classpath.substring(index+1);
                index = classpath.indexOf(File.pathSeparator);
            }
            // The text after the last separator is the final entry; with no separator at all, the
            // whole classpath is the single entry.
            String classpathComponent = getClasspathComponent(classpath, classpath.length());
            pWriter.println(StringIndent + StringTemplate + classpathComponent + EndStringTemplate);
        } else {
            if (startArrayFound) {
                log.write("start of classpath's array found");
            }
            log.write("unable to set the classpath: " + inputLine);
        }
        
        return inputLine;
    }
    
    /**
     * Get a single item for the classpath, maybe replacing the path
     * with the MacOS variable pointing to the app construct.
     */
    private final String getClasspathComponent(String classpath, int index) {
        // index is the end of this component within classpath; callers pass the separator position
        // or the full length.
        String classpathComponent = classpath.substring(0, index);
        if (classpathComponent.startsWith(".")) {
            // We have a relative path, eg
            // ./dir/dir/Debug to translate to
            // $APP_PACKAGE/../dir/dir/Debug
            if (classpathComponent.length() > 1) {
                if (classpathComponent.startsWith("." + File.separator)) {
                    // Only the leading dot is dropped, so "./dir/Debug" becomes
                    // "$APP_PACKAGE/../dir/Debug".
                    classpathComponent = MacAppVariable + classpath.substring(1, index);
                } else {
                    // Something like .dir converts to:
                    // $APP_PACKAGE/..{fileseparator}.dir
                    classpathComponent = MacAppVariable + File.separator + classpathComponent;
                }
            } else {
                // By itself, a '.' is the current dir, so this is the
                // same location as the app dir
                classpathComponent = MacAppVariable;
            }
        } else if (classpathComponent.startsWith(File.separator)) {
            // We have a fully qualified path, which is used as-is
        } else {
            // We have a relative path, eg dir/twelve to translate to
            // $APP_PACKAGE/../dir/twelve
            classpathComponent = MacAppVariable + File.separator + classpathComponent;
        }
        return classpathComponent;
    }
    
    /**
     * Adds a symbolic link to the app on the current user's desktop
     * and, unless the app is already there, in /Applications.
     */
    private final void addSymbolicLink(String folderName, String sourceDir, String filename) {
        addSymbolicLink(folderName, sourceDir, filename, filename);
    }
    
    private final void addSymbolicLink(String folderName,
            String sourceDir, String sourceFilename, String targetFilename) {
        String desktopDir = getDesktopDirectory();
        if (desktopDir != null && desktopDir.length() > 0) {
            addSymbolicLink(folderName, sourceDir, sourceFilename, desktopDir, targetFilename);
        } else {
            log.write("Unable to get the user's desktop directory ");
        }
        
        // Skipped when the source is already under /Applications, to avoid a link beside the app
        // itself.
        if (sourceDir.startsWith(MacAppDir)) {
            // If the app dir is already in /Applications, don't
            // add another icon there
            log.write("app dir is in " + MacAppDir + " so no need for special icon");
        } else {
            addSymbolicLink(folderName, sourceDir, sourceFilename, MacAppDir, targetFilename);
        }
    }
    
    private final void addSymbolicLink(String folderName,
            String sourceDir, String sourceFilename,
            String targetDir, String targetFilename) {
        
        File toDir; // where we put the symlink
        // An empty or null folder name links straight into the target dir; otherwise a subfolder
        // named after the menu is created first.
        if (folderName != null && folderName.length() > 0) {
            toDir = new File(targetDir, folderName);
            if (!toDir.exists()) {
                makeDir(targetDir, folderName);
            }
        } else {
            toDir = new File(targetDir);
        }
        File fromFile = new File(sourceDir, sourceFilename);
        File toFile = new File(toDir, targetFilename);
        // ln -s fromfile.getPath tofile.getPath
        UnixCommands.ln(fromFile.getPath(), toFile.getPath());
        log.write("Linked " + fromFile.getPath() + " to " + toFile.getPath());
    }
    
    /**
     * Make the specified directory beneath its parent,
     * if it doesn't already exist.
     */
    private final boolean makeDir(String parentName, String dirname) {
        File parentDir = new File(parentName);
        return makeDir(parentDir, dirname);
    }
    
    private final boolean makeDir(File parentDir, String dirname) {
        boolean ok = true;
        File dir = new File(parentDir, dirname);
        try {
            // mkdirs returns false for an existing dir, so success is decided by the check below
            // instead.
            ok = dir.mkdirs();
            log.write("created " + dir.getPath() + " ok: " + ok);
            
            dir = new File(parentDir, dirname);
            if (dir.exists() && dir.isDirectory()) {
                ok = true;
                
                log.write(dirname + " exists");
                // Each dir made or found is set to 0755, so the bundle dirs are readable and
                // traversable.
                UnixCommands.chmod(
                        "0755",
                        dir.getPath());
                
            } else {
                ok = false;
                log.write(dir.getPath() + "doesn't exist or isn't a directory");
            }
            
        } catch (Exception e) {
            ok = false;
            logException("unable to make dir: " + dir.getPath(), e);
        }
        return ok;
    }
    
    /**
     * Logs to maccmds.
     */
    public MacOS() {
        // log and unixMenus are static, so each new instance replaces them for all instances.
        log = new Log(MacOsLogFilename);
        unixMenus = new UnixMenus(log);
    }
    
    /**
     * Uses the parent's log.
     */
    public MacOS(Log parentsLog) {
        log = parentsLog;
        unixMenus = new UnixMenus(log);
    }
    
}
