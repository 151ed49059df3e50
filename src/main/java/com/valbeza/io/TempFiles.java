package com.valbeza.io;

import java.io.File;
import java.util.Vector;

/**
 * Temporary files, deleted together by delete(), last added first, so a directory added before
 * its files is empty by the time it is deleted.
 */
public class TempFiles {

    private static Vector files = new Vector();
    private static String defaultDirectory = System.getProperty("java.io.tmpdir", ".");
    private static boolean cleanupEnabled = true;

    public static void setDefaultDirectory(String dirName) {
        defaultDirectory = dirName;
    }

    public static File getDefaultDirectory() {
        return new File(defaultDirectory);
    }

    public static void setCleanupEnabled(boolean enabled) {
        cleanupEnabled = enabled;
    }

    /**
     * The named file in the default directory; it is not added to the temp files.
     */
    public static File getFile(String filename) {
        return new File(defaultDirectory, filename);
    }

    public static synchronized void add(File f) {
        files.add(f);
    }

    public static void add(String pathname) {
        add(new File(pathname));
    }

    /**
     * Does nothing when cleanup is disabled.
     */
    public static synchronized void delete() {
        if (cleanupEnabled) {
            for (int i = files.size() - 1; i >= 0; i--) {
                ((File) files.get(i)).delete();
            }
            files.clear();
        }
    }
}
