package com.valbeza.runtime;

import java.io.File;

/**
 * Class WindowsDirs names the Windows directories. The Windows directory is
 * taken from the valbeza.windows.dir system property, else the
 * VALBEZA_WINDOWS_DIR environment variable, else (on Windows) the windir or
 * SystemRoot variable, else C:\WINDOWS. Pointing the setting at a directory
 * on another system lets the Windows parts run against it; with no setting
 * there, the Windows directory is "".
 * @see WindowsCmdFile
 */
public class WindowsDirs {

    public static final String WindowsDirProperty = "valbeza.windows.dir";
    public static final String WindowsDirVariable = "VALBEZA_WINDOWS_DIR";
    public static final String ProgramsDirProperty = "valbeza.windows.programs";
    public static final String ProgramsDirVariable = "VALBEZA_WINDOWS_PROGRAMS";

    public static String getWindowsDirectory() {
        String dir = setting(WindowsDirProperty, WindowsDirVariable);
        if (dir == null && OS.isWindows()) {
            dir = setting(null, "windir");
            if (dir == null) {
                dir = setting(null, "SystemRoot");
            }
            if (dir == null) {
                dir = "C:\\WINDOWS";
            }
        }
        return dir == null ? "" : dir;
    }

    /**
     * The programs menu directory: the valbeza.windows.programs property or
     * VALBEZA_WINDOWS_PROGRAMS variable, else Start Menu\Programs under the
     * Windows directory.
     */
    public static String getProgramManagerDirectory() {
        String dir = setting(ProgramsDirProperty, ProgramsDirVariable);
        if (dir == null) {
            String windowsDir = getWindowsDirectory();
            if (windowsDir.length() > 0) {
                dir = new File(new File(windowsDir, "Start Menu"), "Programs").getPath();
            } else {
                dir = "";
            }
        }
        return dir;
    }

    /**
     * The system property if set, else the environment variable; null if
     * neither is set or both are empty.
     */
    static String setting(String property, String variable) {
        String value = null;
        if (property != null) {
            value = System.getProperty(property);
        }
        if ((value == null || value.length() <= 0) && variable != null) {
            value = System.getenv(variable);
        }
        if (value != null && value.length() <= 0) {
            value = null;
        }
        return value;
    }
}
