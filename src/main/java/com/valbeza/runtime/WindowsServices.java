package com.valbeza.runtime;

import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;

import java.io.File;

/**
 * Class WindowsServices supports installing and de-installing
 * Windows service programs.
 * This class is not supported on Windows Me, 95 or 98.
 * @see WindowsCommands
 * @see WindowsMenus
 * @see WindowsUtils
 * @see WindowsRegistry
 */
public class WindowsServices implements WindowsConstants {

    /**
     * Install a service on Windows NT/2000/XP.
     * This call is not supported on Windows Me, 95 or 98, and will
     * fail, returning false.
     * @param serviceName a name by which this service will be known to
     *        non-users (eg, MyServiceWorker)
     * @param serviceLabel a user-friendly service description (eg, My
     *        Awsome Service)
     * @param executable the service file name
     * @param automatic true if the service should be started automatically
     *        when the system boots, either interactively or as a
     *        startup service.
     * @returns true if the service is successfully installed
     * @see WindowsUtils#rememberError
     */
    public boolean installService(String serviceName,
                                  String serviceLabel,
                                  String executable,
                                  boolean automatic) {
        boolean ok = false;

        // On other Windows versions nothing is run and false is returned.
        if (supportsWindowServices()) {
            String startupType;
            if (automatic)
                startupType = "automatic";
            else
                startupType = "manual";
            String command[] = new String[6];
            command[0] = getInvokerFilename();
            command[1] = "install";
            command[2] = serviceName;
            command[3] = serviceLabel;
            command[4] = executable;
            command[5] = startupType;
            try {
                WindowsUtils.runCommand(command);

                // Did it (truly) update the registry ?
                String appName = WindowsRegistry.getData(
                               "HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Services\\" + serviceName + "\\Parameters",
                               "Application");
                if (appName != null && appName.length() > 0)
                    ok = true;
            } catch (Exception e) {
                WindowsUtils.rememberError(
                              "Unable to register service" + command,
                              e);
            }
        }
        return ok;
    }

    /**
     * Remove a Windows NT service
     * This call is not supported on Windows Me, 95 or 98, and will
     * fail, returning false.
     * @param serviceName the name by which this service is know to
     * non-users (eg, MyServiceWorker)
     * @see WindowsUtils#rememberError
     * @returns true if the service is successfully removed
     */
    public boolean removeService(String serviceName) {
        boolean ok = false;
        if (supportsWindowServices()) {
            String command[] = new String[3];
            command[0] = getInvokerFilename();
            command[1] = "remove";
            command[2] = serviceName;
            try {
                WindowsUtils.runCommand(command);
                // No registry check is made here, so true only means the invoker ran without
                // throwing.
                ok = true;
            } catch (Exception e) {
                WindowsUtils.rememberError(
                              "Unable to remove service" + command,
                              e);
            }
        }
        return ok;
    }

    /**
     * Get the filename of the invoker command.
     */
    private final String getInvokerFilename() {
        String filename = "";
        // With no invoker the name stays empty, so running it fails and the caller returns false.
        if (supportsWindowServices() && getInvokerProgram() != null) {
            try {
                filename = invokerProgram.getCanonicalPath();
            } catch (Exception e) {
                filename = invokerProgram.getAbsolutePath();
            }
        }
        return filename;
    }

    /**
     * Get the invoker program.
     */
    File getInvokerProgram() {
        if (OS.isWindows()) {
            if (invokerProgram == null) {
                // The valbeza.invoker property or VALBEZA_INVOKER variable names a program to use instead.
                String invoker = WindowsDirs.setting("valbeza.invoker", "VALBEZA_INVOKER");
                invokerProgram = (invoker != null) ? new File(invoker) : getCommandFile();
            }
        }
        return invokerProgram;
    }

    /**
     * Get a temporary I/O File object for creating the invoker program.
     */
    private final File getCommandFile() {
        File commandFile = null;
        File f = TempFiles.getFile(InvokerFilename);
        // An invoker.exe already in the temp directory, eg from an earlier run, is reused.
        if (f != null) {
            if (f.exists() || LangUtilities.getResourceAsFile(f.getPath())) {
                commandFile = f;
            }
        }
        return commandFile;
    }

    /**
     * Services are only supported on Windows NT, 2000 and XP.
     */
    private final boolean supportsWindowServices() {
        boolean supported = false;
        if(OS.isWindowsNT() || OS.isWindows2000() || OS.isWindowsXP())
            supported = true;
        return supported;
    }

    /**
     * Shared across instances, so the invoker is extracted at most once per JVM.
     */
    private static File invokerProgram = null;
}
