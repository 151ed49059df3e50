package com.valbeza.runtime;

/**
 * Class OS tells which operating system the program runs on, from the
 * os.name system property. The property is read on every call.
 * @see JRE
 * @see Exec
 */
public class OS {

    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    public static boolean isWindows95() {
        return osName().equals("windows 95");
    }

    public static boolean isWindows98() {
        return osName().equals("windows 98");
    }

    public static boolean isWindowsNT() {
        return osName().equals("windows nt");
    }

    public static boolean isWindows2000() {
        return osName().equals("windows 2000");
    }

    public static boolean isWindowsXP() {
        return osName().equals("windows xp");
    }

    public static boolean isWindowsVista() {
        return osName().equals("windows vista");
    }

    /**
     * Linux, Solaris, AIX, HP-UX, MPE/iX, the BSDs and Mac OS X.
     */
    public static boolean isUnix() {
        return isLinux() || isSolaris() || isAix() || isHpUnix() || isMpeUnix()
            || isMacOsX() || osName().endsWith("bsd") || osName().equals("irix");
    }

    public static boolean isLinux() {
        return osName().startsWith("linux");
    }

    public static boolean isAix() {
        return osName().startsWith("aix");
    }

    public static boolean isHpUnix() {
        return osName().startsWith("hp-ux");
    }

    public static boolean isSolaris() {
        return osName().startsWith("solaris") || osName().startsWith("sunos");
    }

    public static boolean isMpeUnix() {
        return osName().startsWith("mpe/ix");
    }

    public static boolean isMac() {
        return osName().startsWith("mac");
    }

    public static boolean isMacOsX() {
        return osName().startsWith("mac os x");
    }

    public static boolean isOs2() {
        return osName().startsWith("os/2");
    }

    public static boolean isNetware() {
        return osName().startsWith("netware");
    }

    /**
     * A new array holding args followed by arg.
     */
    public static String[] addArg(String[] args, String arg) {
        String[] newArgs = new String[args.length + 1];
        System.arraycopy(args, 0, newArgs, 0, args.length);
        newArgs[args.length] = arg;
        return newArgs;
    }

    /**
     * Sleep for the given milliseconds; an interrupt ends the sleep early.
     */
    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String osName() {
        return System.getProperty("os.name", "").trim().toLowerCase();
    }
}
