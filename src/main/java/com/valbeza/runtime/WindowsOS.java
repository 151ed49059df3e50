/*
 * Gives callers one object for Windows desktop integration: Start menu and startup entries,
 * desktop shortcuts, command-line building, system paths and directories, free disk space,
 * services and registry values. Every method makes a single forwarding call and returns that
 * call's result unchanged. Menu, startup and desktop shortcut work goes through this instance's
 * own WindowsMenus. The rest goes through static helpers in WindowsMenus, WindowsCommands,
 * WindowsDirs, WindowsRegistry, OS and WindowsUtils, or through a fresh WindowsServices. No call
 * order is required, and the WindowsMenus field is the only state kept here.
 */
package com.valbeza.runtime;

public class WindowsOS {

   // Windows menu items

    public boolean addMenuItem(String applicationName, String menu, String executable, String arguments,
                               String memo, String shortcut, String workdir) {
        // Shortest of the four overloads: it passes only names, paths, arguments, memo, shortcut
        // and working directory. It carries none of the flags, the index or the keyboard shortcut
        // that the longer forms add, and it returns winMenus' boolean as is.
        return winMenus.addMenuItem(applicationName, menu, executable, arguments, memo, shortcut, workdir);
    }

    public boolean addMenuItem(String applicationName, String menu, String executable, boolean hideIfOpen,
                               boolean useMenuForExecutable, String arguments, String memo, String shortcut,
                               String workdir, String kbshortcut) {
        // Adds hideIfOpen, useMenuForExecutable and kbshortcut; what the flags change is decided
        // inside WindowsMenus, and they are forwarded in the same order they arrive.
        return winMenus.addMenuItem(applicationName, menu, executable, hideIfOpen,
                                    useMenuForExecutable, arguments, memo, shortcut, workdir, kbshortcut);
    }

    public boolean addMenuItem(String applicationName, String menu, String executable, boolean hideIfOpen,
                               boolean useMenuForExecutable, boolean hiddenShortcutWindow,
                               String arguments, String memo, String shortcut,
                               String workdir, String kbshortcut) {
        // Same as the ten-argument form plus hiddenShortcutWindow, which sits after the two
        // earlier flags and before the string arguments, so calls written with positional literals
        // must keep that order.
        return winMenus.addMenuItem(applicationName, menu, executable, hideIfOpen,
                                    useMenuForExecutable, hiddenShortcutWindow,
                                    arguments, memo, shortcut, workdir, kbshortcut);
    }

    public boolean addMenuItem(String applicationName, String menu, String executable, boolean hideIfOpen,
                               boolean useMenuForExecutable, boolean hiddenShortcutWindow,
                               String arguments, String memo, String shortcut,
                               String workdir, String index, String kbshortcut) {
        // Longest form. Index goes just before kbshortcut, and both are plain strings, so swapping
        // them still compiles; check the order when editing calls.
        return winMenus.addMenuItem(applicationName, menu, executable, hideIfOpen,
                                    useMenuForExecutable, hiddenShortcutWindow,
                                    arguments, memo, shortcut, workdir, index, kbshortcut);
    }

    /**
     * Removes by application name and menu only; the three-argument form below also forwards the
     * shortcut string, and both return the WindowsMenus result directly.
     */
    public boolean deleteMenuItem(String applicationName, String menu) {
        return winMenus.deleteMenuItem(applicationName, menu);
    }

    public boolean deleteMenuItem(String applicationName, String menu, String shortcut) {
        return winMenus.deleteMenuItem(applicationName, menu, shortcut);
    }

   // Windows startup menu items

    public boolean addStartupMenuItem(String applicationName, String executable, String arguments,
                                      String memo, String shortcut, String workdir, String kbshortcut) {
        // Startup entries take no menu argument, unlike addMenuItem, and even the shortest form
        // here carries kbshortcut. Later overloads add hideIfOpen and useMenuForExecutable, then
        // runMinimized, then index, in the same positions as the matching desktop shortcut forms.
        return winMenus.addStartupMenuItem(applicationName, executable, arguments, memo, shortcut, workdir, kbshortcut);
    }

    public boolean addStartupMenuItem(String applicationName, String executable, boolean hideIfOpen,
                                      boolean useMenuForExecutable, String arguments, String memo, String shortcut,
                                      String workdir, String kbshortcut) {
        return winMenus.addStartupMenuItem(applicationName, executable, hideIfOpen,
                                           useMenuForExecutable, arguments, memo, shortcut, workdir, kbshortcut);
    }

