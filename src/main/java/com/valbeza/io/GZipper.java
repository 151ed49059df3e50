/*
 * Writes gzip-compressed tar archives from a directory or a list of files, and reads them back by
 * counting, listing and extracting entries through the com.ice.tar TarArchive. The current archive
 * lives in a static field, so it is shared by every GZipper. openGzipFile sets it, closeGzipFile
 * closes and clears it, and the query and extraction methods act on whatever is open, while the
 * archiving methods create, fill and close their own. Methods that take a filename open and close
 * the archive themselves only when nothing is already open. Every step is logged to a lazily
 * created log file. Debugging, which also echoes messages to the console and turns on tar
 * verbosity, is enabled when a gzipper.log file already exists.
 */
package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.ui.TextDisplayable;
import com.ice.tar.TarArchive;
import com.ice.tar.TarEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/*******************************************************************************

 Usage notes:

    Please note that this class is not thread safe.

*******************************************************************************/
public class GZipper
{
    /**
     * The archive instance.
     */
    private static TarArchive archive;
    /**
     * Log file name.
     */
    private final static String LogName = "gzipper";
    private Hashtable gzipFileCache;
    private List badTarFileCache;
    /**
     * Remembered so unarchiveFile can reopen the same file when an entry is not found on the first
     * pass.
     */
    private String inputGzipFilename;
    /**
     * Log handler.  Note: we only open the log object once the log methods are called.
     */
    private Log gzipLog;
    private List files;
    /**
     * UI for user interaction.
     */
    private TextDisplayable textDisplay;
    /**
     * True if debug output is turned on.
     */
    private boolean debugging;

    public void archiveDirectory(File outFile, File directory) throws Exception
    {
        archiveDirectory(outFile.getPath(), directory.getPath());
    }

    public void archiveDirectory(String filename, String directory) throws Exception
    {
        archiveDirectory(new FileOutputStream(filename), directory);
    }

    /**
     * Collects the direct entries of the directory as full paths. When the directory has no
     * entries, nothing is written, not even an empty archive.
     */
    public void archiveDirectory(OutputStream out, String directory) throws Exception
    {
        logMsg("archiveDirectory: " + directory);
        File dir = new File(directory);
        String [] dirFiles = dir.list();
        List fileList = new Vector();
        for (int i=0; i < dirFiles.length; i++) {
            TimeSharer.yield();
            String filename = dirFiles[i];
            File fromFile = new File(dir, filename);
            fileList.add(fromFile.getPath());
        }
        if (fileList.size() > 0) {
            archiveFiles(out, directory, fileList);
        }
    }

    public void archiveFiles(File outFile, File directory, List fileList) throws Exception
    {
        archiveFiles(outFile.getPath(), directory.getPath(), fileList);
    }

    public void archiveFiles(String filename, String directory, List fileList) throws Exception
    {
        archiveFiles(new FileOutputStream(filename), directory, fileList);
    }

    /**
     * Uses the shared archive field for writing and leaves it null afterwards. An archive opened
     * earlier for reading is therefore no longer the current one after this call.
     */
    public void archiveFiles(OutputStream out, String directory, List fileList) throws Exception
    {
        logMsg("archiveFiles");
        archive = new TarArchive(new GZIPOutputStream(out));
        if (archive != null)
        {
            archive.setDebug(debugging);
            archive.setVerbose(debugging);
            // we do no use the text display for this
            archive.setTarProgressDisplay(null);
            archive.setAsciiTranslation(true);
            // Each entry is built from a full path; the directory passed in is given to the tar
            // library as the root for entry names.
            archive.setRootPath(directory);
            for (int i=0; i < fileList.size(); i++) {
                TimeSharer.yield();
                String pathname = (String) fileList.get(i);
                File entryFile = new File(pathname);
                TarEntry entry = new TarEntry(entryFile);
                entry.setUSTarFormat();
                archive.writeEntry(entry, true);
                logMsg("   " + pathname);
            }
            archive.closeArchive();
            archive = null;
            logMsg("   files ziiped: " + fileList.size());
        }
    }

    /**
     * Opens the gzip file for reading.
     */
    public boolean openGzipFile(String filename) throws Exception
    {
        boolean ok = true;
        inputGzipFilename = filename;
        logMsg("opening: " + inputGzipFilename);
        InputStream in = new FileInputStream(inputGzipFilename);
        // Note, read the javadoc for com.ice.tar.TarInputStream.
        archive = new TarArchive(new GZIPInputStream(in), 10*1024);
        if (archive != null)
        {
            archive.setDebug(debugging);
            archive.setVerbose(debugging);
            archive.setTarProgressDisplay(null);
            archive.setAsciiTranslation(true);
            // existing files are overwritten on extraction
            archive.setKeepOldFiles(false);

            // A display set earlier with setTextDisplay is passed on to each newly opened archive,
            // so the order of the two calls does not matter.
            if (textDisplay != null) {
                archive.setTextDisplay(textDisplay);
            }
        } else {
            ok = false;
        }
        return ok;
    }

    /**
     * Requires an open archive. It clears the shared field, so the next filename-based call opens
     * the file again.
     */
    public void closeGzipFile() throws Exception
    {
        boolean ok = true;
        logMsg("closing archive");
        archive.closeArchive();
        archive = null;
    }

    public void unarchiveAllFiles(String filename, File directory) throws Exception
    {
        // Records whether this call did the opening, so an archive the caller opened is left open
        // for further use.
        boolean openedFile = false;

        // always unarchives all files
        if (archive == null) {
            openGzipFile(filename);
            openedFile = true;
        }
        if (archive != null) {
            unarchiveAllFiles(directory);
        }
        if (openedFile) {
            closeGzipFile();
        }
    }

