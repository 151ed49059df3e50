package com.valbeza.runtime;

import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;

import java.io.File;

/**
 * Class WindowsUtils supports miscellaneous utilities for handling files and
 * directories on and logging from a Windows platform.
 * @see WindowsCommands
 * @see WindowsMenus
 * @see WindowsServices
 * @see WindowsRegistry
 */
public class WindowsUtils implements WindowsConstants {

    /**
     * Run a command
     */
    public static void runCommand(String commandArray[]) throws Exception {
        // Find out if this is a wincmds command.
        String programDir = null;
        String command = "";
        if (commandArray.length > 0) {
            command = commandArray[0];
            File execFile = new File(command);
            String name = execFile.getName();
            if (WindowsCommandsFilename.equalsIgnoreCase(name)) {
                programDir = execFile.getParent();

                if (commandArray.length > 1) {
                    // log the WinCmds subcommand instead of the program
                    command = commandArray[1];
                }
            }
        }

        // The log is copied next to WinCmds before the run and copied back afterwards; if Exec
        // throws, the restore is skipped and the copy stays in that directory.
        setupCmdLog(programDir);

        log(
            "starting to run command: " + command);
        Exec.runCommand(commandArray);
        log("finished running command");

        restoreCmdLog(programDir);
    }

    /**
     * Determine if an exception or error occurred previously.
     * @returns true if an error or exception was remembered.
     */
    public static boolean isError() {
        return LangUtilities.isError();
    }

    public static Exception getLastException() {
        return LangUtilities.getLastException();
    }

    public static String getLastError() {
        return LangUtilities.getLastError();
    }

    public static void clearError() {
        LangUtilities.clearError();
    }

    public static void rememberError(Exception e) {
        LangUtilities.rememberError(e);
        log(e);
    }

    public static void rememberError(String s) {
        LangUtilities.rememberError(s);
        log(s);
    }

    public static void rememberError(String s, Exception e) {
        LangUtilities.rememberError(s,e);
        log(s);
        log(e);
    }


    /**
     * Get a filename for a temporary file
     */
    public static String tempFilename(String specFilename) {
        String filename = "";
        File f = TempFiles.getFile(specFilename);
        try {
            filename = f.getCanonicalPath();
        } catch (Exception e) {
            filename = f.getAbsolutePath();
        }
        return filename;
    }

    /**
     * Get a temporary directory
     */
    public static String getTempDir() {
        File f = TempFiles.getDefaultDirectory();
        String tempDir;
        try {
            tempDir = f.getCanonicalPath();
        } catch (Exception e) {
            tempDir = f.getAbsolutePath();
        }
        return tempDir;
    }

    public static void setLog(Log l) {
        winLog = l;
    }

    public static void log(String s) {
        // log and getLogging open the log lazily, so they can be called before setLog.
        startLog();
        winLog.write(s);
    }

    public static void log(Throwable e) {
        startLog();
        winLog.write(e);
    }

    public static boolean getLogging() {
        startLog();
        return winLog.getLogging();
    }

    public static void startLog() {
        if (winLog == null) {
            // Open the log and check whether WinCmds logging is enabled.
            winLog = new Log(logFilename);

            // A "wincmds" file in the log directory turns on the log copying around WinCmds runs;
            // it is checked only once, when the log is first opened.
            File f = new File(Log.getLogDir(), WindowsCmdLogFilename);
            loggingCmds = f.exists();
        }
    }

    /**
     * Get a Windows/DOS specific short name for getTempDir().
     */
    public static String getTempDirName() {
        if (tempDirName == null) {
            tempDirName = WindowsCommands.getAncientShortPath(getTempDir());
        }
        return tempDirName;
    }

    /**
     * Runs only when loggingCmds is set and a WinCmds directory was found.
     */
    private static final void setupCmdLog(String toDirname) {
        if (loggingCmds && toDirname != null) {
            copyCmdLog(Log.getLogDir(), toDirname);
		}
    }

    private static final void restoreCmdLog(String fromDirname) {
		if (loggingCmds && fromDirname != null) {
			copyCmdLog(fromDirname, Log.getLogDir());
            File fromFile = new File(fromDirname, WindowsCmdLogFilename);
			// The copy in the WinCmds directory is deleted only after it has been copied back.
			fromFile.delete();
		}
    }

    private static final void copyCmdLog(String fromDirname, String toDirname) {
		try {
			// When both directories are the same no copy is made, so restoreCmdLog then deletes
			// the only log file.
			if (!fromDirname.equalsIgnoreCase(toDirname)) {
                File fromFile = new File(fromDirname, WindowsCmdLogFilename);
                FileSystem.copyFile(fromFile, toDirname);
				log("copied wincmd log to " + toDirname);
			}
		} catch (Exception e) {
			log(e);
		}
    }

    private static Log winLog = null;
    private static String logFilename = WindowsOsLogFilename;
    private static String tempDirName = null;
    private static boolean loggingCmds = false;

}
