package com.valbeza.runtime;

/**
 * Class UnixCommands runs the Unix commands chmod and ln. Each returns
 * true only when the command ran and exited with status 0.
 * @see Exec
 */
public class UnixCommands {

    /**
     * chmod mode path, e.g. chmod("0755", "/opt/app/run").
     */
    public static boolean chmod(String mode, String path) {
        return run(new String[] {"chmod", mode, path});
    }

    /**
     * ln -s fromPath toPath: makes toPath a symbolic link to fromPath.
     */
    public static boolean ln(String fromPath, String toPath) {
        return run(new String[] {"ln", "-s", fromPath, toPath});
    }

    private static boolean run(String[] command) {
        try {
            return Exec.runCommand(command) == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
