/*
 * Installs JalreVexSystem.dll and apigid32.dll into the folder where each is already found, or
 * else into the Windows System32 folder, then registers JalreVexSystem.dll with regsvr32. Doit
 * decides whether DoitImp runs inline or on a new thread through run(). For each file, DoitImp
 * checks that the source exists, resolves a target folder and hands the copy, backup and fixed
 * date stamp to Utilities.InstallFileWithBackup. A missing source or a failed copy aborts the
 * installer, while a false result from the helper or a failed registration is only reported and
 * the work goes on.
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
 * This file installs the JalreVex VB Component Library.
 * The source folder can be passed to the constructor; otherwise the
 * VB_API/component subfolder of the application directory is used.
 *
 */
public class VBComponentLib
extends TestableInstallPanel
implements Runnable, InstallPropertyNames, InstallerConstants {

    /**
     * Stamps are paired by index with the file names below; the deprecated constructor counts
     * years from 1900 and months from zero.
     */
    Date m_publishDate = new Date(107, 8/*Jan=0*/, 14, 9, 26);
    Date m_apigidPublishDate = new Date(103, 4/*Jan=0*/, 13, 10, 12);
    /**
     * Null selects the default source subfolder; only the protected constructor sets it.
     */
    String m_sourceSubFolder = null;
    static final String PRODUCT_NAME = "JalreVex VB Component Library";
    final String PRODUCT_FILE = "JalreVexSystem.dll";
    final String REGISTER_SRVR_BATCH = "registerServer.bat";
    final String APIGID32_FILE = "apigid32.dll";
    final String REGSVR32 = "regsvr32";

    public VBComponentLib(PropertyList props, Log log)
    {
        super(PRODUCT_NAME, props, log);
    }

    /**
     * Takes a subfolder relative to the application directory, not a full path.
     */
    protected VBComponentLib(String srcSubFolder, PropertyList props, Log log)
    {
        this(props, log);
        m_sourceSubFolder = new String(srcSubFolder);
        debug("Constructed with " + srcSubFolder + " arg.");
    }

    /** NOT threaded, but initiation of install is */
    public void run()
    {
        DoitImp();
    }

    protected void Doit()
    {
        // Runs on the caller's thread when forwarding is off or debugging is on; otherwise it
        // starts a thread that enters through run().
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

            if (m_sourceSubFolder == null) {
                // The default source is VB_API\component under the application directory.
                source = wAppHomePath + File.separator
                    + "VB_API" + File.separator
                    + "component";
            } else {
                source = wAppHomePath + File.separator
                    + m_sourceSubFolder;
            }
            debug("source folder is " + source);
            target = WindowsDirs.getWindowsDirectory() + File.separator
                + "System32";

            // Built with a trailing separator and passed to the helper as the place for backups of
            // replaced files.
            File backupFolder = new File(wAppHomePath + File.separator
                    + "backup" + File.separator);

            String filePath = new String();
            String productPath = new String();  // folder of JalreVexSystem.dll, for its registration

            String[] fileNames = new String[2];
            fileNames[0] = PRODUCT_FILE;
            fileNames[1] = APIGID32_FILE;

            // Three slots, but only the first two are set and read, since the loop bound comes
            // from fileNames.
            Date[] fileDates = new Date[3];
            fileDates[0] = m_publishDate;
            fileDates[1] = m_apigidPublishDate;

            Exec exec = new Exec();
            String command = new String();

            int i;
            for (i = 0; i < fileNames.length ; i++) {
                log("Installing: " + fileNames[i] + " " + fileDates[i]);

                File sourceFile = new File(source, fileNames[i]);

                // The first missing source aborts the installer and returns, so later files are
                // not copied and nothing is registered.
                if (!sourceFile.exists()) {
                    IdentifyError(new String(
                            "Aborting installation. " +
                            "The source file required cannot be found. " + sourceFile.getAbsolutePath()),
                            true /*message dialog*/, true /*abort*/);
                    return;
                }

                // An empty result means no installed copy was found, so System32 is used.
                filePath = Utilities.FindInstalledPath(fileSystem, fileNames[i]);
                if (filePath.length() == 0) {
                    filePath = target;
                }
                // Ensures a trailing separator, which the register command relies on when it joins
                // filePath and the DLL name.
                if (filePath.charAt(filePath.length() - 1) != File.separatorChar) {
                    filePath = filePath + File.separator;
                }
                File targetFile = new File(filePath, fileNames[i]);
                if (fileNames[i].equals(PRODUCT_FILE)) {
                    productPath = filePath;
                }
                try {
                    // A false return for one file is reported without aborting, and the loop
                    // continues with the next file; an exception is reported and aborts.
                    if (!Utilities.InstallFileWithBackup(sourceFile, fileDates[i], targetFile, backupFolder, fileSystem)) {
                        IdentifyError(new String("Failed to install file. " + targetFile.getAbsolutePath()),
                            true /*message dialog*/, false /*don't abort installer*/);
                    }
                } catch (Exception e) {
                    IdentifyError(e.getMessage(), true /*message dialog*/, true /*abort*/);
                    return;
                }

            }   // for (int i = 0; i < fileNames.length ; i++)

            // Register DLL
            command = REGSVR32
                + " " + productPath
                + PRODUCT_FILE;
            // productPath is the folder JalreVexSystem.dll was installed into.
            try {
                // An exception here is only logged; the success line below still follows.
                exec.runCommand(new String[] {REGSVR32, productPath + PRODUCT_FILE});
                debug("register dll with command " + command);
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