    public boolean addStartupMenuItem(String applicationName, String executable, boolean hideIfOpen,
                                      boolean useMenuForExecutable, boolean runMinimized,
                                      String arguments, String memo, String shortcut,
                                      String workdir, String kbshortcut) {
        return winMenus.addStartupMenuItem(applicationName, executable, hideIfOpen,
                                           useMenuForExecutable, runMinimized,
                                           arguments, memo, shortcut, workdir, kbshortcut);
    }

    public boolean addStartupMenuItem(String applicationName, String executable, boolean hideIfOpen,
                                      boolean useMenuForExecutable, boolean runMinimized,
                                      String arguments, String memo, String shortcut,
                                      String workdir, String index, String kbshortcut) {
        return winMenus.addStartupMenuItem(applicationName, executable, hideIfOpen,
                                           useMenuForExecutable, runMinimized,
                                           arguments, memo, shortcut, workdir, index, kbshortcut);
    }

    /**
     * Mirrors deleteMenuItem without the menu parameter; the second overload also passes the
     * shortcut string on to WindowsMenus.
     */
    public boolean deleteStartupMenuItem(String applicationName) {
        return winMenus.deleteStartupMenuItem(applicationName);
    }

    public boolean deleteStartupMenuItem(String applicationName, String shortcut) {
        return winMenus.deleteStartupMenuItem(applicationName, shortcut);
    }

   // Windows desktop shortcuts

    public boolean addDesktopShortcut(String applicationName, String shortcutName, String executable, String arguments,
                                       String memo, String shortcut, String workdir) {
        // Desktop shortcuts take a separate shortcutName besides the shortcut argument; this form
        // has no flags and no kbshortcut, and the longer forms add them in the same order as
        // addStartupMenuItem.
        return winMenus.addDesktopShortcut(shortcutName, applicationName, executable, arguments, memo, shortcut, workdir);
    }

    public boolean addDesktopShortcut(String applicationName, String shortcutName, String executable, boolean hideIfOpen,
                                       boolean useMenuForExecutable, String arguments, String memo, String shortcut,
                                       String workdir, String kbshortcut) {
        return winMenus.addDesktopShortcut(shortcutName, applicationName, executable, hideIfOpen,
                                           useMenuForExecutable, arguments, memo, shortcut, workdir, kbshortcut);
    }

    public boolean addDesktopShortcut(String applicationName, String shortcutName, String executable, boolean hideIfOpen,
                                       boolean useMenuForExecutable, boolean runMinimized, String arguments, String memo, String shortcut,
                                       String workdir, String kbshortcut) {
        return winMenus.addDesktopShortcut(shortcutName, applicationName, executable, hideIfOpen,
                                           useMenuForExecutable, runMinimized, arguments, memo, shortcut, workdir, kbshortcut);
    }

    public boolean addDesktopShortcut(String applicationName, String shortcutName, String executable, boolean hideIfOpen,
                                       boolean useMenuForExecutable, boolean runMinimized,
                                       String arguments, String memo, String shortcut, String workdir, String index, String kbshortcut) {
        return winMenus.addDesktopShortcut(shortcutName, applicationName, executable, hideIfOpen,
                                           useMenuForExecutable, runMinimized, arguments, memo,
                                           shortcut, workdir, index, kbshortcut);
    }

    public boolean deleteDesktopShortcut(String applicationName, String shortcutName) {
        return winMenus.deleteDesktopShortcut(shortcutName, applicationName);
    }

    public boolean deleteDesktopShortcut(String applicationName, String shortcutName, String shortcut) {
        return winMenus.deleteDesktopShortcut(shortcutName, applicationName, shortcut);
    }

    /**
     * The getExecutable and getArguments methods call static WindowsMenus methods, so they never
     * use winMenus. Each comes in a form with and without useExec, and getArguments also takes a
     * prefix passed through last.
     */
    public String getExecutable(String arguments, boolean useMenuForArguments,
                                boolean useQuotes, String executable, String optionalExecutable) {
        return WindowsMenus.getExecutable(arguments, useMenuForArguments, useQuotes, executable, optionalExecutable);
    }

    public String getExecutable(String arguments, boolean useMenuForArguments,
                                boolean useQuotes, boolean useExec,
                                String executable, String optionalExecutable) {
        return WindowsMenus.getExecutable(arguments, useMenuForArguments, useQuotes,
                                          useExec, executable, optionalExecutable);
    }

    public String getArguments(String arguments, boolean useMenuForArguments,
                                boolean useQuotes, String executable, String optionalExecutable,
                                String prefix) {
        return WindowsMenus.getArguments(arguments, useMenuForArguments, useQuotes, executable, optionalExecutable, prefix);
    }

