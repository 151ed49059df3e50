/*
 * STAND-IN: a plain stand-in for the Windows command program WinCmds.exe (and the service
 * invoker invoker.exe), which this machine lacks. It is not the real program. It keeps the
 * "registry" in a text file and answers the requests that WindowsRegistry, WindowsCommands,
 * WindowsMenus and WindowsServices send. Run it through the launcher stubs/wincmds.sh.
 *
 * Registry file: $WINCMDS_REGISTRY, else ${java.io.tmpdir}/wincmds-standin/registry.txt; one
 * tab-separated line per value: key, name, type, value. Key names match ignoring case. A key
 * exists while some value lies in it or below it.
 * Menus, startup items and desktop icons: $WINCMDS_MENUS, else "menus" beside the registry file;
 * each item is a text file <user>/<subcommand>/<folder>/<name>.lnk.
 *
 *   registry <specfile>          each tab-separated spec line (command, key, name[, type, value])
 *                                is carried out; one line per request goes to regstats.txt beside
 *                                the spec file: command, status (ok or an error word), results.
 *                                add (only a new value), replace, append, prepend, delete (a value,
 *                                or a subkey with all below it), query (the value), enumerate (the
 *                                value names, then the subkey names, of key\name).
 *   programsMenu|startupMenu|desktop <specfile>
 *                                spec lines: add command, folder, name, executable, arguments,
 *                                directory, window style, icon, user; or delete command, folder,
 *                                name, user.
 *   path <tmpdir>                PATH of this machine into winpath.txt
 *   envvar <name> <tmpdir>       the value under the Session Manager\Environment key, else this
 *                                machine's variable, into winenv.txt (empty if none)
 *   freespace <root> <tmpdir>    usable bytes into winspace.txt
 *   shortname <path> <tmpdir>    the path unchanged into winsname.txt
 *   install <name> <label> <executable> <automatic|manual>   (as invoker.exe) registers a service
 *                                under HKEY_LOCAL_MACHINE\System\CurrentControlSet\Services
 *   remove <name>                (as invoker.exe) removes it
 * Arguments may come wrapped in double quotes; one pair is removed. Exit status 0 means done.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WinCmds {

    static final String EnvironmentKey =
        "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";
    static final String ServicesKey = "HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Services";

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            args[i] = unquote(args[i]);
        }
        String command = args.length > 0 ? args[0] : "";
        boolean ok = true;
        if (command.equals("registry") && args.length > 1) {
            registry(new File(args[1]));
        } else if ((command.equals("programsMenu") || command.equals("startupMenu")
                    || command.equals("desktop")) && args.length > 1) {
            ok = menu(command, new File(args[1]));
        } else if (command.equals("path") && args.length > 1) {
            writeResult(args[1], "winpath.txt", System.getenv("PATH"));
        } else if (command.equals("envvar") && args.length > 2) {
            String value = new Registry().get(EnvironmentKey, args[1]);
            if (value == null) {
                value = System.getenv(args[1]);
            }
            writeResult(args[2], "winenv.txt", value);
        } else if (command.equals("freespace") && args.length > 2) {
            writeResult(args[2], "winspace.txt", String.valueOf(new File(args[1]).getUsableSpace()));
        } else if (command.equals("shortname") && args.length > 2) {
            writeResult(args[2], "winsname.txt", args[1]);
        } else if (command.equals("install") && args.length > 4) {
            Registry reg = new Registry();
            String key = ServicesKey + '\\' + args[1];
            reg.set(key, "DisplayName", "String", args[2]);
            reg.set(key, "Start", "DWord", args[4].equalsIgnoreCase("automatic") ? "2" : "3");
            reg.set(key + "\\Parameters", "Application", "String", args[3]);
            reg.save();
        } else if (command.equals("remove") && args.length > 1) {
            Registry reg = new Registry();
            ok = reg.delete(ServicesKey, args[1]);
            reg.save();
        } else {
            System.err.println("WinCmds stand-in: unknown request " + command);
            ok = false;
        }
        System.exit(ok ? 0 : 1);
    }

    static void registry(File specFile) throws Exception {
        Registry reg = new Registry();
        List stats = new ArrayList();
        List lines = readLines(specFile);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            if (line.length() > 0) {
                stats.add(request(reg, line.split("\t", -1)));
            }
        }
        reg.save();
        writeLines(new File(specFile.getAbsoluteFile().getParentFile(), "regstats.txt"), stats);
    }

    static String request(Registry reg, String[] f) {
        String command = f[0];
        if (f.length < 3) {
            return command + "\tbadrequest";
        }
        String key = f[1];
        String name = f[2];
        String type = f.length > 3 ? f[3] : "String";
        String value = f.length > 4 ? f[4] : "";
        String old = reg.get(key, name);
        if (command.equals("add")) {
            if (old != null) {
                return command + "\texists";
            }
            reg.set(key, name, type, value);
        } else if (command.equals("replace")) {
            reg.set(key, name, type, value);
        } else if (command.equals("append")) {
            reg.set(key, name, type, (old == null ? "" : old) + value);
        } else if (command.equals("prepend")) {
            reg.set(key, name, type, value + (old == null ? "" : old));
        } else if (command.equals("delete")) {
            if (!reg.delete(key, name)) {
                return command + "\tnotfound";
            }
        } else if (command.equals("query")) {
            return old == null ? command + "\tnotfound" : command + "\tok\t" + old;
        } else if (command.equals("enumerate")) {
            String target = name.length() > 0 ? key + '\\' + name : key;
            if (!reg.keyExists(target)) {
                return command + "\tnotfound";
            }
            StringBuffer line = new StringBuffer(command).append("\tok");
            Object[] names = reg.names(target).toArray();
            for (int i = 0; i < names.length; i++) {
                line.append('\t').append(names[i]);
            }
            return line.toString();
        } else {
            return command + "\tbadrequest";
        }
        return command + "\tok";
    }

    static boolean menu(String subcommand, File specFile) throws Exception {
        List lines = readLines(specFile);
        if (lines.size() < 4) {
            return false;
        }
        String action = (String) lines.get(0);
        String folder = (String) lines.get(1);
        String name = (String) lines.get(2);
        String user = (String) lines.get(lines.size() >= 9 ? 8 : 3);
        File dir = new File(new File(menusRoot(), user), subcommand);
        if (folder.length() > 0 && !folder.equals("null")) {
            dir = new File(dir, folder);
        }
        File item = new File(dir, name + ".lnk");
        if (action.startsWith("add")) {
            if (lines.size() < 9) {
                return false;
            }
            dir.mkdirs();
            List content = new ArrayList();
            String[] fields = {"target", "arguments", "directory", "windowStyle", "icon"};
            for (int i = 0; i < fields.length; i++) {
                content.add(fields[i] + '=' + lines.get(i + 3));
            }
            writeLines(item, content);
            return true;
        }
        boolean ok = item.delete();
        File parent = item.getParentFile();
        String[] left = parent.list();
        if (left != null && left.length == 0 && folder.length() > 0 && !folder.equals("null")) {
            parent.delete();
        }
        return ok;
    }

    static File registryFile() {
        String name = System.getenv("WINCMDS_REGISTRY");
        if (name != null && name.length() > 0) {
            return new File(name);
        }
        return new File(new File(System.getProperty("java.io.tmpdir"), "wincmds-standin"), "registry.txt");
    }

    static File menusRoot() {
        String name = System.getenv("WINCMDS_MENUS");
        if (name != null && name.length() > 0) {
            return new File(name);
        }
        return new File(registryFile().getAbsoluteFile().getParentFile(), "menus");
    }

    static void writeResult(String dir, String filename, String value) throws Exception {
        List lines = new ArrayList();
        if (value != null) {
            lines.add(value);
        }
        writeLines(new File(dir, filename), lines);
    }

    static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    static List readLines(File f) throws Exception {
        List lines = new ArrayList();
        if (f.exists()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } finally {
                in.close();
            }
        }
        return lines;
    }

    static void writeLines(File f, List lines) throws Exception {
        File parent = f.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        File tmp = new File(parent, f.getName() + ".new");
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8"));
        for (int i = 0; i < lines.size(); i++) {
            out.println(lines.get(i));
        }
        out.close();
        if (!tmp.renameTo(f)) {
            f.delete();
            tmp.renameTo(f);
        }
    }

    /** The registry file held in memory: each entry is {key, name, type, value}. */
    static class Registry {
        final List entries = new ArrayList();

        Registry() throws Exception {
            List lines = readLines(registryFile());
            for (int i = 0; i < lines.size(); i++) {
                String[] f = ((String) lines.get(i)).split("\t", -1);
                if (f.length == 4) {
                    entries.add(f);
                }
            }
        }

        String[] find(String key, String name) {
            for (int i = 0; i < entries.size(); i++) {
                String[] e = (String[]) entries.get(i);
                if (e[0].equalsIgnoreCase(key) && e[1].equalsIgnoreCase(name)) {
                    return e;
                }
            }
            return null;
        }

        String get(String key, String name) {
            String[] e = find(key, name);
            return e == null ? null : e[3];
        }

        void set(String key, String name, String type, String value) {
            String[] e = find(key, name);
            if (e == null) {
                entries.add(new String[] {key, name, type, value});
            } else {
                e[2] = type;
                e[3] = value;
            }
        }

        boolean below(String entryKey, String key) {
            return entryKey.equalsIgnoreCase(key)
                || entryKey.toLowerCase().startsWith(key.toLowerCase() + '\\');
        }

        boolean keyExists(String key) {
            for (int i = 0; i < entries.size(); i++) {
                if (below(((String[]) entries.get(i))[0], key)) {
                    return true;
                }
            }
            return false;
        }

        /** Removes the value key\name, or the subkey key\name with everything below it. */
        boolean delete(String key, String name) {
            boolean found = false;
            String subkey = key + '\\' + name;
            for (int i = entries.size() - 1; i >= 0; i--) {
                String[] e = (String[]) entries.get(i);
                if ((e[0].equalsIgnoreCase(key) && e[1].equalsIgnoreCase(name)) || below(e[0], subkey)) {
                    entries.remove(i);
                    found = true;
                }
            }
            return found;
        }

        /** Value names in key, then the names of its direct subkeys. */
        Set names(String key) {
            Set values = new LinkedHashSet();
            Set subkeys = new LinkedHashSet();
            for (int i = 0; i < entries.size(); i++) {
                String[] e = (String[]) entries.get(i);
                if (e[0].equalsIgnoreCase(key)) {
                    values.add(e[1]);
                } else if (below(e[0], key)) {
                    String rest = e[0].substring(key.length() + 1);
                    int slash = rest.indexOf('\\');
                    subkeys.add(slash == -1 ? rest : rest.substring(0, slash));
                }
            }
            values.addAll(subkeys);
            return values;
        }

        void save() throws Exception {
            List lines = new ArrayList();
            for (int i = 0; i < entries.size(); i++) {
                String[] e = (String[]) entries.get(i);
                lines.add(e[0] + '\t' + e[1] + '\t' + e[2] + '\t' + e[3]);
            }
            writeLines(registryFile(), lines);
        }
    }
}
