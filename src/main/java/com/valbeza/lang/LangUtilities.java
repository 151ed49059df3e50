package com.valbeza.lang;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The last error remembered by the operating system helpers, and classpath resources as files.
 */
public class LangUtilities {

    private static String lastError = null;
    private static Exception lastException = null;

    /**
     * The message is the exception's toString.
     */
    public static synchronized void rememberError(Exception e) {
        lastError = String.valueOf(e);
        lastException = e;
    }

    /**
     * Clears the last exception.
     */
    public static synchronized void rememberError(String s) {
        lastError = s;
        lastException = null;
    }

    /**
     * The message is "s: e".
     */
    public static synchronized void rememberError(String s, Exception e) {
        lastError = s + ": " + e;
        lastException = e;
    }

    public static synchronized boolean isError() {
        return lastError != null;
    }

    /**
     * Null when no error is remembered.
     */
    public static synchronized String getLastError() {
        return lastError;
    }

    /**
     * Null when no error, or one without an exception, is remembered.
     */
    public static synchronized Exception getLastException() {
        return lastException;
    }

    public static synchronized void clearError() {
        lastError = null;
        lastException = null;
    }

    /**
     * Writes the classpath resource named by the file's name (its last path part) to pathname.
     * False when there is no such resource or it can't be written; a partly written file is
     * removed. The remembered error is left as it was.
     */
    public static boolean getResourceAsFile(String pathname) {
        boolean ok = false;
        File f = new File(pathname);
        InputStream in = LangUtilities.class.getClassLoader().getResourceAsStream(f.getName());
        if (in != null) {
            try {
                OutputStream out = new FileOutputStream(f);
                try {
                    byte[] bytes = new byte[8192];
                    int count = in.read(bytes);
                    while (count >= 0) {
                        out.write(bytes, 0, count);
                        count = in.read(bytes);
                    }
                    ok = true;
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                f.delete();
            } finally {
                try {
                    in.close();
                } catch (Exception ignore) {
                    // nothing more to do
                }
            }
        }
        return ok;
    }
}
