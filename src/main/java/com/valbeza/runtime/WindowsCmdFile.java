package com.valbeza.runtime;

import java.io.File;

/**
 * Class WindowsCmdFile finds the Windows command program (WinCmds.exe) that
 * WindowsMenus, WindowsRegistry and WindowsCommands hand their work to. Its
 * path is the valbeza.wincmds system property, else the VALBEZA_WINCMDS
 * environment variable, else WinCmds.exe in the Windows directory.
 * @see WindowsDirs
 */
public class WindowsCmdFile implements WindowsConstants {

    public static final String CommandProgramProperty = "valbeza.wincmds";
    public static final String CommandProgramVariable = "VALBEZA_WINCMDS";

    /**
     * The program's path, or "" when no setting and no Windows directory
     * is known.
     */
    public static String getCommandProgramFilename() {
        String filename = WindowsDirs.setting(CommandProgramProperty, CommandProgramVariable);
        if (filename == null) {
            String windowsDir = WindowsDirs.getWindowsDirectory();
            if (windowsDir.length() > 0) {
                filename = new File(windowsDir, WindowsCommandsFilename).getPath();
            } else {
                filename = "";
            }
        }
        return filename;
    }

    /**
     * The program, or null when it does not exist.
     */
    public static File getCommandProgram() {
        String filename = getCommandProgramFilename();
        File program = null;
        if (filename.length() > 0 && new File(filename).exists()) {
            program = new File(filename);
        }
        return program;
    }
}