    public String getArguments(String arguments, boolean useMenuForArguments,
                                boolean useQuotes, boolean useExec,
                                String executable, String optionalExecutable, String prefix) {
        return WindowsMenus.getArguments(arguments, useMenuForArguments, useQuotes,
                                         useExec, executable, optionalExecutable, prefix);
    }

   // Other useful stuff

    public String getAncientShortPath(String verboseFilename) {
        // Passes the name to WindowsCommands unchanged; getSystemPath and getFreeDiskSpace below
        // are the same kind of pass-through, the latter returning WindowsCommands' boxed Long as
        // is.
        return WindowsCommands.getAncientShortPath(verboseFilename);
    }

    public String getSystemPath() {
        return WindowsCommands.getSystemPath();
    }

    public boolean windowsNT() {
        // Reports only what OS.isWindowsNT says; WindowsServices uses this same check, together
        // with the Windows 2000 and XP checks, to decide whether services can be installed at all.
        return OS.isWindowsNT();
    }

    public String windowsDirectory() {
        // This is the directory in which importWindowsRegistryEntries looks for the registry
        // editor.
        return WindowsDirs.getWindowsDirectory();
    }

    public String programManagerDirectory() {
        return WindowsDirs.getProgramManagerDirectory();
    }

    public Long getFreeDiskSpace(String diskName) {
        return WindowsCommands.getFreeDiskSpace(diskName);
    }

    public boolean installService(String serviceName, String serviceDisplayName, String executable, boolean startAutomatically) {
        // A new WindowsServices is made on every call, but the invoker file it runs is held in a
        // static field of that class, so once found it is shared by every instance. The result is
        // true only when the service's Parameters key afterwards holds a non-empty Application
        // value.
        WindowsServices wservices = new WindowsServices();
        return wservices.installService(serviceName, serviceDisplayName, executable, startAutomatically);
    }

    public boolean removeService(String serviceName) {
        // Success here means only that the invoker ran without an exception; nothing reads the
        // registry afterwards to confirm the removal.
        WindowsServices wservices = new WindowsServices();
        return wservices.removeService(serviceName);
    }

   // Windows registry

    public boolean addWindowsRegistry(String registryLocation, String name, String value) {
        // Registry methods are static calls into WindowsRegistry. String values go in as the
        // String type and Integer values as DWord, while append and prepend exist only for
        // strings.
        return WindowsRegistry.addWindowsRegistry(registryLocation, name, value);
    }

    public boolean addWindowsRegistry(String registryLocation, String name, Integer value) {
        return WindowsRegistry.addWindowsRegistry(registryLocation, name, value);
    }

    public boolean replaceWindowsRegistry(String registryLocation, String name, String value) {
        return WindowsRegistry.replaceWindowsRegistry(registryLocation, name, value);
    }

    public boolean replaceWindowsRegistry(String registryLocation, String name, Integer value) {
        return WindowsRegistry.replaceWindowsRegistry(registryLocation, name, value);
    }

    public boolean appendWindowsRegistry(String registryLocation, String name, String value) {
        return WindowsRegistry.appendWindowsRegistry(registryLocation, name, value);
    }

    public boolean prependWindowsRegistry(String registryLocation, String name, String value) {
        return WindowsRegistry.prependWindowsRegistry(registryLocation, name, value);
    }

    public boolean deleteWindowsRegistry(String registryLocation, String name) {
        return WindowsRegistry.deleteWindowsRegistry(registryLocation, name);
    }

    public String queryWindowsRegistry(String registryLocation, String name) {
        // Null when the helper run fails, when its results can't be read, or when the returned
        // status is not ok.
        return WindowsRegistry.queryWindowsRegistry(registryLocation, name);
    }

    public boolean importWindowsRegistryEntries(String filename) {
        // False unless running on Windows, the file exists, and Regedit.exe or Regedit32.exe is
        // found in the Windows directory.
        return WindowsRegistry.importWindowsRegistryEntries(filename);
    }

   // Error checking

    public static boolean isError() {
        // These four are static, unlike the rest, and read or reset error state held by
        // WindowsUtils. Registry import, registry query, and service install and remove record
        // their failures there through rememberError.
        return WindowsUtils.isError();
    }

    public static Throwable getLastException() {
        return WindowsUtils.getLastException();
    }

    public static String getLastError() {
        return WindowsUtils.getLastError();
    }

    public static void clearError() {
        WindowsUtils.clearError();
    }

    /**
     * Created with each WindowsOS and used only by the menu, startup and desktop shortcut methods;
     * the static helpers above never see it.
     */
    private WindowsMenus winMenus = new WindowsMenus();
}
