/*
 * Creates a Start menu shortcut for one application under the shared JalreVex Applications folder
 * and registers its removal with the uninstaller. The main constructor derives every name from the
 * packageName property, and the protected constructors call it first and then overwrite selected
 * fields. Doit resolves the per-user Programs folder through GetStartMenuDir, makes sure the
 * shared folder exists and adds the menu item for the executable in the exe subfolder. On success
 * it records two menu deletions with CustomUninstaller. Doit runs on the calling thread.
 */
package com.jalrevex.install;

import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsMenus;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.util.PropertyList;

import java.io.File;

/**
 *
 * Installs a start menu shortcut for the application under the
 * JalreVex Applications folder
 *
 */

public class JalreVexApplicationMenu
    extends TestableInstallPanel {
    
    String m_subMenuName;
    
    String m_menuItemName;
    
    String m_exeSubFolder;
    
    String m_exeFilename;
    
    String m_productVersion;
    
    String m_iconFilename;
    
    public final String BIN_FOLDER = "bin";
    
    /**
     * Per-user Shell Folders keys; GetStartMenuDir reads the Programs value from one and falls
     * back to the other.
     */
    private static final String WinNtRegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\WinNT\\CurrentVersion\\Explorer\\Shell Folders";
    private static final String Win95RegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
    
    public JalreVexApplicationMenu(PropertyList properties , Log log) {
        super("Start Menu Shortcuts." , properties , log);
        // Package properties come from properties.getPropertyList(), a nested list, rather than
        // from properties itself.
        PropertyList subSystem = properties.getPropertyList();

        // get the application properties
        String applicationName = subSystem.getProperty("packageName" , "");
        m_productVersion = subSystem.getProperty("packageVersion" , "");
        m_subMenuName = applicationName;
        // With packageName Foo, the defaults are sub menu and item Foo, executable Foo.exe in bin
        // and icon Foo.ico; an empty packageName gives .exe and .ico.
        m_exeFilename = m_subMenuName + ".exe";
        m_exeSubFolder = BIN_FOLDER;
        m_menuItemName = m_subMenuName;
        m_iconFilename = m_menuItemName + ".ico";
    }
    
    /**
     * Overrides only the item name and executable; the sub menu and icon keep the values derived
     * from packageName.
     */
    protected JalreVexApplicationMenu(String menuItemName , String exeFilename , String exeSubFolder , PropertyList properties , Log log) {
        this(properties , log);
        
        // overide with passed values
        m_menuItemName = menuItemName;
        m_exeFilename = exeFilename;
        m_exeSubFolder = exeSubFolder;
    }
    
    /**
     * Only the sub menu changes; the item name, executable and icon still come from packageName.
     */
    protected JalreVexApplicationMenu(String subMenuName , PropertyList properties , Log log) {
        this(properties , log);
        
        // overide with passed values
        m_subMenuName = subMenuName;
    }
    
    protected JalreVexApplicationMenu(String subMenuName , String menuItemName , String exeFilename , String exeSubFolder , String iconFilename , PropertyList properties , Log log) {
        this(properties , log);
        
        // overide with passed values
        m_subMenuName = subMenuName;
        m_menuItemName = menuItemName;
        m_exeFilename = exeFilename;
        m_exeSubFolder = exeSubFolder;
        m_iconFilename = iconFilename;
    }
    
    /**
     * Creates the shortcut under "JalreVex Applications\<sub menu>". If the shared folder is
     * missing and cannot be created, it falls back to a top-level folder named after the menu
     * item. Exceptions are logged and not rethrown.
     */
    protected void Doit() {
        try {
            log("*** " + m_menuItemName + " Start Menu Shortcuts *** Beginning installation");
            
            // get the base application path
            String startDirectory = getPropertyList().getProperty("applicationDirectory" , "");
            // With applicationDirectory C:\App and the default bin folder, the shortcut targets
            // C:\App\bin\Foo.exe.
            String exeFolder = startDirectory + File.separator + m_exeSubFolder;
            
            debug("Icon filename is " + m_iconFilename);
            
            boolean jalrevexApplications = true;
            String menuFolder = "JalreVex Applications" + File.separator + m_subMenuName;
            WindowsRegistry registry = new WindowsRegistry();
            WindowsMenus menus = new WindowsMenus();
            // File.mkdir creates only the last level, so the shared folder can be made only when
            // the Programs folder already exists.
            File jalrevexApplicationsMenuItem = new File(GetStartMenuDir(registry) + File.separator + "JalreVex Applications");
            debug("JalreVex Applications menu item is " + jalrevexApplicationsMenuItem.getAbsolutePath());
            if (!jalrevexApplicationsMenuItem.exists()) {
                jalrevexApplications = jalrevexApplicationsMenuItem.mkdir();
            }
            if (!jalrevexApplications) {
                // In the fallback case, the uninstall entries below still name the "JalreVex
                // Applications" parent, even though nothing was created under it.
                menuFolder = m_menuItemName;
                log("Unable to create JalreVex Applications Start sub menu. Making app specific menu tree.");
                if (new File(GetStartMenuDir(registry) + File.separator + menuFolder).mkdir()) {
                } else {
                    log("ERROR - Unable to create any start menu entry.  Exiting start menu install.");
                    return;
                }
            } else {
                debug("Created JalreVex Applications start menu subtree");
            }
            
            debug("menuFolder " + menuFolder);
            debug("menuItemName " + m_menuItemName);
            debug("exeFolder " + exeFolder);
            debug("exeFilename " + m_exeFilename);
            // The shortcut gets empty arguments and description; the icon is read from
            // applicationDirectory itself, not from the exe subfolder.
            if (!menus.addMenuItem(menuFolder, m_menuItemName, exeFolder, m_exeFilename, "", "", (startDirectory + File.separator + m_iconFilename) )) {
                log("Failed to create " + m_menuItemName + " menu item.");
            } else {
                // if successfully, remember to remove it with the uninstaller
                CustomUninstaller uninstaller = new CustomUninstaller();
                // Uninstaller entries are recorded only after the menu item exists, and a failed
                // entry is logged without removing the shortcut.
                boolean created = uninstaller.deleteWindowsMenuItem(menuFolder, m_menuItemName, "currentUser" );
                if (!created) {
                    log("Unable to create entry in CustomUninstaller for " + m_menuItemName);
                } else {
                    log("adding to uninstaller: delete menu item for " + menuFolder + File.separator + m_menuItemName);
                }
                
                // Also schedules removal of this application's sub menu under the shared folder.
                created = uninstaller.deleteWindowsMenuItem("JalreVex Applications", m_subMenuName, "currentUser" );
                if (!created) {
                    log("Unable to create entry in CustomUninstaller for " + m_subMenuName);
                } else {
                    log("adding to uninstaller: delete menu item for " + m_subMenuName);
                }
                
                // The application directory is appended to the uninstaller only when forwarding to
                // the framework.
                if (FORWARD_TO_FRAMEWORK) {
                    uninstaller.append(startDirectory);
                }
                
                log("*** " + m_menuItemName + " " + " Start Menu Shortcuts *** Successful install");
            }
        } catch (Exception ex) {
            String message = "Unexpeceted exception in JalreVexApplicationMenu::Doit " + ex.getMessage();
            System.err.println(message);
            log(message, ex);
        }
    }
    
    /** get the start menu dir*/
    public String GetStartMenuDir(WindowsRegistry registry) {
        String menus = null;
        // os.name must equal "Windows NT" exactly; any other name, including other Windows
        // versions, tries the Windows key first.
        if (System.getProperties().getProperty("os.name").equals("Windows NT")) {
            menus = WindowsRegistry.getData(WinNtRegKey, "Programs" );
            if (menus == null || menus.length() <= 0) {
                menus = WindowsRegistry.getData(Win95RegKey, "Programs" );
            }
        } else {
            menus = WindowsRegistry.getData(Win95RegKey, "Programs" );
            if (menus == null || menus.length() <= 0) {
                menus = WindowsRegistry.getData(WinNtRegKey, "Programs" );
            }
        }
        // Returns null when neither key has a Programs value; otherwise the result always ends
        // with a separator.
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
