/*
 * Copies seven Visual Basic runtime DLL and OCX files from the Depends subfolder of the
 * application directory into the folder where each is already found, or else into System32, then
 * silently registers MSVBVM60.dll with regsvr32. Doit chooses inline or threaded execution the
 * same way as the component library panel, and DoitImp does the work. Files already present at
 * their target are left untouched; new copies go through Utilities.InstallFileWithBackup, stamped
 * with the source file's own modification time. A missing source aborts the installer; per-file
 * copy and registration problems are only reported.
 */
package com.jalrevex.install;

import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.WindowsDirs;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.Date;

/**
 * This file installs the VB Runtime 6.0 files from the Depends subfolder
 * of the application directory and registers MSVBVM60.dll.
 *
 */
public class VBRuntime
extends TestableInstallPanel
implements Runnable, InstallPropertyNames, InstallerConstants {

    static final String PRODUCT_NAME = "VB Runtime 6.0";

    final String PRODUCT_FILE = "MSVBVM60.dll";
    final String VBRUNTIME_FILE = "ASYCFILT.dll";
    final String HID_FILE = "hid.dll";
    final String RICHTEXT_FILE = "richtx32.ocx";
    final String SYSINFO_FILE = "SYSINFO.OCX";
    final String COMMON_CONTROL_FILE = "MSCOMCTL.OCX";
    final String COMMON_DIALOG_FILE = "COMDLG32.OCX";
    /**
     * Must match the number of names assigned below, since it sizes the array the loop walks.
     */
    final int FILE_COUNT = 7;
    /**
     * The /s switch keeps regsvr32 from showing its own message boxes.
     */
    final String REGSVR32 = "regsvr32 /s";
    final String DEPENDENCIES = "Depends";

    public VBRuntime(PropertyList props, Log log)
    {
        super(PRODUCT_NAME, props, log);
    }

    /** NOT threaded, but initiation of install is */
    public void run()
    {
        DoitImp();
    }

    protected void Doit()
    {
        // Inline when forwarding is off or debugging is on; otherwise a new thread enters through
        // run().
        if (!FORWARD_TO_FRAMEWORK || GetDebugging()) {
            DoitImp();
        } else {
            new Thread(this).start();
        }
    }

    public void DoitImp()
    {
        log("*** " + PRODUCT_NAME + " *** Beginning installation");

        try {

            WindowsDirs sysDirs = new WindowsDirs();
            FileSystem fileSystem = new FileSystem();

            String source;
            String target;

            PropertyList props = getPropertyList();
            String wAppHomePath = props.getProperty("applicationDirectory", "");

            // The source folder is Depends under the application directory.
            source = wAppHomePath + File.separator
                    + DEPENDENCIES;
            target = WindowsDirs.getWindowsDirectory() + File.separator
                + "System32";

            File backupFolder = new File(wAppHomePath + File.separator
                    + "backup" + File.separator);


            File sourceFile;
            File targetFile;

            String filePath = new String();

                    String[] fileNames = new String[FILE_COUNT];
                    fileNames[0] = PRODUCT_FILE;
                    fileNames[1] = VBRUNTIME_FILE;
                    fileNames[2] = HID_FILE;
                    fileNames[3] = RICHTEXT_FILE;
                    fileNames[4] = SYSINFO_FILE;
                    fileNames[5] = COMMON_CONTROL_FILE;
                    fileNames[6] = COMMON_DIALOG_FILE;

            int i;
            for (i = 0; i < fileNames.length; i++) {
                log("preparing to copy " + fileNames[i]);

                sourceFile = new File(source, fileNames[i]);
                // The first missing source aborts and returns, leaving any earlier files copied
                // and nothing registered.
                if (!sourceFile.exists()) {
                    IdentifyError(new String(
                            "Aborting installation. " +
                            "The source file required cannot be found. " + sourceFile.getAbsolutePath()),
                            true /*message dialog*/, true /*abort*/);
                    return;
                }

                // An empty result means no existing copy was located, so the default System32
                // folder is the target.
                filePath = Utilities.FindInstalledPath(fileSystem, fileNames[i]);
                if (filePath.length() == 0) {
                    filePath = target;
                }

                targetFile = new File(filePath, fileNames[i]);
                // An existing target is never replaced, so no backup is made for it; only absent
                // files are copied.
                if (!targetFile.exists()) {
                    try {
                        // The source's own timestamp is passed on as the date to stamp, rather
                        // than a fixed publish date.
                        if (!Utilities.InstallFileWithBackup(sourceFile, new Date(sourceFile.lastModified()), targetFile, backupFolder, fileSystem)) {
                            // Copy failures are reported per file, and the loop carries on.
                            IdentifyError(new String("Failed to install file. " + targetFile.getAbsolutePath()),
                                true /*message dialog*/, false /*don't abort installer*/);
                        }
                    } catch (Exception e) {
                        IdentifyError(e.getMessage(), false /*no message dialog*/, false /*don't abort*/);
                    }
                }
            }   // for (int i = 0; i < fileNames.length ; i++)

            // Register DLL
            Exec exec = new Exec();
            // filePath still holds the folder chosen for the last name in the list; the length
            // guard keeps charAt from being called on an empty path.
            if (filePath.length() > 0 && filePath.charAt(filePath.length() - 1) != File.separatorChar) {
                filePath = filePath + File.separator;
            }
            // Example: with filePath ending in System32 and a separator, the command is regsvr32
            // /s followed by that folder and MSVBVM60.dll.
            String command = new String(REGSVR32 + " " + filePath + PRODUCT_FILE);
            try {
                // A launch exception is only logged; the success message still follows.
                exec.runCommand(command);
                debug("success with command " + command);
            } catch (Exception e) {
                log("unexpected exception while registering " + PRODUCT_FILE + " " + e.getMessage());
            }

            log("*** " + PRODUCT_NAME + " *** Successful install");
        } catch (Exception e) {
                // Any other exception shows a dialog and aborts the installer.
                IdentifyError (new String(
                    " Unexpected exception caught while installing the " + PRODUCT_NAME + " " +
                    e.getMessage() + ". Unable to register " + PRODUCT_NAME),
                    true /*message dialog*/, true /*abort*/);
        }
    }

    /**
     * Always logs the message; the two flags separately choose whether to show a dialog and
     * whether to abort.
     */
    private void IdentifyError(String error, boolean doDialog, boolean abort) {
        log(error);
        if (doDialog)
            note(error);
        if (abort)
            abort();    // don't forward to the Finish panel.
    }

}
