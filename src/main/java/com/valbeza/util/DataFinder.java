package com.valbeza.util;

import java.io.File;
import java.util.Vector;

/**
 * The directories searched for data files, in the order they were added.
 */
public class DataFinder {

    private static Vector directories = new Vector();

    public static synchronized void addDirectory(String dirName) {
        if (dirName != null && !directories.contains(dirName)) {
            directories.add(dirName);
        }
    }

    /**
     * The named file in the first directory that has it, or null.
     */
    public static synchronized File findFile(String filename) {
        for (int i = 0; i < directories.size(); i++) {
            File f = new File((String) directories.get(i), filename);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }
}
