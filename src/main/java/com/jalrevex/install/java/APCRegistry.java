/*
 * Wizard panel that, when shown on Windows, records APControl's version, license and install
 * directory, then queues their removal for uninstall. setActive runs setRegistry on each
 * activation, logs any exception to a file, closes the log and moves straight on, since both
 * navigation buttons are disabled. The version numbers are written through WindowsOS directly to
 * the registry keys that java.util.prefs uses, while the license and path go through the
 * Preferences system root. Both therefore land under the same XNTechnologies/APControl node.
 */
package com.jalrevex.install.java;

import com.jalrevex.application.apcontrol.APControlVersion;
import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.prefs.Preferences;

import javax.swing.JLabel;

public class APCRegistry extends WizardPanel implements InstallPropertyNames {

    public APCRegistry(PropertyList props, Log log) {
        super(props, log);
        
        setLayout(new BorderLayout());
        JLabel label = new JLabel("Configuring the registry", JLabel.CENTER);
        label.setFont(new Font("BigFont", Font.BOLD, 14));
        add(label);

        winOS = new WindowsOS();
    }
    
    /**
     * Deactivation does nothing. On activation, an exception from setRegistry is logged instead of
     * halting the wizard.
     */
    public void setActive(boolean isActive) {
        if (isActive) {
            try {
                if (isWindows()) {
                    setRegistry();
                }
            } catch (Exception e) {
                debug("exception while configuring registry");
                log(e);
            }
            
            stopLogging();
            showNextPanel();
        }
    }
    
    public void setRegistry() throws Exception {
        winOS.clearError();
        
        String name = getPropertyList().getProperty("packageName", "");
        String packageVersion = getPropertyList().getProperty("packageVersion", "");
        String applicationPath = getPropertyList().getProperty("applicationDirectory", "");
        debug("package name for uninstall menu is " + name);

        // An empty packageName property skips every write and every uninstall entry.
        if (name.length() > 0) {

            boolean ok = true;
            // The non-short-circuit &= runs all four writes even after one fails, so ok ends true
            // only when every write succeeded. For example, a failed minor write still lets the
            // patch and qualifier writes run. The slash before each capital matches how
            // java.util.prefs stores uppercase letters of node names under JavaSoft\Prefs on
            // Windows.
            ok &= winOS.replaceWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs\\/X/N/Technologies" +
                    "\\/A/P/Control\\version", "major", new Integer(APControlVersion.MAJOR));
            ok &= winOS.replaceWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs\\/X/N/Technologies" +
                    "\\/A/P/Control\\version", "minor", new Integer(APControlVersion.MINOR));
            ok &= winOS.replaceWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs\\/X/N/Technologies" +
                    "\\/A/P/Control\\version", "patch", new Integer(APControlVersion.PATCH));
            ok &= winOS.replaceWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs\\/X/N/Technologies" +
                    "\\/A/P/Control\\version", "qualifier", APControlVersion.QUALIFIER);
            if (!ok) {
                CustomInstaller.logToInstaller("error writing APControl registry entries to System preferences");
            }


            // write APC info to System Preferences
            Preferences systemPrefs = Preferences.systemRoot();

            // These Preferences writes run whether or not the registry writes succeeded. On
            // Windows, systemRoot maps to HKEY_LOCAL_MACHINE\SOFTWARE\JavaSoft\Prefs, so the
            // license node sits beside the version key written above.
            Preferences node = systemPrefs.node("XNTechnologies/APControl/license");
            node.put("keytext", APControlVersion.BASIC_LICENSE);

            // The install directory is stored as "path" on the APControl node itself, not under
            // license or version.
            systemPrefs.node("XNTechnologies/APControl").put("path", applicationPath);

            // Uninstall entries are queued only when all four version writes succeeded.
            if (ok) {
                CustomUninstaller cu = new CustomUninstaller();

                try {
                    // Deletions are listed with the deepest keys first, followed by /A/P/Control
                    // and then /X/N/Technologies.
                    ok &= cu.deleteWindowsRegistryEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs\\/X/N/Technologies\\/A/P/Control", "version");
                    ok &= cu.deleteWindowsRegistryEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs\\/X/N/Technologies\\/A/P/Control", "license");
                    ok &= cu.deleteWindowsRegistryEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs\\/X/N/Technologies\\/A/P/Control", "/Application");
                    ok &= cu.deleteWindowsRegistryEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs\\/X/N/Technologies", "/A/P/Control");
                    ok &= cu.deleteWindowsRegistryEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs", "/X/N/Technologies");

                    // append receives the application directory after the deletions are queued,
                    // the same sequence the other panels here use.
                    cu.append(applicationPath);

                    if (!ok) {
                        CustomInstaller.logToInstaller("unable to delete all APControl Sytem Prefs registry entries");
                    }
                } catch(Exception e) {
                }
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

    void debug(String s) {
        if (debugging) {
            log(s);
        }
    }

    WindowsOS winOS;

    /**
     * Fixed to true here, so every debug message goes to the log file.
     */
    static final boolean debugging = true;

    /**
     * Shared by all instances of this panel. startLog creates it on the first write, pointing at
     * apcInstall.log at the root of drive C.
     */
    static Log apcLog;

    private static void log(String s) {
        startLog();
        apcLog.write(s);
    }

    /**
     * Unlike the String overload, this calls setLogging(true) before every write.
     */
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

    /**
     * Does nothing if no message was ever written, because apcLog is still null.
     */
    private static void stopLogging() {
        if (apcLog != null) {
            apcLog.stopLogging();
        }
    }

}
