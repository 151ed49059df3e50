package com.valbeza.runtime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Class WindowsMenus supports adding and removing
 * programs menu, startup menu, and desktop icons from
 * Windows.
 * @see WindowsCommands
 * @see WindowsServices
 * @see WindowsUtils
 * @see WindowsRegistry
 */
public class WindowsMenus extends WindowsCmdFile
                          implements WindowsConstants {

    private static final String Blank = "";
    private static final String Quote = "\"";

    /**
     * Returns only the program path from a possibly prefixed command line, with any arguments
     * dropped; the Java console variant is never chosen here, so "java " and "jre " prefixes
     * become "javaw " and "jrew ".
     */
    public static String getExecutable(String dir,
                                       boolean useJavaCommandPrefix,
                                       String javaCommandPrefix,
                                       String executableFile) {
        boolean UseJavaConsole = false;
        return getExecutable(dir, useJavaCommandPrefix, UseJavaConsole,
                             javaCommandPrefix, executableFile);
    }

    /**
     * Returns null when getCommandProgram() is null, because none of the parsing below runs in
     * that case.
     */
    public static String getExecutable(String dir,
                                       boolean useJavaCommandPrefix,
                                       boolean useJavaConsole,
                                       String javaCommandPrefix,
                                       String executableFile) {
        String execFilename = null;

        WindowsUtils.log("dir: " + dir);
        WindowsUtils.log("useJavaCommandPrefix: " + useJavaCommandPrefix);
        WindowsUtils.log("useJavaConsole: " + useJavaConsole);
        WindowsUtils.log("javaCommandPrefix: " + javaCommandPrefix);
        WindowsUtils.log("executableFile: " + executableFile);

        if (getCommandProgram() != null) {

            if (useJavaCommandPrefix) {
                // Each prefix keeps its trailing space so that startsWith matches only the whole
                // command word and the swapped name stays separated from what follows it.
                String StandardJrePrefix = "jre "; // NB: must have a trailing space !!
                String WindowsJrePrefix = "jrew "; // NB: must have a trailing space !!
                String StandardJava2Prefix = "java "; // NB: must have a trailing space !!
                String WindowsJava2Prefix = "javaw "; // NB: must have a trailing space !!
                // Without a console, the launcher is swapped for its windowed twin while the rest
                // of the prefix is kept, e.g. "java -Xmx64m " becomes "javaw -Xmx64m ".
                if (!useJavaConsole) {
                    // Only the first matching prefix is replaced, and a prefix that matches
                    // neither is left unchanged.
                    if (javaCommandPrefix.startsWith(StandardJrePrefix)) {
                       javaCommandPrefix = WindowsJrePrefix + javaCommandPrefix.substring(StandardJrePrefix.length());
                    } else if (javaCommandPrefix.startsWith(StandardJava2Prefix)) {
                       javaCommandPrefix = WindowsJava2Prefix + javaCommandPrefix.substring(StandardJava2Prefix.length());
                    }
                }
                // Prefix and file are joined with no separator, so the prefix must end in a space,
                // e.g. "javaw " + "app.jar" gives "javaw app.jar".
                executableFile = javaCommandPrefix + executableFile;
                WindowsUtils.log("updted executableFile: " + executableFile);
            }

            // Classpath adjustment runs after the prefix is attached, so it sees the full Java
            // command line.
            executableFile = JRE.adjustJreClasspath(executableFile, dir, false);
            WindowsUtils.log("executableFile after adjusting jre: " + executableFile);

            // executableFile might have arguments
            int i;
            if (executableFile.startsWith(Quote)) {
                WindowsUtils.log("executable file starts with a quote");
                // The search starts at 1 so the opening quote is not taken as the closing one; for
                // "\"C:\\My App\\a.exe\" -x" the name is C:\My App\a.exe.
                i = executableFile.indexOf(Quote, 1); // find the closing quote
                if (i >= 0) {
                    execFilename = executableFile.substring(1, i).trim();
                    WindowsUtils.log("executableFile after quotes removed: " + executableFile);
                } else {
                    // we have a missing or misplaced quote
                    WindowsUtils.log("executable file does not end with a quote");
                    i = executableFile.indexOf(" ");
                    // A space at index 0 is not treated as a split point, so the whole trimmed
                    // string is returned instead.
                    if (i > 0) {
                        execFilename = executableFile.substring(0, i).trim();
                        WindowsUtils.log("executableFile after space removed: " + executableFile);
                    } else {
                        execFilename = executableFile.trim();
                    }
                }
            } else {
                // An unquoted path that contains spaces is cut at the first space, so such paths
                // must be quoted.
                i = executableFile.indexOf(" ");
                if (i > 0) {
                    execFilename = executableFile.substring(0, i).trim();
                    WindowsUtils.log("executableFile after space removed: " + executableFile);
                } else {
                    execFilename = executableFile.trim();
                }
            }
        }

        // This logs the full command line and not execFilename, the value that is returned.
        WindowsUtils.log("final executableFile: " + executableFile);

        return execFilename;
    }

    /**
     * Returns the part of the command line after the program name, joined to commandLineArguments;
     * this overload never selects the Java console.
     */
    public static String getArguments(String dir,
                                      boolean useJavaCommandPrefix,
                                      String javaCommandPrefix,
                                      String executableFile,
                                      String commandLineArguments) {
        boolean UseJavaConsole = false;
        return getArguments(dir, useJavaCommandPrefix, UseJavaConsole,
                             javaCommandPrefix, executableFile, commandLineArguments);
    }

    /**
     * The prefix rewrite and the split repeat the steps in getExecutable, so the two results only
     * divide the same string if both are changed together.
     */
    public static String getArguments(String dir,
                                      boolean useJavaCommandPrefix,
                                      boolean useJavaConsole,
                                      String javaCommandPrefix,
                                      String executableFile,
                                      String commandLineArguments) {
        String arguments = null;

        if (getCommandProgram() != null) {
            if (useJavaCommandPrefix) {
                String StandardJrePrefix = "jre "; // NB: must have a trailing space !!
                String WindowsJrePrefix = "jrew "; // NB: must have a trailing space !!
                String StandardJava2Prefix = "java "; // NB: must have a trailing space !!
                String WindowsJava2Prefix = "javaw "; // NB: must have a trailing space !!
                if (!useJavaConsole) {
                    if (javaCommandPrefix.startsWith(StandardJrePrefix)) {
                       javaCommandPrefix = WindowsJrePrefix + javaCommandPrefix.substring(StandardJrePrefix.length());
                    } else if (javaCommandPrefix.startsWith(StandardJava2Prefix)) {
                       javaCommandPrefix = WindowsJava2Prefix + javaCommandPrefix.substring(StandardJava2Prefix.length());
                    }
                }
                executableFile = javaCommandPrefix + executableFile;
            }

            executableFile = JRE.adjustJreClasspath(executableFile, dir, false);

            // executableFile might have arguments
            String extraArgs = Blank;
            int i;
            if (executableFile.startsWith(Quote)) {
                i = executableFile.indexOf(Quote, 1); // find the closing quote
                if (i >= 0) {
                    // Everything after the closing quote is kept, including its leading space, and
                    // the trim further down removes it.
                    extraArgs = executableFile.substring(i+1);
                    executableFile = executableFile.substring(1, i);
                }
            } else {
                i = executableFile.indexOf(" ");
                if (i > 0) {
                    extraArgs = executableFile.substring(i);
                    executableFile = executableFile.substring(0, i);
                }
            }

            // A null commandLineArguments adds nothing; blank extras with real arguments give
            // " args", which the trim turns into "args".
            arguments = extraArgs + ' ' + (commandLineArguments == null ? Blank : commandLineArguments);
            arguments = arguments.trim();
        }
        return arguments;
    }

    /**
     * Add a menu item to the windows programs menu.
     * @param menuName the name of the menu in which to place the menu item.
     *                 Use an empty string or null if you don't want to add
     *                 the menu item to a submenu.
     * @param itemName the button name for the menu item.  Must not be null.
     * @param dir the directory in which to start the executable.  Pass null
     *            if you don't want to specify a directory.
     * @param executableFile the program's filename, without any arguments.
     * @param commandLineArguments arguments for the commandLineArguments file.
     *          Pass null if there are no arguments.
     * @param windowStyle the style in which to start the program.  Legal
     *        values are:
     * <ul>
     *        <li>WindowNormal</li>
     *        <li>WindowMaximized</li>
     *        <li>WindowMinimized</li>
     *        <li>WindowHidden</li>
     * </ul>
     * @param icon an icon file to use for the menu item.  Pass null to use
     *        executableFile's default icon.
     * @return true if the menu item was successfully set.
     * @see WindowsUtils#rememberError
     */
    public boolean addMenuItem(
                                   String menuName,
                                   String itemName,
                                   String dir,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        return addMenuItem(
            menuName,
            itemName,
            dir,
            false,
            false,
            Blank,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon);
    }

    public boolean addMenuItem(
                                   String menuName,
                                   String itemName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        boolean UseJavaConsole = false;
        return addMenuItem(
            menuName,
            itemName,
            dir,
            useJavaCommandPrefix,
            UseJavaConsole,
            javaCommandPrefix,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon,
            CurrentUser);
    }

    public boolean addMenuItem(
                                   String menuName,
                                   String itemName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        return addMenuItem(
            menuName,
            itemName,
            dir,
            useJavaCommandPrefix,
            useJavaConsole,
            javaCommandPrefix,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon,
            CurrentUser);
    }

    /**
     * Add a menu item to the windows programs menu.
     * @param menuName the name of the menu in which to place the menu item.
     *                 Use an empty string or null if you don't want to add
     *                 the menu item to a submenu.
     * @param itemName the button name for the menu item.  Must not be null.
     * @param dir the directory in which to start the executable.  Pass null
     *            if you don't want to specify a directory.
     * @param executableFile the program's filename, without any arguments.
     * @param commandLineArguments arguments for the commandLineArguments file.
     *          Pass null if there are no arguments.
     * @param windowStyle the style in which to start the program.  Legal
     *        values are:
     * <ul>
     *        <li>WindowNormal</li>
     *        <li>WindowMaximized</li>
     *        <li>WindowMinimized</li>
     *        <li>WindowHidden</li>
     * </ul>
     * @param icon an icon file to use for the menu item.  Pass null to use
     *        executableFile's default icon.
     * @param user UserDependent indicates that the menu entry should pertain only to the
     *             current user.  AllUsers indicates that the menu entry should pertain
     *             to all users.
     * @return true if the menu item was successfully set.
     * @see WindowsUtils#rememberError
     */
    public boolean addMenuItem(
                                   String menuName,
                                   String itemName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon,
                                   String user) {
        // The first three arguments select the WinCmds subcommand, the verb written into the spec
        // file, and the temp file name for the programs menu.
        return addShortcutItem(
            WindowsProgramsMenuCommand,
            WindowsAddProgramsMenu,
            MenuSpecFilename,
            menuName,
            itemName,
            dir,
            useJavaCommandPrefix,
            useJavaConsole,
            javaCommandPrefix,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon,
            user);
    }

    /**
     * Delete a menu item from the Windows programs menu.
     * @param menuName the name of the menu in which the item menu is located.
     *                 Use an empty string or null if your item is not in a
     *                 submenu.
     * @param itemName the button name for the menu item.
     * @return true if the menu item was successfully deleted.
     * @see WindowsUtils#rememberError
     */
    public boolean deleteMenuItem(
                                      String menuName,
                                      String itemName) {
        return deleteMenuItem(menuName, itemName, CurrentUser);
    }

    /**
     * Delete a menu item from the Windows programs menu.
     * @param menuName the name of the menu in which the item menu is located.
     *                 Use an empty string or null if your item is not in a
     *                 submenu.
     * @param itemName the button name for the menu item.
     * @param user UserDependent indicates that the menu entry pertains only to the
     *             current user.  AllUsers indicates that the menu entry pertains
     *             to all users.
     * @return true if the menu item was successfully deleted.
     * @see WindowsUtils#rememberError
     */
    public boolean deleteMenuItem(
                                      String menuName,
                                      String itemName,
                                      String user) {
        return deleteShortcutItem(
                WindowsProgramsMenuCommand,
                WindowsDelProgramsMenu,
                MenuSpecFilename,
                menuName,
                itemName,
                user);
    }


    /**
     * Add a program startup item and it's executable command to the
     * Windows startup menu.
     * @param menuName ignored; startup items are not placed in a submenu.
     * @param itemName the button name for the menu item.  Must not be null.
     * @param dir the directory in which to start the executable.  Pass null
     *            if you don't want to specify a directory.
     * @param executableFile the program's filename, including any arguments.
     * @param commandLineArguments arguments for the commandLineArguments file.
     *          Pass null if there are no arguments.
     * @param windowStyle the style in which to start the program.  Legal
     *        values are:
     * <ul>
     *        <li>WindowNormal</li>
     *        <li>WindowMaximized</li>
     *        <li>WindowMinimized</li>
     *        <li>WindowHidden</li>
     * </ul>
     * @param icon an icon file to use for the menu item.  Pass null to use
     *        executableFile's default icon.
     * @return true if the startup menu item was successfully set.
     * @see WindowsUtils#rememberError
     */
    public boolean addStartupMenuItem(
                                   String menuName,
                                   String itemName,
                                   String dir,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        return addStartupMenuItem(
            itemName,
            dir,
            false,
            Blank,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon);
    }

    public boolean addStartupMenuItem(
                                   String itemName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        boolean UseJavaConsole = false;
        return addStartupMenuItem(
            itemName,
            dir,
            useJavaCommandPrefix,
            UseJavaConsole,
            javaCommandPrefix,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon);
    }

    public boolean addStartupMenuItem(
                                   String itemName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        return addStartupMenuItem(
            itemName,
            dir,
            useJavaCommandPrefix,
            useJavaConsole,
            javaCommandPrefix,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon,
            CurrentUser);
    }

    /**
     * Add a program startup item and it's executable command to the
     * Windows startup menu.
     * @param itemName the button name for the menu item.  Must not be null.
     * @param dir the directory in which to start the executable.  Pass null
     *            if you don't want to specify a directory.
     * @param executableFile the program's filename, without any arguments.
     * @param commandLineArguments arguments for the commandLineArguments file.
     *          Pass null if there are no arguments.
     * @param windowStyle the style in which to start the program.  Legal
     *        values are:
     * <ul>
     *        <li>WindowNormal</li>
     *        <li>WindowMaximized</li>
     *        <li>WindowMinimized</li>
     *        <li>WindowHidden</li>
     * </ul>
     * @param icon an icon file to use for the menu item.  Pass null to use
     *        executableFile's default icon.
     * @param user UserDependent indicates that the menu entry should pertain only to the
     *             current user.  AllUsers indicates that the menu entry should pertain
     *             to all users.
     * @return true if the startup menu item was successfully set.
     * @see WindowsUtils#rememberError
     */
    public boolean addStartupMenuItem(
                                   String itemName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon,
                                   String user) {
        return addShortcutItem(
            WindowsStartupMenuCommand,
            WindowsAddStartupMenu,
            MenuSpecFilename,
            Blank,
            itemName,
            dir,
            useJavaCommandPrefix,
            useJavaConsole,
            javaCommandPrefix,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon,
            user);
    }

    /**
     * Delete a program startup item from the Windows startup menu.
     * @param itemName the button name for the menu item.
     * @return true if the menu item was successfully deleted.
     * @see WindowsUtils#rememberError
     */
    public boolean deleteStartupMenuItem(
                                      String itemName) {
        return deleteStartupMenuItem(itemName, CurrentUser);
    }

    /**
     * Delete a program startup item from the Windows startup menu.
     * @param itemName the button name for the menu item.
     * @param user UserDependent indicates that the menu entry pertains only to the
     *             current user.  AllUsers indicates that the menu entry pertains
     *             to all users.
     * @return true if the menu item was successfully deleted.
     * @see WindowsUtils#rememberError
     */
    public boolean deleteStartupMenuItem(
                                      String itemName,
                                      String user) {
        return deleteShortcutItem(
                WindowsStartupMenuCommand,
                WindowsDelStartupMenu,
                MenuSpecFilename,
                Blank,
                itemName,
                user);
    }


    /**
     * Add a desktop icon to the Windows desktop.
     * @param shortcutName the text name for the desktop icon.  Must not be null.
     * @param folderName the name of the folder in which to place the desktop icon.
     *                 Use an empty string or null if you don't want to add
     *                 the desktop icon to a folder.
     * @param dir the directory in which to start the executable.  Pass null
     *            if you don't want to specify a directory.
     * @param executableFile the program's filename, including any arguments.
     * @param commandLineArguments arguments for the commandLineArguments file.
     *          Pass null if there are no arguments.
     * @param windowStyle the style in which to start the program.  Legal
     *        values are:
     * <ul>
     *        <li>WindowNormal</li>
     *        <li>WindowMaximized</li>
     *        <li>WindowMinimized</li>
     *        <li>WindowHidden</li>
     * </ul>
     * @param icon an icon file to use for the menu item.  Pass null to use
     *        executableFile's default icon.
     * @return true if the desktop icon was successfully created.
     * @see WindowsUtils#rememberError
     */
    public boolean addDesktopShortcut(
                                   String shortcutName,
                                   String folderName,
                                   String dir,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        return addDesktopShortcut(
            shortcutName,
            folderName,
            dir,
            false,
            Blank,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon);
    }

    public boolean addDesktopShortcut(
                                   String shortcutName,
                                   String folderName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        boolean UseJavaConsole = false;
        // This overload always passes false for useJavaConsole, so a "java " prefix is always
        // changed to "javaw ".
        return addShortcutItem(
            WindowsDesktopCommand,
            WindowsAddDesktop,
            DesktopSpecFilename,
            folderName,
            shortcutName,
            dir,
            useJavaCommandPrefix,
            UseJavaConsole,
            javaCommandPrefix,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon,
            CurrentUser);
    }

    public boolean addDesktopShortcut(
                                   String shortcutName,
                                   String folderName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        return addShortcutItem(
            WindowsDesktopCommand,
            WindowsAddDesktop,
            DesktopSpecFilename,
            folderName,
            shortcutName,
            dir,
            useJavaCommandPrefix,
            useJavaConsole,
            javaCommandPrefix,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon,
            CurrentUser);
    }

    /**
     * Add a desktop icon to the Windows desktop.
     * @param shortcutName the text name for the desktop icon.  Must not be null.
     * @param folderName the name of the folder in which to place the desktop icon.
     *                 Use an empty string or null if you don't want to add
     *                 the desktop icon to a folder.
     * @param dir the directory in which to start the executable.  Pass null
     *            if you don't want to specify a directory.
     * @param executableFile the program's filename, including any arguments.
     * @param commandLineArguments arguments for the commandLineArguments file.
     *          Pass null if there are no arguments.
     * @param windowStyle the style in which to start the program.  Legal
     *        values are:
     * <ul>
     *        <li>WindowNormal</li>
     *        <li>WindowMaximized</li>
     *        <li>WindowMinimized</li>
     *        <li>WindowHidden</li>
     * </ul>
     * @param icon an icon file to use for the menu item.  Pass null to use
     *        executableFile's default icon.
     * @param user UserDependent indicates that the menu entry should pertain only to the
     *             current user.  AllUsers indicates that the menu entry should pertain
     *             to all users.
     * @return true if the desktop icon was successfully created.
     * @see WindowsUtils#rememberError
     */
    public boolean addDesktopShortcut(
                                   String shortcutName,
                                   String folderName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon,
                                   String user) {
        return addShortcutItem(
            WindowsDesktopCommand,
            WindowsAddDesktop,
            DesktopSpecFilename,
            folderName,
            shortcutName,
            dir,
            useJavaCommandPrefix,
            useJavaConsole,
            javaCommandPrefix,
            executableFile,
            commandLineArguments,
            windowStyle,
            icon,
            user);
    }

    /**
     * Delete a desktop icon from the Windows desktop.
     * @param shortcutName the button name for the menu item.
     * @param folderName the folder in which the desktop icon was places.
     * @return true if the desktop icon was successfully deleted.
     * @see WindowsUtils#rememberError
     */
    public boolean deleteDesktopShortcut(
                                         String shortcutName,
                                         String folderName) {
        return deleteDesktopShortcut(
                shortcutName,
                folderName,
                CurrentUser);
    }

    /**
     * Delete a desktop icon from the Windows desktop.
     * @param shortcutName the button name for the menu item.
     * @param folderName the folder in which the desktop icon was places.
     * @param user UserDependent indicates that the menu entry pertains only to the
     *             current user.  AllUsers indicates that the menu entry pertains
     *             to all users.
     * @return true if the desktop icon was successfully deleted.
     * @see WindowsUtils#rememberError
     */
    public boolean deleteDesktopShortcut(
                                         String shortcutName,
                                         String folderName,
                                         String user) {
        return deleteShortcutItem(
                WindowsDesktopCommand,
                WindowsDelDesktop,
                DesktopSpecFilename,
                folderName,
                shortcutName,
                user);
    }

    /**
     * As the five-argument getExecutable; with useQuotes a result holding a space is returned in
     * double quotes.
     */
    public static String getExecutable(String dir,
                                       boolean useJavaCommandPrefix,
                                       boolean useJavaConsole,
                                       boolean useQuotes,
                                       String javaCommandPrefix,
                                       String executableFile) {
        String execFilename = getExecutable(dir, useJavaCommandPrefix, useJavaConsole,
                                            javaCommandPrefix, executableFile);
        if (useQuotes && execFilename != null) {
            execFilename = Exec.quoteArg(execFilename);
        }
        return execFilename;
    }

    /**
     * As the six-argument getArguments. useQuotes matches the getExecutable form; the arguments
     * keep the quoting they came with.
     */
    public static String getArguments(String dir,
                                      boolean useJavaCommandPrefix,
                                      boolean useJavaConsole,
                                      boolean useQuotes,
                                      String javaCommandPrefix,
                                      String executableFile,
                                      String commandLineArguments) {
        return getArguments(dir, useJavaCommandPrefix, useJavaConsole,
                            javaCommandPrefix, executableFile, commandLineArguments);
    }

    /**
     * The forms below take one more flag after useJavaConsole: hiddenWindow for menu items
     * (window style WindowHidden) and runMinimized for startup items and desktop icons (window
     * style WindowMinimized). A false flag keeps the windowStyle passed in.
     */
    public boolean addMenuItem(
                                   String menuName,
                                   String itemName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   boolean hiddenWindow,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        return addMenuItem(menuName, itemName, dir, useJavaCommandPrefix, useJavaConsole, hiddenWindow,
            javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
    }

    public boolean addMenuItem(
                                   String menuName,
                                   String itemName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   boolean hiddenWindow,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon,
                                   String user) {
        return addMenuItem(menuName, itemName, dir, useJavaCommandPrefix, useJavaConsole,
            javaCommandPrefix, executableFile, commandLineArguments,
            hiddenWindow ? "WindowHidden" : windowStyle, icon, user);
    }

    public boolean addStartupMenuItem(
                                   String itemName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   boolean runMinimized,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        return addStartupMenuItem(itemName, dir, useJavaCommandPrefix, useJavaConsole, runMinimized,
            javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
    }

    public boolean addStartupMenuItem(
                                   String itemName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   boolean runMinimized,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon,
                                   String user) {
        return addStartupMenuItem(itemName, dir, useJavaCommandPrefix, useJavaConsole,
            javaCommandPrefix, executableFile, commandLineArguments,
            runMinimized ? "WindowMinimized" : windowStyle, icon, user);
    }

    public boolean addDesktopShortcut(
                                   String shortcutName,
                                   String folderName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   boolean runMinimized,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon) {
        return addDesktopShortcut(shortcutName, folderName, dir, useJavaCommandPrefix, useJavaConsole, runMinimized,
            javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
    }

    public boolean addDesktopShortcut(
                                   String shortcutName,
                                   String folderName,
                                   String dir,
                                   boolean useJavaCommandPrefix,
                                   boolean useJavaConsole,
                                   boolean runMinimized,
                                   String javaCommandPrefix,
                                   String executableFile,
                                   String commandLineArguments,
                                   String windowStyle,
                                   String icon,
                                   String user) {
        return addDesktopShortcut(shortcutName, folderName, dir, useJavaCommandPrefix, useJavaConsole,
            javaCommandPrefix, executableFile, commandLineArguments,
            runMinimized ? "WindowMinimized" : windowStyle, icon, user);
    }

    /**
     * Builds a line-based spec file for WinCmds and runs it; returns true only when the command
     * was launched, not when the shortcut is known to exist.
     */
    private final boolean addShortcutItem(
            String shortcutCommand,
            String addCommand,
            String shortcutSpecFilename,
            String folderName,
            String shortcutName,
            String dir,
            boolean useJavaCommandPrefix,
            boolean useJavaConsole,
            String javaCommandPrefix,
            String executableFile,
            String commandLineArguments,
            String windowStyle,
            String icon,
            String user) {
        boolean ok = false;

        if (getCommandProgram() != null) {

            // The untouched value is kept because getArguments must do its own prefix and split on
            // the raw input; passing the split name would lose the arguments.
            String originalExecutableFile = executableFile;

            WindowsUtils.log("execFile before getExecutable " + executableFile);
            executableFile = getExecutable(dir, useJavaCommandPrefix, useJavaConsole, javaCommandPrefix, executableFile);
            WindowsUtils.log("execFile after getExecutable " + executableFile);

            WindowsUtils.log("cmdLineArgs before getArguments " + commandLineArguments);
            // The 5-argument getArguments is used, which always assumes no console; the console
            // choice only affects the executable name.
            commandLineArguments = getArguments(dir, useJavaCommandPrefix, javaCommandPrefix, originalExecutableFile, commandLineArguments);
            WindowsUtils.log("cmdLineArgs after getArguments " + commandLineArguments);

            // Java launchers are left as bare names so Windows resolves them through the search
            // path; joining dir to them would give a path that does not exist.
            if (!useJavaCommandPrefix && !executableFile.startsWith("jre ") && !executableFile.startsWith("jrew ")) {
                // Add the relative program directory, if any, to the executable filename.
                // We don't want to add it to java's commands, or Windows won't find it.
                WindowsUtils.log("dir before adding to execFile " + dir);
                File fullPath;
                if (dir != null && dir.length() > 0) {
                    // A relative name is resolved against dir, e.g. dir "C:\\App" and "run.exe"
                    // give C:\App\run.exe.
                    fullPath = new File(dir, executableFile);
                } else {
                    fullPath = new File(executableFile);
                }
                executableFile = fullPath.getPath();
                WindowsUtils.log("execFile after adding dir " + executableFile);
            }

            File execFile = new File(executableFile);
            // A Java launcher named without a path, such as "javaw", is found through the search
            // path when the shortcut runs, so only other names must exist here.
            if (execFile.exists() || (useJavaCommandPrefix && execFile.getParent() == null)) {
                try {
                    String cmdFilename = WindowsUtils.tempFilename(shortcutSpecFilename);
                    File f = new File(cmdFilename);
                    FileOutputStream fOut = new FileOutputStream(f);
                    // Line order is the file format WinCmds reads; null parameters are written as
                    // the text "null", and a line cannot be dropped or reordered without breaking
                    // that format.
                    PrintWriter pWriter = new PrintWriter(fOut);
                    pWriter.println(addCommand);
                    pWriter.println(folderName);
                    pWriter.println(shortcutName);
                    pWriter.println(executableFile);
                    pWriter.println(commandLineArguments);
                    pWriter.println(dir);
                    pWriter.println(windowStyle);
                    pWriter.println(icon);
                    pWriter.println(user);
                    pWriter.close();
                    fOut.close();

                    String windowsCmdFilename = getCommandProgramFilename();
                    if (windowsCmdFilename != null && windowsCmdFilename.length() > 0) {
                        String command[] = new String[3];
                        command[0] = windowsCmdFilename;
                        command[1] = shortcutCommand;
                        // The spec path is wrapped in quotes so a temp directory containing spaces
                        // reaches WinCmds as a single argument.
                        command[2] = Quote + cmdFilename + '"';
                        WindowsUtils.runCommand(command);
                        // ok only means runCommand did not throw; the outcome inside WinCmds is
                        // not checked.
                        ok = true;
                    } else {
                        ok = false;
                        WindowsUtils.rememberError("Unable to create menu because WinCmds.exe not found.");
                    }

                    // The spec file is kept while logging is on, so it can be inspected
                    // afterwards.
                    if (!WindowsUtils.getLogging())
                        f.delete();

                } catch (Exception e) {
                    WindowsUtils.rememberError("Unable to create menu", e);
                }
            } else {
                ok = false;
                WindowsUtils.rememberError("No executable file for menu");
            }
        }

        return ok;
    }

    /**
     * Same protocol as addShortcutItem, but with a four-line spec file and no check for an
     * executable.
     */
    private final boolean deleteShortcutItem(
                                      String shortcutCommand,
                                      String deleteCommand,
                                      String shortcutSpecFilename,
                                      String folderName,
                                      String shortcutName,
                                      String user) {
        boolean ok = false;

        if (getCommandProgram() != null) {
            try {
                String cmdFilename = WindowsUtils.tempFilename(shortcutSpecFilename);
                File f = new File(cmdFilename);
                FileOutputStream fOut = new FileOutputStream(f);
                PrintWriter pWriter = new PrintWriter(fOut);
                pWriter.println(deleteCommand);
                pWriter.println(folderName);
                pWriter.println(shortcutName);
                pWriter.println(user);
                pWriter.close();
                fOut.close();

                String windowsCmdFilename = getCommandProgramFilename();
                if (windowsCmdFilename != null && windowsCmdFilename.length() > 0) {
                    String command[] = new String[3];
                    command[0] = windowsCmdFilename;
                    command[1] = shortcutCommand;
                    command[2] = Quote + cmdFilename + '"';
                    WindowsUtils.runCommand(command);
                    ok = true;
                } else {
                    ok = false;
                    WindowsUtils.rememberError("Unable to delete menu because WinCmds.exe not found.");
                }

                if (!WindowsUtils.getLogging())
                    f.delete();

            } catch (Exception e) {
                WindowsUtils.rememberError("Unable to delete menu", e);
            }
        }

        return ok;
    }


}
