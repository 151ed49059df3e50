/*
 * Copies every .xcl file found in a source folder into a MyXCL install folder, then records that
 * folder and the file names in both the Windows registry and the system Java preferences. The
 * install folder comes from an existing registry entry when that folder exists; otherwise one is
 * created beside the application directory. The source is the folder given to the protected
 * constructor, else the xclSourceCDFolder property, else MyXCL under the start directory. Each
 * store keeps its own running count, so names from repeated runs are appended after earlier ones.
 * An empty source only warns; an unexpected exception shows a dialog and aborts.
 */
package com.jalrevex.install;

import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * Installs the custom XCL files.
 *
 * The source folder can be passed to the constructor; otherwise the folder named by the
 * xclSourceCDFolder property, or the MyXCL subfolder of the start directory, is used.
 *
 */

public class XCLFile
extends TestableInstallPanel
implements Runnable {

    public static final String DEF_SRC_SUBFOLDER = "MyXCL";
    public static final String CD_FOLDER_PATH = "\\Configuration\\APConfig\\" + DEF_SRC_SUBFOLDER;

    public static final String INSTALL_SRC_FOLDER_PROP_NAME = "xclSourceCDFolder";  // name of property containing source folder

    /**
     * When set by the protected constructor, it overrides both the property and the
     * start-directory default.
     */
    private String m_sourceFolder = null;

    public XCLFile(PropertyList props, Log log)
    {
        super("XCL Files", props, log);
    }

    protected XCLFile(String srcFolder, PropertyList props, Log log)
    {
        this(props, log);
        m_sourceFolder = srcFolder;
    }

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

    /**
     * Copy the *.xcl files from the source folder into the MyXCL
     * install directory.
     *
     * Also register their names in the Windows registry and the Java
     * preferences so they will be remembered.
     */

    public void DoitImp()
    {
        log("****** Custom XCL Files *** Beginning installation");

        // Initialise to empty list -- easier this way
        File[] files = new File[0];

        try {
            File xclDir;
            String xclDirStr;

            //// Determine install location
            // Has XCLDirectory been set?
            WindowsRegistry registry = new WindowsRegistry();
            xclDirStr = registry.getData("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\MyXCL", "path");
            // A missing registry value is replaced by an empty path so the File below can still be
            // built.
            if (xclDirStr == null) {
                // No -- use fall-back default
                xclDirStr = new String("");
            }

            xclDir = new File(xclDirStr);


            //// Determine source location
            FileSystem fs = new FileSystem();
            String wStartPath;

            String source;

            PropertyList props = getPropertyList();
            wStartPath = props.getProperty("startDirectory", "");

            // The property lookup defaults to the start directory plus MyXCL, so an unset property
            // still yields a folder to search.
            if (m_sourceFolder == null) {
                // Has source folder been defined?
                source = props.getProperty(INSTALL_SRC_FOLDER_PROP_NAME,
                    wStartPath + File.separator + DEF_SRC_SUBFOLDER);
            } else {
                source = m_sourceFolder;
            }

            //// Check source exists, before attepting to copy files
            log("Looking for XCL files in " + source);
            File sourceDir = new File(source);
            // A missing source, or one that is not a directory, leaves files empty, which leads to
            // the warning-and-return branch below.
            if (sourceDir.exists() && sourceDir.isDirectory()) {

                //// Create install directory, if necessary
                if (!xclDir.exists()) {
                    // No -- create new install dir
                    File installDir = new File(getPropertyList().getProperty("applicationDirectory", ""));
                    // The fallback install folder is MyXCL in the parent of the application
                    // directory; for example, C:\Apps\Product gives C:\Apps\MyXCL.
                    File parentDir = new File(installDir.getParent());
                    String fileName = new String(parentDir.getAbsolutePath() + "\\" + DEF_SRC_SUBFOLDER);
                    xclDir = new File(fileName);

                    if (!xclDir.exists()) {
                        xclDir.mkdir();
                        log("Creating folder " + xclDir.getAbsolutePath());
                    }
                }

                //// Copy files to install location
                // Register all files in xcl subdir (but only *.xcl files)
                files = sourceDir.listFiles(new XCLFileFilter());
                // The filter keeps names that contain .xcl after the first character, ignoring
                // case.
                log("Found " + Integer.toString(files.length) + " XCL files");
            }

            // Returns without aborting, so the wizard continues; the dialog appears only when
            // installing from CD, otherwise the warning goes to the log alone.
            if (files.length == 0) {
                String msg = new String(
                    "Warning: No XCL file(s)/folder found in " + source + ".");
                log(msg);

                if (BrowserInstallRootFolder.INSTALLING_FROM_CD) {
                String addition = new String(
                    "\nYour system XCL file was not found on this CD.  Please contact JalreVex" +
                    "\nTech Support to retrieve a copy following this installation.");

                    note(msg + addition);
                }

                return;
            }

            // Copy individual files into install directory
            int i;
            // An exception from any copy goes to the outer handler and aborts, leaving later files
            // uncopied and nothing recorded.
            for (i = 0; i < files.length; i++) {
                fs.copyFile(files[i], xclDir.getAbsolutePath());
                log("Copied " + files[i].getAbsolutePath() + " to " + xclDir.getAbsolutePath());
            }

            //// Register the fact
            String URL = "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\MyXCL";
            // Uses the system preference tree, so the node is not per user.
            Preferences systemRoot = Preferences.systemRoot();
            Preferences prefs = systemRoot.node("XNTechnologies/MyXCL");

            // Record the path and files of the *.xcl files
            registry.replaceData(URL, "path", xclDir.getAbsolutePath());
            // The same absolute path goes into both stores.
            prefs.put("path", xclDir.getAbsolutePath());

            // First find out how many already exist
            int start = 0;
            // Example: a stored count of 3 and two new files sets the count to 5 and writes
            // XCLFile3 and XCLFile4 below.
            try
            {
                String countStr = WindowsRegistry.getData(URL, "count");
                if (countStr != null) {
                    start = Integer.parseInt(countStr);
                }

                // Set count in registry
                registry.replaceData(URL, "count", Integer.toString(files.length + start));
            } catch (NumberFormatException nfe) {
                // ignore
                log("NumberFormateException in CApp registry " + nfe.getMessage());
                // A count that is not a number skips the count update and restarts indexing at 0,
                // so entries from XCLFile0 onward are rewritten.
                start = 0;
            }

            int index;

            // Record names in Windows registry
            for (index = start; index < start + files.length; index++) {
                // Offsetting the index by start puts files[0] in the first slot after the existing
                // entries.
                WindowsRegistry.replaceData(URL, "XCLFile" + Integer.toString(index), files[index - start].getName());
            }

            // Record names in JavaPrefs
            try
            {
                // The preferences count is independent of the registry one, so the two stores can
                // number the same files differently.
                start = Integer.parseInt(prefs.get("count", "0"));
                prefs.put("count", Integer.toString(files.length + start));
            } catch (NumberFormatException nfe) {
                // ignore
                log("NumberFormatException in JavaApp registry " + nfe.getMessage());
                // Same recovery as above: indexing restarts at 0 and the stored count is left
                // unchanged.
                start = 0;
            }

            for (index = start; index < start + files.length; index++) {
                prefs.put("XCLFile" + Integer.toString(index), files[index - start].getName());
            }

            log("*** Custom XCL Files *** Successful install");
        } catch (Exception e) {
                String error = new String(
                    " Unexpected exception caught while copying the Custom XCL Files\n"
                    + e.getMessage());

            // The exception is logged first with its details, then the shorter message goes to the
            // log and to a dialog.
            log("*** Custom XCL Files *** Exception installing", e);

            log(error);
                note (error);
                // Aborting does not undo any copies or registrations already made.
                abort();    // don't forward to the Finish panel.
        }
    }

}
