package com.valbeza.runtime;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Class JRE finds the Java runtime and builds the command lines that start
 * it. Java home paths are returned with a trailing separator, or as "" when
 * none is known.
 * @see OS
 * @see Exec
 */
public class JRE {

    private static final String ClasspathSwitch = "-cp";

    /**
     * The Java home set by setJavaHome, else the running one.
     */
    public static String getJavaHome() {
        if (javaHome != null) {
            return javaHome;
        }
        return getActiveJavaHome();
    }

    /**
     * The home of the Java runtime this program runs in (java.home).
     */
    public static String getActiveJavaHome() {
        return withSeparator(System.getProperty("java.home"));
    }

    /**
     * Use another Java runtime from now on, e.g. one just installed.
     */
    public static void setJavaHome(String dir, String version) {
        javaHome = withSeparator(dir);
    }

    public static String getClasspathSwitch() {
        return ClasspathSwitch;
    }

    public static String getNativeExecutable(String jvmCommandName) {
        boolean UseJavaConsole = false;
        return getNativeExecutable(jvmCommandName, UseJavaConsole);
    }

    /**
     * The full path of the Java launcher in getJavaHome()'s bin directory.
     * An empty name means java; on Windows it becomes javaw when no console
     * is wanted, and .exe is added. An absolute name is returned as is.
     */
    public static String getNativeExecutable(String jvmCommandName, boolean useJavaConsole) {
        String name = jvmCommandName;
        if (name == null || name.length() <= 0) {
            name = "java";
            if (OS.isWindows() && !useJavaConsole) {
                name = "javaw";
            }
        }
        if (new File(name).isAbsolute()) {
            return name;
        }
        if (OS.isWindows() && name.indexOf('.') == -1) {
            name = name + ".exe";
        }
        return getJavaHome() + "bin" + File.separator + name;
    }

    /**
     * The launcher, the JVM parameters, the classpath switch and the
     * classpath, ending in a space, e.g. "/usr/java/bin/java -Xmx64m -cp a.jar ".
     * A launcher or classpath holding a space is quoted.
     */
    public static String getCommandPrefix(String jvmCommandName, String classpath,
                                          String jvmParameters, boolean useJavaConsole) {
        String executable = Exec.quoteArg(getNativeExecutable(jvmCommandName, useJavaConsole));
        StringBuffer prefix = new StringBuffer(executable).append(' ');
        if (jvmParameters != null && jvmParameters.trim().length() > 0) {
            prefix.append(jvmParameters.trim()).append(' ');
        }
        prefix.append(ClasspathSwitch).append(' ').append(Exec.quoteArg(classpath)).append(' ');
        return prefix.toString();
    }

    /**
     * Starts a Java program in dir and returns without waiting for it.
     * @param name what is started, for messages
     * @param command the class name followed by its arguments
     */
    public static Process execJRE(String name, String jvmCommandName, String command,
                                  String classpath, String jvmParameters, File dir,
                                  boolean useJavaConsole) throws Exception {
        String[] commandArray = new String[0];
        commandArray = OS.addArg(commandArray, getNativeExecutable(jvmCommandName, useJavaConsole));
        commandArray = addArgs(commandArray, jvmParameters);
        commandArray = OS.addArg(commandArray, ClasspathSwitch);
        commandArray = OS.addArg(commandArray, classpath);
        commandArray = addArgs(commandArray, command);
        ProcessBuilder builder = new ProcessBuilder(commandArray);
        builder.directory(dir);
        builder.inheritIO();
        try {
            return builder.start();
        } catch (Exception e) {
            throw new Exception("Unable to start " + name + ": " + e.getMessage(), e);
        }
    }

    /**
     * When makeAbsolute is true, each relative classpath entry after -cp or
     * -classpath in the command line is resolved against dir. Otherwise the
     * command line is returned unchanged.
     */
    public static String adjustJreClasspath(String commandLine, String dir, boolean makeAbsolute) {
        if (!makeAbsolute || commandLine == null || dir == null || dir.length() <= 0) {
            return commandLine;
        }
        int start = commandLine.indexOf(ClasspathSwitch + ' ');
        int switchLength = ClasspathSwitch.length() + 1;
        if (start == -1) {
            start = commandLine.indexOf("-classpath ");
            switchLength = "-classpath ".length();
        }
        if (start == -1) {
            return commandLine;
        }
        start += switchLength;
        boolean quoted = commandLine.startsWith("\"", start);
        int end = quoted ? commandLine.indexOf('"', start + 1) : commandLine.indexOf(' ', start);
        if (end == -1) {
            end = commandLine.length();
        }
        String classpath = commandLine.substring(quoted ? start + 1 : start, end);
        StringBuffer adjusted = new StringBuffer();
        StringTokenizer entries = new StringTokenizer(classpath, File.pathSeparator);
        while (entries.hasMoreTokens()) {
            File entry = new File(entries.nextToken());
            if (!entry.isAbsolute()) {
                entry = new File(dir, entry.getPath());
            }
            if (adjusted.length() > 0) {
                adjusted.append(File.pathSeparatorChar);
            }
            adjusted.append(entry.getPath());
        }
        return commandLine.substring(0, quoted ? start + 1 : start) + adjusted + commandLine.substring(end);
    }

    /**
     * Turns both / and \ into this system's file separator; path separators
     * (; and :) are left alone.
     */
    public static String convertOnlyFileSeparators(String s) {
        if (s == null) {
            return s;
        }
        return s.replace('\\', File.separatorChar).replace('/', File.separatorChar);
    }

    private static String[] addArgs(String[] commandArray, String args) {
        if (args != null) {
            String[] split = Exec.splitCommand(args);
            for (int i = 0; i < split.length; i++) {
                commandArray = OS.addArg(commandArray, split[i]);
            }
        }
        return commandArray;
    }

    private static String withSeparator(String dir) {
        if (dir == null || dir.length() <= 0) {
            return "";
        }
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        return dir;
    }

    private static String javaHome = null;
}
