/*
 * Reads, extracts and writes zip and jar archives while keeping a JarManifest in step with the
 * entries. The constructor opens an existing file as a ZipFile and builds the manifest from it.
 * The reading methods list entry names from the manifest sections, or from the zip entries for a
 * plain zip, and extract each one under a directory. Writing begins with the first call to
 * getOutputStream, which closes the reader, truncates the file and clears the manifest; each entry
 * is then opened, written through chained SHA and MD5 digest streams, and closed, which adds a
 * manifest section. close writes the manifest last. The cancel flag and the log are static, so all
 * instances share them, and the loops check the flag between steps.
 */
package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.ui.TextDisplayable;
import com.valbeza.util.Base64;
import com.valbeza.util.Cancelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

/**
 * Make, use and update a Jar file.<p>
 */
public class JarFile implements Cancelable {

    final static boolean debugging = false;

    final static String MainClassAttribute = "Main-Class";

    /**
     * Created lazily by startLog on the first message and shared by every instance.
     */
    static Log jarLog = null;
    /**
     * When set, log(String) also shows each message here unless canceled.
     */
    static TextDisplayable textDisplay = null;
    /**
     * Prefix for the per-file messages in unarchiveFileToDirectory; when it is empty, only the
     * last name component of the entry is shown.
     */
    static String UnarchivingText = "Unarchiving";
    /**
     * Static, so setCancel on one instance stops work in every JarFile; each constructor resets it
     * to false.
     */
    static boolean canceled = false;

    File jarFile;
    /**
     * Every File that unarchiveFileToDirectory creates, in call order; the retry in unarchive can
     * add the same file twice.
     */
    List files;
    /**
     * Reader for the existing archive; null for a new or unreadable file, and null again once
     * writing has begun.
     */
    ZipFile zFile;
    ZipOutputStream zOut;
    FileOutputStream fOut;
    /**
     * Created by the constructor; sections are added by closeEntry and written out by close.
     */
    JarManifest manifest;
    /**
     * Slash-separated name of the entry that is currently open, read by closeEntry.
     */
    String entryPathname;
    /**
     * Chain entryOut -> shaOut -> zOut: bytes written to entryOut update MD5, then SHA, then reach
     * the zip stream, so both digests cover the same uncompressed data.
     */
    DigestOutputStream shaOut, entryOut;

    public static JarFile create(String pathname) throws Exception {
        return create(new File(pathname));
    }

    public static JarFile create(File dir, String filename) throws Exception {
        return create(new File(dir, filename));
    }

    /**
     * The existing file is removed first so that the constructor finds no file and starts an empty
     * archive.
     */
    public static JarFile create(File f) throws Exception {
        String path = f.getPath();
        if (f.exists()) {
            f.delete();
        }
        return new JarFile(path);
    }

    public File getFile() {
        return jarFile;
    }

    /**
     * The manifest is written into zOut before zOut closes, so it becomes the last entry; it is
     * written only when something was archived, because zOut exists only after getOutputStream.
     */
    public void close() throws Exception {

        if (zOut != null) {
            manifest.write(zOut);
            zOut.close();
            zOut = null;
            fOut.close();
            fOut = null;
        }

        if (zFile != null) {
            zFile.close();
            zFile = null;
        }
    }

    public void setMainClass(String mainClass) {
        // Null or empty class names are ignored.
        if (mainClass != null && mainClass.length() > 0) {
            addManifestHeaderItem(MainClassAttribute, mainClass);
        }
    }

    public void addManifestHeaderItem(String attribute, String value) {
        if (manifest != null && attribute != null && value != null) {
            manifest.addHeader(attribute, value);
        }
    }

    public void unarchive(String dirpath) throws Exception {
        unarchive(new File(dirpath));
    }

