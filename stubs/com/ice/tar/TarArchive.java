/*
 * STAND-IN: not the javatar 2.5 TarArchive. javatar's own TarArchive lacks the members GZipper
 * calls (setRootPath, getCount, getFilenames, setTextDisplay/getTextDisplay, extractEntry by
 * path), so this small class shadows it and hands the tar work to javatar's TarInputStream,
 * TarOutputStream and TarEntry. Only the members GZipper uses are here. Ascii translation is
 * accepted but not done: files are stored and extracted byte for byte.
 */
package com.ice.tar;

import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

public class TarArchive {

    private TarInputStream tarIn;
    private TarOutputStream tarOut;
    private String rootPath;
    private boolean keepOldFiles;
    private TextDisplayable textDisplay;
    /** Names of the entries read so far, in archive order. */
    private List filenames = new Vector();

    public TarArchive(InputStream in, int recordSize) {
        tarIn = new TarInputStream(in, recordSize);
    }

    public TarArchive(OutputStream out) {
        tarOut = new TarOutputStream(out);
    }

    public void setDebug(boolean debug) {
    }

    public void setVerbose(boolean verbose) {
    }

    public void setTarProgressDisplay(TarProgressDisplay display) {
    }

    public void setAsciiTranslation(boolean asciiTranslate) {
    }

    public void setKeepOldFiles(boolean keepOldFiles) {
        this.keepOldFiles = keepOldFiles;
    }

    /**
     * Written entries are named relative to this directory.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setTextDisplay(TextDisplayable textDisplay) {
        this.textDisplay = textDisplay;
    }

    public TextDisplayable getTextDisplay() {
        return textDisplay;
    }

    public void closeArchive() throws IOException {
        if (tarIn != null) {
            tarIn.close();
        }
        if (tarOut != null) {
            tarOut.close();
        }
    }

    /**
     * Writes the entry's file, and with recurse everything under a directory.
     */
    public void writeEntry(TarEntry entry, boolean recurse) throws IOException {
        File f = entry.getFile();
        entry.setName(relativeName(f) + (f.isDirectory() ? "/" : ""));
        tarOut.putNextEntry(entry);
        if (!f.isDirectory()) {
            InputStream in = new FileInputStream(f);
            try {
                copy(in, tarOut);
            } finally {
                in.close();
            }
        }
        tarOut.closeEntry();
        if (recurse && f.isDirectory()) {
            String[] names = f.list();
            for (int i = 0; i < names.length; i++) {
                TarEntry child = new TarEntry(new File(f, names[i]));
                child.setUSTarFormat();
                writeEntry(child, true);
            }
        }
    }

    private String relativeName(File f) throws IOException {
        String path = f.getCanonicalPath();
        if (rootPath != null) {
            String root = new File(rootPath).getCanonicalPath() + File.separator;
            if (path.startsWith(root)) {
                path = path.substring(root.length());
            }
        }
        return path.replace(File.separatorChar, '/');
    }

    /**
     * Extracts the remaining entries into dir.
     */
    public void extractContents(File dir) throws IOException {
        for (TarEntry entry = nextEntry(); entry != null; entry = nextEntry()) {
            extract(dir, entry);
        }
    }

    /**
     * Reads forward to the entry named path and extracts it into dir. False when the archive ends
     * first; entries before the current position are not seen.
     */
    public boolean extractEntry(File dir, String path) throws IOException {
        String wanted = path.replace('\\', '/');
        for (TarEntry entry = nextEntry(); entry != null; entry = nextEntry()) {
            if (entry.getName().equals(wanted)) {
                extract(dir, entry);
                return true;
            }
        }
        return false;
    }

    /**
     * The number of entries; reads to the end of the archive.
     */
    public int getCount() throws IOException {
        return getFilenames().size();
    }

    /**
     * The names of all entries, as Strings; reads to the end of the archive.
     */
    public List getFilenames() throws IOException {
        while (nextEntry() != null) {
        }
        return new Vector(filenames);
    }

    private TarEntry nextEntry() throws IOException {
        TarEntry entry = tarIn.getNextEntry();
        if (entry != null) {
            filenames.add(entry.getName());
        }
        return entry;
    }

    private void extract(File dir, TarEntry entry) throws IOException {
        String name = entry.getName();
        File f = new File(dir, name.replace('/', File.separatorChar));
        if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException(name + " is outside " + dir.getPath());
        }
        if (textDisplay != null) {
            textDisplay.displayText(name);
        }
        if (entry.isDirectory()) {
            f.mkdirs();
            return;
        }
        if (keepOldFiles && f.exists()) {
            return;
        }
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try {
            copy(tarIn, out);
        } finally {
            out.close();
        }
        f.setLastModified(entry.getModTime().getTime());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] bytes = new byte[8192];
        for (int count = in.read(bytes); count >= 0; count = in.read(bytes)) {
            out.write(bytes, 0, count);
        }
    }
}
