/*
 * Builds the example's data once for the class, then installs the example in child JVMs through
 * the load main class. Those runs cover silent mode, an answers file and extra custom panels, and
 * check the installed files, menu entries, registry file and uninstall. Other tests run Installer
 * in this JVM, find its InstallWizard by walking every frame's component tree, and act on its
 * panels on the event dispatch thread. The control field and copyExample let a test swap in an
 * edited control file, which load passes to the child as a file URL. Argument parsing and the
 * uninstaller command file are also checked directly.
 */
package com.valbeza.JExpress.Installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valbeza.io.FileGroup;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The example installer (example/jex.control and the data make-data.sh builds) run from load, as
 * the README starts it, and driven through its wizard.
 */
public class InstallerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Made absolute so paths built from it stay valid inside a child JVM whose working directory
     * is elsewhere.
     */
    private static final File Example = new File("example").getAbsoluteFile();

    @BeforeClass
    public static void makeData() throws Exception {
        // The exit status must be zero, so a failed data build fails every test in the class.
        assertEquals(0, new ProcessBuilder("sh", "example/make-data.sh").inheritIO().start().waitFor());
    }

    /**
     * Extra environment for the child JVM; each test instance starts with it empty.
     */
    private final java.util.Map<String, String> env = new java.util.HashMap<String, String>();
    /**
     * Not final, because customPanelsNamedInTheControlFileRun and copyExample point it at an
     * edited copy before calling load.
     */
    private File control = new File(Example, "jex.control");

    /** Runs load of control in its own JVM, with env, and home and working directory in the temp folder. */
    private int load(File home, String... args) throws Exception {
        // Uses the running JVM's own java binary and class path, so the child loads the same
        // classes as the test.
        List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "load",
                control.toURI().toString()));
        cmd.addAll(Arrays.asList(args));
        // The child's working directory is home too, and inheritIO sends its output to the test's
        // console.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(home).inheritIO();
        pb.environment().putAll(env);
        Process p = pb.start();
        // The test fails if the install outlives two minutes, and exitValue is only read once the
        // process has ended.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        return p.exitValue();
    }

    private static void assertInstalled(File dir) {
        assertTrue(new File(dir, "bin/hello.sh").isFile());
        assertTrue(new File(dir, "doc/notes.txt").isFile());
        assertTrue(new File(dir, "JExpress/uninstaller/uninstall").isFile());
    }

    @Test
    public void silentInstallThenUninstall() throws Exception {
        File dir = new File(tmp.getRoot(), "app");
        // The test expects the installer to put exactly one entry folder in this menus folder,
        // created up front under the child's home.
        File menus = new File(tmp.newFolder(), ".gnome-desktop");
        menus.mkdir();
        // The menus folder's parent becomes the child's user.home.
        load(menus.getParentFile(), "-q", dir.getPath());
        assertInstalled(dir);
        File[] entries = menus.listFiles();
        assertEquals(1, entries.length);
        String entry = new String(Files.readAllBytes(new File(entries[0], "Hello Example.desktop").toPath()), "UTF-8");
        // The menu entry's Exec line must name the Hello launcher the install put in dir.
        assertTrue(entry, entry.contains("Exec=" + new File(dir, "Hello")));
        Process hello = new ProcessBuilder(new File(dir, "Hello").getPath()).redirectErrorStream(true).start();
        // Runs the installed launcher and compares the first line of its merged output.
        assertEquals("Hello from the example application", new java.io.BufferedReader(new java.io.InputStreamReader(hello.getInputStream())).readLine());

        // The script starts the uninstaller in the background.
        Process p = new ProcessBuilder("sh", "./uninstall", "-q").directory(dir).inheritIO().start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        File notes = new File(dir, "doc/notes.txt");
        // Polls for up to sixty seconds, 120 times 500 ms, while the background uninstaller
        // removes files.
        for (int i = 0; i < 120 && notes.exists(); i++) {
            Thread.sleep(500);
        }
        assertFalse(notes.exists());
        assertFalse(new File(dir, "bin/hello.sh").exists());
        // The menu entry folder must go with the uninstall as well.
        assertFalse(entries[0].exists());
    }

    @Test
    public void installFromPropertiesFile() throws Exception {
        File dir = new File(tmp.getRoot(), "from props");
        File props = tmp.newFile("answers.properties");
        FileWriter out = new FileWriter(props);
        // Backslashes are doubled because a properties file treats a backslash as an escape.
        out.write("applicationDirectory=" + dir.getPath().replace("\\", "\\\\") + "\n");
        out.close();
        // No -q here: the install directory comes only from the answers file named by -s.
        load(tmp.newFolder(), "-s", props.getPath());
        assertInstalled(dir);
    }

    @Test
    public void customPanelsNamedInTheControlFileRun() throws Exception {
        File dir = new File(tmp.getRoot(), "custom");
        control = new File(tmp.getRoot(), "jex.control");
        String text = new String(Files.readAllBytes(new File(Example, "jex.control").toPath()), "UTF-8");
        // The appended line names two panel classes, and the test then expects the Registry
        // panel's path value in the registry file.
        Files.write(control.toPath(), (text + "customBeforeInstallWizardPanelClass=com.jalrevex.install.VerifySystem32Access,"
                + "com.jalrevex.install.boardconfig.Registry\n").getBytes("UTF-8"));
        // The data files are copied next to the edited control file in root.
        for (String name : new String[] {"license.txt", "readme.txt", "ExampleAppJex.tar.gz", "JExpressUninstaller.jar"}) {
            Files.copy(new File(Example, name).toPath(), new File(tmp.getRoot(), name).toPath());
        }
        File registry = new File(tmp.getRoot(), "registry.txt");
        // These variables point the child's Windows command program, Windows directory and
        // registry file into the temp folder, much as PanelHarness does with system properties
        // in-process.
        env.put("VALBEZA_WINCMDS", new File("stubs/wincmds.sh").getAbsolutePath());
        env.put("VALBEZA_WINDOWS_DIR", tmp.newFolder("windows").getPath());
        env.put("WINCMDS_REGISTRY", registry.getPath());
        load(tmp.newFolder(), "-q", dir.getPath());
        assertInstalled(dir);
        String values = new String(Files.readAllBytes(registry.toPath()), "UTF-8");
        // A registry file line holds key, value name, type and data, separated by tabs.
        assertTrue(values, values.contains("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\BoardConfig\tpath\tString\t" + dir.getPath()));
    }

    /** Makes control a copy of the example's control file, with from replaced by to, beside a copy of its data. */
    private void copyExample(String from, String to) throws Exception {
        // A new folder on each call lets copyExample run twice in one test without file clashes.
        control = new File(tmp.newFolder(), "jex.control");
        String text = new String(Files.readAllBytes(new File(Example, "jex.control").toPath()), "UTF-8");
        Files.write(control.toPath(), text.replace(from, to).getBytes("UTF-8"));
        for (String name : new String[] {"license.txt", "readme.txt", "ExampleAppJex.tar.gz", "JExpressUninstaller.jar"}) {
            Files.copy(new File(Example, name).toPath(), new File(control.getParentFile(), name).toPath());
        }
    }

    @Test
    public void flagsFollowingAnotherFlagsWordsAreParsed() throws Exception {
        File props = tmp.newFile("empty.properties");
        File dir = new File(tmp.getRoot(), "p then q");
        // -p takes words until the next flag. This checks that -q and -s still parse after it, and
        // in the reverse order below.
        load(tmp.newFolder(), "-p", "x", "-q", dir.getPath(), "-s", props.getPath());
        assertInstalled(dir);
        dir = new File(tmp.getRoot(), "s then q");
        load(tmp.newFolder(), "-s", props.getPath(), "-q", dir.getPath());
        assertInstalled(dir);

        // parseArgs keeps its results in static fields, which are read back by reflection;
        // expected holds pairs of field name and value.
        JExpressInstaller.parseArgs(new String[] {"url", "-p", "x", "y", "-s", "f", "-q", "d"});
        // -p collects x and y joined by a single space.
        String[] expected = {"controlUrl", "url", "extraParameters", "x y", "propertiesPathname", "f", "installDirectory", "d"};
        for (int i = 0; i < expected.length; i += 2) {
            java.lang.reflect.Field field = JExpressInstaller.class.getDeclaredField(expected[i]);
            field.setAccessible(true);
            assertEquals(expected[i], expected[i + 1], field.get(null));
        }
    }

    @Test
    public void silentInstallsOfComponentsWithoutFileGroupsAndOfMenusWithOnlyAShortName() throws Exception {
        File dir = new File(tmp.getRoot(), "components");
        // Adds multipleComponents by replacing a line the example control text already holds.
        copyExample("autoupdateNever=true", "autoupdateNever=true\nmultipleComponents=true");
        load(tmp.newFolder(), "-q", dir.getPath());
        assertInstalled(dir);

        dir = new File(tmp.getRoot(), "short name");
        // The pattern is the escaped long-name entry as it appears in the control file. Removing
        // it leaves the menu with only its short name, and the Hello launcher must still be made.
        copyExample("longName\\\\\\=Hello Example\\\\n", "");
        load(tmp.newFolder(), "-q", dir.getPath());
        assertTrue(new File(dir, "Hello").isFile());
    }

    @Test
    public void uninstallCommandFileHoldsEachCommandOnceAndTheLatestCustomClasses() throws Exception {
        // The same checks run once with append and once with prepend.
        for (boolean prepend : new boolean[] {false, true}) {
            File app = tmp.newFolder();
            Path file = new File(app, "JExpress/uninstaller/uninstall").toPath();
            CustomUninstaller uninstaller = new CustomUninstaller();
            uninstaller.setCustomClasses("com.example.FirstCustomClass");
            uninstaller.deleteFile("a.txt");
            assertTrue(prepend ? uninstaller.prepend(app.getPath()) : uninstaller.append(app.getPath()));
            // The first line is title with the value Application, then customclasses, then the
            // queued commands.
            assertEquals(Arrays.asList("title\tApplication", "customclasses\tcom.example.FirstCustomClass", "delfile\ta.txt"), Files.readAllLines(file));
            uninstaller.setCustomClasses("x.Y");
            // A second write must replace the customclasses line and must not add a second delfile
            // line.
            assertTrue(prepend ? uninstaller.prepend(app.getPath()) : uninstaller.append(app.getPath()));
            assertEquals(Arrays.asList("title\tApplication", "customclasses\tx.Y", "delfile\ta.txt"), Files.readAllLines(file));
        }
    }

    /**
     * Depth-first search that returns the first InstallWizard in the tree, or null if none is
     * found.
     */
    private static InstallWizard findWizard(Component c) {
        if (c instanceof InstallWizard) {
            return (InstallWizard) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                InstallWizard w = findWizard(child);
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void installTypesPanelRefusesNextOnceEveryTypeIsUnchecked() throws Exception {
        PropertyList extra = new PropertyList();
        extra.setProperty("multipleFileGroups", "true");
        // Two install types, each a file group's properties rendered as a string, are joined into
        // one property value.
        extra.setProperty("fileGroupsTypes", StringConversions.fromVector(new Vector(Arrays.asList(
                new FileGroup("full", "", new Vector()).getProperties().toString(), new FileGroup("docs", "", new Vector()).getProperties().toString()))));
        // The extra properties are inserted right after the autoupdateNever line of the copied
        // control file.
        copyExample("autoupdateNever=true\n", "autoupdateNever=true\n" + extra);
        // Runs the installer in this JVM on its own thread, so its windows appear in
        // Frame.getFrames.
        new Thread(new Installer(false, "", "", "", control.toURI().toString())).start();

        InstallWizard wizard = null;
        // Waits up to a minute for a wizard that already holds the types panel; a match in a later
        // frame replaces an earlier one.
        for (int i = 0; i < 120 && wizard == null; i++) {
            Thread.sleep(500);
            for (Frame f : Frame.getFrames()) {
                InstallWizard w = findWizard(f);
                wizard = w != null && w.getPanel("InstallMultipleTypesPanel") != null ? w : wizard;
            }
        }
        final InstallWizard w = wizard;
        final InstallMultipleTypesPanel panel = (InstallMultipleTypesPanel) w.getPanel("InstallMultipleTypesPanel");
        final boolean[] ok = new boolean[2];
        // The panel is read and changed on the event dispatch thread. ok[0] and ok[1] hold isOk
        // before and after every box is unchecked.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ok[0] = panel.isOk();
                for (Object box : panel.choices) {
                    ((JCheckBox) box).setSelected(false);
                }
                ok[1] = panel.isOk();
                // Leaves no second wizard for the other in-process test to find.
                SwingUtilities.getWindowAncestor(w).dispose();
                w.getParent().remove(w);
            }
        });
        assertTrue(ok[0]);
        assertFalse(ok[1]);
    }

    @Test
    public void interactiveInstallThroughEveryPanel() throws Exception {
        File dir = new File(tmp.getRoot(), "interactive");
        File control = new File(tmp.getRoot(), "jex.control");
        String text = new String(Files.readAllBytes(new File(Example, "jex.control").toPath()), "UTF-8");
        Files.write(control.toPath(), text.replace("applicationDirectory=example-app", "applicationDirectory=" + dir.getPath()).getBytes("UTF-8"));
        for (String name : new String[] {"license.txt", "readme.txt", "ExampleAppJex.tar.gz", "JExpressUninstaller.jar"}) {
            Files.copy(new File(Example, name).toPath(), new File(tmp.getRoot(), name).toPath());
        }
        // Sets user.home in this JVM, because here the installer runs in-process and not through
        // load.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        // Records Swing changes made by a text panel's loading thread.
        final List<String> offEventThread = new ArrayList<String>();
        // The replacement manager records any repaint request made off the event thread while
        // TextPanel.run is on the stack, then passes the request on as usual.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (!SwingUtilities.isEventDispatchThread() && Arrays.toString(new Throwable().getStackTrace()).contains("TextPanel.run(")) {
                    synchronized (offEventThread) {
                        offEventThread.add(c.getClass().getName());
                    }
                }
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        // The edited control file sends the install to dir, and the loop below only clicks Next.
        new Thread(new Installer(false, "", "", "", control.toURI().toString())).start();

        InstallWizard wizard = null;
        List<String> seen = new ArrayList<String>();
        // Two-minute deadline for getting through every panel.
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && !seen.contains("FinalPanel")) {
            Thread.sleep(500);
            for (Frame f : Frame.getFrames()) {
                // The first wizard found is kept.
                wizard = wizard != null ? wizard : findWizard(f);
            }
            if (wizard != null && wizard.getCurrentPanel() != null) {
                final InstallWizard w = wizard;
                // seen records each panel name once, in the order the panels were reached.
                String name = w.getCurrentPanel().getName();
                if (!seen.contains(name)) {
                    seen.add(name);
                }
                // Next is clicked only when it is enabled, so a panel still loading is retried on
                // the next pass. The loop never clicks past FinalPanel.
                if (w.getNextButton().isEnabled() && !name.equals("FinalPanel")) {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            w.getNextButton().doClick();
                        }
                    });
                }
            }
        }
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("LicensePanel", "ReadMePanel", "DirectoryPanel", "FinalPanel")));
        // Passing null makes Swing create a default manager again, so the recording manager does
        // not outlast this test.
        RepaintManager.setCurrentManager(null);
        assertInstalled(dir);
        // An empty list means every text panel change reached Swing on the event dispatch thread.
        assertTrue(offEventThread.toString(), offEventThread.isEmpty());
    }
}
