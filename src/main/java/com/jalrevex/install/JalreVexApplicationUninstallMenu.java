/*
 * Adds a Start menu item that runs the application's registered uninstaller and schedules that
 * item's own removal. CreateUninstallMenuItem looks up UninstallString under the Uninstall
 * registry key for packageName, or uses uninstall.exe in applicationDirectory when not forwarding
 * to the framework. It then splits the command line into an executable and its arguments. The item
 * goes into JalreVex Applications plus the sub menu under the folder GetStartMenuDir returns, or
 * into a folder named after the item when that path is missing. Two deletions are recorded with
 * CustomUninstaller. Doit runs on the calling thread and logs any exception instead of passing it
 * on.
 */
package com.jalrevex.install;

import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsMenus;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.runtime.WindowsUtils;
import com.valbeza.util.PropertyList;

import java.io.File;

public class JalreVexApplicationUninstallMenu
    extends TestableInstallPanel {

    /**
     * Default names target the shared "JalreVex Applications" folder. The constructor reads
     * packageVersion and sets applicationName, but neither is used.
     */
    String m_subMenuName = null;
    String m_menuItemName = null;

    public JalreVexApplicationUninstallMenu(PropertyList properties , Log log) {
        super("Uninstall menu", properties , log);
        PropertyList subSystem = properties.getPropertyList();

        // get the application properties
        String applicationName  = "";
        String productVersion = subSystem.getProperty("packageVersion" , "");
        m_menuItemName = "Uninstall JalreVex Applications";
        m_subMenuName = "JalreVex Applications";
    }

    /**
     * Calls the main constructor first so both fields get their defaults, then overwrites them.
     */
    protected JalreVexApplicationUninstallMenu(String subMenuName, String menuItemName , PropertyList properties , Log log) {
        this(properties , log);

        // overide with passed values
        m_subMenuName = subMenuName;
        m_menuItemName = menuItemName;
    }

    protected void Doit() {
        try {
            CreateUninstallMenuItem();
        }
        catch (Exception ex) {
            log("unexpected exception while making uninstall start menu " +
                ex.getMessage());
        }
    }

    /**
     * Creates start menu entry to uninstall application
     */
    public void CreateUninstallMenuItem() throws Exception {

        log("*** " + m_menuItemName + " Start Menu Shortcuts *** Beginning installation");
        String key = null;
        String productVersion = null;
        String applicationDirectoryPath = null;
        WindowsRegistry r = new WindowsRegistry();
        WindowsUtils u = new WindowsUtils();
        WindowsMenus menus = new WindowsMenus();

        u.clearError();

        // get the application properties
        String applicationName  =  getPropertyList().getProperty("packageName" , "");
        // These come from the panel's property list, whereas the constructor read packageVersion
        // from the nested list.
        productVersion = getPropertyList().getProperty("packageVersion" , "");
        applicationDirectoryPath = getPropertyList().getProperty("applicationDirectory" , "");

        // With an empty packageName nothing is looked up or created, and only the opening log line
        // is written.
        if (applicationName.length() > 0) {

            // look up the uninstall command in the registry
            key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + applicationName;
            log("Registry key for uninstall command search is " + key );
            // The versioned key, for example ...\Uninstall\Foo 1.0, is tried before the plain
            // ...\Uninstall\Foo.
            String uninstallCommandLine = WindowsRegistry.getData(key + " " + productVersion, "UninstallString");
            if (uninstallCommandLine == null ) {
                uninstallCommandLine = WindowsRegistry.getData(key, "UninstallString");
            }
            // When not forwarding, the registry result is discarded and the uninstaller is taken
            // to be uninstall.exe in applicationDirectory.
            if (!FORWARD_TO_FRAMEWORK) {
                uninstallCommandLine = applicationDirectoryPath + File.separator + "uninstall.exe";
            }
            // The length check keeps charAt(0) below from failing on an empty string.
            if ((uninstallCommandLine != null) && (uninstallCommandLine.length() > 0) ) {

                String uninstallCommand = uninstallCommandLine;
                String programArgs2 = "";

                // check for quotes
                int quoteAt = -1;
                if (uninstallCommandLine.charAt(0) == '\"') {
                    quoteAt = uninstallCommandLine.substring(1).indexOf("\"");
                    quoteAt++;
                } else {
                    // an unquoted path may hold spaces, so split at the first space after the .exe
                    quoteAt = uninstallCommandLine.indexOf(" ", Math.max(0, uninstallCommandLine.toLowerCase().indexOf(".exe")));
                }

                // get the command line args and command
                if (quoteAt > 0 ) {
                    programArgs2 = uninstallCommandLine.substring(quoteAt);
                    uninstallCommand = uninstallCommandLine.substring(0, quoteAt);
                    // In the quoted case the command still begins with the opening quote and the
                    // args with the closing one, so one character is dropped from each; the args
                    // keep their leading space, as in " /s".
                    if (uninstallCommand.charAt(0) == '\"') {
                        // drop the surrounding quotes
                        uninstallCommand = uninstallCommand.substring(1);
                        programArgs2 = programArgs2.substring(1);
                    }
                }
                log("Uninstall command line is " + uninstallCommand);
                log("Command line args are " + programArgs2);
                // The item runs the executable's file name with its parent folder as the working
                // directory; a bare file name gives a null working directory.
                File f = new File(uninstallCommand);
                String execCommand = f.getName();
                String workingDir = f.getParent();

                // icon
                String startupIconFilename = "";

                // With the default fields this is JalreVex Applications\JalreVex Applications.
                String menuFolder = "JalreVex Applications" + File.separator + m_subMenuName;
                String description = "";

                debug("uninstall menu debug");
                debug("menuFolder " + menuFolder);
                debug("menuItemName " + m_menuItemName);
                debug("uninstallCommand " + uninstallCommand);
                debug("commandArgs " + programArgs2);
                debug("workingDir " + workingDir);
                debug("execCommand " + execCommand);

                File jalrevexApplications = new File(GetStartMenuDir(r) + File.separator + menuFolder);
                debug("jalrevexApplications " + jalrevexApplications.getAbsolutePath());
                // No folder is created here; when the path is missing the item is placed under a
                // folder named after the menu item.
                if (!jalrevexApplications.exists()) {
                    menuFolder = m_menuItemName;
                    log("Unable to find JalreVex Applications Start menu");
                }
                // The item has an empty description and icon.
                boolean created = menus.addMenuItem(menuFolder,
                                                    m_menuItemName,
                                                    workingDir, execCommand,
                                                    programArgs2, description,
                                                    startupIconFilename);
                if (!created) {
                    log("Unable to create menu item " + menuFolder + File.separator + m_menuItemName);
                } else {

                    // create entries in uninstaller
                    // if successfully, remember to remove it with the uninstaller
                    CustomUninstaller uninstaller = new CustomUninstaller();

                    created = uninstaller.deleteWindowsMenuItem(menuFolder, m_menuItemName, "currentUser" );
                    if (!created) {
                        log("Unable to create entry in CustomUninstaller for " + m_menuItemName);
                    } else {
                        log("adding to uninstaller: delete menu item for " + menuFolder + File.separator + m_menuItemName);
                    }
                    // After this call created holds the result of the sub menu registration, which
                    // decides the log line at the end.
                    created = uninstaller.deleteWindowsMenuItem("JalreVex Applications", m_subMenuName, "currentUser" );
                    if (!created) {
                        log("Unable to create entry in CustomUninstaller for " + m_subMenuName);
                    } else {
                        log("adding to uninstaller: delete menu item for " + m_subMenuName);
                    }

                    if (FORWARD_TO_FRAMEWORK) {
                        uninstaller.append(applicationDirectoryPath);
                    }

                    log("*** " + m_menuItemName + " " + " Start Menu Shortcuts *** Successful install");
                }

                // created is false here if addMenuItem failed or if the last uninstaller
                // registration failed.
                if (created) {
                    log("*** " + m_menuItemName + " " + " Start Menu Shortcuts *** Successful install");
                }
            }
        }
    }

    /**
     * Same lookup as JalreVexApplicationMenu.GetStartMenuDir: the WinNT key is tried first only
     * when os.name is exactly Windows NT, the result is null when neither key has Programs, and
     * otherwise it is a path ending in a separator.
     */
    public String GetStartMenuDir(WindowsRegistry registry) {
        String menus = null;
        if (System.getProperties().getProperty("os.name").equals("Windows NT")) {
            menus = WindowsRegistry.getData("HKEY_CURRENT_USER\\Software\\Microsoft\\WinNT\\CurrentVersion\\Explorer\\Shell Folders", "Programs" );
            if (menus == null || menus.length() <= 0) {
                menus = WindowsRegistry.getData("HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders", "Programs" );
            }
        } else {
            menus = WindowsRegistry.getData("HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders", "Programs" );
            if (menus == null || menus.length() <= 0) {
                menus = WindowsRegistry.getData("HKEY_CURRENT_USER\\Software\\Microsoft\\WinNT\\CurrentVersion\\Explorer\\Shell Folders", "Programs" );
            }
        }
        if (menus != null) {
            if (!menus.endsWith(File.separator)) {
                menus += File.separator;
            }
        }
        if (menus != null ) {
            debug("menus dir " + menus );
        }
        return menus;
    }
}
