/*
 * Reads and writes Windows registry values by handing each request to an external command program,
 * whose path comes from WindowsCmdFile, and talking to it through temporary files. Each request is
 * written as one tab-separated line to a spec file, the program is run with "registry" and that
 * file's path, and the outcome is read back from a stats file named via
 * WindowsUtils.tempFilename("regstats.txt"). Write operations check only a status field in that
 * line, while query and enumerate also pull values from it. runCommand deletes the stats file
 * before each run and each reader deletes it after reading, so a result belongs to one request.
 */
package com.valbeza.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class WindowsRegistry extends WindowsCmdFile implements WindowsConstants {

   // Add a new string registry value to the given key
    public static boolean addWindowsRegistry(String registryLocation, String name, String value) {
        return runSimpleCommand(AddRegistryEntry, registryLocation, name, StringType, value);
    }

   // Add a new dword registry value to the given key
    public static boolean addWindowsRegistry(String registryLocation, String name, Integer value) {
        return runSimpleCommand(AddRegistryEntry, registryLocation, name, DWordType, value);
    }

    /**
     * Replace, append and prepend follow the same path as add, and only the command word differs;
     * of the three, only replace has a DWord variant.
     */
    public static boolean replaceWindowsRegistry(String registryLocation, String name, String value) {
        return runSimpleCommand(ReplaceRegistryEntry, registryLocation, name, StringType, value);
    }

    public static boolean replaceWindowsRegistry(String registryLocation, String name, Integer value) {
        return runSimpleCommand(ReplaceRegistryEntry, registryLocation, name, DWordType, value);
    }

    public static boolean appendWindowsRegistry(String registryLocation, String name, String value) {
        return runSimpleCommand(AppendRegistryEntry, registryLocation, name, StringType, value);
    }

    public static boolean prependWindowsRegistry(String registryLocation, String name, String value) {
        return runSimpleCommand(PrependRegistryEntry, registryLocation, name, StringType, value);
    }

    public static boolean deleteWindowsRegistry(String registryLocation, String name) {
        // An empty but non-null value is passed, so the spec line still carries all five fields,
        // with String as the type.
        return runSimpleCommand(DeleteRegistryEntry, registryLocation, name, StringType, "");
    }

    public static String queryWindowsRegistry(String registryLocation, String name) {
        String results = null;
        // No type or value is given, so the spec line has three fields; the stats file is read
        // only if writing and running raised no exception.
        boolean ok = runCommand(QueryRegistryEntry, registryLocation, name);
        if (ok) {
            results = getQueryResults();
        }
        return results;
    }

    public static List enumerateWindowsRegistry(String registryLocation, String name) {
        List results = null;
        // Same spec line as a query, but the reply is split into a list of every field after the
        // status; null means failure or a status other than ok.
        boolean ok = runCommand("enumerate", registryLocation, name);
        if (ok) {
            results = getEnumerateResults();
        }
        return results;
    }

    /**
     * Shorter names used by callers; each is one call to the method above it. As in
     * CustomUninstaller, a "subkey" here is a value name under the key, and deleting a name that
     * is a key removes that key.
     */
    public static String getData(String registryLocation, String name) {
        return queryWindowsRegistry(registryLocation, name);
    }

    public static boolean replaceData(String registryLocation, String name, String value) {
        return replaceWindowsRegistry(registryLocation, name, value);
    }

    public static boolean replaceData(String registryLocation, String name, Integer value) {
        return replaceWindowsRegistry(registryLocation, name, value);
    }

    public static boolean addSubkey(String registryLocation, String name, String value) {
        return addWindowsRegistry(registryLocation, name, value);
    }

    public static boolean deleteSubkey(String registryLocation, String name) {
        return deleteWindowsRegistry(registryLocation, name);
    }

    public static List enumerateData(String registryLocation, String name) {
        return enumerateWindowsRegistry(registryLocation, name);
    }

    public static boolean importWindowsRegistryEntries(String regfile) {
        boolean ok = false;
        // On any non-Windows system, or when the file does not exist, nothing runs and false is
        // returned.
        if (OS.isWindows() && (new File(regfile)).exists()) {
            String windowsDir = WindowsDirs.getWindowsDirectory();
            File regedit = new File(windowsDir, "Regedit.exe");
            // Regedit.exe is tried first and Regedit32.exe only if it is absent; if neither exists
            // the method returns false without recording an error.
            if (!regedit.exists()) {
                regedit = new File(windowsDir, "Regedit32.exe");
            }
            if (regedit.exists()) {
                try {
                    String [] cmd = {regedit.getPath(), regfile};
                    WindowsUtils.runCommand(cmd);
                    // Success means only that WindowsUtils.runCommand returned without throwing;
                    // the editor's own outcome is not checked.
                    ok = true;
                } catch (Exception e) {
                    WindowsUtils.rememberError("Unable to import registry entries", e);
                }
            }
        }
        return ok;
    }

    private final static boolean runSimpleCommand(String command, String registryLocation, String name, String dataType, Object value) {
        boolean ok = runCommand(command, registryLocation, name, dataType, value);
        // The stats file is read only when writing and running both succeeded; otherwise it stays
        // in place until the next runCommand deletes it.
        if (ok) {
            ok = resultsOk(command);
        }
        return ok;
    }

    private final static boolean runCommand(String command, String registryLocation, String name) {
        return runCommand(command, registryLocation, name, null, null);
    }

    private final static boolean runCommand(String command, String registryLocation, String name, String dataType, Object value) {
        boolean ok = true;
        WindowsUtils.log(command + " on " + registryLocation + "\\" + name);
        String statsFilename = WindowsUtils.tempFilename(RegistryResultsFilename);
        (new File(statsFilename)).delete();
        String specFilename = WindowsUtils.tempFilename(RegistrySpecFilename);
        File specFile = new File(specFilename);
        try {
            FileOutputStream out = new FileOutputStream(specFile);
            PrintWriter pout = new PrintWriter(out);
            // Fields are tab-separated, so no field may contain a tab. For example, add on
            // HKEY_CURRENT_USER\Software\X, name Y, Integer 5 gives add,
            // HKEY_CURRENT_USER\Software\X, Y, DWord and 5 joined by tabs.
            String line = command + '\t' + registryLocation + '\t' + name;
            // Type and value are written only when both are non-null; the three-argument
            // runCommand used by query and enumerate passes null for both.
            if ( null != dataType && null != value) {
                line += '\t' + dataType + '\t' + value;
            }
            pout.println(line);
            pout.close();
            out.close();
            String cmdprogram = getCommandProgramFilename();
            String [] cmd = {cmdprogram, WindowsRegistryEditorCommand, '"' + specFilename + '"'};
            WindowsUtils.runCommand(cmd);
            // The spec file is deleted only on this success path; if anything above throws, it
            // stays and ok becomes false.
            specFile.delete();
        } catch (Throwable e) {
            ok = false;
            WindowsUtils.log("Unable to " + command);
            WindowsUtils.log(e);
        }
        return ok;
    }

    private final static boolean resultsOk(String command) {
        boolean ok = false;
        String statsFilename = WindowsUtils.tempFilename(RegistryResultsFilename);
        File statsFile = new File(statsFilename);
        FileReader in = null;
        try {
            in = new FileReader(statsFile);
            BufferedReader bin = new BufferedReader(in);
            // An empty stats file gives a null line, which makes the StringTokenizer constructor
            // throw; the catch below then leaves ok false.
            String line = bin.readLine();
            String okVal = "";
            StringTokenizer tokens = new StringTokenizer(line, "\t");
            int i = 0;
            // Only the first two fields are read, and okVal keeps the last one taken. So
            // "x\tOK\tmore" passes, while a one-field line is judged on that single field.
            while (tokens.hasMoreTokens() && i < 2) {
                okVal = tokens.nextToken();
                i++;
            }
            if (okVal.equalsIgnoreCase("ok")) {
                ok = true;
            }
            bin.close();
            in.close();
        } catch (Throwable e) {
            WindowsUtils.log(e);
            // A failed read leaves the reader open; close it so the stats file can be deleted.
            try { if (in != null) in.close(); } catch (Exception x) { }
        }
        // Deleted whether or not reading worked.
        statsFile.delete();
        return ok;    
    }

    private final static String getQueryResults() {
        String results = null;
        String statsFilename = WindowsUtils.tempFilename(RegistryResultsFilename);
        File statsFile = new File(statsFilename);
        FileReader in = null;
        try {
            in = new FileReader(statsFile);
            BufferedReader bin = new BufferedReader(in);
            String line = bin.readLine();
            String okVal = "";
            String whichValue = "";
            StringTokenizer tokens = new StringTokenizer(line, "\t");
            int i = 0;
            // Every field is read: the second is kept as the status, and okVal ends as the last
            // field, which is the value returned. For "x\tok\tC:\Temp" the result is C:\Temp; for
            // a two-field "x\tok" it is the status text itself.
            while (tokens.hasMoreTokens()) {
                okVal = tokens.nextToken();
                if (i == 1) {
                    whichValue = okVal;
                }
                i++;
            }
            if (whichValue.equalsIgnoreCase("ok")) {
                results = okVal;
            }
            bin.close();
            in.close();
        } catch (Exception e) {
            // Unlike resultsOk, a failure here is recorded through rememberError as well as giving
            // null.
            WindowsUtils.rememberError("Unable to query registry entries", e);
            // A failed read leaves the reader open; close it so the stats file can be deleted.
            try { if (in != null) in.close(); } catch (Exception x) { }
        }
        statsFile.delete();
        return results;    
    }

    private final static List getEnumerateResults() {
        Vector tmpResults = null;
        String statsFilename = WindowsUtils.tempFilename(RegistryResultsFilename);
        File statsFile = new File(statsFilename);
        FileReader in = null;
        try {
            in = new FileReader(statsFile);
            BufferedReader bin = new BufferedReader(in);
            String line = bin.readLine();
            Vector results = new Vector();
            String okVal = "";
            String whichValue = "";
            StringTokenizer tokens = new StringTokenizer(line, "\t");
            int i = 0;
            // Fields from the third on are collected in order. "x\tok\ta\tb" yields [a, b], a
            // two-field ok line yields an empty list, and any other status yields null.
            while (tokens.hasMoreTokens()) {
                okVal = tokens.nextToken();
                if (i == 0) {
                   // we ignore this value
                } else if (i == 1) {
                    whichValue = okVal;
                } else {
                    results.add(okVal);
                }
                i++;
            }
            if (whichValue.equalsIgnoreCase("ok")) {
                tmpResults = results;
            }
            bin.close();
            in.close();
        } catch (Throwable e) {
            // Failures here are only logged, not recorded through rememberError.
            WindowsUtils.log("Unable to query registry entries");
            WindowsUtils.log(e);
            // A failed read leaves the reader open; close it so the stats file can be deleted.
            try { if (in != null) in.close(); } catch (Exception x) { }
        }
        statsFile.delete();
        return tmpResults;    
    }

}
