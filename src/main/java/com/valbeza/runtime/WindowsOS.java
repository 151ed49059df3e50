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

    public boolean addMenuItem(String menuName, String itemName, String dir, String executableFile,
                               String commandLineArguments, String windowStyle, String icon) {
        // Shortest of the four overloads: it passes only names, directory, executable, arguments,
        // window style and icon. It carries none of the flags, the Java command prefix or the user
        // that the longer forms add, and it returns winMenus' boolean as is.
        return winMenus.addMenuItem(menuName, itemName, dir, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addMenuItem(String menuName, String itemName, String dir, boolean useJavaCommandPrefix,
                               boolean useJavaConsole, String javaCommandPrefix, String executableFile, String commandLineArguments,
                               String windowStyle, String icon) {
        // Adds useJavaCommandPrefix, useJavaConsole and javaCommandPrefix; what the flags change is decided
        // inside WindowsMenus, and they are forwarded in the same order they arrive.
        return winMenus.addMenuItem(menuName, itemName, dir, useJavaCommandPrefix,
                                    useJavaConsole, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addMenuItem(String menuName, String itemName, String dir, boolean useJavaCommandPrefix,
                               boolean useJavaConsole, boolean hiddenWindow,
                               String javaCommandPrefix, String executableFile, String commandLineArguments,
                               String windowStyle, String icon) {
        // Same as the ten-argument form plus hiddenWindow, which sits after the two
        // earlier flags and before the string arguments, so calls written with positional literals
        // must keep that order.
        return winMenus.addMenuItem(menuName, itemName, dir, useJavaCommandPrefix,
                                    useJavaConsole, hiddenWindow,
                                    javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addMenuItem(String menuName, String itemName, String dir, boolean useJavaCommandPrefix,
                               boolean useJavaConsole, boolean hiddenWindow,
                               String javaCommandPrefix, String executableFile, String commandLineArguments,
                               String windowStyle, String icon, String user) {
        // Longest form. Icon goes just before user, and both are plain strings, so swapping
        // them still compiles; check the order when editing calls.
        return winMenus.addMenuItem(menuName, itemName, dir, useJavaCommandPrefix,
                                    useJavaConsole, hiddenWindow,
                                    javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, user);
    }

    /**
     * Removes by menu name and item name only; the three-argument form below also forwards the
     * user string, and both return the WindowsMenus result directly.
     */
    public boolean deleteMenuItem(String menuName, String itemName) {
        return winMenus.deleteMenuItem(menuName, itemName);
    }

    public boolean deleteMenuItem(String menuName, String itemName, String user) {
        return winMenus.deleteMenuItem(menuName, itemName, user);
    }

   // Windows startup menu items

    public boolean addStartupMenuItem(String menuName, String itemName, String dir,
                                      String executableFile, String commandLineArguments, String windowStyle, String icon) {
        // Only this shortest form takes a menuName, which WindowsMenus ignores. Later overloads
        // add useJavaCommandPrefix, useJavaConsole and javaCommandPrefix, then runMinimized, then
        // user, in the same positions as the matching desktop shortcut forms.
        return winMenus.addStartupMenuItem(menuName, itemName, dir, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix,
                                      boolean useJavaConsole, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                      String windowStyle, String icon) {
        return winMenus.addStartupMenuItem(itemName, dir, useJavaCommandPrefix,
                                           useJavaConsole, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix,
                                      boolean useJavaConsole, boolean runMinimized,
                                      String javaCommandPrefix, String executableFile, String commandLineArguments,
                                      String windowStyle, String icon) {
        return winMenus.addStartupMenuItem(itemName, dir, useJavaCommandPrefix,
                                           useJavaConsole, runMinimized,
                                           javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix,
                                      boolean useJavaConsole, boolean runMinimized,
                                      String javaCommandPrefix, String executableFile, String commandLineArguments,
                                      String windowStyle, String icon, String user) {
        return winMenus.addStartupMenuItem(itemName, dir, useJavaCommandPrefix,
                                           useJavaConsole, runMinimized,
                                           javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, user);
    }

    /**
     * Mirrors deleteMenuItem without the menu parameter; the second overload also passes the
     * user string on to WindowsMenus.
     */
    public boolean deleteStartupMenuItem(String itemName) {
        return winMenus.deleteStartupMenuItem(itemName);
    }

    public boolean deleteStartupMenuItem(String itemName, String user) {
        return winMenus.deleteStartupMenuItem(itemName, user);
    }

   // Windows desktop shortcuts

    public boolean addDesktopShortcut(String folderName, String shortcutName, String dir, String executableFile,
                                       String commandLineArguments, String windowStyle, String icon) {
        // Desktop shortcuts take a folderName besides the shortcutName; this form
        // has no flags and no user, and the longer forms add them in the same order as
        // addStartupMenuItem.
        return winMenus.addDesktopShortcut(shortcutName, folderName, dir, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addDesktopShortcut(String folderName, String shortcutName, String dir, boolean useJavaCommandPrefix,
                                       boolean useJavaConsole, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                       String windowStyle, String icon) {
        return winMenus.addDesktopShortcut(shortcutName, folderName, dir, useJavaCommandPrefix,
                                           useJavaConsole, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addDesktopShortcut(String folderName, String shortcutName, String dir, boolean useJavaCommandPrefix,
                                       boolean useJavaConsole, boolean runMinimized, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                       String windowStyle, String icon) {
        return winMenus.addDesktopShortcut(shortcutName, folderName, dir, useJavaCommandPrefix,
                                           useJavaConsole, runMinimized, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addDesktopShortcut(String folderName, String shortcutName, String dir, boolean useJavaCommandPrefix,
                                       boolean useJavaConsole, boolean runMinimized,
                                       String javaCommandPrefix, String executableFile, String commandLineArguments, String windowStyle, String icon, String user) {
        return winMenus.addDesktopShortcut(shortcutName, folderName, dir, useJavaCommandPrefix,
                                           useJavaConsole, runMinimized, javaCommandPrefix, executableFile,
                                           commandLineArguments, windowStyle, icon, user);
    }

    public boolean deleteDesktopShortcut(String folderName, String shortcutName) {
        return winMenus.deleteDesktopShortcut(shortcutName, folderName);
    }

    public boolean deleteDesktopShortcut(String folderName, String shortcutName, String user) {
        return winMenus.deleteDesktopShortcut(shortcutName, folderName, user);
    }

    /**
     * The getExecutable and getArguments methods call static WindowsMenus methods, so they never
     * use winMenus. Each comes in a form with and without useQuotes, and getArguments also takes the
     * commandLineArguments passed through last.
     */
    public String getExecutable(String dir, boolean useJavaCommandPrefix,
                                boolean useJavaConsole, String javaCommandPrefix, String executableFile) {
        return WindowsMenus.getExecutable(dir, useJavaCommandPrefix, useJavaConsole, javaCommandPrefix, executableFile);
    }

    public String getExecutable(String dir, boolean useJavaCommandPrefix,
                                boolean useJavaConsole, boolean useQuotes,
                                String javaCommandPrefix, String executableFile) {
        return WindowsMenus.getExecutable(dir, useJavaCommandPrefix, useJavaConsole,
                                          useQuotes, javaCommandPrefix, executableFile);
    }

    public String getArguments(String dir, boolean useJavaCommandPrefix,
                                boolean useJavaConsole, String javaCommandPrefix, String executableFile,
                                String commandLineArguments) {
        return WindowsMenus.getArguments(dir, useJavaCommandPrefix, useJavaConsole, javaCommandPrefix, executableFile, commandLineArguments);
    }

    public String getArguments(String dir, boolean useJavaCommandPrefix,
                                boolean useJavaConsole, boolean useQuotes,
                                String javaCommandPrefix, String executableFile, String commandLineArguments) {
        return WindowsMenus.getArguments(dir, useJavaCommandPrefix, useJavaConsole,
                                         useQuotes, javaCommandPrefix, executableFile, commandLineArguments);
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