    public void unarchiveAllFiles(String filename, String dirName) throws Exception
    {
        unarchiveAllFiles(filename, new File(dirName));
    }
    
    /**
     * Extracts into the given directory only when an archive is open; otherwise it only logs.
     */
    public void unarchiveAllFiles(File directory) throws Exception
    {
        logMsg("unarchiveAllFiles to: " + directory.getPath());
        if (archive != null) {
            archive.extractContents(directory);
        } else {
            logMsg("archive null");
        }
    }

    public void unarchiveFile(String filepath, String dirName) throws Exception
    {
        unarchiveFile(filepath, new File(dirName));
    }

    /**
     * Looks for one entry. A gzip stream is read forward only, so a miss may mean the entry lies
     * before the current position. That is why the archive is reopened and searched once more from
     * the start.
     */
    public void unarchiveFile(String filepath, File directory) throws Exception
    {
        logMsg("unarchiveFile "+filepath);
        if (archive != null && !archive.extractEntry(directory, filepath)) {
            // the entry was not extracted, so we re-open the archive and
            // try one more time from start to finish.
           closeGzipFile();
           openGzipFile(inputGzipFilename);
           logMsg("restarting search for " + filepath);
           archive.extractEntry(directory, filepath);
        }
    }

    /**
     * Number of files in the zip file.
     */
    public int getCount(String filename)
    {
        // Zero is returned when counting fails, because exceptions are logged to the file and not
        // rethrown.
        int count = 0;

        try {
            // Uses the same open-only-if-needed pattern as unarchiveAllFiles.
            if (archive == null) {
                openGzipFile(filename);
                count = getCount();
                closeGzipFile();
            } else {
                count = getCount();
            }
        } catch (Exception t) {
            log(t);
        }
        return count;
    }

    /**
     * Number of files in the zip file.
     */
    public int getCount()
    {
        int count = 0;

        try {
            if (archive != null) {
                count = archive.getCount();
            }
        } catch (Exception t) {
            log(t);
        }
        logMsg("file count: " + String.valueOf(count));
        return count;
    }

    /**
     * List of Strings.
     */
    public List getFilenames()
    {
        // Returns null, not an empty list, when no archive is open or listing throws.
        List filenames = null;

        try {
            if (archive != null) {
                filenames = archive.getFilenames();
            }
        } catch (Exception t) {
            log(t);
        }
        if (filenames != null) {
            logMsg("# of files in archive: " + String.valueOf(filenames.size()));
        } else {
            logMsg("no filenames in gzip file");
        }
        return filenames;
    }

    /**
     * Sets the UI for user interface output which comes from this class.
     */
    public void setTextDisplay(TextDisplayable td)
    {
        textDisplay = td;
        logMsg("set textDisplay in gzipper");
        if (archive != null) {
            archive.setTextDisplay(textDisplay);
            logMsg("set textDisplay in archive");
        }
    }

    public TextDisplayable getTextDisplay()
    {
        // The open archive's display takes precedence over the stored one.
        TextDisplayable td = textDisplay;
        if (archive != null) {
            td = archive.getTextDisplay();
        }
        return td;
    }

    /**
     * Every message goes to the log file; it is also printed to the console only when debugging.
     */
    private final void logMsg(String s)
    {
        startLog();
        gzipLog.write(s);
        if (debugging) {
            System.out.println(s);
        }
    }

    /**
     * Also shows the message to the user when a display is set.
     */
    private final void log(String s)
    {
        logMsg(s);
        if (textDisplay != null) {
            textDisplay.displayText(s);
        }
    }

    /**
     * Exceptions go only to the log file, never to the console or the display.
     */
    private final void log(Exception e)
    {
        startLog();
        gzipLog.write(e);
    }

    private final void startLog()
    {
        // Created on first use from the directory and base name; logFileExists looks for the base
        // name plus .log in that same directory.
        if (gzipLog == null) {
            File f = logFile();

            gzipLog = new Log(f.getParent(), f.getName());
        }
    }

    /**
     * Checks existence before calling logMsg, which is what first starts this instance's log
     * object. The result therefore reflects a file present before this instance began logging.
     */
    private final boolean logFileExists()
    {
        File f = logFile();
        File logFile = new File(f.getParent(), f.getName()+".log");
        boolean exists = logFile.exists();
        logMsg(logFile.getPath()+" exists "+exists);
        return exists;
    }

    private final File logFile()
    {
        File f;
        // Prefers the default temp directory and falls back to the working directory, or to . when
        // user.dir is unset.
        File tempDir = TempFiles.getDefaultDirectory();

        if (tempDir != null) {
            f = new File(tempDir.toString(), LogName);
        } else {
            f = new File(System.getProperty("user.dir", "."), LogName);
        }
        return f;
    }

    /**
     * Utility method used by the constructors.
     */
    private final void initFields()
    {
        // Resets all per-instance state. Debugging starts false, and the constructor then sets it
        // from logFileExists.
        gzipFileCache = new Hashtable();
        badTarFileCache = new Vector();
        files = new Vector();
        textDisplay = null;
        debugging = false;
    }

    public GZipper()
    {
        initFields();
        // Clears the static archive, which is shared, so constructing a GZipper drops the
        // reference to any archive another instance had open.
        archive = null;
        // Debug output is on only when gzipper.log already exists in the log directory.
        debugging = logFileExists();
        logMsg("debugging "+debugging);
    }
}
