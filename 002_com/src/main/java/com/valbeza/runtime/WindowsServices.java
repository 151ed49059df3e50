/*
 * Installs and removes Windows services by running a helper file named invoker.exe, located
 * through TempFiles, with install or remove and the service details as arguments. getCommandFile
 * asks LangUtilities.getResourceAsFile to create that file when it does not yet exist. Both
 * operations do nothing and return false unless OS reports Windows NT, 2000 or XP. The helper's
 * File is cached in a static field, so once found every instance shares it. Install success is
 * judged from the registry afterwards, remove success only from the helper running without an
 * exception.
 */
package com.valbeza.runtime;

import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;

import java.io.File;
import java.util.Arrays;

public class WindowsServices implements WindowsConstants {

   /**
    * Installs the service with the given Windows service name using the given
    * display name and executable file.
    */
    public boolean installService(String serviceName, String serviceDisplayName, String executable, boolean automatic) {
        boolean ok = false;
        if (supportsWindowServices()) {
            // The automatic flag picks the start mode passed as the last helper argument:
            // "automatic" when true, "manual" when false.
            String startCmd = "automatic";
            if (!automatic) {
                startCmd = "manual";
            }
            String [] cmd = {getInvokerFilename(), "install", serviceName, 
                             serviceDisplayName, executable, startCmd};
            try {
                WindowsUtils.runCommand(cmd);
                // The helper's own result is not used; the install counts only if this service's
                // Parameters key then has a non-empty Application value, read through
                // WindowsRegistry.
                String regLocation = "HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Services\\" + serviceName + "\\Parameters";
                String regExecVal = WindowsRegistry.queryWindowsRegistry(regLocation, "Application");
                if (null != regExecVal && regExecVal.length() > 0) {
                    ok = true;
                }
            } catch (Throwable e) {
                WindowsUtils.rememberError("Unable to register service" + Arrays.toString(cmd), e);
            }
        }
        return ok;
    }

   /**
    * Removes the given service
    */
    public boolean removeService(String serviceName) {
        boolean ok = false;
        if (supportsWindowServices()) {
            String [] cmd = {getInvokerFilename(), "remove", serviceName};
            try {
                WindowsUtils.runCommand(cmd);
                ok = true;
            } catch (Throwable e) {
                WindowsUtils.rememberError("Unable to remove service" + Arrays.toString(cmd), e);
            }
        }
        return ok;
    }

    private final String getInvokerFilename() {
        String serviceFilename = "";
        if (supportsWindowServices()) {
            // Looked up lazily on first use; because the field is static, later instances skip
            // this step.
            if (null == invokerProgram) {
                getInvokerProgram();
            }
            try {
                // The canonical path is preferred; if resolving it throws, the absolute path is
                // used instead.
                serviceFilename = invokerProgram.getCanonicalPath();
            } catch (Throwable e) {
                serviceFilename = invokerProgram.getAbsolutePath();
            }
        }
        return serviceFilename;
    }

   /**
    * Returns the invoker program, extracting it to a temp file if needed.
    */
    File getInvokerProgram() {
        // Off Windows the field is left unset and null is returned.
        if (OS.isWindows() && null == invokerProgram) {
            invokerProgram = getCommandFile();
        }
        return invokerProgram;
    }

    private final File getCommandFile() {
        File tmpCommandFile = null;
        File testProgram = TempFiles.getFile("invoker.exe");
        if (null != testProgram) {
            // The file is returned only when it did not already exist and getResourceAsFile
            // reported success; in every other case the result is null.
            if (!testProgram.exists()) {
                if (LangUtilities.getResourceAsFile(testProgram.getPath())) {
                    tmpCommandFile = testProgram;
                }
            }
        }
        return tmpCommandFile;
    }

   /**
    * Returns true if the current OS supports Windows services.
    */
    private final boolean supportsWindowServices() {
        boolean support = false;
        // Only these three checks enable services; any other system makes install and remove
        // return false.
        if (OS.isWindowsNT() || OS.isWindows2000() || OS.isWindowsXP()) {
            support = true;
        }
        return support;
    }

    private static File invokerProgram = null;

}
