/*
 * Wizard panel that, on Windows, writes XNNetAPI's version and install path under
 * HKEY_LOCAL_MACHINE\SOFTWARE\XNTechnologies\XNNetAPI and queues those keys for removal at
 * uninstall. setActive runs setRegistry on each activation, logs any exception to apcInstall.log,
 * closes the log and advances by itself, because both navigation buttons are disabled. Unlike
 * APCRegistry, every value, including the path, goes in through direct WindowsOS registry writes
 * rather than java.util.prefs.
 */
package com.jalrevex.install.java;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;

public class APIRegistry extends WizardPanel implements InstallPropertyNames {

    public APIRegistry(PropertyList props, Log log) {
        super(props, log);
        
        setLayout(new BorderLayout());
        JLabel label = new JLabel("Configuring the registry", JLabel.CENTER);
        label.setFont(new Font("BigFont", Font.BOLD, 14));
        add(label);

        winOS = new WindowsOS();
    }
    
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

        // Nothing is written or queued when packageName is empty.
        if (name.length() > 0) {

            boolean ok = true;
            // The literals 1, 4, 10 and the empty qualifier match XNNetAPIVersion's constants but
            // do not read them, so a version change there must be repeated here. The
            // non-short-circuit &= still attempts every write after a failure.
            ok &= winOS.replaceWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\XNNetAPI" +
                    "\\version", "major", new Integer(1));
            ok &= winOS.replaceWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\XNNetAPI" +
                    "\\version", "minor", new Integer(4));
            ok &= winOS.replaceWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\XNNetAPI" +
                    "\\version", "patch", new Integer(10));
            ok &= winOS.replaceWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\XNNetAPI" +
                    "\\version", "qualifier", "");
            // The path write joins the same &= chain. If any of the five writes fails, ok stays
            // false and no uninstall entries are queued.
            ok &= winOS.replaceWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\XNNetAPI",
                                               "path", applicationPath);
            
            if (!ok) {
                CustomInstaller.logToInstaller("error writing XNNetAPI registry entries to HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies");
            }

            if (ok) {
                CustomUninstaller cu = new CustomUninstaller();

                try {
                    // Deletions are listed from the version key up to XNTechnologies itself, each
                    // child before its parent.
                    ok &= cu.deleteWindowsRegistryEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\XNNetAPI", "version");
                    ok &= cu.deleteWindowsRegistryEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies", "XNNetAPI");
                    ok &= cu.deleteWindowsRegistryEntry("HKEY_LOCAL_MACHINE\\SOFTWARE", "XNTechnologies");

                    // append gets the application directory after the deletions are queued, the
                    // same sequence the other panels use.
                    cu.append(applicationPath);

                    if (!ok) {
                        CustomInstaller.logToInstaller("unable to delete all XNNetAPI registry entries");
                    }
                } catch(Exception e) {
                    log(e);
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


    WindowsOS winOS;

    /**
     * False here, so debug does nothing. When it is true, debug prints to standard error as well
     * as writing to the log.
     */
    static final boolean debugging = false;

    /**
     * Created lazily on the same apcInstall.log path as the other panels.
     */
    static Log apcLog;

    void debug(String s) {
        if (debugging) {
            System.err.println(s);
            log(s);
        }
    }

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
