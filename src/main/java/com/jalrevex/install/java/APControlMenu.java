/*
 * Wizard panel that adds the APControl Start-menu shortcut during install and queues its removal
 * for uninstall. The first activation runs setupStartupMenu, marks the panel done and advances.
 * Later activations only advance, until reset clears the flag. setupStartupMenu finds the user's
 * Programs menu folder through GetMenusDir and makes sure an JalreVex Applications sub-folder
 * exists. It falls back to a top-level APControl3.0 menu when that folder cannot be created.
 */
package com.jalrevex.install.java;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JLabel;

public class APControlMenu extends WizardPanel implements InstallPropertyNames, InstallerConstants
{
    public APControlMenu(PropertyList properties, Log log)
    {
        super(properties, log);
        
        // Construct GUI     
        setLayout(new BorderLayout());

        m_label = new JLabel("Installing APControl Menu Shortcuts.", JLabel.CENTER);
        m_label.setFont(new Font("BigFont", Font.BOLD, 14));
        add(m_label, java.awt.BorderLayout.CENTER);
    }
    
    public boolean isPreviousButtonEnabled()
    {
        return false;       
    }
    
    public boolean isNextButtonEnabled()
    {
        return false;
    }
    
    /**
     * Clears the run-once flag so the next activation creates the shortcut again.
     */
    public void reset()
    {
        m_panelActivated = false;
    }
    
    public void setActive(boolean active)
    {
        if (active)
        {
            if (m_panelActivated)
            {
                showNextPanel();
            }
            else
            {
                // Any exception from menu setup is logged; the panel is still marked activated
                // and moves on.
                try
                {
                    setupStartupMenu();
                }
                catch (Exception e)
                {
                    log(e);
                }
                
                m_panelActivated = true;
                showNextPanel();
            }
        }
    }
    
    private void setupStartupMenu()
    {
        CustomInstaller ci = new CustomInstaller();
        boolean createdFolder = true;

        String dir = getPropertyList().getProperty("applicationDirectory", "");
        // dir\bin is passed as the third addMenuItem argument, the slot APControlUninstallMenu
        // fills with the uninstaller's working directory.
        String workingDir = dir + "\\bin";
        String iconname = "APControl";
        String menu = "JalreVex Applications" + "\\" + "APControl3.0";

        WindowsOS windowsOS = new WindowsOS();
        
        // createdFolder stays true when the folder already exists; only a failed mkdir turns it
        // false.
        File folder = new File(GetMenusDir(windowsOS) + "\\" + "JalreVex Applications");
        if (!folder.exists())
            createdFolder = folder.mkdir();

        if (!createdFolder)     // no write access
        {
            // The fallback places the shortcut in a top-level APControl3.0 menu instead of under
            // JalreVex Applications.
            menu = "APControl3.0";
            ci.logToInstaller("Unable to create JalreVex Applications sub menu");
        }

        boolean result = windowsOS.addMenuItem(menu, iconname, workingDir, "APControl.exe", "", "", dir + "\\APControl.ico");
        if (!result)
            ci.logToInstaller("Failed to create APControl menu item.");
        ci.logToInstaller("Installed APControl shortcuts.");

        CustomUninstaller cu = new CustomUninstaller();

        // The removal is queued with the same menu path and item name just used, so the fallback
        // choice above decides which entry the uninstaller deletes.
        cu.deleteWindowsMenuItem(menu, iconname, "currentUser");

        cu.append(dir);
        debug("uninstaller menu to delete: APControl3.0\\APControl");
    }
    
    /**
     * Reads the Programs value from the Shell Folders key for the running Windows family, and
     * tries the other key when the first gives null or empty. A trailing separator is added when
     * missing, and null is returned when neither key has a value.
     */
    public String GetMenusDir(WindowsOS winOS)
    {
        String menuDir = null;

        if (winOS.windowsNT())
        {
            menuDir = winOS.queryWindowsRegistry(WinNtRegKey, "Programs");

            if (menuDir == null || menuDir.length() <= 0)
                menuDir = winOS.queryWindowsRegistry(Win95RegKey, "Programs");
        }
        else            // windows 95 or 98
        {
            menuDir = winOS.queryWindowsRegistry(Win95RegKey, "Programs");

            if (menuDir == null || menuDir.length() <= 0)
                menuDir = winOS.queryWindowsRegistry(WinNtRegKey, "Programs");
        }

        if (menuDir != null)
            if (!menuDir.endsWith(File.separator))
                menuDir += File.separator;

        if (menuDir != null)
            log("menus dir " + menuDir);
        
        return menuDir;
    }

/**
 * Shell Folders keys under HKEY_CURRENT_USER whose Programs value GetMenusDir reads.
 */
private static final String WinNtRegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\WinNT\\CurrentVersion\\Explorer\\Shell Folders";
private static final String Win95RegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";

    /**
     * Run-once flag, set after the first activation and cleared by reset.
     */
    boolean m_panelActivated = false;
    
    JLabel m_label;
    
    void debug(String s) { if (debugging) { System.err.println(s); log(s); } }
    /**
     * False here, so debug neither prints nor logs.
     */
    static final boolean debugging = false;
    /**
     * Created lazily by startLog on the same apcInstall.log path that the other panels use.
     */
    static Log uninstallLog = null;
    private static void log(String s) { startLog(); { uninstallLog.write(s); } }
    private static void log(Exception x) { startLog(); { uninstallLog.setLogging(true); uninstallLog.write(x); } }
    private static void startLog()
    {
        if (uninstallLog == null)
        {
            uninstallLog = new Log("c:\\", "apcInstall.log");
            uninstallLog.setLogging(true);
        }
    }
    private static void stopLogging()
    {
        if (uninstallLog != null)
        {
            uninstallLog.stopLogging();
        }
    }
}
