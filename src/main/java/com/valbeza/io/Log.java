package com.valbeza.io;

import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * A log file. A log named "installer" writes installer.log in the log directory. A log is on when
 * setLogging(true) is called, or when its file already exists when the log is created, so an
 * empty installer.log turns the installer's log on. The file is opened on the first write.
 */
public class Log {

    private static boolean alwaysFlush = true;
    private static boolean useTempDirectory = false;

    private File file;
    private boolean logging;
    private PrintWriter out;
    private TextDisplayable statusDisplay;

    public Log(String name) {
        this(getLogDir(), name.endsWith(".log") ? name : name + ".log");
    }

    /**
     * An empty or null directory name puts the file in the working directory.
     */
    public Log(String dirName, String filename) {
        if (dirName == null || dirName.length() <= 0) {
            file = new File(filename);
        } else {
            file = new File(dirName, filename);
        }
        logging = file.exists();
    }

    /**
     * Logs go in the temp directory once setUseTempDirectory(true) is called, else in the
     * working directory.
     */
    public static String getLogDir() {
        if (useTempDirectory) {
            return TempFiles.getDefaultDirectory().getPath();
        }
        return System.getProperty("user.dir", ".");
    }

    public static void setUseTempDirectory(boolean useTemp) {
        useTempDirectory = useTemp;
    }

    public static void setAlwaysFlush(boolean flush) {
        alwaysFlush = flush;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
        if (!logging) {
            stopLogging();
        }
    }

    public boolean getLogging() {
        return logging;
    }

    public void setStatusDisplay(TextDisplayable display) {
        statusDisplay = display;
    }

    public synchronized void startLogging() {
        if (logging && out == null) {
            try {
                out = new PrintWriter(new FileWriter(file.getPath(), true));
            } catch (Exception e) {
                // the log can't be written, so it stays quiet
                out = null;
            }
        }
    }

    public synchronized void stopLogging() {
        if (out != null) {
            out.close();
            out = null;
        }
    }

    public synchronized void flush() {
        if (out != null) {
            out.flush();
        }
    }

    public synchronized void write(String msg) {
        if (statusDisplay != null) {
            statusDisplay.displayText(msg);
        }
        startLogging();
        if (out != null) {
            out.println(new Date() + ": " + msg);
            if (alwaysFlush) {
                out.flush();
            }
        }
    }

    public void write(Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        write(trace.toString());
    }

    public void write(Throwable t, String msg) {
        write(msg);
        write(t);
    }
}
