/*
 * Unpacks every entry of a zip file under one directory: each entry's canonical path is checked
 * against the directory before anything is written, then directories are made and file bytes
 * copied with FileSystem.copyStreams.
 */
package com.valbeza.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip files.
 */
public class Zipper {

    /**
     * Extracts every entry of the zip file into dir, making dir and subdirectories as needed and
     * replacing existing files. An entry whose name would land outside dir is refused.
     */
    public static void unzipFilesToDirectory(String zipPathname, File dir) throws IOException {
        ZipFile zipFile = new ZipFile(zipPathname);
        try {
            dir.mkdirs();
            // The trailing separator makes the prefix check exact: with dir /tmp/out, entry
            // "../out2/x" resolves to /tmp/out2/x, which starts with "/tmp/out" but not
            // "/tmp/out/".
            String basePath = dir.getCanonicalPath() + File.separator;
            for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Zip entry names use '/', so it is turned into the local separator.
                File f = new File(dir, entry.getName().replace('/', File.separatorChar));
                if (!f.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException(entry.getName() + " is outside " + dir.getPath());
                }
                if (entry.isDirectory()) {
                    f.mkdirs();
                } else {
                    // An entry's parent may be listed later than the entry, or not at all, so it
                    // is made here.
                    f.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(f);
                    try {
                        FileSystem.copyStreams(in, out);
                    } finally {
                        out.close();
                        in.close();
                    }
                }
            }
        } finally {
            // Runs even when an entry is refused or a copy fails.
            zipFile.close();
        }
    }
}
