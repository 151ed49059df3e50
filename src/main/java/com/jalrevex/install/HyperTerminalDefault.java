/*
 * Installs the file listed in FILES by copying it from applicationDirectory plus m_srcSubFolder.
 * The copy goes to the folder where Utilities.FindInstalledPath finds it, or else to the Windows
 * System32 folder, with backups kept under applicationDirectory\backup. A target that already
 * exists is never overwritten. A missing source notes the error and aborts the install, while a
 * failed copy notes the error, marks the run unsuccessful and moves on. Doit runs DoitImp inline
 * when debugging or not forwarding to the framework, and otherwise on a new thread, returning at
 * once.
 */
package com.jalrevex.install;

import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsDirs;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.Date;

/**
 * class to install JalreVex_Default.ht
 *
 */
public class HyperTerminalDefault
    extends TestableInstallPanel
    implements Runnable ,
               InstallPropertyNames,
               InstallerConstants {

    final String[] FILES = new String [] {  "JalreVex_Default.ht" };

    static final String PRODUCT_NAME = "HyperTerminalDefault";

    final String DEPENDENCIES = "depends";

    /**
     * Subfolder of applicationDirectory that holds the source files; it is "depends" unless the
     * protected constructor supplies another.
     */
    String m_srcSubFolder = DEPENDENCIES;

    public HyperTerminalDefault(PropertyList properties, Log log) {
        super(PRODUCT_NAME, properties, log);
    }

    protected HyperTerminalDefault( String srcSubFolder , PropertyList properties , Log log) {
        super(PRODUCT_NAME, properties, log);

        // overide with passed values
        m_srcSubFolder = srcSubFolder;
    }

    public void run() {
        DoitImp();
    }

    protected void Doit() {
        if (!FORWARD_TO_FRAMEWORK || GetDebugging()) {
            DoitImp();
        } else {
            //fork another thread
            Thread t = new Thread(this);
            t.start();
        }
    }

    public void DoitImp() {
        log("*** " + PRODUCT_NAME + " *** Beginning installation");

        try {
            WindowsDirs dirs = new WindowsDirs();
            FileSystem fileSystem = new FileSystem();

            // With an empty applicationDirectory, startDirectory is just the separator, so the
            // source and backup paths resolve from the root.
            String startDirectory = getPropertyList().getProperty("applicationDirectory" , "") + File.separator;
            String depends = startDirectory + m_srcSubFolder + File.separator;
            String windowsDir = WindowsDirs.getWindowsDirectory() + File.separator + "System32";
            File backupDir = new File(startDirectory + "backup" + File.separator);
            File src, target;
            String pathName = new String();
            boolean installed = true;

            for (int i = 0; i < FILES.length; i++) {
                log("preparing to copy " + FILES[i]);
                pathName = FILES[i];
                src = new File(depends, pathName);
                // One missing source stops the whole loop through IdentifyError with abort, so
                // later files are not attempted.
                if (!src.exists()) {
                    IdentifyError(new String("Aborting installation. The source file required cannot be found. " + src.getAbsolutePath()), true, true);
                    return;
                }
                File targetDir;

                // if exists in location then use this path
                String filePath = Utilities.FindInstalledPath(fileSystem, FILES[i]);
                // An empty result from FindInstalledPath means no installed copy was located.
                if (filePath.length() == 0) {
                    // not found, use the System32 directory
                    targetDir = new File(windowsDir);
                } else {
                    targetDir = new File(filePath);
                }
                target = new File(targetDir, FILES[i]);

                if (!target.exists()) {
                    // The source's last-modified time is handed to InstallFileWithBackup along
                    // with the backup folder; a false result or an exception is noted without
                    // aborting, and installed becomes false.
                    try {

                        // install the file
                        if (Utilities.InstallFileWithBackup(src , new Date(src.lastModified()) , target , backupDir , fileSystem)) {
                        } else {
                            IdentifyError(new String("Failed to install file. " + target.getAbsolutePath()) , true , false);
                            installed = false;
                        }
                    } catch (Exception ex) {
                        // An exception while copying a single file is noted like a failed copy,
                        // and the loop continues.
                        IdentifyError(ex.getMessage(), true, false);
                        installed = false;
                    }
                } else {
                    log(target + " exists, skipping file copy.");
                }
            }
            // installed stays true when every target already existed, since skipped files count as
            // success.
            log("*** " + PRODUCT_NAME + " *** " + (installed ? "Successful install" : "Unsuccessful install"));
        } catch (Exception ex) {
            // Exceptions that escape the per-file handling end up here and abort the install.
            IdentifyError(new String(" Unexpected exception caught while installing the " + PRODUCT_NAME + " " + ex.getMessage() + ". Unable to register " + PRODUCT_NAME), true, true);
        }
    }

    /**
     * Always logs the message; doNote also passes it to note, and doAbort then calls abort.
     */
    private void IdentifyError(String errMsg, boolean doNote, boolean doAbort) {
        log(errMsg);
        if (doNote) {
            note(errMsg);
        }
        if (doAbort) {
            abort();
        }
    }
}
