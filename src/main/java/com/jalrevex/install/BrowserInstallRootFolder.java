/*
 * Finds where the install media lives and records related source paths in the shared property
 * list. DoitImp first sets browserInstallRootFolder to startDirectory and checks for the marker
 * file there. If the file is not there, DoitImp scans the file system roots, starting at the first
 * root whose path contains "C", and points the property at the first root that holds the file. It
 * sets the static INSTALLING_FROM_CD flag, which FinalInstallMessages reads, and then derives
 * iniSourceCDFolder and xclSourceCDFolder from the chosen root. When Doit forks a thread, the flag
 * and properties are set only after that thread finishes.
 */
package com.jalrevex.install;

import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;

public class BrowserInstallRootFolder
    extends TestableInstallPanel
    implements Runnable,
               InstallPropertyNames,
               InstallerConstants {

    /**
     * Starts true and is rewritten by DoitImp once a root containing "C" is found; being static,
     * the value is shared by every instance and read by FinalInstallMessages.IsInstallingFromCD.
     */
    public static boolean INSTALLING_FROM_CD = true;

    static final String PROPERTY_NAME = "browserInstallRootFolder";

    static final String DEFAULT_TRIGGER_FILENAME = "JalreVexSoftwareAndDoc.CD";

    /**
     * Captured once when the instance is constructed, so a drive mounted later is not seen by
     * DoitImp.
     */
    final File[] ROOTS = File.listRoots();

    /**
     * Name of the marker file whose presence identifies the install media; the protected
     * constructor replaces it.
     */
    public String m_searchForFileName = new String(DEFAULT_TRIGGER_FILENAME);

    public BrowserInstallRootFolder(PropertyList properties, Log log) {
        super(PROPERTY_NAME , properties, log);
    }

    protected BrowserInstallRootFolder(String fileNameToSearchFor, PropertyList properties, Log log) {
        super(PROPERTY_NAME , properties, log);
        m_searchForFileName = fileNameToSearchFor;
    }

    public void run() {
        DoitImp();
    }

    /** runs in a separate thread unless debugging or not forwarding to the framework */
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

        String cdRootDrive = getPropertyList().getProperty("startDirectory", "");
        getPropertyList().setProperty(PROPERTY_NAME , cdRootDrive);
        debug("BrowserInstallRootFolder set to default value of StartDirectory which is " + cdRootDrive);

        // On either early return the property stays at startDirectory and INSTALLING_FROM_CD keeps
        // its previous value.
        if (ROOTS.length < 1) {
            log("Error: No root drives found on system");
            return;
        }
        // Roots before the first one containing "C" are never searched; for roots A:\, C:\, D:\
        // the index stops at 1 and A:\ is skipped.
        int beginAtIndex = 0;
        while (beginAtIndex < ROOTS.length && ROOTS[beginAtIndex].getAbsolutePath().indexOf("C") == -1) {
            beginAtIndex++;
        }
        debug("BeginIndex for Root Drive search is " + Integer.toString(beginAtIndex));
        if (beginAtIndex >= ROOTS.length) {
            log("Unable to find drive C in PROPERTY_NAME");
            return;
        }

        cdRootDrive = new String(cdRootDrive);
        // The file name is appended with no separator, so this names a file inside startDirectory
        // only when startDirectory ends with a separator.
        File searchFile = new File(cdRootDrive + m_searchForFileName);
        String absPathToSearchFile;

        /** Technique used to determine if we are installing from CD.  Look for a file on the
         from CD path if it is not found there then look on the local drive roots to find
         one that the file exists on*/
        INSTALLING_FROM_CD = false;
        if (!searchFile.exists()) {
            for (int i = beginAtIndex; i < ROOTS.length; i++) {
                // Windows root paths such as C:\ already end in a separator, so plain
                // concatenation yields C:\ followed by the marker name.
                absPathToSearchFile = ROOTS[i].getAbsolutePath() + m_searchForFileName;
                File sf = new File(absPathToSearchFile);
                if (sf.exists()) {
                    log(m_searchForFileName + " found in " + ROOTS[i].getAbsolutePath() + ".");
                    getPropertyList().setProperty(PROPERTY_NAME, ROOTS[i].getAbsolutePath());
                    cdRootDrive = ROOTS[i].getAbsolutePath();
                    INSTALLING_FROM_CD = true;
                    break;
                } else {
                    debug(m_searchForFileName + " not found in " + absPathToSearchFile);
                }
            }
        } else {
            INSTALLING_FROM_CD = true;
        }

        // set the path for ini file source
        String iniRootPath = new String(cdRootDrive + "\\Configuration\\APConfig\\INI");
        String iniDefaultRootPath = new String(cdRootDrive + "\\Configuration\\APConfig\\INI\\default");
        // The INI folder is tried before its default subfolder, and the property stores the path
        // of connect.ini itself rather than its folder.
        File rootIniDir = new File(iniRootPath, "connect.ini");
        if (!rootIniDir.exists()) {
            rootIniDir = new File(iniDefaultRootPath, "connect.ini");
        }
        if (rootIniDir.exists()) {
            getPropertyList().setProperty("iniSourceCDFolder" , rootIniDir.getAbsolutePath());
            log("INI source path is " + rootIniDir.getAbsolutePath());
        } else {
            log("INI source path not found.  Looked in " + rootIniDir.getAbsolutePath());
        }

        // set the path for xcl source
        String xclRootPath = new String(cdRootDrive + "\\Configuration\\APConfig\\MyXCL");
        // Only an existing directory is accepted; otherwise this call does not set
        // xclSourceCDFolder.
        File xclRootDir = new File(xclRootPath);
        if (xclRootDir.exists() & xclRootDir.isDirectory()) {
            getPropertyList().setProperty("xclSourceCDFolder" , xclRootDir.getAbsolutePath());
            log("XCL Folder path is " + xclRootDir.getAbsolutePath());
        } else {
            log("XCL folder path not found.  Looked in " + xclRootDir.getAbsolutePath());
        }
    }
}
