/*
 * Drives each API install panel through a PanelHarness in a temporary folder. Before each test,
 * the NT PathName value points at the harness's Windows directory and os.name reads as Windows XP.
 * Each test then checks the files, registry values, uninstaller command files and menu shortcuts
 * the panels leave. Panels expected to succeed go through run, which waits on a latch for the
 * wizard's finish and fails on any dialog message the harness collected. Panels expected to fail
 * go through runToAbort, which calls their work directly and requires an abort without a finish.
 * Small fixture helpers write files, read them back trimmed, and create shell scripts that record
 * how a panel starts a program.
 */
package com.jalrevex.install.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrevex.api.API_XNNetLibInstall;
import com.jalrevex.application.apcontrol.APControlVersion;
import com.jalrevex.install.PanelHarness;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.ui.Wizard;
import com.valbeza.ui.WizardPanel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XNNet API / VB component library installers copy their DLLs into System32 (found through
 * the PathName registry value or the Windows directory), back up what was there and run their
 * setup programs; the registry panels record version and path and queue them for uninstall.
 */
public class ApiPanelsTest {

    /**
     * start sets the PathName value under this key to the harness's Windows directory, so panels
     * that look up System32 through PathName resolve it inside the temporary folder.
     */
    static final String CurrentVersion = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
    /**
     * The API registry panels are expected to write path here and the version numbers under its
     * version subkey, as assertXNNetAPIRegistry checks.
     */
    static final String XNNetAPIKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\XNNetAPI";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PanelHarness h;
    /**
     * Set by the wizard's abort override and read by the test afterwards; volatile makes a write
     * from any thread visible to the test thread.
     */
    private volatile boolean aborted;
    private String system32;

    @Before
    public void start() throws Exception {
        h = new PanelHarness(tmp.getRoot());
        assertTrue(WindowsRegistry.replaceWindowsRegistry(CurrentVersion, "PathName", h.windowsDir.getPath()));
        // The panels start out on their NT path; installWpcap switches to Windows 98 partway
        // through.
        h.asWindows("Windows XP");
        // The Windows directory and System32 are joined with a backslash, so off Windows this is
        // one file named windows\System32 in root, not a subfolder. The api-package VB panel test
        // uses a real System32 subfolder instead.
        system32 = h.windowsDir.getPath() + "\\System32";
    }

    @After
    public void stop() {
        h.close();
    }

