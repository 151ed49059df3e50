package com.valbeza.runtime;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class Exec starts native programs. The run and exec forms wait for the
 * program to end; its exit status is returned but not judged. A program that
 * cannot be started throws.
 * @see OS
 */
public class Exec {

    public static int runCommand(String[] commandArray) throws Exception {
        return waitFor(start(commandArray, null));
    }

    /**
     * The command line is split at spaces outside double quotes.
     */
    public static int runCommand(String command) throws Exception {
        return runCommand(splitCommand(command));
    }

    public static int execCommand(String[] commandArray) throws Exception {
        return runCommand(commandArray);
    }

    /**
     * Runs a command line through the system shell (sh -c, or cmd /c on
     * Windows) in the given directory, so redirections such as "> out" work,
     * and waits for it.
     */
    public static int launchCommand(String command, String dirname) throws Exception {
        String[] shell;
        if (OS.isWindows()) {
            shell = new String[] {"cmd", "/c", command};
        } else {
            shell = new String[] {"/bin/sh", "-c", command};
        }
        File dir = null;
        if (dirname != null && dirname.length() > 0) {
            dir = new File(dirname);
        }
        return waitFor(start(shell, dir));
    }

    /**
     * Starts the command line and returns at once.
     */
    public static Process startAppWithoutWaiting(String command) throws Exception {
        return start(splitCommand(command), null);
    }

    /**
     * Wraps an argument that holds a space in double quotes, unless it is
     * already quoted.
     */
    public static String quoteArg(String arg) {
        if (arg != null && arg.indexOf(' ') != -1 && !arg.startsWith("\"")) {
            arg = '"' + arg + '"';
        }
        return arg;
    }

    private static Process start(String[] commandArray, File dir) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(commandArray);
        builder.directory(dir);
        builder.redirectErrorStream(true);
        return builder.start();
    }

    private static int waitFor(Process process) throws Exception {
        // Drain the output so a chatty program cannot block on a full pipe.
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
        }
        in.close();
        return process.waitFor();
    }

    static String[] splitCommand(String command) {
        List parts = new ArrayList();
        StringBuffer part = new StringBuffer();
        boolean quoted = false;
        boolean inPart = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                inPart = true;
            } else if (c == ' ' && !quoted) {
                if (inPart) {
                    parts.add(part.toString());
                    part.setLength(0);
                    inPart = false;
                }
            } else {
                part.append(c);
                inPart = true;
            }
        }
        if (inPart) {
            parts.add(part.toString());
        }
        return (String[]) parts.toArray(new String[parts.size()]);
    }
}