    /**
     * Extracts every listed entry, then checks that each one exists under dir. If any is missing
     * it extracts once more, and if one is still missing it shows a modal Swing error dialog and
     * throws. Every exception is logged and rethrown; when canceled, the method returns without an
     * error.
     */
    public void unarchive(File dir) throws Exception {

        try {

            // Extract all the files, then check that every one of them exists
            if (!canceled) {
                extractFilesToDirectory(dir);
            }

            if (!canceled && !filesActuallyExtracted(dir)) {

                // Try again
                if (!canceled) {
                    extractFilesToDirectory(dir);
                }

                if (!canceled && !filesActuallyExtracted(dir)) {

                    // Give up - the user needs to reboot.
                    String message1 = "Unable to unarchive all files";
                    String message2 = " from " + jarFile.getPath();
                    String message3 = " to " + dir.getPath();
                    String message4 = "";
                    String message5 = "Out of system resources. Please reboot and try again.";
                    String[] messages = { message1, message2, message3, message4, message5 };
                    javax.swing.JOptionPane.showMessageDialog(null, messages, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                    throw new Exception(message1 + message2 + message3);
                }
            }
        } catch (Exception e) {
            log(e);
            throw e;
        }
    }

    public void unarchiveManifest(String dirpath) throws Exception {
        if (!canceled) {
            unarchiveManifest(new File(dirpath));
        }
    }

    public void unarchiveManifest(File dir) throws Exception {
        if (!canceled) {
            // Extracts only the manifest entry, at the path JarManifest reports.
            unarchiveFileToDirectory(JarManifest.getManifestPathname(), dir);
        }
    }

    public int getCount() {
        // Rebuilds the full name list on every call, so the cost grows with the number of entries.
        return getPathnames().size();
    }

    /**
     * For a jar, names come from the Name property of each manifest section, so entries that the
     * manifest does not list are left out. For a plain zip they come from the zip entries in
     * archive order, directory entries included. Returns an empty list when there is no reader,
     * and a partial list when canceled midway.
     */
    public List getPathnames(){

        List pathnames = new Vector(), zipFileNames = new Vector();
        String filepath;
        Iterator iterator = null;
        
        if (manifest.isJar()) {
            List items = manifest.getItems();
            if (items != null) {
                iterator = items.iterator();
            }
        } else {
            if (zFile != null) {
                // Collect the entry names of a plain zip file
                for (Enumeration e = zFile.entries(); e.hasMoreElements();) {
                    zipFileNames.add(e.nextElement().toString());
                }
                iterator = zipFileNames.iterator();
            }
        }
        
        if (iterator != null) {
            while (iterator.hasNext() && !canceled) {
                
                if (manifest.isJar()) {
                    Properties section = (Properties)iterator.next();
                    filepath = section.getProperty(JarManifest.Name);
                } else {
                    filepath = (String)iterator.next();
                }

                if (!canceled) {
                    pathnames.add(filepath);
                }

                // Called after each item, as in the other loops in this class.
                TimeSharer.yield();
            }
        }

        return pathnames;
    }

    /**
     * Only this overload checks the flag on entry; the File overload checks it inside its loop.
     */
    public static void addUnarchiveToTempFiles(String dir) {
        if (!canceled) {
            addUnarchiveToTempFiles(new File(dir));
        }
    }
    
    /**
     * Registers the manifest's directory, the manifest itself and every entry it lists. Entry
     * names are resolved against dir. Failures are only logged, never thrown.
     */
    public static void addUnarchiveToTempFiles(File dir) {

        try {
        
            // Paths resolve against dir, so the manifest's parent directory is registered first,
            // then the manifest, then each listed entry.
            File manifestFile = new File(dir, JarManifest.getManifestPathname());
            if (manifestFile.exists()) {
                
                if (!canceled) {
                    TempFiles.add(manifestFile.getParent());
                }
                
                if (!canceled) {
                    TempFiles.add(manifestFile);
                }

                // A manifest that cannot be parsed throws into the catch below and is only logged.
                JarManifest manifest = new JarManifest(manifestFile);
                
                for (Iterator entryEnum = manifest.getItems().iterator(); entryEnum.hasNext() && !canceled;) {
                    Properties section = (Properties)entryEnum.next();
                    String filepath = section.getProperty(JarManifest.Name);
                    // Registered whether or not the file exists on disk.
                    TempFiles.add(new File(dir, filepath));
                    TimeSharer.yield();
                }
            }
            
        } catch (Exception e) {
            log(e);
        }
    }

    void extractFilesToDirectory(File dir) throws Exception {

        // With no entries, nothing happens and dir is not created.
        if (getCount() > 0) {

            if (!canceled) {
                dir.mkdirs();
            }

            // Ask the VM to release resources held by unreferenced objects
            Runtime.getRuntime().gc();

            // Dump the files
            for (Iterator entryEnum = getPathnames().iterator(); entryEnum.hasNext() && !canceled;) {
                String filepath = (String)entryEnum.next();
                unarchiveFileToDirectory(filepath, dir);
            }
        }
    }

    /**
     * Returns true for an empty list and when canceled before the check; stops at the first listed
     * path that does not exist under dir.
     */
    boolean filesActuallyExtracted(File dir) throws Exception {

        boolean ok = true;

        for (Iterator entryEnum = getPathnames().iterator(); ok && entryEnum.hasNext() && !canceled;) {

            String filepath = (String)entryEnum.next();

            File f = new File(dir, filepath);

            ok = f.exists();

            TimeSharer.yield();
        }

        return ok;
    }

    public ZipEntry getZipEntry(String filepath) throws Exception {

        // Stays null when there is no reader (for example after writing has begun), when canceled,
        // or when no entry has that name.
        ZipEntry z = null;

        if (zFile != null) {
            try {
                if (!canceled) {
                    z = zFile.getEntry(filepath);
                }
            } catch (Exception e) {
                log(e);
                throw new Exception("Unable to find " + filepath + " in " + jarFile.getPath() + ": " + e);
            }
        }
        return z;
    }

    public InputStream getInputStream(String filepath) throws Exception {
        return getInputStream(getZipEntry(filepath));
    }

    /**
     * Null entry and null reader are both turned into exceptions naming the cause.
     */
    public InputStream getInputStream(ZipEntry entry) throws Exception {

        InputStream in = null;

        if (entry == null) {
            throw new Exception("Unable to get input stream from null ZipEntry ");
        }

        if (zFile == null) {
            throw new Exception("Unable to get input stream for " + entry.getName() + " from null ZipFile ");
        }

        in = new ZipEntryInputStream(zFile, entry);

        if (in == null) {
            throw new Exception("Unable to get input stream for " + entry.getName() + " in " + zFile.getName());
        }

        return in;
    }

    public long getFileSize(String filepath) throws Exception {
        // ZipEntry.getSize returns -1 when the archive does not record the size.
        return getZipEntry(filepath).getSize();
    }

    public void unarchiveFileToDirectory(String filepath, String dirpath) throws Exception {
        if (!canceled) {
            unarchiveFileToDirectory(filepath, new File(dirpath));
        }
    }

    public void unarchiveFileToDirectory(String filepath, File dir) throws Exception {

        if (filepath == null) {
            throw new Exception("Unable to unarchive null pathname to " + dir.getPath());
        }

        logMsg("starting unarchiveFileToDirectory()");
        
        // With the default text, the message for entry lib/a.jar reads Unarchiving:lib/a.jar; with
        // empty text it is just a.jar.
        if (getUnarchivingText().length() > 0) {
            log(getUnarchivingText() + ':' + filepath);
        } else {
            String filename = filepath;
            filename = filename.replace('\\', File.separatorChar);
            filename = filename.replace('/', File.separatorChar);
            File f = new File(filename);
            if (f != null && f.getName().length() > 0) {
                log(f.getName());
            } else {
                log(filename);
            }
        }

        InputStream zin = null;
        FileOutputStream out = null;
        try {

            logMsg("filepath is " + filepath);
            // Zip entry names use forward slashes
            filepath = filepath.replace('\\', '/');
            ZipEntry entry = getZipEntry(filepath);

            if (entry == null) {
                throw new Exception("unable to get " + filepath);
            }

            zin = getInputStream(entry);

            // Data is read through LineEndingInputFilter, which is given the entry name along with
            // the stream.
            LineEndingInputFilter in = new LineEndingInputFilter(filepath, zin);
            logMsg("instantiated LineEndingInputFilter");
            
            String localPath = filepath.replace('/', File.separatorChar);
            File f = new File(dir, localPath);
            // Names such as ../x resolve outside dir and are rejected here, before any directory
            // or file is made.
            if (!isInsideDirectory(dir, f)) {
                throw new Exception(filepath + " is outside " + dir.getPath());
            }
            // A directory entry, as a plain zip may hold, only makes its directory
            if (entry.isDirectory()) {
                f.mkdirs();
                return;
            }
            logMsg("adding file: " + f.getPath());
            // Recorded before the content is written, so a file whose copy later fails still
            // appears in getFiles.
            files.add(f);

            File parent = new File(f.getParent());
            if (!canceled) {
                parent.mkdirs();
            }

            // Write the file content
            out = new FileOutputStream(f);
            if (!canceled) {
                logMsg("starting to copy stream");
                com.valbeza.io.FileSystem.copyStreams(in, out);
                logMsg("finished copying stream");
            }
            in.close();
            logMsg("finished unarchiveFileToDirectory()");
        } catch (Exception e) {
            log(e);
            // Wraps the original exception message together with the source and target paths.
            throw new Exception("Unable to copy " + filepath + " from " + jarFile.getPath() + " to " + dir.getPath() + ": " + e);
        } finally {
            if (out != null) {
                out.close();
            }
            if (zin != null) {
                zin.close();
            }
        }
    }

    /**
     * Canonical paths resolve . and .. before comparing. The trailing separator stops a sibling
     * from matching: for base /tmp/out, /tmp/outside/x fails while /tmp/out/x passes. A path that
     * resolves to dir itself also fails, since it lacks the separator.
     */
    private static boolean isInsideDirectory(File dir, File f) throws IOException {
        String basePath = new File(dir, ".").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return f.getCanonicalPath().startsWith(basePath);
    }

    // Archive files
    public void archiveAs(String pathname, String newname) throws Exception {
        if (!canceled) {
            archiveAs(new File(pathname), newname);
        }
    }

    public void archiveAs(File f, String newname) throws Exception {
        if (!canceled) {
            archiveAs(f, newname, null);
        }
    }

    /**
     * newname becomes the entry name; baseDir matters only when f is a directory, for naming its
     * children.
     */
    public void archiveAs(File f, String newname, File baseDir) throws Exception {
        if (!canceled) {
            addFile(f, newname, baseDir);
        }
    }

    public void archive(String pathname) throws Exception {
        if (!canceled) {
            archive(null, pathname);
        }
    }

    public void archive(File f) throws Exception {
        if (!canceled) {
            archive(f, null, null);
        }
    }

    public void archive(File baseDir, String pathname) throws Exception {
        if (!canceled) {
            archive(null, baseDir, pathname);
        }
    }

    /**
     * A missing f is built from pathname. A directory with no baseDir becomes its own base, so its
     * contents are named relative to it; a file that does not exist raises FileNotFoundException.
     */
    public void archive(File f, File baseDir, String pathname) throws Exception {
        if (f == null) {
            f = new File(pathname);
        }
        if (!f.exists()) {
            throw new FileNotFoundException(f.getPath());
        }
        if (f.isDirectory() && baseDir == null) {
            baseDir = f;
        }
        String jarname = baseFilename(baseDir, f, pathname);
        if (!canceled) {
            addFile(f, jarname, baseDir);
        }
    }

    /**
     * Recurses into directories. Directories produce no entries of their own, only the files
     * inside them, each named relative to baseDir.
     */
    void addFile(File fromFile, String toFilename, File baseDir) throws Exception {

        log("Archiving to " + jarFile.getName() + ": " + fromFile.getName());

        if (fromFile.isDirectory()) {
            
            // Read the directory, then recursively add all the files contained therein
            File dir = fromFile;
            String[] filenames = dir.list();
            for (int i=0; i<filenames.length && !canceled; i++) {
                String filename = filenames[i];
                File f = new File(dir, filename);

                String zipname = baseFilename(baseDir, f, filename);

                if (!canceled) {
                    addFile(f, zipname, baseDir);
                }
            }
        } else {
            baseFilename(baseDir, fromFile, toFilename);
            FileInputStream fIn = new FileInputStream(fromFile);

            // Files in already compressed formats are stored, all others are deflated
            String name = toFilename.toLowerCase();
            if (name.endsWith(".jar") || name.endsWith(".zip") || 
                name.endsWith(".gz") || name.endsWith(".taz") || 
                name.endsWith(".lzh") || 
                name.endsWith(".gif") || name.endsWith(".jpeg") || name.endsWith(".jpg")) 
            {
                // STORED entries need the size and CRC before any data, so the CRC is computed
                // from the file in advance.
                getOutputStream().setMethod(ZipOutputStream.STORED);
                openStoredEntry(toFilename, fromFile.length(), FileSystem.getCrc(fromFile));
            } else {
                openEntry(toFilename, fromFile.length());
            }

            if (!canceled) {
                // archiveStream closes fIn itself.
                archiveStream(toFilename, fIn);
            } else {
                fIn.close();
            }
            closeEntry();

            // Restored after every file so that the next entry is compressed again.
            getOutputStream().setMethod(ZipOutputStream.DEFLATED);
        }
    }

    /**
     * With a baseDir, returns the canonical path of f relative to it: base /home/u/src and file
     * /home/u/src/a/B.java give a/B.java, using the platform separator, which openEntry later
     * turns into '/'. A file outside the base, or the base itself, keeps its full canonical path.
     * Without a baseDir, pathname is returned unchanged.
     */
    String baseFilename(File baseDir, File f, String pathname) throws Exception {
        
        if (baseDir != null) {
            
            String basePath = baseDir.getCanonicalPath();
            pathname = f.getCanonicalPath();
            
            if (pathname.startsWith(basePath) && !pathname.equals(basePath)) {
                pathname = pathname.substring(basePath.length() + 1, pathname.length());
            }
            
            if (pathname.startsWith(File.separator) && pathname.length() > File.separator.length()) {
                pathname = pathname.substring(File.separator.length() + 1, pathname.length());
            }
        }
        
        return pathname;
    }

    // Archive bytes

    public void archiveStream(String pathname, InputStream in) throws Exception {

        int bytesRead;
        final int MaxBytes = 30000;
        byte [] bytes = new byte[MaxBytes];
        bytesRead = com.valbeza.io.FileSystem.read(in, bytes);

        while (bytesRead > 0 && !canceled) {
            if (!canceled) {
                getEntryOutputStream().write(bytes, 0, bytesRead);
            }
            TimeSharer.yield();
            if (!canceled) {
                bytesRead = com.valbeza.io.FileSystem.read(in, bytes);
            }
        }
        in.close();
    }

    String base64(DigestOutputStream out) {
        // digest() also resets the digest, so each stream yields its value once per entry.
        return Base64.toString(out.getMessageDigest().digest());
    }

    /**
     * The first call switches the instance from reading to writing. The FileOutputStream truncates
     * jarFile, so any earlier content is lost, and the manifest starts empty so that it lists only
     * entries written from now on. After this, getZipEntry returns null because zFile is gone.
     */
    ZipOutputStream getOutputStream() throws Exception {

        if (zOut == null) {

            // Close the ZipFile so we will have unlocked the file to write to it
            if (zFile != null) {
                zFile.close();
                zFile = null;
            }

            // Close the FileOutputStream and recreate it to replace the jarFile
            if (fOut != null) {
                fOut.close();
                fOut = null;
            }

            // Recreate the ZipOutputStream so we can write to it
            fOut = new FileOutputStream(jarFile);
            zOut = new ZipOutputStream(fOut);

            // This archive is being rewritten, so start a new manifest
            manifest.clear();
        }
        return zOut;
    }

    public void openEntry(String pathname) throws Exception {
        openEntry(pathname, -1);
    }

    /**
     * A negative size leaves the size unknown. Separators become '/', so a\b.txt on Windows is
     * stored as a/b.txt.
     */
    public void openEntry(String pathname, long size) throws Exception {

        entryPathname = pathname.replace(File.separatorChar, '/');
        ZipEntry zEntry = new ZipEntry(entryPathname);

        if (size >= 0) {
            zEntry.setSize(size);
        }

        getOutputStream().putNextEntry(zEntry);

        setEntryOut();
    }

    /**
     * ZipOutputStream rejects a STORED entry whose size or CRC is unset, so both are given here.
     */
    public void openStoredEntry(String pathname, long size, long crc) throws Exception {

        entryPathname = pathname.replace(File.separatorChar, '/');
        ZipEntry zEntry = new ZipEntry(entryPathname);

        zEntry.setSize(size);
        zEntry.setCrc(crc);
        zEntry.setMethod(ZipOutputStream.STORED);
        getOutputStream().putNextEntry(zEntry);

        setEntryOut();
    }

    /**
     * New digest instances are made for each entry, so the sums in one section never mix data from
     * two entries.
     */
    void setEntryOut() throws Exception {

        MessageDigest sha = MessageDigest.getInstance("SHA");
        MessageDigest md5 = MessageDigest.getInstance("MD5");

        shaOut = new DigestOutputStream(getOutputStream(), sha);
        entryOut = new DigestOutputStream(shaOut, md5);
    }

    /**
     * Every openEntry or openStoredEntry must be followed by this call: it ends the zip entry and
     * records a manifest section with the entry name and the base64 SHA and MD5 digests of its
     * bytes.
     */
    public void closeEntry() throws Exception {

        getOutputStream().closeEntry();

        Properties section = new Properties();
        section.put(JarManifest.Name, entryPathname);
        section.put(JarManifest.DigestAlgorithms, "SHA MD5");
        section.put(JarManifest.SHADigest, base64(shaOut));
        section.put(JarManifest.MD5Digest, base64(entryOut));

        manifest.addSection(section);
    }

    public void setCancel(boolean c){
        // Passed on to the manifest as well, so its own loops stop too.
        canceled = c;
        if (manifest != null) {
            manifest.setCancel(canceled);
        }
    }

    public boolean isCanceled(){
        return canceled;
    }

    public static void setTextDisplay(TextDisplayable td) {
        textDisplay = td;
    }

    public static TextDisplayable getTextDisplay() {
        return textDisplay;
    }

    public OutputStream getEntryOutputStream() {
        return entryOut;
    }

    public List getFiles() {
        return files;
    }

    public void setUnarchivingText(String newText) {
        UnarchivingText = newText;
    }

    public String getUnarchivingText() {
        return UnarchivingText;
    }

    /**
     * Writes to the log file and, when a display is set and not canceled, shows the message to the
     * user; logMsg only writes to the log file.
     */
    private static final void log(String s) {
        logMsg(s);
        if (textDisplay != null && !canceled) {
            textDisplay.displayText(s);
        }
    }

    private static final void logMsg(String s) {
        startLog();
        jarLog.write(s);
    }

    private static final void log(Exception e) {
        startLog();
        jarLog.write(e);
    }

    private static final void startLog() {
        if (jarLog == null) {
            jarLog = new Log("jarFile");
        }
    }

    public JarFile(String pathname) throws Exception {
        this(new File(pathname));
    }

    public JarFile(File dir, String filename) throws Exception {
        this(new File(dir, filename));
    }

    /**
     * Opens an existing file for reading. A file that cannot be read as a zip is deleted and
     * replaced by a fresh File on the same path, so the instance then starts empty. The manifest
     * is built from zFile even when it is null, as it is for a new archive.
     */
    public JarFile(File f) throws Exception {

        try {

            jarFile = f;
            zFile = null;
            zOut = null;
            manifest = null;
            files = new Vector();
            // Resetting the static flag also clears a cancel that is in effect for other
            // instances.
            canceled = false;

            if (jarFile.exists()) {

                // An existing file that can't be read as a zip is deleted
                try {
                    zFile = new ZipFile(jarFile);
                } catch (ZipException ze) {
                    log(ze);
                    if (zFile != null){
                        try {
                            zFile.close();
                        } catch(Exception zfe){
                            log(zfe);
                        }
                        zFile = null;
                    }
                    String path = jarFile.getPath();
                    jarFile.delete();
                    jarFile = new File(path);
                }
            }

            // Built here so that every later method can use manifest.
            manifest = new JarManifest(zFile);

        } catch (Exception e) {
            log(e);
            throw e;
        }
    }

}
