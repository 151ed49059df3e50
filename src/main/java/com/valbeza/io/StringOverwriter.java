package com.valbeza.io;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Overwrites a marker string inside a file, such as a fixed-size slot in a program, with another
 * string. The file keeps its length: the new string is written where the marker was and the rest
 * of the marker's bytes become zero bytes, so a program reading the slot as a C string sees the
 * new string.
 */
public class StringOverwriter {

    private String filename;
    private String fromString;
    private String toString;
    private Log errorLog;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * The marker, matched byte for byte (ISO-8859-1), spaces included.
     */
    public void setFromString(String fromString) {
        this.fromString = fromString;
    }

    /**
     * The replacement; it can't be longer than the marker.
     */
    public void setToString(String toString) {
        this.toString = toString;
    }

    /**
     * Where failures are written; with none they go nowhere.
     */
    public void setErrorLog(Log errorLog) {
        this.errorLog = errorLog;
    }

    /**
     * Overwrites every copy of the marker in the file. False, with the reason in the error log,
     * when the file can't be read or written, the replacement is too long, or the marker isn't
     * found.
     */
    public boolean change() {
        boolean changed = false;
        try {
            byte[] from = fromString.getBytes("ISO-8859-1");
            byte[] to = toString.getBytes("ISO-8859-1");
            if (to.length > from.length) {
                logError("Unable to patch " + filename + ": \"" + toString + "\" is longer than "
                        + from.length + " characters");
                return false;
            }
            byte[] slot = new byte[from.length];
            System.arraycopy(to, 0, slot, 0, to.length);

            RandomAccessFile file = new RandomAccessFile(new File(filename), "rw");
            try {
                byte[] content = new byte[(int) file.length()];
                file.readFully(content);
                int i = indexOf(content, from, 0);
                while (i >= 0) {
                    file.seek(i);
                    file.write(slot);
                    changed = true;
                    i = indexOf(content, from, i + from.length);
                }
            } finally {
                file.close();
            }
            if (!changed) {
                logError("Unable to patch " + filename + ": \"" + fromString.trim() + "\" not found");
            }
        } catch (Exception e) {
            logError("Unable to patch " + filename + ": " + e);
            changed = false;
        }
        return changed;
    }

    private static int indexOf(byte[] content, byte[] pattern, int start) {
        for (int i = start; i <= content.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && content[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private void logError(String msg) {
        if (errorLog != null) {
            errorLog.write(msg);
        }
    }
}
