/*
 * Runs the file-install step of the wizard: on first activation it starts a background thread that
 * checks the install properties, then unpacks gzip tar bundles into the application directory.
 * Each bundle is taken from install.jar, or from an installer resource if that fails. run calls
 * setupDownload and then installFromFile, which picks one of three extraction paths:
 * per-install-type folder bundles plus the main bundle, a directory per file group for servlet
 * installs, or the main bundle alone. Errors pass through gotError, which clears the shared ok
 * flag, and the outcome is stored as the installSuccessful property before the wizard moves on or
 * jumps to FinalPanel.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.GZipper;
import com.valbeza.io.JarFile;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.TimeSharer;
import com.valbeza.net.Downloader;
import com.valbeza.net.DownloaderStatus;
import com.valbeza.ui.AutoProgressBar;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.TextDisplayable;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.CharArrayWriter;
import java.io.File;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * DownloadPanel is the install panel which extracts the
 * packaged application files from the installer and unpacks
 * them into the application directory, in a separate thread.
 *
 */
public class DownloadPanel
    extends WizardPanel
    implements JExpressConstants, InstallPropertyNames, InstallerConstants, DownloaderStatus, TextDisplayable, Runnable
{

    static final boolean debugging = false;

    /**
     * Static, so it is shared by every instance; it keeps a second run from starting while one is
     * in progress and is cleared only when run finishes.
     */
    static private boolean running = false;
    /**
     * Denominator for the percentage in displayProgress; it starts at 100 and is replaced from the
     * totalBytesNeeded property in startProgressBar.
     */
    static private long totalBytes = 100;
    /**
     * Running byte count that displayProgress adds to for each bundle unpacked; static like
     * totalBytes.
     */
    static private long bytesWritten = 0;

    Log log = new Log("download");
    String controlUrl;

    /**
     * Result flag shared by run, setupDownload, installFromFile and gotError; gotError clears it,
     * and each step returns its current value.
     */
    boolean ok;
    long totalBytesToReceive;
    int totalFileCount;
    Downloader downloader;
    /**
     * Last value passed to setActive; run reads it at the end to decide whether to advance to the
     * next panel.
     */
    boolean isActive;
    boolean canceled;
    /**
     * Set once the install thread has been started; reset clears it so that the next activation
     * starts a new thread.
     */
    boolean askedForFiles;
    /**
     * Read from the silentInstall property at the start of run; when true, error popups are
     * skipped and gotError calls abort.
     */
    boolean silentInstall;

    JLabel downloadLabel;
    JLabel title;
    JProgressBar progressBar;
    boolean progressCountUpdates;
    int progressCount;
    int filesInJarCount;
    AutoProgressBar autoProgress;

    JLabel status;

    /**
     * The separate thread which actually installs the files.
     */
    public void run() {
        // The static guard turns a second thread, for example one started after reset, into a
        // no-op while the first is still installing.
        if (!running) {
            running = true;
            
            ok = true;

            // Navigation stays locked while files are unpacked; the panel leaves itself through
            // showNextPanel or showPanel.
            getPreviousButton().setEnabled(false);
            getNextButton().setEnabled(false);

            Installer installer = Installer.getInstaller();
            if (installer.multipleFileGroups() || installer.multipleComponents()) {
                setDownloadLabel(getLocalizedString("Installing", ""));
            }
            log("started installing files");

            // This must be read before setupDownload, which uses it to decide whether to show
            // popups.
            silentInstall = getPropertyList().getBooleanProperty("silentInstall", false);   
            Installer.getInstaller().logToInstaller("silent install " + String.valueOf(silentInstall));

            // Animated progress runs while the settings are checked; startProgressBar stops it
            // once real byte counts are available.
            autoProgress = new AutoProgressBar(progressBar);
            autoProgress.start();
            
            // Unpacking happens only if setup found properties, a control URL and, for non-servlet
            // installs, an application directory.
            ok = setupDownload(installer);
            if (ok) {
                ok = installFromFile();
            }

            autoProgress.stop();

            // FinalPanel reads this property to replace its completion notice with the
            // unsuccessful message.
            getPropertyList().setBooleanProperty("installSuccessful", ok);
            if (ok) {
                // If the wizard has moved away from this panel, the thread finishes without
                // changing the visible panel.
                if (isActive) {
                    showNextPanel();
                }
            }
            else {
                // Display the final panel, which informs the user that
                // the install was unsuccessful.

                String msg = getLocalizedString("UnableToGetFiles");
                installer.logError(msg);
                InstallerPopups.noteError(msg);
                showPanel("FinalPanel");
            }
            
            log.stopLogging();
            
            running = false;
            
        }
    }

    public void displayText(String text) {
        setStatus(text);
    }

    /**
     * Adds the chunk to the static running total and shows it as a percentage of totalBytes, never
     * below 1; for example, 250 bytes written of 1000 gives (250/1000)*100 = 25.
     */
    public void displayProgress(int bytes) {
        bytesWritten += bytes;
        int percent = (int)(((float) bytesWritten/(float) totalBytes) * 100);
        if (percent < 1) {
            percent = 1;
        }
        UiLayoutUtilities.update(progressBar, percent);
    }

    public String getName() {
        return "InstallFilesPanel";
    }

    /**
     * Reset this panel so that it installs the files again
     * the next time it is made active.
     */
    public void reset() {
        // Only the started flag is cleared; the static byte counters keep their values.
        askedForFiles = false;
    }

    private final JPanel getPanel() {
        JPanel panel = new JPanel();
        GridBagControl gc = new GridBagControl(panel);
        gc.addVerticalSpace();

        downloadLabel = new JLabel(getLocalizedString("Installing", ""), SwingConstants.CENTER);
        Font boldFont = CustomInstaller.getBoldFont( downloadLabel.getFont());
        LocaleTranslator.setFont( downloadLabel, boldFont);

        gc.addCentered(downloadLabel);
        gc.endRow();
        // The title starts as a single space so the label keeps its height until setFilename fills
        // it.
        title  = new JLabel(" ", SwingConstants.CENTER);
        LocaleTranslator.setFont( title, boldFont);
        gc.addCentered(title);
        gc.endRow();
        gc.addVerticalSpace();

        JPanel statusPanel = getProgressPanel();
        GridBagConstraints textConstraints = GridBagControl.getDefaultConstraints();
        textConstraints = GridBagControl.fillHorizontalConstraints(textConstraints);
        gc.add(textConstraints, statusPanel);
        gc.addVerticalSpace();
        
        return panel;
    }

    private final JPanel getProgressPanel() {
        JPanel panel = new JPanel();
        GridBagControl gc = new GridBagControl(panel);

        GridBagConstraints textConstraints = GridBagControl.getDefaultConstraints();
        textConstraints = GridBagControl.fillHorizontalConstraints(textConstraints);

        // A maximum of 100 matches the percentage that displayProgress computes.
        progressBar = new JProgressBar();
        progressBar.setMaximum(100);
        gc.add(textConstraints, progressBar);
        gc.endRow();

        // Blank padding gives the status label an initial width before setStatus fills it.
        status = new JLabel("                                        ");
        Font smallFont = CustomInstaller.getSmallFont( status.getFont());
        LocaleTranslator.setFont( status, smallFont);
        gc.add(textConstraints, status);
        gc.endRow();
        
        return panel;
    }

    private final boolean setupDownload(Installer installer) {
        ok = true;

        // A missing property list is reported, and gotError clears ok so that the later checks are
        // skipped.
        if (getPropertyList() == null) {
            if (!silentInstall) {
                InstallerPopups.noteError(getLocalizedString("NoProperties"));
            }
            gotError("No properties");
        }

        // Get the control file url
        if (ok) {
            controlUrl = getPropertyList().getProperty("controlUrl");
            if (controlUrl == null) {
                if (!silentInstall) {
                    InstallerPopups.noteError(getLocalizedString("NoControlUrl"));
                }
                gotError("No control url");
            }
    
        }

        // Create the application directory
        if (ok && !installer.isServlet()) {
            // Servlet installs skip this step because extractServlet takes a separate directory
            // for each file group.
            File directory = null;
            String dirName = getPropertyList().getProperty("applicationDirectory");
            if (dirName != null) {
                directory = new File(dirName);
            }
            if (directory == null) {
                if (!silentInstall) {
                    InstallerPopups.noteError(getLocalizedString("NoAppDir"));
                }
                gotError("No application directory");
            }
            else {
                // Creates any missing parent directories as well.
                directory.mkdirs();
            }
        }
        return ok;
    }

    private final boolean installFromFile() {
        ok = true;
        setStatus(getLocalizedString("Unpacking"));

        // extract the distribution files into the
        // application directory.
        String dirName = getPropertyList().getProperty("applicationDirectory");
        // The servlet path ignores this directory, since extractServlet reads its own directory
        // for each group.
        File directory = new File(dirName);

        if (!extractDistributionFiles(directory)) {
            String msg = getLocalizedString("UnableToGetFiles");
            gotError(msg);
            ok = false;
        }
        return ok;
    }

    private final String getDistributionBundle() {
        // For example, a safePackageName of MyApp gives MyAppJex.tar.gz.
        return getPropertyList().getProperty("safePackageName") + "Jex.tar.gz";
    }

    private final String getInstallerJarFilename() {
        return "install.jar";
    }

    private final boolean extractDistributionFiles(File dir) {
        boolean extractOk = true;
        Installer installer = Installer.getInstaller();
        // Multiple groups or components take priority over the servlet check, so a servlet install
        // with several groups still uses the install-type path.
        if (installer.multipleFileGroups() || installer.multipleComponents()) {
            extractOk = extractMultiInstallerFiles(dir);
        }
        else if (installer.isServlet()) {
            extractOk = extractServlet();
        }
        else {
            extractOk = extractSingleInstallerFiles(dir);
        }

        return extractOk;
    }

    private final boolean extractSingleInstallerFiles(File dir) {
        boolean extractOk = true;
        extractOk = extractFiles(getDistributionBundle(), dir);
        return extractOk;
    }
    
    private final boolean extractMultiInstallerFiles(File dir) {
        // Extract the folders of the selected install type, then the main bundle.
        String group = getPropertyList().getProperty("installType");
        // The main bundle is extracted only if every folder bundle of the selected install type
        // succeeded.
        boolean extractOk = extractFileGroup(group, dir);
        if (extractOk) {
            extractOk = extractFiles(getDistributionBundle(), dir);
        }
        return extractOk;
    }

    private final boolean extractServlet() {
        boolean extractOk = true;

        try {
            FileGroupsListEditor fileGroups = new FileGroupsListEditor(new ListEditor());
            // Each entry parsed from fileGroupsTypes is one file group, and each group is
            // extracted in turn until one fails.
            fileGroups.fromString(getPropertyList().getProperty("fileGroupsTypes", ""));

            Iterator types = fileGroups.getItems().iterator();
            while (extractOk && (types != null) && (types.hasNext())) {
                FileGroup type = (FileGroup)types.next();

                String name = type.getName();

                // The target directory property is the group name appended to
                // applicationDirectory; for example, a group named Server reads
                // applicationDirectoryServer.
                String dirPath = getPropertyList().getProperty("applicationDirectory" + name);
                File dir = new File(dirPath);

                extractOk = extractFileGroup(name, dir);
                if (extractOk) {
                    extractOk = extractFiles(getDistributionBundle(), dir);
                }

                // Gives other threads a turn between groups.
                TimeSharer.yield();
            }
            
        } catch (Exception t) {
            String msg = "Unable to extract files";
            logException(msg, t);
            extractOk = false;
        }

        return extractOk;
    }

    private final boolean extractFileGroup(String group, File dir) {
        boolean extractOk = true;
        
        log("extracting files for " + group + " into " + dir.getPath());

        try {

            FileGroupsListEditor typeGroups = new FileGroupsListEditor(new ListEditor());
            // Install types are the named groups; each type's elements are the folder names whose
            // bundles are extracted.
            typeGroups.fromString(getPropertyList().getProperty("fileGroupsTypes", ""));

            FileGroupsListEditor folderGroups = new FileGroupsListEditor(new ListEditor());
            folderGroups.fromString(getPropertyList().getProperty("fileGroupsFolders", ""));

            FileGroup type = getNamedFileGroup(typeGroups, group);

            // Requests garbage collection before the bundles are unpacked.
            Runtime.getRuntime().gc();

            String gzipFilename;

            Iterator folderNames = type.getElements().iterator();
            while ((folderNames != null) && (folderNames.hasNext()) && extractOk) {
                String folderName = (String) folderNames.next();
                // Each folder name maps to its own bundle through getSafeFolderName.
                gzipFilename = getSafeFolderName(folderName);

                extractOk = extractFiles(gzipFilename, dir);
            }

            // An element list of null counts as a failure for this group.
            if (folderNames == null) {
                extractOk = false;
                log("Unable to get " + group + "'s folders.");
            }

        } catch (Exception t) {
            String msg = "Unable to extract " + group;
            logException(msg, t);
            extractOk = false;
        }

        return extractOk;
    }
    
    /**
     * Copies one named bundle into dir, first from install.jar and otherwise as an installer
     * resource. It then unpacks the bundle in place and deletes it once unpacking succeeds. It
     * returns false if the copy or the unpack fails.
     */
    private final boolean extractFiles(String filename, File dir) {
        boolean extractOk = true;

        // The path where the bundle lands once it has been copied out, and which unpackFiles then
        // reads.
        File f = new File(dir, filename);
        try {
            // Make sure the directory exists before unpacking into it.
            if ((dir != null) && (!dir.exists()) ) {
                dir.mkdirs();
            }

            // Unpack the distribution contained in the jar file
            JarFile jarFile = new JarFile(getInstallerJarFilename());
            // The jar is closed even if extraction throws, so the resource fallback below does not
            // run with the jar still open.
            try {
                jarFile.unarchiveFileToDirectory(filename, dir);
            } finally {
                jarFile.close();
            }
            // The copied bundle is registered with TempFiles right after extraction from the jar.
            TempFiles.add(f);
            log(filename + " extracted from " + getInstallerJarFilename() + " to " + dir);

        } catch (Exception t) {
            // Any exception from the jar step, including a missing install.jar, leads to this
            // resource lookup before the step counts as failed.
            log("Attempting to extract  " + filename + " as a resource to " + dir.getPath());
            Installer installer = Installer.getInstaller();
            if (installer.getResourceAsFile(filename, dir.getPath())) {
                log(filename + " extracted.");
            }
            else {
                String msg = "Unable to extract " + filename;
                logException(msg, t);
                extractOk = false;
            }
        }

        if (extractOk) {
            extractOk = unpackFiles(f, dir);
        }

        // The bundle is deleted only after a successful unpack; on failure it stays in dir.
        if (extractOk) {
            // delete the temporary bundle file
            f.delete();
        }

        return extractOk;
    }

    private final boolean unpackFiles(File f, File dir) {
        boolean unpackOk = true;
        try {
            // Unpack the distribution into the application directory
            String distributionFilename = f.getPath();
            log(distributionFilename + ", exists: " + f.exists());
            GZipper gzipFile = new GZipper();

            // This must run before the file is opened so that totalBytes is set before GZipper
            // reports progress through this panel.
            startProgressBar();
            gzipFile.openGzipFile(distributionFilename);
            // GZipper reports file names, indexes and status text back through this panel as its
            // TextDisplayable.
            gzipFile.setTextDisplay(this);
            setStatus(getLocalizedString("InstallingFiles"));
            gzipFile.unarchiveAllFiles(dir);
            gzipFile.closeGzipFile();
            stopProgressBar();

            log("Unpacked " + distributionFilename + " into " + dir.getPath());
        } catch (Exception t) {
            unpackOk = false;

            String msg = getLocalizedString("UnableToGetFiles");
            logException(msg, t);
        }

        return unpackOk;
    }

    /**
     * Switches from the animated bar to byte-based progress for the bundle about to be unpacked.
     */
    private final void startProgressBar() {
        autoProgress.stop();
        progressCount = 0;
        progressCountUpdates = true;
        String total = getPropertyList().getProperty("totalBytesNeeded", "1000");
        // A value that is not a number throws NumberFormatException, which unpackFiles catches and
        // treats as a failed unpack; zero or negative values fall back to 1000.
        totalBytes = Long.parseLong(total, 10);
        if (totalBytes <= 0) {
            totalBytes = 1000;
        }
    }

    private final void stopProgressBar() {
        progressCountUpdates = false;
    }

    /**
     * Returns the first group whose name equals name exactly, or null if none matches.
     */
    private final FileGroup getNamedFileGroup(FileGroupsListEditor groupList, String name) {
        FileGroup group = null;
        Iterator groups = groupList.getItems().iterator();
        while ((groups.hasNext()) && (group == null)) {
            FileGroup g = (FileGroup)groups.next();
            if (g.getName().equals(name)) {
                group = g;
            }
            TimeSharer.yield();
        }

        return group;
    }

    /**
     * For example, "My Folder-2" becomes MyFolder2Jex.tar.gz, and a name with no letters or
     * digits, such as "---", becomes folderJex.tar.gz.
     */
    private final String getSafeFolderName(String folderName) {
        String name = getSafeName(folderName);
        if (name.length() <= 0) {
            name = "folder";
        }
        return name + "Jex.tar.gz";
    }

    private final String getSafeName(String name) {
        String newName = "";

        // Keep only uppercase letters, lowercase letters and decimal digits.
        CharArrayWriter array = new CharArrayWriter();
        for (int i = 0; i < name.length(); i++) {
            // Character categories are used rather than ASCII ranges, so letters with accents and
            // digits from other scripts are kept too.
            int type = Character.getType(name.charAt(i));
            switch (type) {
             case Character.UPPERCASE_LETTER:
             case Character.LOWERCASE_LETTER:
             case Character.DECIMAL_DIGIT_NUMBER:
                 array.write(name.charAt(i));
                 break;
            }
        }
        array.close();
        if (array.size() > 0) {
            newName = array.toString();
        }

        return newName;
    }

    public void setFilename(String name) {
        UiLayoutUtilities.update(title, name);
    }

    public void setFileIndex(int fileIndex) {
        // Indexes of zero or less are ignored; for example, index 3 shows "File 3 of 10" when the
        // total is 10, and "File 3" when no total has been set.
        if (fileIndex > 0) {
            if (totalFileCount > 0) {
                setStatus("File " + fileIndex + " of " + totalFileCount);
            }
            else {
                setStatus("File " + fileIndex);
            }
        }
    }

    public void setTotalFileCount(int count) {
        totalFileCount = count;
    }

    /**
     * Part of DownloaderStatus; nothing to do here.
     */
    public void setDone(boolean done) {
    }

    /**
     * The first time this is called, starts installing the
     * files in a separate thread. Afterwards, if this panel
     * is made active, goes on to the next panel.
     */
    public void setActive(boolean active) {
        isActive = active;
        // The first call starts the thread even when active is false; later calls only advance,
        // and only when active is true.
        if (!askedForFiles) {
            log("Starting thread");
            // Install the files in their own thread.
            Thread downloadThread = new Thread(this);
            downloadThread.start();
            askedForFiles = true;
        }
        else if (active) {
            // Go to the next panel
            showNextPanel();
        }
    }

    /**
     * User has asked to cancel the installation.
     */
    public void userCanceled() {
        canceled = true;
        if (downloader != null) {
            if (downloader.isDownloading()) {
                String msg = "User cancelled while downloading files.";
                Installer.getInstaller().logToInstaller(msg);
            }
            downloader.userCanceled();
        }
    }

    /**
     * Don't let the user go forward until this panel completes
     * installing the files.
     */
    public boolean isNextButtonEnabled() {
        // Always false, so the Next button stays disabled; this panel advances itself from run.
        return false;
    }

    public boolean isPreviousButtonEnabled() {
        return false;
    }

    private final String getLocalizedString(String key) {
        return Installer.getInstaller().getLocalizedString(key);
    }

    private final String getLocalizedString(String key, String variable) {
        return Installer.getInstaller().getLocalizedString(key, variable);
    }

    private final void setStatus(String s) {
        // For example, a 40-character message is cut to its first 35 characters plus "...", which
        // is 38 characters.
        int MaxWidth = 35;
        if (s.length() > MaxWidth) {
            s = s.substring(0, MaxWidth) + "...";
        }
        UiLayoutUtilities.update(status, s);
    }

    private final void setDownloadLabel(String l) {
        UiLayoutUtilities.update(downloadLabel, l);
    }

    private final void log(String msg) {
        log.write(msg);
        Installer.getInstaller().debug(msg);
    }

    private final void logException(String msg, Exception t) {
        gotError(msg);
        Installer.getInstaller().logException(this, msg, t);
    }

    /**
     * Clears ok so the calling step reports failure; in a silent install, where no popup can be
     * shown, the install is aborted at once.
     */
    private final void gotError(String msg) {
        log(msg);
        Installer.getInstaller().logError(msg);
        ok = false;
        if (silentInstall) {
            abort();
        }
    }

    public DownloadPanel(PropertyList properties, Log errorLog) {
        super(properties, errorLog);

        log("Instantiating. . .");
        Installer installer = Installer.getInstaller();
        
        final int Margin = 12;
        final Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(emptyBorder);

        JPanel panel = getPanel();
        add(panel);

        // The title shows packageName, or installType when there are multiple file groups, and
        // falls back to the bundle name if the property is missing.
        String displayName = getPropertyList().getProperty("packageName", getDistributionBundle());
        if (installer.multipleFileGroups()) {
            displayName = getPropertyList().getProperty("installType", getDistributionBundle());
        }
        setFilename(displayName);
        log("Instantiated");
    }

}