    /** Activates the panel in a wizard of its own and waits until it moves past the end. */
    private void run(WizardPanel panel) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // finish does not call super, so moving past the last panel only releases the latch.
        Wizard wizard = new Wizard() {
            public void finish() {
                done.countDown();
            }
            public void abort() {
                aborted = true;
                // super.abort runs before the count down, so the test resumes only after the
                // wizard's own abort has returned.
                super.abort();
                done.countDown();
            }
        };
        wizard.createPanel();
        wizard.addPanel(panel);
        panel.setActive(true);
        // The thirty-second bound turns a panel that never finishes into a failure with this
        // message instead of a hung test.
        assertTrue("panel did not finish", done.await(30, TimeUnit.SECONDS));
        // The collected dialog messages go into the failure text, because the harness disposes of
        // each dialog and keeps only its message.
        assertFalse("aborted: " + h.notes, aborted);
        // Any collected dialog fails the test, even one from a panel that went on to finish.
        assertEquals("[]", h.notes.toString());
    }

    /** Runs the panel's work on this thread; it must abort the wizard and not move past it. */
    private void runToAbort(WizardPanel panel) throws Exception {
        // A one-element array lets the anonymous wizard subclass record that finish was called.
        final boolean[] finished = {false};
        // Reset on each call because failedInstallAbortsAndStays calls this several times, and an
        // earlier abort would otherwise leave it true.
        aborted = false;
        Wizard wizard = new Wizard() {
            public void finish() {
                finished[0] = true;
            }
            public void abort() {
                aborted = true;
                super.abort();
            }
        };
        wizard.createPanel();
        wizard.addPanel(panel);
        ((Runnable) panel).run();
        // The panel's work was called synchronously above through a Runnable cast, so both flags
        // are settled by the time they are checked.
        assertTrue(panel.getClass().getName() + " did not abort", aborted);
        assertFalse(panel.getClass().getName() + " advanced after its abort", finished[0]);
    }

    /**
     * getAbsoluteFile ensures a relative f still has a parent to create. Returning f lets callers
     * keep the file or chain setExecutable.
     */
    private static File write(File f, String text) throws Exception {
        f.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private static String read(File f) throws Exception {
        // trim drops the newline that echo adds in the scripts, so contents compare as plain
        // words.
        return new String(Files.readAllBytes(f.toPath())).trim();
    }

    /** A shell script standing in for a Windows program: it writes its label and arguments to out. */
    private static void script(File f, String label, File out) throws Exception {
        // The redirect uses >, so each run replaces the file. installWpcap relies on this when it
        // checks the 3.0 label and then the 2.3 label in the same file.
        write(f, "#!/bin/sh\necho " + label + " \"$@\" > '" + out.getPath() + "'\n").setExecutable(true);
    }

    private String specreg() throws Exception {
        // This is the uninstaller's registry command file; the registry tests look in it for the
        // delete lines the panels queue.
        return read(new File(h.appDir, "JExpress/uninstaller/specreg"));
    }

    @Test
    public void installAPICopiesDllIntoSystem32() throws Exception {
        // The backslashes make this a single directory named app\C_API\lib\Win32 in root, where
        // the test expects the panel's backslash-joined source path to land.
        write(new File(h.appDir.getPath() + "\\C_API\\lib\\Win32", "xnnetlib.dll"), "api dll");
        run(new InstallAPI(h.properties, h.log));
        assertEquals("api dll", read(new File(system32, "xnnetlib.dll")));
    }

    @Test
    public void installWpcapRunsTheXPSetupProgram() throws Exception {
        File ran = new File(h.root, "ran.txt");
        String folder = h.appDir.getPath() + "\\wpcapInstallers";
        // These nested copies let the panel find the setup programs in the folder. What it starts
        // is the backslash-joined name, which the scripts below occupy.
        write(new File(folder, "WinPcap_3_0.exe"), "setup 3.0");
        write(new File(folder, "WinPcap_2_3.exe"), "setup 2.3");
        // The program is started as folder + '\\' + name, which off Windows is one file name.
        script(new File(folder + "\\WinPcap_3_0.exe"), "3.0", ran);
        script(new File(folder + "\\WinPcap_2_3.exe"), "2.3", ran);
        run(new InstallWpcap(h.properties, h.log));
        // The XP run started the 3.0 program, whose script wrote its label.
        assertEquals("3.0", read(ran));
        // Windows 98 has no NT PathName value and runs the 2.3 program
        WindowsRegistry.deleteWindowsRegistry(CurrentVersion, "PathName");
        // With PathName deleted and os.name changed, the panel has no NT value to read.
        h.asWindows("Windows 98");
        run(new InstallWpcap(h.properties, h.log));
        // ran was overwritten, so this shows the second run chose the 2.3 program.
        assertEquals("2.3", read(ran));
    }

    @Test
    public void xnnetLibInstallBacksUpAndReplacesTheDll() throws Exception {
        // Mixed separators give a directory named C_API\lib\Win32 inside appDir, holding the new
        // dll.
        File source = write(new File(h.appDir, "C_API\\lib\\Win32/XNNetLib.dll"), "new dll");
        File target = write(new File(system32, "XNNetLib.dll"), "old dll");
        // A backup of this name already exists, so the test expects it kept and the replaced dll
        // saved as XNNetLib.dll0.
        write(new File(h.appDir.getPath() + "\\backup\\XNNetLib.dll"), "older dll");
        // This creates the backslash-named backup folder in root as a directory of its own, beside
        // the file written above.
        new File(h.appDir.getPath() + "\\backup").mkdir();
        run(new API_XNNetLibInstall(h.properties, h.log));
        assertEquals("new dll", read(target));
        assertEquals("older dll", read(new File(h.appDir.getPath() + "\\backup\\XNNetLib.dll")));
        assertEquals("old dll", read(new File(h.appDir.getPath() + "\\backup\\XNNetLib.dll0")));
        // The panel is expected to stamp the System32 copy and its source with one fixed
        // modification time. Date's deprecated constructor counts years from 1900 and uses the
        // default time zone.
        long published = new Date(105, 7, 5, 11, 22).getTime();
        assertEquals(published, target.lastModified());
        assertEquals(published, source.lastModified());
    }

    @Test
    public void trayIconInstallBacksUpCopiesAndQueuesRemoval() throws Exception {
        write(new File(h.appDir.getPath() + "\\lib", "TrayIcon12.dll"), "new tray");
        File target = write(new File(system32, "TrayIcon12.dll"), "old tray");
        run(new InstallTrayIconDLL(h.properties, h.log));
        assertEquals("new tray", read(target));
        // The test never makes this folder, so the panel must create it before backing up the old
        // dll.
        assertTrue(new File(h.appDir.getPath() + "\\backup").isDirectory());
        assertEquals("old tray", read(new File(h.appDir.getPath() + "\\backup\\TrayIcon12.dll")));
        assertEquals(new Date(104, 1, 26, 7, 40).getTime(), target.lastModified());
        // The uninstaller command file should gain a tab-separated delfile line for the copied
        // dll.
        assertTrue(read(new File(h.appDir, "JExpress/uninstaller/uninstall")).contains("delfile\t" + target.getPath()));
    }

    @Test
    public void vbComponentLibCopiesDllsAndRegistersServer() throws Exception {
        File ran = new File(h.root, "ran.txt");
        String folder = h.appDir.getPath() + "\\VB_API\\component";
        write(new File(folder, "JalreVexSystem.dll"), "vb dll");
        write(new File(folder, "apigid32.dll"), "apigid");
        // registerServer.bat is an executable script here, so the panel can start it and the
        // script records its arguments.
        script(new File(folder, "registerServer.bat"), "register", ran);
        run(new InstallVBComponentLib(h.properties, h.log));
        File dll = new File(system32, "JalreVexSystem.dll");
        assertEquals("vb dll", read(dll));
        assertEquals("apigid", read(new File(system32, "apigid32.dll")));
        // The register script is expected to receive the System32 path of the copied dll.
        assertEquals("register " + dll.getPath(), read(ran));
    }

    @Test
    public void apiVBComponentLibInstallsThreeFilesWithBackup() throws Exception {
        File source = new File(h.appDir, "VB_API/component");
        write(new File(source, "JalreVexSystem.dll"), "vb dll");
        write(new File(source, "registerServer.bat"), "rem register");
        write(new File(source, "apigid32.dll"), "apigid");
        // Unlike the test above, this panel is expected to use a real System32 subfolder and the
        // nested appDir/backup folder.
        File target = new File(h.windowsDir, "System32");
        write(new File(target, "apigid32.dll"), "old apigid");
        run(new com.jalrevex.api.InstallVBComponentLib(h.properties, h.log));
        assertEquals("vb dll", read(new File(target, "JalreVexSystem.dll")));
        assertEquals("rem register", read(new File(target, "registerServer.bat")));
        assertEquals("apigid", read(new File(target, "apigid32.dll")));
        // Only apigid32.dll existed in System32 beforehand, so it is the only file the test
        // expects to find backed up.
        assertEquals("old apigid", read(new File(h.appDir, "backup/apigid32.dll")));
        assertEquals(new Date(103, 4, 13, 10, 12).getTime(), new File(target, "apigid32.dll").lastModified());
    }

    private void assertXNNetAPIRegistry() throws Exception {
        assertEquals(h.appDir.getPath(), h.registry(XNNetAPIKey, "path"));
        assertEquals("1", h.registry(XNNetAPIKey + "\\version", "major"));
        assertEquals("4", h.registry(XNNetAPIKey + "\\version", "minor"));
        assertEquals("10", h.registry(XNNetAPIKey + "\\version", "patch"));
        // The test expects deletions queued for the top key under SOFTWARE and for the version
        // subkey.
        assertTrue(specreg().contains("delete\tHKEY_LOCAL_MACHINE\\SOFTWARE\tXNTechnologies"));
        assertTrue(specreg().contains("delete\t" + XNNetAPIKey + "\tversion"));
    }

    @Test
    public void apiRegistryWritesVersionAndPath() throws Exception {
        // packageName is set to the last part of the key that the assertions read.
        h.properties.setProperty("packageName", "XNNetAPI");
        run(new APIRegistry(h.properties, h.log));
        assertXNNetAPIRegistry();
    }

    @Test
    public void apiPackageRegistryWritesVersionAndPath() throws Exception {
        h.properties.setProperty("packageName", "XNNetAPI");
        // The api-package registry panel must satisfy exactly the same checks.
        run(new com.jalrevex.api.APIRegistry(h.properties, h.log));
        assertXNNetAPIRegistry();
    }

    @Test
    public void apcRegistryWritesVersionLicenseAndPath() throws Exception {
        h.properties.setProperty("packageName", "APControl");
        // The node is opened before the run so the finally block can remove it even when an assert
        // fails, leaving the preferences store clean for later tests.
        Preferences apc = Preferences.systemRoot().node("XNTechnologies/APControl");
        try {
            run(new APCRegistry(h.properties, h.log));
            // The key follows the JDK's Windows preferences layout, which marks each capital
            // letter with a preceding slash. The version numbers are read through the registry,
            // while path and license are read back through Preferences.
            String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs\\/X/N/Technologies\\/A/P/Control";
            assertEquals("" + APControlVersion.MAJOR, h.registry(key + "\\version", "major"));
            assertEquals("" + APControlVersion.PATCH, h.registry(key + "\\version", "patch"));
            assertEquals(h.appDir.getPath(), apc.get("path", null));
            assertEquals(APControlVersion.BASIC_LICENSE, apc.node("license").get("keytext", null));
            // Uninstall is expected to delete the whole node under the Prefs root.
            assertTrue(specreg().contains("delete\tHKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs\t/X/N/Technologies"));
        } finally {
            apc.removeNode();
        }
    }

    @Test
    public void failedInstallAbortsAndStays() throws Exception {
        // Every panel's inputs are written under both backslash-joined and nested spellings, so a
        // missing source is not what makes them abort.
        write(new File(h.appDir.getPath() + "\\C_API\\lib\\Win32", "xnnetlib.dll"), "api dll");
        write(new File(h.appDir, "C_API\\lib\\Win32/XNNetLib.dll"), "new dll");
        write(new File(h.appDir.getPath() + "\\lib", "TrayIcon12.dll"), "new tray");
        for (String name : new String[] {"JalreVexSystem.dll", "registerServer.bat", "apigid32.dll"}) {
            write(new File(h.appDir, "VB_API/component/" + name), name);
            write(new File(h.appDir.getPath() + "\\VB_API\\component", name), name);
        }
        // System32 is a plain file here, so nothing can be copied into it.
        write(new File(system32), "not a folder");
        // System32 is blocked in both forms: the backslash-named file and the real subfolder the
        // api-package panel uses.
        write(new File(h.windowsDir, "System32"), "not a folder");
        // The panels run one after another on this thread, and runToAbort resets aborted before
        // each one.
        runToAbort(new InstallAPI(h.properties, h.log));
        runToAbort(new API_XNNetLibInstall(h.properties, h.log));
        runToAbort(new InstallTrayIconDLL(h.properties, h.log));
        runToAbort(new com.jalrevex.api.InstallVBComponentLib(h.properties, h.log));
        runToAbort(new InstallVBComponentLib(h.properties, h.log));
        // The setup programs are found but can't be started (off Windows the started name is a
        // single file name, which is missing here).
        write(new File(h.appDir.getPath() + "\\wpcapInstallers", "WinPcap_3_0.exe"), "setup 3.0");
        write(new File(h.appDir.getPath() + "\\wpcapInstallers", "WinPcap_2_3.exe"), "setup 2.3");
        runToAbort(new InstallWpcap(h.properties, h.log));
    }

    @Test
    public void uninstallMenusTakeAnUnquotedUninstallStringWithSpaces() throws Exception {
        // A path with spaces is stored unquoted and followed by an argument, so the menu panels
        // have to split the program path from -q.
        File uninstaller = write(new File(h.appDir, "Program Files/XNNet API/uninstall.exe"), "");
        File menus = new File(h.root, "menus/currentUser/programsMenu");
        // This points the current user's Programs folder into root, so the shortcuts land where
        // the test reads them.
        WindowsRegistry.addWindowsRegistry("HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders",
            "Programs", menus.getPath());
        String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
        WindowsRegistry.addWindowsRegistry(key + "XNNet API", "UninstallString", uninstaller.getPath() + " -q");
        // The test registers APControl's uninstall entry under APControl3.0, while packageName is
        // plain APControl.
        WindowsRegistry.addWindowsRegistry(key + "APControl3.0", "UninstallString", uninstaller.getPath() + " -q");
        h.properties.setProperty("packageName", "XNNet API");
        run(new APIUninstallMenu(h.properties, h.log));
        run(new JalreVexApplicationUninstallMenu(h.properties, h.log));
        h.properties.setProperty("packageName", "APControl");
        run(new APControlUninstallMenu(h.properties, h.log));
        // These are the expected menu folder and item names, one per panel in run order.
        for (String item : new String[] {"XNNet API v1.4/Uninstall XNNet API", "Uninstall XNNet API/Uninstall XNNet API",
                                         "APControl3.0/Uninstall APControl"}) {
            // Each shortcut file is expected to begin with target, arguments and working-directory
            // lines; only those three lines are compared.
            assertEquals(item, Arrays.asList("target=" + uninstaller.getPath(), "arguments=-q", "directory=" + uninstaller.getParent()),
                Files.readAllLines(new File(menus, item + ".lnk").toPath()).subList(0, 3));
        }
    }

    @Test
    public void desktopShortcutIsRemovedUnderTheNameItWasMadeWith() throws Exception {
        WindowsOS os = new WindowsOS();
        // The test expects the shortcut under root's menus folder, inside a subfolder named after
        // the group passed below.
        File shortcut = new File(h.root, "menus/currentUser/desktop/XNNet API/Overview.lnk");
        write(new File(h.appDir, "Overview_v1.4.htm"), "overview");
        os.addDesktopShortcut("XNNet API", "Overview", h.appDir.getPath(), "Overview_v1.4.htm", "", "WindowNormal", "");
        assertTrue(shortcut.isFile());
        // Removal takes the same group and name that were used when the shortcut was added.
        os.deleteDesktopShortcut("XNNet API", "Overview");
        assertFalse(shortcut.exists());
    }
}
