/*
 * Wizard panel that, on Windows, adds a Start-menu item running the package's uninstaller and
 * queues that item's removal. createMenuItem reads the UninstallString registered for the
 * packageName property and splits it into executable and arguments. It then places an "Uninstall
 * <name>" item in the same menu folder that APControlMenu chooses. setActive runs it on each
 * activation, logs any exception to apcInstall.log, closes the log and advances by itself, because
 * both navigation buttons are disabled.
 */
package com.jalrevex.install.java;

import com.jalrevex.application.apcontrol.APControlVersion;
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JLabel;

public class APControlUninstallMenu extends WizardPanel implements InstallPropertyNames {

    public APControlUninstallMenu(PropertyList props, Log log) {
        super(props, log);
        
        setLayout(new BorderLayout());
        JLabel label = new JLabel("Creating menu item for the uninstaller", JLabel.CENTER);
        label.setFont(new Font("BigFont", Font.BOLD, 14));
        add(label);

        winOS = new WindowsOS();
    }
    
    public void setActive(boolean isActive) {
        if (isActive) {
            try {
                if (isWindows()) {
                    createMenuItem();
                }
            } catch (Exception e) {
                debug("exception while creating uninstaller menu");
                log(e);
            }
            
            stopLogging();
            showNextPanel();
        }
    }
    
    public void createMenuItem() throws Exception {
        winOS.clearError();
        
        String name = getPropertyList().getProperty("packageName", "");
        // Built from MAJOR and MINOR only: 3 and 0 give "3.0". It serves both as a registry key
        // suffix and as part of the menu name.
        String version = new String(Integer.toString(APControlVersion.MAJOR) + "." +
                                    Integer.toString(APControlVersion.MINOR));
        // An empty packageName skips everything.
        if (name.length() > 0) {
            // look for the versioned uninstall key first
            String menuKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + name;
            // Appends the version directly to the key, so name APControl looks up
            // Uninstall\APControl3.0 first. If that returns null, the unversioned
            // Uninstall\APControl is tried.
            String regValue = winOS.queryWindowsRegistry(menuKey + version, "UninstallString");
            if (regValue == null) {
                regValue = winOS.queryWindowsRegistry(menuKey, "UninstallString");
            }
            
            // A missing or empty UninstallString creates no menu item.
            if (regValue != null && regValue.length() > 0) {
                String uninstallerCommand = regValue;
                String commandArgs = "";
                int argPos = -1;
                if (uninstallerCommand.charAt(0) == '"') {
                    argPos = uninstallerCommand.substring(1).indexOf("\"") + 1;
                } else {
                    // an unquoted path may hold spaces, so split at the first space after the .exe
                    argPos = uninstallerCommand.indexOf(" ", Math.max(0, uninstallerCommand.toLowerCase().indexOf(".exe")));
                }
                if (argPos > 0) {
                    commandArgs = uninstallerCommand.substring(argPos);
                    uninstallerCommand = uninstallerCommand.substring(0, argPos);
                    if (uninstallerCommand.charAt(0) == '"') {
                        // drop the quotes around the command
                        uninstallerCommand = uninstallerCommand.substring(1);
                        commandArgs = commandArgs.substring(1);
                    }
                }
                // File splits the command into the bare executable name and its folder, and the
                // folder becomes the item's working directory.
                File uninstaller = new File(uninstallerCommand);
                uninstallerCommand = uninstaller.getName();
                String workingDir = uninstaller.getParent();
                String itemName = "Uninstall " + name;
                String description = "";
                String iconPath = "";
                String menuName = "APControl" + version;
                int iconID = 1;
                // This local WindowsOS shadows the field for the rest of the block.
                WindowsOS winOS = new WindowsOS();
                String folder = GetMenusDir(winOS) + "\\JalreVex Applications";
                String menuFolder = "JalreVex Applications\\" + menuName;
                // When JalreVex Applications is missing under the menus folder, the item goes in
                // a top-level APControl3.0 menu. This mirrors APControlMenu's fallback, so the
                // uninstall item shares a menu with the APControl shortcut.
                boolean APControlApplicationsExists = new File(folder).exists();
                if (!APControlApplicationsExists)
                    menuFolder = menuName;

                debug("menuName " + menuName);
                debug("itemName " + itemName);
                debug("uninstallCommand " + uninstallerCommand);
                debug("commandArgs " + commandArgs);
                debug("workingDir " + workingDir);
                debug("menuFolder " + menuFolder);

                winOS.addMenuItem(menuFolder, itemName, workingDir, uninstallerCommand, commandArgs, description, iconPath);

                String dir = getPropertyList().getProperty("applicationDirectory", "");
                CustomUninstaller cu = new CustomUninstaller();
                
                // The removal is queued with exactly the folder and item name just used for
                // addMenuItem.
                cu.deleteWindowsMenuItem(menuFolder, itemName, "currentUser");
                cu.append(dir);
            }
        }
    }
    
    /**
     * Disable both the next and back (previous) buttons.
     */
    public boolean isNextButtonEnabled() {
        return false;
    }

    public boolean isPreviousButtonEnabled() {
        return false;
    }

    /**
     * Performs the same lookup as APControlMenu.GetMenusDir. It tries the running family's Shell
     * Folders key first and the other key when the value is null or empty. A trailing separator is
     * added, and null is returned when neither key has a Programs value.
     */
    public String GetMenusDir(WindowsOS winOS) {
        String menuDir = null;

        if (winOS.windowsNT()) {
            menuDir = winOS.queryWindowsRegistry(WinNtRegKey, "Programs");

            if (menuDir == null || menuDir.length() <= 0) {
                menuDir = winOS.queryWindowsRegistry(Win95RegKey, "Programs");
            }
        } else { // windows 95 or 98
            menuDir = winOS.queryWindowsRegistry(Win95RegKey, "Programs");

            if (menuDir == null || menuDir.length() <= 0) {
                menuDir = winOS.queryWindowsRegistry(WinNtRegKey, "Programs");
            }
        }

        if (menuDir != null) {
            if (!menuDir.endsWith(File.separator)) {
                menuDir += File.separator;
            }
        }

        if (menuDir != null) {
            log("menus dir " + menuDir);
        }

        return menuDir;
    }

    void debug(String s) {
        if (debugging) {
            log(s);
        }
    }

    private static final String WinNtRegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\WinNT\\CurrentVersion\\Explorer\\Shell Folders";
    private static final String Win95RegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";

    WindowsOS winOS;

    /**
     * True here, so every debug call is written to the log.
     */
    static final boolean debugging = true;

    /**
     * Shared by all instances of this panel. It is opened lazily on apcInstall.log and closed by
     * stopLogging before the panel advances.
     */
    static Log apcLog;

    private static void log(String s) {
        startLog();
        apcLog.write(s);
    }

    private static void log(Exception e) {
        startLog();
        apcLog.setLogging(true);
        apcLog.write(e);
    }

    private static void startLog() {
        if (apcLog == null) {
            apcLog = new Log("c:\\", "apcInstall.log");
            apcLog.setLogging(true);
        }
    }

    private static void stopLogging() {
        if (apcLog != null) {
            apcLog.stopLogging();
        }
    }
}
